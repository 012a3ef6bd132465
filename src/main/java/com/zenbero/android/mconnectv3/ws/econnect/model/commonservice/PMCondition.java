/*
 * Holds one condition record: an integer ID, a name, a language string and two e-mail strings, all
 * set through setters with no checks.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

public class PMCondition {

	/**
	 * Defaults to 0 until set; the String fields start as null, not empty.
	 */
	private int conditionID;
	private String conditionName;
	private String conditionLang;
	private String emailAlert;
	private String emailTemplate;

	public int getConditionID() {
		return conditionID;
	}

	public void setConditionID(int conditionID) {
		this.conditionID = conditionID;
	}

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public void setConditionLang(String conditionLang) {
		this.conditionLang = conditionLang;
	}

	public void setEmailAlert(String emailAlert) {
		this.emailAlert = emailAlert;
	}

	public void setEmailTemplate(String emailTemplate) {
		this.emailTemplate = emailTemplate;
	}
}
