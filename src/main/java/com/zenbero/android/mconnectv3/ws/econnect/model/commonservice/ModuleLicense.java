package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import java.io.Serializable;

/**
 * The modules this installation is licensed for (login reply "Modules").
 */
public class ModuleLicense implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean engineeringRequest;
	private boolean favorite;
	private boolean guestDetail;
	private boolean guestRequest;
	private boolean nonGuestRequest;
	private boolean interDeptRequest;
	private boolean jobRequest;
	private boolean jobSearch;
	private boolean myJob;
	private boolean minibar;
	private boolean myMessage;
	private boolean sendMessage;
	private boolean roomStatus;

	public boolean isEngineeringRequest() {
		return engineeringRequest;
	}

	public void setEngineeringRequest(boolean engineeringRequest) {
		this.engineeringRequest = engineeringRequest;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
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

	public void setNonGuestRequest(boolean nonGuestRequest) {
		this.nonGuestRequest = nonGuestRequest;
	}

	public boolean isInterDeptRequest() {
		return interDeptRequest;
	}

	public void setInterDeptRequest(boolean interDeptRequest) {
		this.interDeptRequest = interDeptRequest;
	}

	public void setJobRequest(boolean jobRequest) {
		this.jobRequest = jobRequest;
	}

	public void setJobSearch(boolean jobSearch) {
		this.jobSearch = jobSearch;
	}

	public void setMyJob(boolean myJob) {
		this.myJob = myJob;
	}

	public void setMinibar(boolean minibar) {
		this.minibar = minibar;
	}

	public void setMyMessage(boolean myMessage) {
		this.myMessage = myMessage;
	}

	public void setSendMessage(boolean sendMessage) {
		this.sendMessage = sendMessage;
	}

	public void setRoomStatus(boolean roomStatus) {
		this.roomStatus = roomStatus;
	}
}
