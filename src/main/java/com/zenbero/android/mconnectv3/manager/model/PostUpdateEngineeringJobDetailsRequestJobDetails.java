/*
 * Bundles the values for an engineering job update: job number, action taken, equipment and PM
 * condition ids, man-hours, cost and deadline. All are set once in the constructor and there are
 * only getters, so an instance stays fixed after creation.
 */
package com.zenbero.android.mconnectv3.manager.model;

import java.util.Date;

public class PostUpdateEngineeringJobDetailsRequestJobDetails {

	private String jobNo;
	private String actionTaken;
	private String equipmentID;
	private String pmConditionID;
	/**
	 * Man-hours and cost are held as strings and passed on exactly as given, with no parsing or
	 * checking.
	 */
	private String manHours;
	private String cost;
	private Date deadline;

	public PostUpdateEngineeringJobDetailsRequestJobDetails(String jobNo, String actionTaken, String equipmentID,
			String pmConditionID, String manHours, String cost, Date deadline) {
		this.jobNo = jobNo;
		this.actionTaken = actionTaken;
		this.equipmentID = equipmentID;
		this.pmConditionID = pmConditionID;
		this.manHours = manHours;
		this.cost = cost;
		this.deadline = deadline;
	}

	public String getJobNo() {
		return jobNo;
	}

	public String getActionTaken() {
		return actionTaken;
	}

	public String getEquipmentID() {
		return equipmentID;
	}

	public String getPmConditionID() {
		return pmConditionID;
	}

	public String getManHours() {
		return manHours;
	}

	public String getCost() {
		return cost;
	}

	public Date getDeadline() {
		return deadline;
	}
}
