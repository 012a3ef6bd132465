/*
 * Holds one message template's text, its group id and its recipients, all read back through plain
 * getters and setters.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import java.util.List;

/** A message template in full (cConnect GetMsgTemplate): its text, runner group and recipients. */
public class GetTemplateResponse {
	private String detail;
	/**
	 * A boxed Long, so it may be null when no group was set.
	 */
	private Long groupId;
	private List<Runner> runnerList;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public List<Runner> getRunnerList() {
		return runnerList;
	}

	public void setRunnerList(List<Runner> runnerList) {
		this.runnerList = runnerList;
	}

	/** A recipient of the template. */
	public static class Runner {
		/**
		 * Final and set only by the constructor, so a Runner cannot change once it is built; to
		 * change a recipient, replace the Runner in runnerList.
		 */
		private final long runnerId;
		private final String username;

		public Runner(long runnerId, String username) {
			this.runnerId = runnerId;
			this.username = username;
		}

		public long getRunnerId() {
			return runnerId;
		}

		public String getUsername() {
			return username;
		}
	}
}
