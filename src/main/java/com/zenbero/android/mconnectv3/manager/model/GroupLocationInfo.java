/*
 * Code and name of one listing element, read from its "Code" and "Name" properties in the
 * constructor and never changed afterwards, since there are no setters.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class GroupLocationInfo {

	private String code;
	private String name;

	/**
	 * Reads the fields of one listing element.
	 */
	public GroupLocationInfo(SoapObject item) {
		code = SoapHelper.getStringProperty(item, "Code", "");
		name = SoapHelper.getStringProperty(item, "Name", "");
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
