/*
 * Reads an engineering runners reply into a return code and a list of runners, one for each
 * element under EngineeringRunnersDetailsListing; the list starts empty, so it is never null.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetEngineeringRunnersResponse {

	private int returnCode = -1;
	private List<EngineeringRunnersDetails> list = new ArrayList<EngineeringRunnersDetails>();

	/**
	 * Reads ResponseStatus.ReturnCode (-1 when missing) and every element of EngineeringRunnersDetailsListing.
	 */
	public GetEngineeringRunnersResponse(SoapObject result) {
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status != null) {
			returnCode = SoapHelper.getIntegerProperty(status, "ReturnCode", -1);
		}
		SoapObject listing = SoapHelper.getInnerSoapObject(result, "EngineeringRunnersDetailsListing");
		// When the listing is null the loop does not run, so the result holds no runners;
		// otherwise the runners keep their listing order.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			// Only SoapObject properties are turned into runners, and any other property is passed
			// over without a cast.
			if (listing.getProperty(i) instanceof SoapObject) {
				list.add(new EngineeringRunnersDetails((SoapObject) listing.getProperty(i)));
			}
		}
	}

	public List<EngineeringRunnersDetails> getList() {
		return list;
	}
}
