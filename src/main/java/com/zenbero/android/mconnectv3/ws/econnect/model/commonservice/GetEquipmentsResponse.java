/*
 * Parses a SOAP reply into a return code and a list of EquipmentDetails built from the listing's
 * child objects; all parsing happens once in the constructor, and getList hands out that same
 * list.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.manager.model.EquipmentDetails;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetEquipmentsResponse {

	private int returnCode = -1;
	private List<EquipmentDetails> list = new ArrayList<EquipmentDetails>();

	/**
	 * Reads ResponseStatus.ReturnCode (-1 when missing) and every element of EquipmentDetailsListing.
	 */
	public GetEquipmentsResponse(SoapObject result) {
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status != null) {
			returnCode = SoapHelper.getIntegerProperty(status, "ReturnCode", -1);
		}
		SoapObject listing = SoapHelper.getInnerSoapObject(result, "EquipmentDetailsListing");
		// Testing listing for null in the loop condition turns a reply without the listing into an
		// empty list; children that are not SoapObject, such as plain values, are skipped.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			if (listing.getProperty(i) instanceof SoapObject) {
				list.add(new EquipmentDetails((SoapObject) listing.getProperty(i)));
			}
		}
	}

	public List<EquipmentDetails> getList() {
		return list;
	}
}
