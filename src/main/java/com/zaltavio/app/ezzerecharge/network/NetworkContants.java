/*
 * Holds two fixed host name strings as shared static constants.
 */
package com.zaltavio.app.ezzerecharge.network;

public class NetworkContants {

	public static final String DOMAIN_URL = "app-service.example";
	public static final String ezzerecharge_url ="main-portal.example";

}
