/*
 * Holds a return code and a list of UpdateableJobModel, either parsed from a SOAP job-status reply
 * or, through the no-argument constructor, filled later with the setters.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetUpdateJobStatusResponse {

	private int returnCode = -1;
	private List<UpdateableJobModel> list = new ArrayList<UpdateableJobModel>();

	/**
	 * Starts with returnCode -1 and an empty list, the same state that a reply without
	 * ResponseStatus or listing produces.
	 */
	public GetUpdateJobStatusResponse() {
	}

	/**
	 * Reads ResponseStatus.ReturnCode (-1 when missing) and every element of UpdateJobStatusListing.
	 */
	public GetUpdateJobStatusResponse(SoapObject result) {
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status != null) {
			returnCode = SoapHelper.getIntegerProperty(status, "ReturnCode", -1);
		}
		SoapObject listing = SoapHelper.getInnerSoapObject(result, "UpdateJobStatusListing");
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			if (listing.getProperty(i) instanceof SoapObject) {
				SoapObject item = (SoapObject) listing.getProperty(i);
				UpdateableJobModel model = new UpdateableJobModel();
				model.setJobNumber(SoapHelper.getStringProperty(item, "JobNumber", ""));
				// An item without Updateable gets 0, and one without JobNumber gets an empty
				// string.
				model.setUpdateable(SoapHelper.getIntegerProperty(item, "Updateable", 0));
				list.add(model);
			}
		}
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * Replaces the list reference itself, so the caller's list object is what getList later
	 * returns.
	 */
	public void setList(List<UpdateableJobModel> list) {
		this.list = list;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public List<UpdateableJobModel> getList() {
		return list;
	}
}
