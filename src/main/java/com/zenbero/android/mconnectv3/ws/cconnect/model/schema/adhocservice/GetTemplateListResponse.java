/*
 * Holds the message templates that a template list call returns; each Template's toString gives
 * its name.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import java.util.List;

public class GetTemplateListResponse {

	private List<Template> templates;

	public List<Template> getTemplates() {
		return templates;
	}

	public void setTemplates(List<Template> templates) {
		this.templates = templates;
	}
}
