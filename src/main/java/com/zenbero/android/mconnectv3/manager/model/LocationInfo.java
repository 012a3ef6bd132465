/*
 * Holds one location entry read from a SOAP listing element: its group code and name, plus the
 * location's code, name and QR code. The constructor copies each property once and the class has
 * only getters, so an instance keeps the values it was read with.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class LocationInfo {

	private String groupCode;
	private String groupName;
	private String locationCodeCode;
	private String locationCodeName;
	private String locationCodeQrCode;

	/**
	 * Reads the fields of one listing element.
	 */
	public LocationInfo(SoapObject item) {
		// Each read passes "" as the fallback value to SoapHelper.
		groupCode = SoapHelper.getStringProperty(item, "GroupCode", "");
		groupName = SoapHelper.getStringProperty(item, "GroupName", "");
		locationCodeCode = SoapHelper.getStringProperty(item, "LocationCodeCode", "");
		locationCodeName = SoapHelper.getStringProperty(item, "LocationCodeName", "");
		locationCodeQrCode = SoapHelper.getStringProperty(item, "LocationCodeQrCode", "");
	}

	public String getGroupCode() {
		return groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getLocationCodeCode() {
		return locationCodeCode;
	}

	public String getLocationCodeName() {
		return locationCodeName;
	}

	public String getLocationCodeQrCode() {
		return locationCodeQrCode;
	}
}
