/*
 * Holds one batch of job models from a job view query, together with an int total and an int code
 * that their setters store.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.manager.model.JobModel;

import java.util.List;

public class JobViewResponse {

	private List<JobModel> jobViews;
	private int total;
	private int code;

	public List<JobModel> getJobViews() {
		return jobViews;
	}

	public void setJobViews(List<JobModel> jobViews) {
		this.jobViews = jobViews;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
