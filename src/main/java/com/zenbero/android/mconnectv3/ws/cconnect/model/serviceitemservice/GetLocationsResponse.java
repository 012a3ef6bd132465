/*
 * Holds one batch of Location entities from a locations lookup, along with an int total that
 * setTotal stores.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.dao.entity.Location;

import java.util.List;

public class GetLocationsResponse {

	private List<Location> locationList;
	private int total;

	public List<Location> getLocationList() {
		return locationList;
	}

	public void setLocationList(List<Location> locationList) {
		this.locationList = locationList;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
