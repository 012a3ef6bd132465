/*
 * One guest from a room lookup, filled through setters by GuestRequestService.findRoomGuest. It is
 * serializable so it can be passed around as one value.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import java.io.Serializable;
import java.util.Date;

public class Guest implements Serializable {

	/**
	 * Fixed version id for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;
	private String guestName;
	private String roomNum;
	private String vipMsg;
	/**
	 * These dates are parsed Date values, or null when the reply had none.
	 */
	private Date checkinDate;
	private Date checkoutDate;
	private boolean vip;
	private String extNo;
	/**
	 * Boxed Long, but findRoomGuest stores -1 rather than null when LocationID is missing.
	 */
	private Long locationId;

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public String getVipMsg() {
		return vipMsg;
	}

	public void setVipMsg(String vipMsg) {
		this.vipMsg = vipMsg;
	}

	public void setCheckinDate(Date checkinDate) {
		this.checkinDate = checkinDate;
	}

	public void setCheckoutDate(Date checkoutDate) {
		this.checkoutDate = checkoutDate;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getExtNo() {
		return extNo;
	}

	public void setExtNo(String extNo) {
		this.extNo = extNo;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}
}
