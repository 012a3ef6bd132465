/*
 * Serializable holder for one job: ids and number, status, acknowledgement and read flags,
 * timestamps, service item, people, room, equipment, cost, closing details and the notification
 * that carries it. It has no logic; each member reads or writes one field. Five fields,
 * requestedDate, vip, equipmentNo, locationDesc and acknowledgedBy, have a setter but no getter,
 * so they are stored and serialized but cannot be read back through this class.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.McEnums.JobStatus;

import java.io.Serializable;
import java.util.Date;

public class JobModel implements Serializable {

	/**
	 * Fixed at 1L, so adding or removing fields does not change the stream id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive, so a job never given an id reads as 0.
	 */
	private long jobId;
	private String jobNum;
	private JobStatus status;
	/**
	 * Boolean wrappers with three states: true, false, or null when never set; unboxing a null one
	 * in a condition throws a NullPointerException.
	 */
	private Boolean isAcked;
	private Boolean isRead;
	/**
	 * Each Date setter keeps the reference passed in, so later changes to that object show through
	 * here.
	 */
	private Date date;
	private Date requestedDate;
	private Date deadline;
	private Date completedTime;
	private String serviceItemName;
	/**
	 * An int, 0 when never set; no range is checked.
	 */
	private int quantity;
	private String requestorName;
	private String guestName;
	private String priorityName;
	private String reportedBy;
	private String roomNum;
	private String vip;
	private String remarks;
	/**
	 * escalatedLevel and ccjob are plain ints stored as given, 0 until set.
	 */
	private int escalatedLevel;
	private int ccjob;
	private String equipmentName;
	private String equipmentNo;
	private String equipmentId;
	/**
	 * Man-hours and cost are kept as strings; nothing here parses them or checks that they are
	 * numbers.
	 */
	private String manHours;
	private String cost;
	private String assignTo;
	private int serviceTypeID;
	private String actionTaken;
	/**
	 * An int rather than a boolean; any value is stored as given.
	 */
	private int isInspected;
	private String serviceItemCode;
	private String locationCode;
	private String locationDesc;
	/**
	 * Both are ints stored as given, not booleans; nothing here limits them to 0 or 1.
	 */
	private int requiredPicture;
	private int requiredESignature;
	private String acknowledgedBy;
	private String closedByName;
	/**
	 * Its accessors keep the lowercase e, seteSignatureBy and geteSignatureBy, so callers must use
	 * that exact spelling.
	 */
	private String eSignatureBy;
	private String conditionName;
	private String notificationContent;
	/**
	 * Type and id of the notification default to 0 when never set.
	 */
	private int notificationType;
	private long notificationId;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getJobNum() {
		return jobNum;
	}

	public void setJobNum(String jobNum) {
		this.jobNum = jobNum;
	}

	public JobStatus getStatus() {
		return status;
	}

	public void setStatus(JobStatus status) {
		this.status = status;
	}

	/**
	 * Returns null, not false, when the flag was never set.
	 */
	public Boolean getIsAcked() {
		return isAcked;
	}

	public void setIsAcked(Boolean isAcked) {
		this.isAcked = isAcked;
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	public void setCompletedTime(Date completedTime) {
		this.completedTime = completedTime;
	}

	public String getServiceItemName() {
		return serviceItemName;
	}

	public void setServiceItemName(String serviceItemName) {
		this.serviceItemName = serviceItemName;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * No check on sign: zero or negative quantities are stored as given.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setRequestorName(String requestorName) {
		this.requestorName = requestorName;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}

	public String getReportedBy() {
		return reportedBy;
	}

	public void setReportedBy(String reportedBy) {
		this.reportedBy = reportedBy;
	}

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getEscalatedLevel() {
		return escalatedLevel;
	}

	public void setEscalatedLevel(int escalatedLevel) {
		this.escalatedLevel = escalatedLevel;
	}

	public int getCcjob() {
		return ccjob;
	}

	public void setCcjob(int ccjob) {
		this.ccjob = ccjob;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}

	public void setEquipmentNo(String equipmentNo) {
		this.equipmentNo = equipmentNo;
	}

	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}

	public void setManHours(String manHours) {
		this.manHours = manHours;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setAssignTo(String assignTo) {
		this.assignTo = assignTo;
	}

	public int getServiceTypeID() {
		return serviceTypeID;
	}

	public void setServiceTypeID(int serviceTypeID) {
		this.serviceTypeID = serviceTypeID;
	}

	public void setActionTaken(String actionTaken) {
		this.actionTaken = actionTaken;
	}

	public int getIsInspected() {
		return isInspected;
	}

	public void setIsInspected(int isInspected) {
		this.isInspected = isInspected;
	}

	public void setServiceItemCode(String serviceItemCode) {
		this.serviceItemCode = serviceItemCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public void setRequiredPicture(int requiredPicture) {
		this.requiredPicture = requiredPicture;
	}

	public void setRequiredESignature(int requiredESignature) {
		this.requiredESignature = requiredESignature;
	}

	public void setAcknowledgedBy(String acknowledgedBy) {
		this.acknowledgedBy = acknowledgedBy;
	}

	public void setClosedByName(String closedByName) {
		this.closedByName = closedByName;
	}

	public void seteSignatureBy(String eSignatureBy) {
		this.eSignatureBy = eSignatureBy;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	/**
	 * The content is returned as stored, possibly null.
	 */
	public String getNotificationContent() {
		return notificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	/**
	 * Getters for fields whose setters appear earlier: each returns the value last set, or null or
	 * 0 if none was.
	 */
	public Date getCompletedTime() {
		return completedTime;
	}

	public String getRequestorName() {
		return requestorName;
	}

	public String getPriorityName() {
		return priorityName;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getEquipmentId() {
		return equipmentId;
	}

	public String getManHours() {
		return manHours;
	}

	public String getCost() {
		return cost;
	}

	public String getAssignTo() {
		return assignTo;
	}

	public String getActionTaken() {
		return actionTaken;
	}

	public String getServiceItemCode() {
		return serviceItemCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public int getRequiredPicture() {
		return requiredPicture;
	}

	public int getRequiredESignature() {
		return requiredESignature;
	}

	public String getClosedByName() {
		return closedByName;
	}

	public String geteSignatureBy() {
		return eSignatureBy;
	}

	public String getConditionName() {
		return conditionName;
	}
}
