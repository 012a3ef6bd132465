/*
 * Carries the app's configuration as a plain mutable bean: each getter returns its field and each
 * setter assigns it, with no checks, conversion or defaults beyond Java's own, so a new instance
 * has null text and false flags. Setting a field changes only this object; to keep a change, a
 * caller passes the whole object to DBHelper.saveConfigContext.
 */
package com.zenbero.android.mconnectv3.dao.entity;

/** App configuration as PrefsUtil stores it (saveConfigPrefs / getConfigPrefs); ConfigContext reads and writes it through DBHelper. */
public class DBConfigContext {
	private String propertyId;
	private String serviceType;
	private String serviceUrl;
	/**
	 * pullPeriod, vibrate and autoAck are held as text, not as numbers or flags, so whoever reads
	 * them must convert the value and decide what null or unparsable text means; McUtils.parseInt,
	 * for one, turns such text into 0.
	 */
	private String pullPeriod;
	private String vibrate;
	private String autoAck;
	private String panicCallContactNumber;
	/**
	 * The six flags here are primitives, so a missing value cannot be told apart from an explicit
	 * false.
	 */
	private boolean enableOnLoginPage;
	private boolean enableOnMainPage;
	private boolean enablePanicCall;
	private boolean enablePanicJob;
	private boolean enablePanicButtonSiren;
	private boolean appUpdate;

	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getPullPeriod() {
		return pullPeriod;
	}

	public void setPullPeriod(String pullPeriod) {
		this.pullPeriod = pullPeriod;
	}

	public String getVibrate() {
		return vibrate;
	}

	public void setVibrate(String vibrate) {
		this.vibrate = vibrate;
	}

	public String getAutoAck() {
		return autoAck;
	}

	public void setAutoAck(String autoAck) {
		this.autoAck = autoAck;
	}

	public String getPanicCallContactNumber() {
		return panicCallContactNumber;
	}

	public void setPanicCallContactNumber(String panicCallContactNumber) {
		this.panicCallContactNumber = panicCallContactNumber;
	}

	public boolean isEnableOnLoginPage() {
		return enableOnLoginPage;
	}

	public void setEnableOnLoginPage(boolean enableOnLoginPage) {
		this.enableOnLoginPage = enableOnLoginPage;
	}

	public boolean isEnableOnMainPage() {
		return enableOnMainPage;
	}

	public void setEnableOnMainPage(boolean enableOnMainPage) {
		this.enableOnMainPage = enableOnMainPage;
	}

	public boolean isEnablePanicCall() {
		return enablePanicCall;
	}

	public void setEnablePanicCall(boolean enablePanicCall) {
		this.enablePanicCall = enablePanicCall;
	}

	public boolean isEnablePanicJob() {
		return enablePanicJob;
	}

	public void setEnablePanicJob(boolean enablePanicJob) {
		this.enablePanicJob = enablePanicJob;
	}

	public boolean isEnablePanicButtonSiren() {
		return enablePanicButtonSiren;
	}

	public void setEnablePanicButtonSiren(boolean enablePanicButtonSiren) {
		this.enablePanicButtonSiren = enablePanicButtonSiren;
	}

	public boolean isAppUpdate() {
		return appUpdate;
	}

	public void setAppUpdate(boolean appUpdate) {
		this.appUpdate = appUpdate;
	}

}
