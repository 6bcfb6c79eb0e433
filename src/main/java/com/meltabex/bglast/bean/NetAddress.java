package com.meltabex.bglast.bean;

/**
 * Paths for logging in and registering an account
 */
public class NetAddress {

	/**
	 * Relative paths with no leading slash and no server base.
	 */
	public static final String REGISTERURL = "account/RegisterUserNew.htm";

	public static final String LOGIN = "account/Login.htm";

}
