/*
 * Holds one ad hoc message as AdhocService.message builds it from a SOAP element: its id, title,
 * sender, creation time, acknowledgement flag and time, and text. It implements Serializable, and
 * each field type here (long, String, Date, boolean) serializes with it.
 */
package com.zenbero.android.mconnectv3.manager.model;

import java.io.Serializable;
import java.util.Date;

public class MessageModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * AdhocService passes -1 as the fallback when it reads MsgDoneID.
	 */
	private long msgDoneId;
	private String title;
	private String fromUsername;
	private Date createdDate;
	private boolean acknowledged;
	private Date ackDate;
	private String notificationContent;

	public long getMsgDoneId() {
		return msgDoneId;
	}

	public void setMsgDoneId(long msgDoneId) {
		this.msgDoneId = msgDoneId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public Date getAckDate() {
		return ackDate;
	}

	public void setAckDate(Date ackDate) {
		this.ackDate = ackDate;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}
}
