package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class EngineeringRunnersDetails {

	private long runnerUserID;
	private String runnerUserFullName;
	private String runnerDepartment;

	/**
	 * Reads the fields of one listing element.
	 */
	public EngineeringRunnersDetails(SoapObject item) {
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
