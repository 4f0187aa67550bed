/*
 * Serializable service description. Its fields are public except name, which goes through the
 * getter and setter. The numberTypes and packages lists start empty rather than null. The boxed
 * Integer limits and ids may be null, and the boolean flags start false.
 */
package com.zaltavio.app.ezzerecharge.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Service implements Serializable {

	public String id;
	private String name;
	public String prefix;
	public Country country;
	public boolean is_mobile_banking, is_mobile_top_up, enabled, require_pin;
	public Integer minimum_amount, maximum_amount, minimumNumberLength;
	public ArrayList<NumberType> numberTypes = new ArrayList<>();
	public ArrayList<Packages> packages = new ArrayList<>();
	public Packages selectedPackage;
	public Integer icon_id, service_name_color;
	public boolean selected, showPackageDetails;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
