/*
 * Describes one gift: its id, price, name, image, tag and introduction, optionally with a
 * description and material. Every value is a String, so the price stays as text and is never
 * parsed as a number here.
 */
package com.meltabex.bglast.bean;

public class RealGift {
	private String id;
	private String money;
	private String name;
	private String giftIamge;
	private String showTag;
	private String giftIntroduce;
	private String description;
	private String giftMaterial;

	
	
	/**
	 * Short form that leaves description and giftMaterial null, so readers of those two getters
	 * must handle null.
	 */
	public RealGift(String id, String money, String name, String giftIamge,
			String showTag, String giftIntroduce) {
		super();
		this.id = id;
		this.money = money;
		this.name = name;
		this.giftIamge = giftIamge;
		this.showTag = showTag;
		this.giftIntroduce = giftIntroduce;
	}
	
	/**
	 * Full form that sets all eight fields; the giftImage argument is stored in giftIamge.
	 */
	public RealGift(String id, String money, String name, String giftImage,
			String showTag, String giftIntroduce, String description,
			String giftMaterial) {
		super();
		this.id = id;
		this.money = money;
		this.name = name;
		this.giftIamge = giftImage;
		this.showTag = showTag;
		this.giftIntroduce = giftIntroduce;
		this.description = description;
		this.giftMaterial = giftMaterial;
	}



	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the value that either constructor or setGiftIamge stored, unchanged.
	 */
	public String getGiftIamge() {
		return giftIamge;
	}

	public void setGiftIamge(String giftIamge) {
		this.giftIamge = giftIamge;
	}

	public String getShowTag() {
		return showTag;
	}

	public void setShowTag(String showTag) {
		this.showTag = showTag;
	}

	public String getGiftIntroduce() {
		return giftIntroduce;
	}

	public void setGiftIntroduce(String giftIntroduce) {
		this.giftIntroduce = giftIntroduce;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Null unless the eight-argument constructor or this setter supplied a value.
	 */
	public String getGiftMaterial() {
		return giftMaterial;
	}

	public void setGiftMaterial(String giftMaterial) {
		this.giftMaterial = giftMaterial;
	}

}
