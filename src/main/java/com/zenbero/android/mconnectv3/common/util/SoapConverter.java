/*
 * Builds JobModel and EquipmentModel objects from ksoap2 SoapObject responses, reading every field
 * through SoapHelper so that a missing, non-primitive or unparsable value falls back to the
 * default given for that field. getECJob reads flat child properties of one job element whose
 * timestamps carry a 'T' separator. getCCJob mixes XML attributes and properties, taking most job
 * fields from the first child of the element it is given. getEquipmentDetail reads flat properties
 * of one equipment element. The methods keep no state and can be called in any order.
 */
package com.zenbero.android.mconnectv3.common.util;

import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.manager.model.EquipmentModel;
import com.zenbero.android.mconnectv3.manager.model.JobModel;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class SoapConverter {
	public static JobModel getECJob(SoapObject job) {
		final JobModel ecJob = new JobModel();
		// Both the general date and the requested date are read from RequestedDate. Dates default
		// to null, so an absent value or the 1900-01-01 00:00:00 placeholder (see
		// SoapHelper.isDefaultDate) is stored as null.
		ecJob.setDate(SoapHelper.getDateProperty(job, "RequestedDate",
				"yyyy-MM-dd'T'HH:mm:ss", null));
		ecJob.setRequestedDate(SoapHelper.getDateProperty(job, "RequestedDate",
				"yyyy-MM-dd'T'HH:mm:ss", null));
		ecJob.setDeadline(SoapHelper.getDateProperty(job, "Deadline",
				"yyyy-MM-dd'T'HH:mm:ss", null));
		ecJob.setCompletedTime(SoapHelper.getDateProperty(job, "ClosedDate",
				"yyyy-MM-dd'T'HH:mm:ss", null));
		// A missing or non-numeric StatusID becomes 1 before getJobStatusFromStatusId maps it to a
		// status.
		ecJob.setStatus(McEnums.JobStatus.getJobStatusFromStatusId(SoapHelper
				.getIntegerProperty(job, "StatusID", 1)));
		// The job counts as acknowledged unless AckStatus equals "Not Ack" ignoring case, so "NOT
		// ACK" gives false while a missing AckStatus reads as "" and gives true.
		ecJob.setIsAcked(!"Not Ack".equalsIgnoreCase(SoapHelper
				.getStringProperty(job, "AckStatus", "")));
		// -1 marks a job whose ID is absent or does not parse as a long.
		ecJob.setJobId(SoapHelper.getLongProperty(job, "ID", -1L));
		ecJob.setJobNum(SoapHelper.getStringProperty(job, "WorkOrder", ""));
		ecJob.setServiceItemName(SoapHelper.getStringProperty(job, "Item", ""));
		// Quantity defaults to 1 here, while getCCJob defaults it to 0.
		ecJob.setQuantity(SoapHelper.getIntegerProperty(job, "ItemQty", 1));
		ecJob.setRequestorName(SoapHelper.getStringProperty(job, "AssignBy", ""));
		ecJob.setGuestName(SoapHelper.getStringProperty(job, "GuestName", ""));
		ecJob.setPriorityName(SoapHelper.getStringProperty(job, "Priority", ""));
		ecJob.setReportedBy(SoapHelper.getStringProperty(job, "ReportedByName", ""));
        ecJob.setRoomNum(SoapHelper.getStringProperty(job, "RoomNo", ""));
        ecJob.setVip(SoapHelper.getStringProperty(job, "VIP", ""));
		ecJob.setRemarks(SoapHelper.getStringProperty(job, "Description", ""));
		ecJob.setEscalatedLevel(SoapHelper.getIntegerProperty(job, "EscalatedLevel", 0));
		ecJob.setCcjob(SoapHelper.getIntegerProperty(job, "CCJob", 0));
        ecJob.setEquipmentName(SoapHelper.getStringProperty(job, "EquipmentName", ""));
        ecJob.setEquipmentNo(SoapHelper.getStringProperty(job, "EquipmentNo", ""));
        // ManHours and Cost are kept as trimmed text and are not parsed as numbers.
        ecJob.setManHours(SoapHelper.getStringProperty(job, "ManHours", ""));
        ecJob.setCost(SoapHelper.getStringProperty(job, "Cost", ""));
        ecJob.setAssignTo(SoapHelper.getStringProperty(job, "AssignTo", ""));
        ecJob.setServiceTypeID(SoapHelper.getIntegerProperty(job, "ServiceTypeID", 0));
        ecJob.setActionTaken(SoapHelper.getStringProperty(job, "ActionTaken", ""));
        ecJob.setIsInspected(SoapHelper.getIntegerProperty(job, "IsInspected", 0));
        ecJob.setServiceItemCode(SoapHelper.getStringProperty(job, "ServiceItemCode", ""));
        ecJob.setLocationCode(SoapHelper.getStringProperty(job, "LocationCode", ""));

        ecJob.setRequiredPicture(SoapHelper.getIntegerProperty(job, "RequiredPicture", 0));
        ecJob.setRequiredESignature(SoapHelper.getIntegerProperty(job, "RequiredESignature", 0));
        ecJob.setAcknowledgedBy(SoapHelper.getStringProperty(job, "AcknowledgedBy", ""));
        ecJob.setClosedByName(SoapHelper.getStringProperty(job, "ClosedByName", ""));
        ecJob.seteSignatureBy(SoapHelper.getStringProperty(job, "eSignatureBy", ""));
        ecJob.setConditionName(SoapHelper.getStringProperty(job, "PMConditionName", ""));

        ecJob.setEquipmentId(SoapHelper.getStringProperty(job, "EquipmentID", ""));
		return ecJob;

	}

	/**
	 * Requestor name (an attribute) and remarks (a property) come from the outer element. Every
	 * other field comes from its first child, so a job without that child keeps only these two
	 * values and JobModel's own defaults.
	 */
	public static JobModel getCCJob(SoapObject job) {
		final JobModel ccJob = new JobModel();
		ccJob.setRequestorName(SoapHelper.getStringAttribute(job,
				"requestorName", ""));
		ccJob.setRemarks(SoapHelper.getStringProperty(job, "remarks", ""));
		// The first child property must be a SoapObject, otherwise this cast throws
		// ClassCastException.
		SoapObject jobDetail = (SoapObject) job.getProperty(0);
		if(jobDetail != null) {
			ccJob.setJobId(SoapHelper.getLongAttribute(jobDetail, "jobId", -1L));
			ccJob.setJobNum(SoapHelper.getStringAttribute(jobDetail, "jobCode", ""));
			ccJob.setRoomNum(SoapHelper.getStringProperty(jobDetail, "roomNum", ""));
			// Status arrives as text in an attribute and is mapped by convertFromCCStatus, unlike
			// the numeric StatusID that getECJob reads.
			ccJob.setStatus(McEnums.JobStatus.convertFromCCStatus(SoapHelper.getStringAttribute(jobDetail, "status", "")));
			// These timestamps use a space separator and default to the current time passed
			// through DateTimeHelper.getDateByTimeZone. A missing deadline or creation date, or
			// the 1900 placeholder, therefore becomes the moment of parsing.
			ccJob.setDeadline(SoapHelper.getDateProperty(jobDetail, "deadline", "yyyy-MM-dd HH:mm:ss", DateTimeHelper.getDateByTimeZone(new Date())));
			ccJob.setDate(SoapHelper.getDateProperty(jobDetail, "created", "yyyy-MM-dd HH:mm:ss", DateTimeHelper.getDateByTimeZone(new Date())));
			ccJob.setQuantity(SoapHelper.getIntegerAttribute(jobDetail, "quantity", 0));
			ccJob.setServiceItemName(SoapHelper.getStringAttribute(jobDetail, "serviceItemName", ""));
			ccJob.setPriorityName(SoapHelper.getStringProperty(jobDetail, "priorityName", ""));
			// Boolean.valueOf yields true only for "true" in any case, so "1" or "yes" give false.
			ccJob.setIsAcked(SoapHelper.getBooleanAttribute(jobDetail, "acknowledge", false));
			ccJob.setLocationDesc(SoapHelper.getStringAttribute(jobDetail, "locationDesc", ""));
			// CCJob is read as a child property of the detail element, not as an attribute like
			// the neighbouring fields.
			ccJob.setCcjob(SoapHelper.getIntegerProperty(jobDetail, "CCJob", 0));
		}

		return ccJob;
	}

	/**
	 * Every value is read as a direct property of the equipment element, and status IDs and the
	 * warranty contract ID default to 0.
	 */
	public static EquipmentModel getEquipmentDetail(final SoapObject equipment) {
		final EquipmentModel eqpModel = new EquipmentModel();

        eqpModel.setEquipmentName(SoapHelper.getStringProperty(equipment, "EquipmentName", ""));
        eqpModel.setEquipmentNumber(SoapHelper.getStringProperty(equipment, "EquipmentNumber", ""));
        eqpModel.setLocation(SoapHelper.getStringProperty(equipment, "Location", ""));
        eqpModel.setEquipmentStatusID(SoapHelper.getIntegerProperty(equipment, "EquipmentStatusID", 0));
        eqpModel.setEquipmentStatus(SoapHelper.getStringProperty(equipment, "EquipmentStatus", ""));
        eqpModel.setJobStatusID(SoapHelper.getIntegerProperty(equipment, "JobStatusID", 0));
        eqpModel.setJobStatus(SoapHelper.getStringProperty(equipment, "JobStatus", ""));
        eqpModel.setJobDetails(SoapHelper.getStringProperty(equipment, "JobDetails", ""));
        eqpModel.setGroup(SoapHelper.getStringProperty(equipment, "Group", ""));
        eqpModel.setTag(SoapHelper.getStringProperty(equipment, "Tag", ""));
        eqpModel.setManufacturer(SoapHelper.getStringProperty(equipment, "Manufacturer", ""));
        eqpModel.setModel(SoapHelper.getStringProperty(equipment, "Model", ""));
        eqpModel.setSerialNumber(SoapHelper.getStringProperty(equipment, "SerialNumber", ""));
        // The commissioning and warranty expiry dates fall back to the current time, adjusted by
        // DateTimeHelper, when they are missing or hold the 1900 placeholder, so such a date reads
        // as the time of parsing.
        eqpModel.setDateCommissioned(SoapHelper.getDateProperty(equipment, "DateCommissioned", "yyyy-MM-dd HH:mm:ss", DateTimeHelper.getDateByTimeZone(new Date())));
        eqpModel.setWarrantyContractID(SoapHelper.getIntegerProperty(equipment, "WarrantyContractID", 0));
        eqpModel.setWarrantyExpiryDate(SoapHelper.getDateProperty(equipment, "WarrantyExpiryDate", "yyyy-MM-dd HH:mm:ss", DateTimeHelper.getDateByTimeZone(new Date())));
        eqpModel.setWarrantyCompany(SoapHelper.getStringProperty(equipment, "WarrantyCompany", ""));
        eqpModel.setWarrantyContactPhone(SoapHelper.getStringProperty(equipment, "WarrantyContactPhone", ""));
        eqpModel.setWarrantyContactEmail(SoapHelper.getStringProperty(equipment, "WarrantyContactEmail", ""));

        return eqpModel;
	}
}
