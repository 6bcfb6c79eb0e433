/*
 * Generic event holding a type, an optional what label and a payload.
 */
package com.meltabex.bglast.util;

public class EventCenter<T> {

	public String type;
	public String what;
	public T data;

	//带字符串表示
	 public EventCenter(String type, String what,T t) {
	  this.type = type;
	  this.data = t;
	  this.what=what;
	 }

	 public EventCenter(String type,T t) {
	  this.type = type;
	  this.data = t;
	 }
	

}
