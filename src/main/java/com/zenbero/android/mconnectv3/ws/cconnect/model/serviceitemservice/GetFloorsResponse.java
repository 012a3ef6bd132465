/*
 * Holds the Floor entities that a floors lookup returns, stored and returned as the same list.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.dao.entity.Floor;

import java.util.List;

public class GetFloorsResponse {

	private List<Floor> floorList;

	public List<Floor> getFloorList() {
		return floorList;
	}

	public void setFloorList(List<Floor> floorList) {
		this.floorList = floorList;
	}
}
