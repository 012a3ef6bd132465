/*
 * Id, name, code and group id of one item, read from a listing element or left empty by the
 * no-argument constructor. Only id and name have setters, so an instance built empty always keeps
 * a null code and group id.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class ItemNameInfo {

	private String itemID;
	private String itemName;
	private String itemCode;
	private String itemGroupID;

	/**
	 * All four fields start null here.
	 */
	public ItemNameInfo() {
	}

	/**
	 * Reads the fields of one listing element.
	 */
	public ItemNameInfo(SoapObject item) {
		itemID = SoapHelper.getStringProperty(item, "ItemID", "");
		itemName = SoapHelper.getStringProperty(item, "ItemName", "");
		itemCode = SoapHelper.getStringProperty(item, "ItemCode", "");
		itemGroupID = SoapHelper.getStringProperty(item, "ItemGroupID", "");
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemGroupID() {
		return itemGroupID;
	}
}
