/*
 * Holds one checklist entry read from a SOAP listing element: its content id, answer id, input
 * answer, remarks answer and description.
 */
package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

public class EngineeringChecklistDetails {

	private String contentId;
	private String answerID;
	private String inputAnswer;
	private String remarksAnswer;
	private String description;

	/**
	 * Reads the fields of one listing element.
	 */
	public EngineeringChecklistDetails(SoapObject item) {
		// Each property is read as a string with "" passed to SoapHelper as the fallback, so the
		// ids are kept as strings rather than numbers.
		contentId = SoapHelper.getStringProperty(item, "ContentID", "");
		answerID = SoapHelper.getStringProperty(item, "AnswerID", "");
		inputAnswer = SoapHelper.getStringProperty(item, "InputAnswer", "");
		remarksAnswer = SoapHelper.getStringProperty(item, "RemarksAnswer", "");
		description = SoapHelper.getStringProperty(item, "Description", "");
	}

	public String getContentId() {
		return contentId;
	}

	public String getAnswerID() {
		return answerID;
	}

	public String getInputAnswer() {
		return inputAnswer;
	}

	public String getRemarksAnswer() {
		return remarksAnswer;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The only setter, so inputAnswer can change after parsing while every other field keeps the
	 * value the element gave.
	 */
	public void setInputAnswer(String inputAnswer) {
		this.inputAnswer = inputAnswer;
	}
}
