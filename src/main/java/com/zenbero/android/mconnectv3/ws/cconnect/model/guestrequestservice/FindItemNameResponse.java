/*
 * Wraps a service item name listing as a list of ItemNameInfo, built in the constructor.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import com.zenbero.android.mconnectv3.manager.model.ItemNameInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class FindItemNameResponse {

	private List<ItemNameInfo> itemNameInfos = new ArrayList<ItemNameInfo>();

	/**
	 * One ItemNameInfo per element of ServiceItemListing.
	 */
	public FindItemNameResponse(SoapObject listing) {
		// A null listing gives an empty list, and children that are not elements are skipped.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			if (listing.getProperty(i) instanceof SoapObject) {
				itemNameInfos.add(new ItemNameInfo((SoapObject) listing.getProperty(i)));
			}
		}
	}

	public List<ItemNameInfo> getItemNameInfos() {
		return itemNameInfos;
	}
}
