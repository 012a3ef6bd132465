/*
 * Stores one push notification as a row of the notification table through ORMLite. A row holds the
 * user it is for, the id and type of the data it points to, its product, title and text, and when
 * it was created. The database assigns the row id, and the setters fill the rest from the payload
 * before the row is written.
 */
package com.zenbero.android.mconnectv3.dao.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A push notification kept on the device until it is shown (the push payload's fields). */
@DatabaseTable(tableName = "notification")
public class NotificationModel {
	/**
	 * Assigned by the database on insert; an object not yet stored holds 0.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String dataId;
	@DatabaseField
	private String dataType;
	/** The service type (ECONNECT/CCONNECT) the notification belongs to. */
	@DatabaseField
	private String product;
	@DatabaseField
	private String notificationTitle;
	@DatabaseField
	private String notificationContent;
	/**
	 * Kept as a long column of epoch milliseconds rather than as a date string.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date created;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	public void setCreated(Date created) {
		this.created = created;
	}
}
