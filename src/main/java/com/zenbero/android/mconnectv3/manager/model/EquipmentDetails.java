/*
 * Holds the id and name of one equipment entry, copied from the "EquipmentID" and "EquipmentName"
 * properties of a SOAP element; there are no setters, and being Serializable it can travel in an
 * Intent extra.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class EquipmentDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String equipmentID;
	private String equipmentName;

	/**
	 * One element of EquipmentDetailsListing.
	 */
	public EquipmentDetails(SoapObject item) {
		equipmentID = SoapHelper.getStringProperty(item, "EquipmentID", "");
		equipmentName = SoapHelper.getStringProperty(item, "EquipmentName", "");
	}

	public String getEquipmentID() {
		return equipmentID;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	/** The name, as the equipment list shows it. */
	@Override
	public String toString() {
		return equipmentName;
	}
}
