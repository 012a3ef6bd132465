package com.zenbero.android.mconnectv3.common;

import android.graphics.Color;

import com.zenbero.android.mconnectv3.R;

/**
 * Enumerations shared by the screens, the services and the SOAP clients. Enum names are stored
 * in preferences (toString() is name()), so renaming a constant makes stored values unreadable.
 */
public final class McEnums {

	/** The back end flavour chosen on the config screen. */
	public enum ServiceType {
		CCONNECT, ECONNECT
	}

	/** The product this build is compiled for (McConstants.COMPILATION_PRODUCT). */
	public enum CompilationProduct {
		PERCIPIA, MENGINEERING
	}

	/**
	 * Job status with the eConnect status id: 1 pending, 2 cancelled, 3 completed, 5 timeout,
	 * 6 open, 7 scheduled, 10 delayed. ALL (id 0) stands for every status in the summaries and
	 * for a status id this client does not know.
	 */
	public enum JobStatus {
		OPEN(6, R.string.job_status_open),
		PENDING(1, R.string.job_status_pending),
		COMPLETED(3, R.string.job_status_completed),
		CANCELLED(2, R.string.job_status_cancelled),
		TIMEOUT(5, R.string.job_status_timeout),
		DELAYED(10, R.string.job_status_delayed),
		SCHEDULED(7, R.string.job_status_scheduled),
		ALL(0, R.string.job_status_all);

		private final int statusId;
		private final int resourceId;

		JobStatus(int statusId, int resourceId) {
			this.statusId = statusId;
			this.resourceId = resourceId;
		}

		public int getStatusId() {
			return statusId;
		}

		/** The string resource that names this status on screen. */
		public int getResourceId() {
			return resourceId;
		}

		public static JobStatus getJobStatusFromStatusId(Integer statusId) {
			for (JobStatus s : values()) {
				if (statusId != null && s.statusId == statusId) {
					return s;
				}
			}
			return ALL;
		}

		/** cConnect sends the status as its name, in any case ("Pending", "COMPLETED"...). */
		public static JobStatus convertFromCCStatus(String status) {
			for (JobStatus s : values()) {
				if (s.name().equalsIgnoreCase(status == null ? "" : status.trim())) {
					return s;
				}
			}
			return ALL;
		}
	}

	/** Colours the server assigns to job statuses (getStatusColor). */
	public enum StatusColor {
		BLACK(Color.BLACK), RED(Color.RED), GREEN(0xFF008000), BLUE(Color.BLUE),
		ORANGE(0xFFFFA500), YELLOW(0xFFCCCC00), PURPLE(0xFF800080), GRAY(Color.GRAY);

		private final int color;

		StatusColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	/** Kinds of favourite links; the value is the Type the eConnect service uses. */
	public enum FavoritesEnum {
		INTERNAL(1), EXTERNAL(2), GUEST_STUFF(3);

		private final int eValue;

		FavoritesEnum(int eValue) {
			this.eValue = eValue;
		}

		public int geteValue() {
			return eValue;
		}
	}

	/** Job search filters, in the order the search screen lists them. */
	public enum FilterType {
		ROOMNO(R.string.filter_room_no),
		GUESTNAME(R.string.filter_guest_name),
		ASSIGNEDBY(R.string.filter_assigned_by),
		ASSIGNEDTO(R.string.filter_assigned_to),
		ASSIGNEDBYDEPT(R.string.filter_assigned_by_dept),
		ASSIGNEDTODEPT(R.string.filter_assigned_to_dept),
		LOCATION(R.string.filter_location),
		JOBNO(R.string.filter_job_no),
		EQUIPMENTNO(R.string.filter_equipment_no);

		private final int dispStr;

		FilterType(int dispStr) {
			this.dispStr = dispStr;
		}

		/** The string resource shown for this filter. */
		public int getDispStr() {
			return dispStr;
		}
	}

	private McEnums() {
	}
}
