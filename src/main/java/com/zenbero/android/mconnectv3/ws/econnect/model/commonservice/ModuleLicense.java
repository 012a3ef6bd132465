/*
 * A serializable set of boolean switches, one per app module, each with a plain getter and setter
 * and no rule tying one flag to another.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import java.io.Serializable;

/**
 * The modules this installation is licensed for (login reply "Modules").
 */
public class ModuleLicense implements Serializable {

	/**
	 * An explicit serialVersionUID keeps serialized instances readable after edits that leave the
	 * fields compatible, instead of relying on a computed value that changes with the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every flag is a primitive boolean, so a new instance reports every module as off until its
	 * setter is called with true.
	 */
	private boolean engineeringRequest;
	private boolean favorite;
	private boolean guestDetail;
	private boolean guestRequest;
	/**
	 * guestRequest and nonGuestRequest are separate fields; both can be true, or both false, at
	 * the same time.
	 */
	private boolean nonGuestRequest;
	private boolean interDeptRequest;
	private boolean jobRequest;
	private boolean jobSearch;
	private boolean myJob;
	private boolean minibar;
	private boolean myMessage;
	private boolean sendMessage;
	private boolean roomStatus;

	/**
	 * Accessors follow the JavaBeans boolean pattern, isX and setX, with no checks; setting a flag
	 * twice just keeps the last value.
	 */
	public boolean isEngineeringRequest() {
		return engineeringRequest;
	}

	public void setEngineeringRequest(boolean engineeringRequest) {
		this.engineeringRequest = engineeringRequest;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isGuestDetail() {
		return guestDetail;
	}

	public void setGuestDetail(boolean guestDetail) {
		this.guestDetail = guestDetail;
	}

	public boolean isGuestRequest() {
		return guestRequest;
	}

	public void setGuestRequest(boolean guestRequest) {
		this.guestRequest = guestRequest;
	}

	public boolean isNonGuestRequest() {
		return nonGuestRequest;
	}

	public void setNonGuestRequest(boolean nonGuestRequest) {
		this.nonGuestRequest = nonGuestRequest;
	}

	public boolean isInterDeptRequest() {
		return interDeptRequest;
	}

	public void setInterDeptRequest(boolean interDeptRequest) {
		this.interDeptRequest = interDeptRequest;
	}

	public boolean isJobRequest() {
		return jobRequest;
	}

	public void setJobRequest(boolean jobRequest) {
		this.jobRequest = jobRequest;
	}

	public boolean isJobSearch() {
		return jobSearch;
	}

	public void setJobSearch(boolean jobSearch) {
		this.jobSearch = jobSearch;
	}

	public boolean isMyJob() {
		return myJob;
	}

	public void setMyJob(boolean myJob) {
		this.myJob = myJob;
	}

	public boolean isMinibar() {
		return minibar;
	}

	public void setMinibar(boolean minibar) {
		this.minibar = minibar;
	}

	public boolean isMyMessage() {
		return myMessage;
	}

	public void setMyMessage(boolean myMessage) {
		this.myMessage = myMessage;
	}

	public boolean isSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(boolean sendMessage) {
		this.sendMessage = sendMessage;
	}

	public boolean isRoomStatus() {
		return roomStatus;
	}

	public void setRoomStatus(boolean roomStatus) {
		this.roomStatus = roomStatus;
	}
}
