/*
 * Holds the result of a my-jobs search: the status models, the matching job models and an int
 * total.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;

import java.util.ArrayList;
import java.util.List;

public class SearchMyJobResponse {

	/**
	 * Declared as ArrayList rather than List, so the setter accepts only an ArrayList and the
	 * getter returns one that can be passed wherever an ArrayList is required.
	 */
	private ArrayList<StatusModel> statusModels;
	private List<JobModel> jobViews;
	private int total;

	public ArrayList<StatusModel> getStatusModels() {
		return statusModels;
	}

	public void setStatusModels(ArrayList<StatusModel> statusModels) {
		this.statusModels = statusModels;
	}

	public List<JobModel> getJobViews() {
		return jobViews;
	}

	public void setJobViews(List<JobModel> jobViews) {
		this.jobViews = jobViews;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
