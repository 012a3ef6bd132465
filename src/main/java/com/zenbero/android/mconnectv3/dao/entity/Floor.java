package com.zenbero.android.mconnectv3.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A floor, known by its name (two floors with one name are the same floor); cached by DBHelper. */
@DatabaseTable(tableName = "floor")
public class Floor {
	@DatabaseField(id = true)
	private String name;
	@DatabaseField
	private Long floorId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getFloorId() {
		return floorId;
	}

	public void setFloorId(Long floorId) {
		this.floorId = floorId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Floor && (name == null ? ((Floor) o).name == null : name.equals(((Floor) o).name));
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
