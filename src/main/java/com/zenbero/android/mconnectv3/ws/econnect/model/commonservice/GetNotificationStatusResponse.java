/*
 * Reads a notification-status reply into a return code and a list of JobModel entries that carry
 * only a job number and a read flag; the constructor fills both, and the getters return them
 * unchanged.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.manager.model.JobModel;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Each NotificationStatusResponseJobDetails element {JobNo, IsRead} becomes a JobModel.
 */
public class GetNotificationStatusResponse {

	private int returnCode = -1;
	private List<JobModel> list = new ArrayList<JobModel>();

	/**
	 * Reads ResponseStatus.ReturnCode (-1 when missing) and every element of NotificationStatusResponseJobDetailsListing.
	 */
	public GetNotificationStatusResponse(SoapObject result) {
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status != null) {
			returnCode = SoapHelper.getIntegerProperty(status, "ReturnCode", -1);
		}
		SoapObject listing = SoapHelper.getInnerSoapObject(result, "NotificationStatusResponseJobDetailsListing");
		// With no listing the loop never runs, so the list stays empty even though the return code
		// may already have been read.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			if (listing.getProperty(i) instanceof SoapObject) {
				SoapObject item = (SoapObject) listing.getProperty(i);
				JobModel job = new JobModel();
				// The fallbacks mean an item lacking JobNo gets an empty job number, and one
				// lacking IsRead counts as unread.
				job.setJobNum(SoapHelper.getStringProperty(item, "JobNo", ""));
				job.setIsRead(SoapHelper.getBooleanProperty(item, "IsRead", false));
				list.add(job);
			}
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public List<JobModel> getList() {
		return list;
	}
}
