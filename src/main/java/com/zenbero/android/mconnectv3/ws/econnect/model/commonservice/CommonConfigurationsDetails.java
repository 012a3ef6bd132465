package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * One Module/Value pair of a CommonConfigurationsListing.
 */
public class CommonConfigurationsDetails {

	private String module;
	private String value;

	/**
	 * Reads the fields of one listing element.
	 */
	public CommonConfigurationsDetails(SoapObject item) {
		module = SoapHelper.getStringProperty(item, "Module", "");
		value = SoapHelper.getStringProperty(item, "Value", "");
	}

	public String getModule() {
		return module;
	}

	public String getValue() {
		return value;
	}
}
