/*
 * Names one runner group by id and name; it is Serializable with a fixed serialVersionUID so it
 * can be serialized inside FindRunnerGroupResponse.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import java.io.Serializable;

public class Group implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so it stays null until it is set.
	 */
	private Long groupId;
	private String groupName;

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
