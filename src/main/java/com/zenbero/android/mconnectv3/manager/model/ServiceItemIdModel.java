package com.zenbero.android.mconnectv3.manager.model;

import java.util.Objects;

/** A service item as listed under one category; two with the same item and category are one. */
public class ServiceItemIdModel {
	private final Long serviceItemId;
	private final Long categoryId;

	public ServiceItemIdModel(Long serviceItemId, Long categoryId) {
		this.serviceItemId = serviceItemId;
		this.categoryId = categoryId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceItemIdModel && Objects.equals(serviceItemId, ((ServiceItemIdModel) o).serviceItemId)
				&& Objects.equals(categoryId, ((ServiceItemIdModel) o).categoryId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(serviceItemId, categoryId);
	}
}
