/*
 * Holds a list of service items from a top items call, stored and returned as the same reference.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import java.util.List;

public class TopServiceItemResponse {

	private List<ServiceItemViewModel> serviceItems;

	public List<ServiceItemViewModel> getServiceItems() {
		return serviceItems;
	}

	public void setServiceItems(List<ServiceItemViewModel> serviceItems) {
		this.serviceItems = serviceItems;
	}
}
