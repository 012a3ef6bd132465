/*
 * Carries one signed-in user's session as a plain mutable bean: every getter returns its field and
 * every setter assigns it unchanged, with no validation, so a new instance starts with all flags
 * false, messageCount 0 and all text fields null. Setters change only this object; the stored
 * session changes when the whole object is handed to PrefsUtil.saveSessionPrefs.
 */
package com.zenbero.android.mconnectv3.dao.entity;

/**
 * The session as PrefsUtil stores it (saveSessionPrefs / getSessionPrefs): module flags and the
 * login flag in the plain prefs, the credentials in SecurePreferences. The message flag is read
 * as getViewMessage and written as setMyMessage.
 */
public class DBSessionContext {
	/**
	 * Every flag is a primitive boolean, so it cannot be unset: a missing value and an explicit
	 * false look the same.
	 */
	private boolean favorite;
	private boolean guestDetail;
	/**
	 * The field and its accessor pair share the spelling guestReuqest, so callers must use
	 * getGuestReuqest and setGuestReuqest.
	 */
	private boolean guestReuqest;
	private boolean interDepartmentRequest;
	private boolean jobSearch;
	private boolean login;
	private boolean minibar;
	private boolean newMessage;
	private boolean newRequest;
	private boolean nonGuestRequest;
	private boolean remember;
	private boolean roomStatus;
	private boolean myJob;
	private boolean myMessage;
	private int messageCount;
	private String password;
	private String sessionToken;
	private String userId;
	/**
	 * username and fullname are separate fields; nothing here derives one from the other.
	 */
	private String username;
	private String fullname;

	public boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean getGuestDetail() {
		return guestDetail;
	}

	public void setGuestDetail(boolean guestDetail) {
		this.guestDetail = guestDetail;
	}

	public boolean getGuestReuqest() {
		return guestReuqest;
	}

	public void setGuestReuqest(boolean guestReuqest) {
		this.guestReuqest = guestReuqest;
	}

	public boolean getInterDepartmentRequest() {
		return interDepartmentRequest;
	}

	public void setInterDepartmentRequest(boolean interDepartmentRequest) {
		this.interDepartmentRequest = interDepartmentRequest;
	}

	public boolean getJobSearch() {
		return jobSearch;
	}

	public void setJobSearch(boolean jobSearch) {
		this.jobSearch = jobSearch;
	}

	public boolean getLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean getMinibar() {
		return minibar;
	}

	public void setMinibar(boolean minibar) {
		this.minibar = minibar;
	}

	public boolean getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(boolean newMessage) {
		this.newMessage = newMessage;
	}

	public boolean getNewRequest() {
		return newRequest;
	}

	public void setNewRequest(boolean newRequest) {
		this.newRequest = newRequest;
	}

	public boolean getNonGuestRequest() {
		return nonGuestRequest;
	}

	public void setNonGuestRequest(boolean nonGuestRequest) {
		this.nonGuestRequest = nonGuestRequest;
	}

	public boolean getRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public boolean getRoomStatus() {
		return roomStatus;
	}

	public void setRoomStatus(boolean roomStatus) {
		this.roomStatus = roomStatus;
	}

	public boolean getMyJob() {
		return myJob;
	}

	public void setMyJob(boolean myJob) {
		this.myJob = myJob;
	}

	/**
	 * Returns myMessage, so setMyMessage is the only way to change this result; no field is named
	 * viewMessage.
	 */
	public boolean getViewMessage() {
		return myMessage;
	}

	public void setMyMessage(boolean myMessage) {
		this.myMessage = myMessage;
	}

	public int getMessageCount() {
		return messageCount;
	}

	/**
	 * Any int is accepted, negatives included; nothing here ties this count to the newMessage or
	 * myMessage flags.
	 */
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

}
