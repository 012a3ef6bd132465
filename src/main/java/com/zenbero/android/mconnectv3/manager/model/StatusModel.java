/*
 * Holds a job status together with a count as a serializable value, so it can be passed in bundles
 * or intents; toString yields only the status text.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.McEnums;

import java.io.Serializable;

public class StatusModel implements Serializable {

	private static final long serialVersionUID = 29412794977356826L;
	private int count;
	private McEnums.JobStatus status;
	
	public StatusModel(int count,McEnums.JobStatus status) {
		this.count = count;
		setStatus(status);
	}
	
	/**
	 * Leaves count at 0 and status null, so toString returns an empty string until setStatus is
	 * called.
	 */
	public StatusModel(){}
	
	public void setCount(int count)
	{
		this.count = count;
	}

	
	public int getCount()
	{
		return count;
	}
	
	public McEnums.JobStatus getStatus() {
		return status;
	}

	public void setStatus(McEnums.JobStatus status) {
		this.status = status;
	}
	
	@Override
	public String toString() {
		
		return this.status== null ? "" : this.status.toString();
	}

}
