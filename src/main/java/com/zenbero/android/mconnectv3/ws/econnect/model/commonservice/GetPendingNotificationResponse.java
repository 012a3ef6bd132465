/*
 * Parses a pending-notification reply into a return code and a list of PullNotificationModel, each
 * built by that class's SOAP constructor from one child of the listing; getReturnCode and getList
 * expose the results.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetPendingNotificationResponse {

	private int returnCode = -1;
	private List<PullNotificationModel> list = new ArrayList<PullNotificationModel>();

	/**
	 * Reads ResponseStatus.ReturnCode (-1 when missing) and every element of NotificationsListing.
	 */
	public GetPendingNotificationResponse(SoapObject result) {
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status != null) {
			returnCode = SoapHelper.getIntegerProperty(status, "ReturnCode", -1);
		}
		SoapObject listing = SoapHelper.getInnerSoapObject(result, "NotificationsListing");
		// A null listing stops the loop at once and gives an empty list; non-object children are
		// skipped.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			if (listing.getProperty(i) instanceof SoapObject) {
				list.add(new PullNotificationModel((SoapObject) listing.getProperty(i)));
			}
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public List<PullNotificationModel> getList() {
		return list;
	}
}
