/*
 * Carries what a login reply returns about the user and the session: identity, organisation and
 * property ids, session id, return code and error text, time zone, user type, department and a
 * reassign-runner setting. Each field is set from the reply through its setter and kept exactly as
 * given; no field is derived from another.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice;

public class LoginResponse {

	/**
	 * Boxed ids stay null when the reply does not set them, so check for null before unboxing.
	 */
	private Long userId;
	private String name;
	private Long orgId;
	private Long propId;
	private String sessionId;
	private String returnCode;
	private String errorMsg;
	private String userTimeZone;
	private String userType;
	/**
	 * An Integer rather than an int, so an unset value reads as null, not 0.
	 */
	private Integer reAssignRunner;
	private String userDepartment;

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public void setPropId(Long propId) {
		this.propId = propId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setUserTimeZone(String userTimeZone) {
		this.userTimeZone = userTimeZone;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setReAssignRunner(Integer reAssignRunner) {
		this.reAssignRunner = reAssignRunner;
	}

	public void setUserDepartment(String userDepartment) {
		this.userDepartment = userDepartment;
	}

	public Long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getUserTimeZone() {
		return userTimeZone;
	}

	public String getUserType() {
		return userType;
	}

	public Integer getReAssignRunner() {
		return reAssignRunner;
	}

	public String getUserDepartment() {
		return userDepartment;
	}
}
