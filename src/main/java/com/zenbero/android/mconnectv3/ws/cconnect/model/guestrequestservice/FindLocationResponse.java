/*
 * Wraps a location code listing as a list of LocationInfo, built in the constructor.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import com.zenbero.android.mconnectv3.manager.model.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class FindLocationResponse {

	private List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();

	/**
	 * One LocationInfo per element of LocationCodeListing.
	 */
	public FindLocationResponse(SoapObject listing) {
		// A null listing gives an empty list, and children that are not elements are skipped.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			if (listing.getProperty(i) instanceof SoapObject) {
				locationInfoList.add(new LocationInfo((SoapObject) listing.getProperty(i)));
			}
		}
	}

	public List<LocationInfo> getLocationInfoList() {
		return locationInfoList;
	}
}
