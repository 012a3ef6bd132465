/*
 * Holds the runner groups a group search returns; this class and Group are both Serializable, so
 * the result can be serialized whole.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import java.io.Serializable;
import java.util.List;

public class FindRunnerGroupResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Group> groupList;

	public List<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}
}
