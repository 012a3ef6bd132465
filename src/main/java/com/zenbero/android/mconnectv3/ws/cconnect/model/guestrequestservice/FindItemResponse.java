/*
 * Holds the top service items, the item groups and the requestor name for an item lookup. Both
 * lists are filled once in the constructor and read through getters.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import com.zenbero.android.mconnectv3.manager.model.ItemGroupInfo;
import com.zenbero.android.mconnectv3.manager.model.ItemTopInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class FindItemResponse {

	private List<ItemTopInfo> itemTopInfoList = new ArrayList<ItemTopInfo>();
	private List<ItemGroupInfo> itemGroupInfoList = new ArrayList<ItemGroupInfo>();
	private String requestor;

	/**
	 * One ItemTopInfo per element of TopServiceItemListing and one ItemGroupInfo per element of
	 * ItemGroupListing.
	 */
	public FindItemResponse(SoapObject topListing, SoapObject groupListing, String requestor) {
		// A null topListing leaves that list empty, and only child elements are turned into
		// ItemTopInfo.
		for (int i = 0; topListing != null && i < topListing.getPropertyCount(); i++) {
			if (topListing.getProperty(i) instanceof SoapObject) {
				itemTopInfoList.add(new ItemTopInfo((SoapObject) topListing.getProperty(i)));
			}
		}
		// This loop runs independently of the first, so either listing may be null without
		// affecting the other list.
		for (int i = 0; groupListing != null && i < groupListing.getPropertyCount(); i++) {
			if (groupListing.getProperty(i) instanceof SoapObject) {
				itemGroupInfoList.add(new ItemGroupInfo((SoapObject) groupListing.getProperty(i)));
			}
		}
		// The requestor is stored as given, including null.
		this.requestor = requestor;
	}

	public List<ItemTopInfo> getItemTopInfoList() {
		return itemTopInfoList;
	}

	public List<ItemGroupInfo> getItemGroupInfoList() {
		return itemGroupInfoList;
	}

	public String getRequestor() {
		return requestor;
	}
}
