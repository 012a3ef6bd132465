/*
 * Serializable holder for one guest's stay: room, guest username, first name, language, VIP
 * message, check-in and check-out dates, several status texts, and location, room-link and profile
 * ids. Each member is a plain getter or setter with no checks or conversion, so values keep the
 * form given by whatever fills them.
 */
package com.zenbero.android.mconnectv3.manager.model;

import java.io.Serializable;

public class GuestInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String roomNum;
	private String guestUsername;
	private String firstName;
	private String language;
	private String vipMsg;
	/**
	 * Dates are kept as text and are not parsed or validated here.
	 */
	private String checkinDate;
	private String checkoutDate;
	/**
	 * Kept as strings, with no fixed set of values checked here.
	 */
	private String dnd;
	private String awu;
	private String textMsg;
	private String voiceMsg;
	/**
	 * Long wrappers, null when never set, so unboxing one into a long throws a
	 * NullPointerException.
	 */
	private Long locationId;
	private Long roomLinkId;
	/**
	 * profileId is a string while the other two ids are numbers.
	 */
	private String profileId;

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public String getGuestUsername() {
		return guestUsername;
	}

	public void setGuestUsername(String guestUsername) {
		this.guestUsername = guestUsername;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVipMsg() {
		return vipMsg;
	}

	public void setVipMsg(String vipMsg) {
		this.vipMsg = vipMsg;
	}

	public String getCheckinDate() {
		return checkinDate;
	}

	public void setCheckinDate(String checkinDate) {
		this.checkinDate = checkinDate;
	}

	public String getCheckoutDate() {
		return checkoutDate;
	}

	public void setCheckoutDate(String checkoutDate) {
		this.checkoutDate = checkoutDate;
	}

	public String getDnd() {
		return dnd;
	}

	public void setDnd(String dnd) {
		this.dnd = dnd;
	}

	public String getAwu() {
		return awu;
	}

	public void setAwu(String awu) {
		this.awu = awu;
	}

	public String getTextMsg() {
		return textMsg;
	}

	public void setTextMsg(String textMsg) {
		this.textMsg = textMsg;
	}

	public String getVoiceMsg() {
		return voiceMsg;
	}

	public void setVoiceMsg(String voiceMsg) {
		this.voiceMsg = voiceMsg;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public Long getRoomLinkId() {
		return roomLinkId;
	}

	public void setRoomLinkId(Long roomLinkId) {
		this.roomLinkId = roomLinkId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
