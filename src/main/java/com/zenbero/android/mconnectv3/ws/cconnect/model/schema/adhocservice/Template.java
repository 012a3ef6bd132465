/*
 * Holds one message template's id, name and text, each filled through a setter.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

public class Template {

	private Long templateId;
	private String templateName;
	private String detail;

	/**
	 * The name is what the template spinner shows.
	 */
	@Override
	public String toString() {
		// Returns null until setTemplateName is called, so a list that renders this item has no
		// name to show before then.
		return templateName;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
