/*
 * Holds one service item both as a search result and as a row of the service_item table, which
 * ORMLite maps through the DatabaseField annotations. Each annotated field becomes a column: name,
 * code and serviceCodeCode use fixed column names, and the rest take their field names. toString
 * returns displayName, so a widget that renders items with toString shows that label.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A service item (what a job asks for), as the item searches list it; also a table of DatabaseHelper. */
@DatabaseTable(tableName = "service_item")
public class ServiceItemViewModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes serviceItemId the table's primary key, so each stored item needs a distinct
	 * id.
	 */
	@DatabaseField(id = true)
	private Long serviceItemId;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField(columnName = "code")
	private String code;
	@DatabaseField
	private String displayName;
	@DatabaseField(columnName = "serviceCodeCode")
	private String serviceCodeCode;
	@DatabaseField
	private String serviceCodeName;
	/**
	 * A primitive int column, so an item whose value was never set holds 0.
	 */
	@DatabaseField
	private int enabledQuantity;
	@DatabaseField
	private String departmentName;
	@DatabaseField
	private String category;
	@DatabaseField
	private Long categoryId;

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

	public void setServiceCodeCode(String serviceCodeCode) {
		this.serviceCodeCode = serviceCodeCode;
	}

	public void setServiceCodeName(String serviceCodeName) {
		this.serviceCodeName = serviceCodeName;
	}

	/** 0: the item takes no quantity. */
	public int getEnabledQuantity() {
		return enabledQuantity;
	}

	public void setEnabledQuantity(int enabledQuantity) {
		this.enabledQuantity = enabledQuantity;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String toString() {
		// Returns null until setDisplayName is called; displayName has no getter, so toString is
		// the only way to read it.
		return displayName;
	}
}
