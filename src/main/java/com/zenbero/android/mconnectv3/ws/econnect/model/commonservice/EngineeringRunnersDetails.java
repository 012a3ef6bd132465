/*
 * Describes one runner by user id, full name and department, built either from a SOAP listing
 * element or directly from values already known.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class EngineeringRunnersDetails {

	private long runnerUserID;
	private String runnerUserFullName;
	private String runnerDepartment;

	/** A runner known without a listing, such as the logged-in user. */
	public EngineeringRunnersDetails(long runnerUserID, String runnerUserFullName, String runnerDepartment) {
		this.runnerUserID = runnerUserID;
		this.runnerUserFullName = runnerUserFullName;
		this.runnerDepartment = runnerDepartment;
	}

	/**
	 * Reads the fields of one listing element.
	 */
	public EngineeringRunnersDetails(SoapObject item) {
		// Passes -1L as the fallback for the id and "" for the name and department; since the id
		// is a primitive long, test it for -1 rather than null.
		runnerUserID = SoapHelper.getLongProperty(item, "RunnerUserID", -1L);
		runnerUserFullName = SoapHelper.getStringProperty(item, "RunnerUserFullName", "");
		runnerDepartment = SoapHelper.getStringProperty(item, "RunnerDepartment", "");
	}

	public long getRunnerUserID() {
		return runnerUserID;
	}

	public String getRunnerUserFullName() {
		return runnerUserFullName;
	}

	public String getRunnerDepartment() {
		return runnerDepartment;
	}
}
