package com.zenbero.android.mconnectv3.dao.entity;

import java.io.Serializable;

/** A building of the property (cConnect), shown by name in the location picker. */
public class Building implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long buildId;
	private String name;

	public Long getBuildId() {
		return buildId;
	}

	public void setBuildId(Long buildId) {
		this.buildId = buildId;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
