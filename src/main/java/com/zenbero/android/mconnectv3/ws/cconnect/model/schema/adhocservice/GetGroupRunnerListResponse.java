/*
 * Holds the runners that belong to one group, as a list of Runner entities that is stored and
 * returned as the same reference.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import com.zenbero.android.mconnectv3.dao.entity.Runner;

import java.util.List;

public class GetGroupRunnerListResponse {

	private List<Runner> runnerList;

	public List<Runner> getRunnerList() {
		return runnerList;
	}

	public void setRunnerList(List<Runner> runnerList) {
		this.runnerList = runnerList;
	}
}
