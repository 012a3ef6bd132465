package com.zenbero.android.mconnectv3.common;

import android.content.Context;
import android.webkit.URLUtil;

import com.zenbero.android.mconnectv3.common.util.AES;
import com.zenbero.android.mconnectv3.common.util.McUtils;

/***
 * Use Factory method pattern to create QRCodeParser object
 */
public class QRCodeParserFactory {
	/***
	 * Guest request type
	 */
	public static final int GUEST_REQUEST = 1;
	/***
	 * Inter Department (Non - Guest) request type
	 */
	public static final int INTERDEPT_REQUEST = 2;
	/***
	 * Room location request type
	 */
	public static final int LOCATION_REQUEST = 3;
	/***
	 * Room status request type
	 */
	public static final int ROOM_STATUS_REQUEST = 4;
	/***
	 * Minibar request type
	 */
	public static final int MINIBAR_REQUEST = 5;
	/***
	 * Group Location request type
	 */
	public static final int GROUP_LOCATION_REQUEST = 6;
	/***
	 * URL request type
	 */
	public static final int CONFIG_URL_REQUEST = 7;
	/***
	 * Plain text request type
	 */
	public static final int TYPE_NORMAL = 8;
	/***
	 * CloseJob request type
	 */
	public static final int CLOSE_JOB_REQUEST = 9;

	/***
	 * Get QR code parser object from request type
	 * 
	 * @param requestType the request type
	 * @return a QRCodeParser object
	 */
	public static QRCodeParser getParser(int requestType) {
		switch (requestType) {
		case GUEST_REQUEST:
			return new GuestQRCodeParser();
		case INTERDEPT_REQUEST:
			return new InterDepartmentQRCodeParser();
		case LOCATION_REQUEST:
			return new LocationQRCodeParser();
		case MINIBAR_REQUEST:
			return new MinibarQRCodeParser();
		case ROOM_STATUS_REQUEST:
			return new RoomStatusQRCodeParser();
		case GROUP_LOCATION_REQUEST:
			return new GroupLocationQRCodeParser();
		case CONFIG_URL_REQUEST:
			return new ConfigUrlQRCodeParser();
		case TYPE_NORMAL:
			return new NormaQRCodeParser();
		case CLOSE_JOB_REQUEST:
			return new CloseJobQRCodeParser();
		default:
			return null;
		}
	}

	private static String checkPlainText(Context context, String result,
			String key) {
		if (key != null && !result.startsWith(key) && !result.startsWith("LOC")) {// Need decrypt
			return AES.descryptNew(context, result);
		}
		return result;
	}

	private static String checkUrlText(Context context, String result) {
		if (URLUtil.isValidUrl(result)) { // Valid URL, do nothing
			return result;
		} else {// Need decrypt
			return AES.descryptNew(context, result);
		}
	}

	/***
	 * GuestQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a Guest-Request QR code to Mconnectv3 
	 */
	public static class GuestQRCodeParser implements QRCodeParser {
		/***
		 * String room is a field represents Room Number
		 */
		public String room;
		/***
		 * String itc is a field represents Job code
		 */
		public String itc;
		/***
		 * String qty is a field represents Quantity
		 */
		public String qty;
		/***
		 * String auto is a field represents Automatically accept job
		 */
		public String auto;// default is null
		
		private String standardResult;

		public boolean isCorrectFormat(Context context, String result) {
			if (McUtils.isNullOrEmpty(result))
				return false;

			standardResult = checkPlainText(context, result, "guestrequest");

			try {
				String[] arr = standardResult.replace("guestrequest|", "")
						.replace("|LOC", "").replace("LOC", "").replace("ITC", "").replace("QTY", "")
						.replace("AUT", "").split("\\|");

				if (arr.length > 0) {
					room = arr[0];

					if (arr.length > 1) {
						itc = arr[1];
						if (arr.length > 2) {
							qty = arr[2];
							if (arr.length > 3) {
								auto = arr[3]; // Default is null
							}
						}
					}
				}
			} catch (Exception e) {
				room = standardResult;
			}
			return !McUtils.isNullOrEmpty(room);
		}

		public String getStandardResult() {
			return standardResult;
		}

	}

	/***
	 * CloseJobQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a Close-Job QR code to Mconnectv3 
	 */
	public static class CloseJobQRCodeParser implements QRCodeParser {
		
		
		private String standardResult;

		public boolean isCorrectFormat(Context context, String result) {
			if (McUtils.isNullOrEmpty(result))
				return false;

			standardResult = checkPlainText(context, result, "closejob");

			return true;
		}

		public String getStandardResult() {
			return standardResult;
		}

	}

	/***
	 * InterDepartmentQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a InterDepartment QR code to Mconnectv3 
	 */
	public static class InterDepartmentQRCodeParser implements QRCodeParser {
		/***
		 * String room is a field represents Room Number
		 */
		public String room;
		/***
		 * String itc is a field represents Job code
		 */
		public String itc;
		/***
		 * String qty is a field represents Quantity
		 */
		public String qty;
		/***
		 * String auto is a field represents Automatically accept job
		 */
		public String auto;// default is null

		private String standardResult;

		public boolean isCorrectFormat(Context context, String result) {
			if (McUtils.isNullOrEmpty(result))
				return false;

			standardResult = checkPlainText(context, result, "nonguestrequest");

			try {
				String[] arr = standardResult.replace("nonguestrequest|", "")
						.replace("|LOC", "").replace("LOC", "").replace("ITC", "").replace("QTY", "")
						.replace("AUT", "").split("\\|");

				if (arr.length > 0) {
					room = arr[0];
					if (arr.length > 1) {
						itc = arr[1];
						if (arr.length > 2) {
							qty = arr[2];
							if (arr.length > 3) {
								auto = arr[3]; // Default is null
							}
						}
					}
				}
			} catch (Exception e) {
				room = standardResult;
			}
			return !McUtils.isNullOrEmpty(room);
		}

		public String getStandardResult() {
			return standardResult;
		}

	}

	/***
	 * LocationQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a Location QR code to Mconnectv3 
	 */
	public static class LocationQRCodeParser implements QRCodeParser {
		/***
		 * String room is a field represents Room Number
		 */
		public String room;
		
		private String standardResult;

		public boolean isCorrectFormat(Context context, String result) {
			if (McUtils.isNullOrEmpty(result))
				return false;

			standardResult = checkPlainText(context, result, "location");

			try {
				String[] arr = standardResult.replace("location|", "")
						.replace("|LOC", "").replace("LOC", "").replace("ITC", "").replace("QTY", "")
						.replace("AUT", "").split("\\|");
				if (arr.length > 0) {
					room = arr[0];
				}
			} catch (Exception e) {
				room = standardResult;
			}
			return !McUtils.isNullOrEmpty(room);
		}

		public String getStandardResult() {
			return standardResult;
		}

	}

	/***
	 * GroupLocationQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a Group Location QR code to Mconnectv3 
	 */
	public static class GroupLocationQRCodeParser implements QRCodeParser {
		/***
		 * String room is a field represents Room Number
		 */
		public String room;
		public boolean isCorrectFormat(Context context, String result) {
			return true;
		}

		public String getStandardResult() {
			return null;
		}

	}

	/***
	 * RoomStatusQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a Room Status QR code to Mconnectv3 
	 */
	public static class RoomStatusQRCodeParser implements QRCodeParser {
		/***
		 * String room is a field represents Room Number
		 */
		public String room;
		
		private String standardResult;

		public boolean isCorrectFormat(Context context, String result) {
			if (McUtils.isNullOrEmpty(result))
				return false;

			standardResult = checkPlainText(context, result, "roomstatus");

			try {
				String[] arr = standardResult.replace("roomstatus|", "")
						.replace("|LOC", "").replace("LOC", "").replace("ITC", "").replace("QTY", "")
						.replace("AUT", "").split("\\|");
				if (arr.length > 0) {
					room = arr[0];
				}
			} catch (Exception e) {
				room = standardResult;
			}
			return !McUtils.isNullOrEmpty(room);
		}

		public String getStandardResult() {
			return standardResult;
		}

	}

	/***
	 * MinibarQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a Minibar QR code to Mconnectv3 
	 */
	public static class MinibarQRCodeParser implements QRCodeParser {
		/***
		 * String room is a field represents Room Number
		 */
		public String room;
		
		private String standardResult;

		public boolean isCorrectFormat(Context context, String result) {
			if (McUtils.isNullOrEmpty(result))
				return false;

			standardResult = checkPlainText(context, result, "minibar");

			try {
				String[] arr = standardResult.replace("minibar|", "")
						.replace("|LOC", "").replace("LOC", "").replace("ITC", "").replace("QTY", "")
						.replace("AUT", "").split("\\|");
				if (arr.length > 0) {
					room = arr[0];
				}
			} catch (Exception e) {
				room = standardResult;
			}
			return !McUtils.isNullOrEmpty(room);
		}

		public String getStandardResult() {
			return standardResult;
		}

	}

	/***
	 * ConfigUrlQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a Url QR code to Mconnectv3 
	 */
	public static class ConfigUrlQRCodeParser implements QRCodeParser {
		/***
		 * String url is a field represents the configuration URL
		 */
		public String url;
		public boolean isCorrectFormat(Context context, String result) {
			if (McUtils.isNullOrEmpty(result))
				return false;
			else if (URLUtil.isHttpUrl(result) || URLUtil.isHttpsUrl(result)) { // valid HTTP URL
				url = result;
				return true;
			}
			return false;
		}

		public String getStandardResult() {
			return null;
		}

	}

	/***
	 * NormaQRCodeParser class is a concrete implementation of QRCodeParser interface,
	 * and is used to parse a plain text QR code to Mconnectv3 
	 */
	public static class NormaQRCodeParser implements QRCodeParser {

		public boolean isCorrectFormat(Context context, String result) {
			return true;
		}

		public String getStandardResult() {
			return null;
		}

	}

}
