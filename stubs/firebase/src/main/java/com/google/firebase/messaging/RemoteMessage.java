// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage, written from this app's callers.
package com.google.firebase.messaging;

import java.util.Map;

/** A data message; a run makes one with its data and hands it to FirebaseMessagingService.deliver. */
public class RemoteMessage {
	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}
}
