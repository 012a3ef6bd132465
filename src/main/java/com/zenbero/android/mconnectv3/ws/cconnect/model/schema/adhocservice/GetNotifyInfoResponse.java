/*
 * Holds notification counts as a list of Notify entries, each pairing a type string with its
 * count.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import java.util.List;

public class GetNotifyInfoResponse {

	private List<Notify> notifyList;

	public List<Notify> getNotifyList() {
		return notifyList;
	}

	public void setNotifyList(List<Notify> notifyList) {
		this.notifyList = notifyList;
	}

	/**
	 * An inner, non-static class, so each Notify needs an enclosing GetNotifyInfoResponse instance
	 * to be constructed.
	 */
	public class Notify {
		private int count;
		private String type;

		public int getCount() {
			return count;
		}

		public String getType() {
			return type;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
