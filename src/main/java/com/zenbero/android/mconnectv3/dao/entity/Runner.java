package com.zenbero.android.mconnectv3.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A runner (staff member who can be given a job or a message), cached by DBHelper. */
@DatabaseTable(tableName = "runner")
public class Runner implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private Long runnerId;
	@DatabaseField
	private String fullname;
	@DatabaseField
	private Long departmentId;

	public Long getRunnerId() {
		return runnerId;
	}

	public void setRunnerId(Long runnerId) {
		this.runnerId = runnerId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}
}
