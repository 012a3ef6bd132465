package com.zenbero.android.mconnectv3.manager.model;

import java.util.Objects;

/**
 * Identifies a service item within its category; equal ids mean the same listed item.
 */
public class ServiceItemIdModel {

	private Long serviceItemId;
	private Long categoryId;

	public ServiceItemIdModel(Long serviceItemId, Long categoryId) {
		this.serviceItemId = serviceItemId;
		this.categoryId = categoryId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServiceItemIdModel)) {
			return false;
		}
		ServiceItemIdModel other = (ServiceItemIdModel) o;
		return Objects.equals(serviceItemId, other.serviceItemId)
				&& Objects.equals(categoryId, other.categoryId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(serviceItemId, categoryId);
	}
}
