/*
 * Pairs a job number with the integer Updateable value from a job-status reply; the two start as
 * null and 0 until set.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

public class UpdateableJobModel {

	private String jobNumber;
	private int updateable;

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public void setUpdateable(int updateable) {
		this.updateable = updateable;
	}

	public int getUpdateable() {
		return updateable;
	}
}
