/*
 * Id, name and group name of one item, read once from the "ItemID", "ItemName" and "ItemGroupName"
 * properties of a listing element; unlike ItemNameInfo it holds the group's name rather than its
 * id, and it has no setters.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class ItemTopInfo {

	private String itemID;
	private String itemName;
	private String itemGroupName;

	/**
	 * Reads the fields of one listing element.
	 */
	public ItemTopInfo(SoapObject item) {
		itemID = SoapHelper.getStringProperty(item, "ItemID", "");
		itemName = SoapHelper.getStringProperty(item, "ItemName", "");
		itemGroupName = SoapHelper.getStringProperty(item, "ItemGroupName", "");
	}

	public String getItemID() {
		return itemID;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemGroupName() {
		return itemGroupName;
	}
}
