package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import java.util.List;

/** One page of a service item search and the number of matches in all. */
public class SearchServiceItemResponse {
	private List<ServiceItemViewModel> serviceItems;
	private int total;

	public List<ServiceItemViewModel> getServiceItems() {
		return serviceItems;
	}

	public void setServiceItems(List<ServiceItemViewModel> serviceItems) {
		this.serviceItems = serviceItems;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
