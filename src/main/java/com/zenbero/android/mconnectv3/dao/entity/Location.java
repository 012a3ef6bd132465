package com.zenbero.android.mconnectv3.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A room or other place a job is for, keyed by its location code; cached by DBHelper. */
@DatabaseTable(tableName = "location")
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String locationCode;
	@DatabaseField
	private Long locationId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String floorId;

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** eConnect gives the floor's name here. */
	public String getFloorId() {
		return floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}
}
