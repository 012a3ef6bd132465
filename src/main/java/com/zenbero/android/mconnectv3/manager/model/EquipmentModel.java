/*
 * Mutable holder for one piece of equipment: identity, location, equipment and job status,
 * grouping, maker data, commissioning date and warranty details. Every field has a setter but only
 * name, number, location and status text have getters, so the rest can be set but not read back
 * through this class.
 */
package com.zenbero.android.mconnectv3.manager.model;

import java.util.Date;

public class EquipmentModel {

	private String equipmentName;
	private String equipmentNumber;
	private String location;
	/**
	 * Integer wrapper, so an id never set stays null rather than 0; each id and the status text
	 * beside it are set separately, and nothing here keeps them in step.
	 */
	private Integer equipmentStatusID;
	private String equipmentStatus;
	private Integer jobStatusID;
	private String jobStatus;
	private String jobDetails;
	private String group;
	private String tag;
	private String manufacturer;
	private String model;
	private String serialNumber;
	/**
	 * Date setters keep the reference passed in, so a later change to that Date object shows
	 * through here.
	 */
	private Date dateCommissioned;
	private Integer warrantyContractID;
	private Date warrantyExpiryDate;
	private String warrantyCompany;
	/**
	 * Warranty contact details are plain strings; no format is checked here.
	 */
	private String warrantyContactPhone;
	private String warrantyContactEmail;

	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}

	public void setEquipmentNumber(String equipmentNumber) {
		this.equipmentNumber = equipmentNumber;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setEquipmentStatusID(Integer equipmentStatusID) {
		this.equipmentStatusID = equipmentStatusID;
	}

	public void setEquipmentStatus(String equipmentStatus) {
		this.equipmentStatus = equipmentStatus;
	}

	public void setJobStatusID(Integer jobStatusID) {
		this.jobStatusID = jobStatusID;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public void setJobDetails(String jobDetails) {
		this.jobDetails = jobDetails;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setDateCommissioned(Date dateCommissioned) {
		this.dateCommissioned = dateCommissioned;
	}

	public void setWarrantyContractID(Integer warrantyContractID) {
		this.warrantyContractID = warrantyContractID;
	}

	public void setWarrantyExpiryDate(Date warrantyExpiryDate) {
		this.warrantyExpiryDate = warrantyExpiryDate;
	}

	public void setWarrantyCompany(String warrantyCompany) {
		this.warrantyCompany = warrantyCompany;
	}

	public void setWarrantyContactPhone(String warrantyContactPhone) {
		this.warrantyContactPhone = warrantyContactPhone;
	}

	public void setWarrantyContactEmail(String warrantyContactEmail) {
		this.warrantyContactEmail = warrantyContactEmail;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public String getEquipmentNumber() {
		return equipmentNumber;
	}

	public String getLocation() {
		return location;
	}

	public String getEquipmentStatus() {
		return equipmentStatus;
	}
}
