/*
 * Holds a job summary: the status models as an ArrayList, and a map from each JobStatus to an
 * Integer.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.common.McEnums.JobStatus;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;

import java.util.ArrayList;
import java.util.Map;

public class GetJobSummaryResponse {

	private ArrayList<StatusModel> statusModels;
	/**
	 * Keyed by the JobStatus enum; a status missing from the map makes get return null, not 0, so
	 * check for null before unboxing.
	 */
	private Map<JobStatus, Integer> statusIdMap;

	public ArrayList<StatusModel> getStatusModels() {
		return statusModels;
	}

	public void setStatusModels(ArrayList<StatusModel> statusModels) {
		this.statusModels = statusModels;
	}

	public Map<JobStatus, Integer> getStatusIdMap() {
		return statusIdMap;
	}

	public void setStatusIdMap(Map<JobStatus, Integer> statusIdMap) {
		this.statusIdMap = statusIdMap;
	}
}
