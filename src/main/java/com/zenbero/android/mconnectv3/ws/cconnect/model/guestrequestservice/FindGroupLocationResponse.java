/*
 * Wraps a location group listing as a list of GroupLocationInfo, built in the constructor.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import com.zenbero.android.mconnectv3.manager.model.GroupLocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class FindGroupLocationResponse {

	private List<GroupLocationInfo> groupLocationInfoList = new ArrayList<GroupLocationInfo>();

	/**
	 * One GroupLocationInfo per element of LocationGroupListing.
	 */
	public FindGroupLocationResponse(SoapObject listing) {
		// A null listing leaves the list empty, not null.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			// Plain values among the children are skipped, and only nested elements become
			// entries.
			if (listing.getProperty(i) instanceof SoapObject) {
				groupLocationInfoList.add(new GroupLocationInfo((SoapObject) listing.getProperty(i)));
			}
		}
	}

	public List<GroupLocationInfo> getGroupLocationInfoList() {
		return groupLocationInfoList;
	}
}
