/*
 * Id and name of one item group, read from the "ID" and "Name" properties of a listing element and
 * fixed after construction.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class ItemGroupInfo {

	private String id;
	private String name;

	/**
	 * Reads the fields of one listing element.
	 */
	public ItemGroupInfo(SoapObject item) {
		id = SoapHelper.getStringProperty(item, "ID", "");
		name = SoapHelper.getStringProperty(item, "Name", "");
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}
}
