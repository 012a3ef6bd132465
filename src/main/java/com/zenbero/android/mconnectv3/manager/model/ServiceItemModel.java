package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;

import java.io.Serializable;

/** A service item picked in the item list, with the quantity asked for. */
public class ServiceItemModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ServiceItemViewModel serviceItem;
	private final int quantity;

	public ServiceItemModel(ServiceItemViewModel serviceItem, int quantity) {
		this.serviceItem = serviceItem;
		this.quantity = quantity;
	}

	public ServiceItemViewModel getServiceItem() {
		return serviceItem;
	}

	public int getQuantity() {
		return quantity;
	}
}
