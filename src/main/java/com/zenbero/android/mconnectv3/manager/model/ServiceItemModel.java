package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;

import java.io.Serializable;

/**
 * A chosen service item with its quantity.
 */
public class ServiceItemModel implements Serializable {

	private ServiceItemViewModel serviceItem;
	private int quantity;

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
