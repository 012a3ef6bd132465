/*
 * Holds one runner: a numeric id, the idInvividual string, name, messages text and an optional
 * group id.
 */
package com.zenbero.android.mconnectv3.manager.model;

public class RunnerModel {

	private long id;
	private String idInvividual;
	private String name;
	private String messages;
	/**
	 * A boxed Long, unlike id, so a runner with no group can hold null here; unboxing that null
	 * into a long would throw.
	 */
	private Long groupId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIdInvividual() {
		return idInvividual;
	}

	public void setIdInvividual(String idInvividual) {
		this.idInvividual = idInvividual;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
}
