package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import java.io.Serializable;

public class ServiceItemViewModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long serviceItemId;
	private String name;
	private String code;
	private String displayName;
	private int enabledQuantity;
	private String serviceCodeCode;
	private String serviceCodeName;
	private String category;
	private Long categoryId;
	private String departmentName;

	/**
	 * The display name is what the top-item spinner shows.
	 */
	@Override
	public String toString() {
		return displayName;
	}

	public Long getServiceItemId() {
		return serviceItemId;
	}

	public void setServiceItemId(Long serviceItemId) {
		this.serviceItemId = serviceItemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getEnabledQuantity() {
		return enabledQuantity;
	}

	public void setEnabledQuantity(int enabledQuantity) {
		this.enabledQuantity = enabledQuantity;
	}

	public void setServiceCodeCode(String serviceCodeCode) {
		this.serviceCodeCode = serviceCodeCode;
	}

	public void setServiceCodeName(String serviceCodeName) {
		this.serviceCodeName = serviceCodeName;
	}

	public String getCategory() {
		return category;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public String getDepartmentName() {
		return departmentName;
	}
}
