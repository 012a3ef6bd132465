/*
 * Maps one row of the department table through ORMLite: a numeric id that is the primary key, a
 * name, a second name and a code, filled through setters and read back by id and name.
 */
package com.zenbero.android.mconnectv3.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A department, cached by DBHelper. */
@DatabaseTable(tableName = "department")
public class Department {
	/**
	 * Primary key, so the table holds at most one row per departmentId.
	 */
	@DatabaseField(id = true)
	private Long departmentId;
	@DatabaseField
	private String departmentName;
	@DatabaseField
	private String departmentNameSec;
	@DatabaseField
	private String code;

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setDepartmentNameSec(String departmentNameSec) {
		this.departmentNameSec = departmentNameSec;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
