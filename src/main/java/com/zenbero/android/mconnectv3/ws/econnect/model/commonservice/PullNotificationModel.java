/*
 * Holds one pending notification, either built from a SOAP listing element or made directly from a
 * job number and content text.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class PullNotificationModel {

	private String jobNo;
	private int messageType;
	private String notificationContent;
	private long notificationId;

	/**
	 * This path sets only the job number and content, so messageType and notificationId stay 0.
	 */
	public PullNotificationModel(String jobNo, String content) {
		this.jobNo = jobNo;
		this.notificationContent = content;
	}

	/**
	 * One element of NotificationsListing: {JobNo, MessageType, NotificationContent, NotificationID}.
	 */
	public PullNotificationModel(SoapObject item) {
		jobNo = SoapHelper.getStringProperty(item, "JobNo", "");
		messageType = SoapHelper.getIntegerProperty(item, "MessageType", 0);
		notificationContent = SoapHelper.getStringProperty(item, "NotificationContent", "");
		// The ID is read as a long, so values beyond int range survive; a missing ID gives 0L, the
		// same as the direct constructor leaves.
		notificationId = SoapHelper.getLongProperty(item, "NotificationID", 0L);
	}

	public String getJobNo() {
		return jobNo;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public long getNotificationId() {
		return notificationId;
	}
}
