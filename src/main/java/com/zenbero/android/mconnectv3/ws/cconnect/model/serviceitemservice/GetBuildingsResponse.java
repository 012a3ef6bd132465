/*
 * Holds the Building entities that a buildings lookup returns, stored and returned as the same
 * list reference.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.dao.entity.Building;

import java.util.List;

public class GetBuildingsResponse {
	private List<Building> buildingList;

	public List<Building> getBuildingList() {
		return buildingList;
	}

	public void setBuildingList(List<Building> buildingList) {
		this.buildingList = buildingList;
	}
}
