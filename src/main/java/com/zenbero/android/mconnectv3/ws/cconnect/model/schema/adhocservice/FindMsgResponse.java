/*
 * Wraps the list of message models a message search returns; the setter stores the list and the
 * getter returns that same reference.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import com.zenbero.android.mconnectv3.manager.model.MessageModel;

import java.util.List;

public class FindMsgResponse {

	private List<MessageModel> messageList;

	public List<MessageModel> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageModel> messageList) {
		this.messageList = messageList;
	}
}
