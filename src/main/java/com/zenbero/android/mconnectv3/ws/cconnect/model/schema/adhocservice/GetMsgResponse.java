package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import com.zenbero.android.mconnectv3.manager.model.MessageModel;

import java.io.Serializable;

/** One ad hoc message fetched in full (cConnect GetMsg); the message detail screen shows it. */
public class GetMsgResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private MessageModel message;

	public MessageModel getMessage() {
		return message;
	}

	public void setMessage(MessageModel message) {
		this.message = message;
	}
}
