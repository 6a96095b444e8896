/*
 * Gson-mapped country record: JSON keys "ename" and "code" fill enName and zoneCode, and id starts
 * at 1.
 */
package com.free.vpn.core.module.system.model;

import com.google.gson.annotations.SerializedName;

public class Country {
	@SerializedName("ename")
	public String enName;
	public String name;
	public String region;
	@SerializedName("code")
	public String zoneCode;
	public int id = 1;
}
