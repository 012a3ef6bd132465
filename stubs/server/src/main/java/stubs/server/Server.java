// Stand-in for the eConnect and cConnect back ends (.NET SOAP services, namespaces http://eConnect/, http://cConnect/): answers the app's SOAP calls from seed.txt and in-memory state.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A small eConnect server. Each operation is a handler in {@link #ops}: it gets the request's operation element
 * and returns the content of the reply's {@code <Op>Result} element, which the server wraps in
 * {@code <Op>Response xmlns="http://eConnect/"} inside a SOAP 1.1 body. Tests start it with {@link #start(int)}.
 */
public class Server {
	public static final String NS = "http://eConnect/";
	/** cConnect's namespace: its operations are answered in it */
	public static final String CC_NS = "http://cConnect/";
	public static final String DEFAULT_SEED = "stubs/server/seed.txt";
	/** Every module a licence could grant. This server has no licence, so its login reply grants none of them. */
	static final String[] MODULES = {"GuestRequest", "NonGuestRequest", "InterDeptRequest", "EngineeringRequest",
			"GuestDetail", "Favorite", "JobRequest", "JobSearch", "MyJob", "Minibar", "MyMessage", "SendMessage",
			"RoomStatus"};
	// columns of a "user" seed row
	static final int U_NAME = 0, U_PASSWORD = 1, U_FULL_NAME = 2, U_ID = 3, U_DEPT = 4, U_TYPE = 5, U_TIME_ZONE = 6,
			U_REASSIGN = 7;

	/** One logged-in device of a user; a new login of the same user replaces it. */
	public static class Session {
		public final String id, userId, userName, device, deviceType, deviceToken;

		public Session(String id, String userId, String userName, String device, String deviceType, String deviceToken) {
			this.id = id;
			this.userId = userId;
			this.userName = userName;
			this.device = device;
			this.deviceType = deviceType;
			this.deviceToken = deviceToken;
		}
	}

	/** user id -> the session of the user's last login */
	public final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** user ids logged out, in order */
	public final List<String> logouts = Collections.synchronizedList(new ArrayList<>());
	/** operation names received, in order */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Records kept by the server, each a map from the reply's element names to values (keys starting with "_" are
	 * internal and never sent). jobs: a GetJobs JobListing entry each; messages: one ad-hoc message per recipient;
	 * media: PostMediaLibraryContent uploads {JobType, JobID, TagID, ContentType, ContentExtension, Content};
	 * postings: minibar postings {UserID, RoomNo, Item, TotalAmount}; alerts: panic alerts (the request's fields);
	 * logs: PostWSLog entries (the request's fields).
	 */
	public final List<Map<String, String>> jobs = syncList(), messages = syncList(), media = syncList(),
			postings = syncList(), alerts = syncList(), logs = syncList();
	/** checklist answers of engineering jobs {JobID, ContentID, AnswerID, InputAnswer, RemarksAnswer} */
	public final List<Map<String, String>> checklists = syncList();
	/**
	 * room number -> room status code set by UpdateRoomStatus; user id -> push token set by updateToken;
	 * "UserID|JobNo|NotificationType" -> StatusID set by PostUpdateNotificationStatus
	 */
	public final Map<String, String> roomStatuses = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>(),
			notificationStatus = new ConcurrentHashMap<>();
	/**
	 * user id -> the notifications {NotificationID, JobNo, MessageType, NotificationContent} not yet pulled by
	 * GetPendingNotifications; MessageType 1 a new job of the user, 2 a new message, 3 a job the user made was closed
	 */
	public final Map<String, List<Map<String, String>>> pending = new ConcurrentHashMap<>();
	/** seed rows by kind ("user", "department", "config", ...), each row its '|'-separated fields */
	private final Map<String, List<String[]>> seed = new HashMap<>();
	private final Map<String, Function<Element, String>> ops = new HashMap<>();
	private final AtomicInteger sessionCount = new AtomicInteger(), jobCount = new AtomicInteger(30000),
			msgCount = new AtomicInteger(5000), noteCount = new AtomicInteger();
	static final String JOB_DATE = "yyyy-MM-dd'T'HH:mm:ss", NO_DATE = "1900-01-01T00:00:00", CC_DATE = "yyyy-MM-dd HH:mm:ss";
	/** statuses of jobs still to be done: pending, scheduled, delayed */
	static final List<String> ACTIVE = List.of("1", "7", "10");
	private HttpServer http;

	public Server(Path seedFile) throws IOException {
		for (String line : Files.readAllLines(seedFile, StandardCharsets.UTF_8)) {
			int colon = line.indexOf(':');
			if (line.trim().startsWith("#") || colon < 0) continue;
			String[] fields = line.substring(colon + 1).split("\\|", -1);
			for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
			seed.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<>()).add(fields);
		}
		ops.put("GetWSVersion", this::getWSVersion);
		ops.put("GetCompositeLogin", this::getCompositeLogin);
		ops.put("getLogout", this::getLogout);
		ops.put("GetStillLoggedIn", this::getStillLoggedIn);
		ops.put("getStatusColor", this::getStatusColor);
		ops.put("GetCommonConfigurations", this::getCommonConfigurations);
		ops.put("GetPanicButtonConfig", this::getPanicButtonConfig);
		startOperations();
		jobOperations();
		messageOperations();
		requestOperations();
		mediaOperations();
		roomOperations();
		pullOperations();
		cConnectOperations();
		long now = System.currentTimeMillis();
		for (String[] r : rows("message")) {
			for (Map<String, String> m : addMessage(r[0], r[1], "", r[2], now - Long.parseLong(r[3]) * 60000)) {
				if (r[4].equals("1")) acknowledge(m, now);
			}
		}
		for (String[] r : rows("job")) {
			Map<String, String> req = jobRequest(r[0], r[1], r[2], r[3], r[4], r[7]);
			req.put("EquipmentID", r[9]);
			Map<String, String> j = createJob(req, now - Long.parseLong(r[8]) * 60000);
			setStatus(j, r[5], row("user", U_ID, r[4]));
			if (r[6].equals("1")) j.putAll(rec("AckStatus", "Ack", "AcknowledgedBy", j.get("AssignTo")));
		}
		pending.clear();
	}

	/** Start, login, home, configuration, panic button. */
	private void startOperations() {
		ops.put("GetBadge", this::getBadge);
		ops.put("GetSupportEmailAddresses", op -> status(0, "") + list("EmailAddressesListing", "EmailAddressDetails",
				table("email")));
		ops.put("GetOnlineTranslationLanguageListing", this::getTranslationLanguages);
		ops.put("GetLanguageResource", this::getLanguageResource);
		ops.put("PostPanicButtonAlert", op -> row("panic", 0, param(op, "HTID")) == null ? status(1, "Unknown HTID.")
				: record(alerts, op, "HTID", "RequestorNumber", "RequestorID", "RequestorLocation", "SecretPanicKey"));
		// cConnect's security service (namespace CC_NS): login and the session's push token
		ops.put("Login", this::cConnectLogin);
		ops.put("UpdateSession", op -> {
			Session s = sessions.get(param(op, "UserID"));
			if (s == null || !s.id.equals(param(op, "SessionID"))) return status(1, "Invalid session.");
			tokens.put(s.userId, param(op, "DeviceToken"));
			return status(0, "");
		});
	}

	/** Jobs. */
	private void jobOperations() {
		ops.put("GetMyJobSummary", this::getJobSummary);
		ops.put("GetJobs", this::getJobs);
		ops.put("ackJobs", op -> ackJobs(op, false));
		ops.put("ackEngineeringJobs", op -> ackJobs(op, true));
		ops.put("GetNotificationStatus", this::getNotificationStatus);
		ops.put("PostUpdateNotificationStatus", op -> withJob(op, "JobNo", j -> {
			notificationStatus.put(param(op, "UserID") + "|" + j.get("WorkOrder") + "|" + param(op, "NotificationType"),
					param(op, "StatusID"));
			return status(0, "");
		}));
		ops.put("UpdateInspectedJob", op -> withJob(op, "JobID", j -> {
			if (!j.get("StatusID").matches("3|10")) return status(1, "The job is not completed.");
			j.put("IsInspected", param(op, "IsInspected"));
			return status(0, "");
		}));
		ops.put("UpdateReAssignFailedInspectionJob", op -> withJob(op, "JobID", j -> {
			if (!assign(j, param(op, "AssignedToID"))) return status(1, "Unknown runner.");
			if (!param(op, "Deadline").isEmpty()) j.put("Deadline", param(op, "Deadline"));
			j.putAll(rec("IsInspected", "0", "ClosedDate", NO_DATE, "ClosedByName", ""));
			setStatus(j, "1", null);
			return status(0, "");
		}));
		ops.put("UpdateAcceptJob", op -> withJob(op, "JobID", j -> {
			if (!assign(j, param(op, "AssignedToID"))) return status(1, "Unknown runner.");
			j.putAll(rec("AckStatus", "Ack", "AcknowledgedBy", j.get("AssignTo")));
			setStatus(j, "1", null);
			return status(0, "");
		}));
		ops.put("UpdateReAssignRunner", op -> withJob(op, "JobID", j -> assign(j, param(op, "AssignedToID"))
				? status(0, "") : status(1, "Unknown runner.")));
		ops.put("PostUpdateEngineeringJobDetails", op -> postJobDetails(op,
				"PostUpdateEngineeringJobDetailsRequestJobDetails"));
		ops.put("PostUpdateJobDetails", op -> postJobDetails(op, "PostUpdateJobDetailsRequestJobDetails"));
		ops.put("UpdateChecklist", this::updateChecklist);
		ops.put("GetEngineeringChecklist", this::getChecklist);
		ops.put("updateJobRemark", this::updateRemark);
		ops.put("updateEngineeringJobRemark", this::updateRemark);
		ops.put("UpdateJob", this::updateJob);
		ops.put("closeJobs", op -> closeJob(op, null));
		ops.put("closeJobs2", op -> closeJob(op, null));
		ops.put("closeEngineeringJobs", op -> closeJob(op, true));
		ops.put("GetEngineeringRunners", op -> {
			Map<String, String> j = job(param(op, "JobID"));
			return status(0, "") + runners("EngineeringRunnersDetailsListing", param(op, "EngineeringDepartmentID"),
					j == null ? "" : j.get("AssignToID"));
		});
		ops.put("GetFreeRunners", op -> {
			Map<String, String> item = find("item", "ItemCode", param(op, "ServiceItemCode"));
			return item == null ? status(1, "Unknown service item.")
					: status(0, "") + runners("FreeRunnersDetailsListing", item.get("DeptID"), "");
		});
		ops.put("GetUpdateJobStatus", this::getUpdateJobStatus);
		ops.put("GetEngineeringTaskFile", op -> withJob(op, "JobID", j -> {
			Map<String, String> e = find("equipment", "EquipmentID", j.get("EquipmentID"));
			return status(0, "") + el("TaskFileLink", e == null || e.get("TaskFile").isEmpty() ? ""
					: base() + "/files/" + e.get("TaskFile"));
		}));
		ops.put("GetEquipmentDetail", this::getEquipmentDetail);
		ops.put("GetEquipments", op -> {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> e : table("equipment")) {
				if (has(e.get("LocationCode"), param(op, "LocationCode")) && has(e.get("EquipmentID"), param(op, "EquipmentID"))) {
					found.add(rec("EquipmentID", e.get("EquipmentID"), "EquipmentName", e.get("EquipmentName"),
							"EquipmentNumber", e.get("EquipmentNumber"), "LocationCode", e.get("LocationCode")));
				}
			}
			return status(0, "") + list("EquipmentDetailsListing", "EquipmentDetails", found);
		});
		ops.put("GeteSignature", op -> withJob(op, "JobID", j -> !j.containsKey("_signature")
				? status(1, "The job has no e-signature.") : status(0, "") + el("eSignatureBy", j.get("eSignatureBy"))
						+ el("Content", j.get("_signature")) + el("ContentExtension", j.get("_signatureExtension"))));
		ops.put("GetMediaLibraryContent", this::getMediaContent);
		ops.put("GetJobQRequestHistory", this::getGuestHistory);
	}

	/** Ad-hoc messages. */
	private void messageOperations() {
		ops.put("createAdHoc", op -> {
			long now = System.currentTimeMillis();
			Map<String, String> m = addMessage(param(op, "Sender"), param(op, "Receipient"), param(op, "Group"),
					param(op, "msg"), now).get(0);
			return "<ResponseStatus>" + el("ReturnCode", 0) + el("ErrorMsg", "") + el("AdHocMsgID", m.get("MsgID"))
					+ el("SystemDateTime", fmt("dd-MMM-yyyy HH:mm:ss", now)) + "</ResponseStatus>";
		});
		ops.put("getAcHocList", op -> inbox(op, m -> String.valueOf(day(param(op, "SendDate"))).equals(m.get("_day"))
				|| String.valueOf(day(param(op, "AckDate"))).equals(m.get("_ackDay"))));
		ops.put("GetAdhocLists", op -> {
			LocalDate d = day(param(op, "SearchDate"));
			boolean nak = "1".equals(param(op, "AllNak"));
			return inbox(op, m -> (!nak || !m.containsKey("AckDate")) && (d == null
					|| (nak ? !LocalDate.parse(m.get("_day")).isAfter(d) : d.toString().equals(m.get("_day")))));
		});
		ops.put("GetAdhocDetail", op -> {
			for (Map<String, String> m : select(messages, m -> m.get("MsgID").equals(param(op, "AdHocID"))
					&& m.get("_to").equals(param(op, "UserID")))) {
				return "<AdHoc>" + status(0, "") + xml("AdHocDetail", m) + "</AdHoc>";
			}
			return "<AdHoc>" + status(1, "Unknown message.") + "</AdHoc>";
		});
		ops.put("AckAdHoc", op -> {
			String[] u = caller(op);
			for (Map<String, String> m : select(messages, m -> u != null && m.get("MsgID").equals(param(op, "jobID"))
					&& m.get("_to").equals(u[U_ID]))) {
				long now = System.currentTimeMillis();
				if (!m.containsKey("AckDate")) acknowledge(m, now);
				return status(0, "");
			}
			return status(1, u == null ? "Invalid user or password." : "Unknown message.");
		});
		ops.put("getMessageTemplates", op -> list("Templates", "Template", table("template")));
		ops.put("getAdHocUserList", op -> {
			Map<String, String> g = find("group", "ID", param(op, "GrpID"));
			List<Map<String, String>> out = new ArrayList<>();
			for (String[] u : rows("user")) {
				if (has(u[U_FULL_NAME], param(op, "Term")) && is(param(op, "DeptID"), u[U_DEPT])
						&& (param(op, "GrpID").isEmpty() || g != null && (";" + g.get("Members") + ";").contains(";" + u[U_ID] + ";"))) {
					out.add(rec("ID", u[U_ID], "Fullname", u[U_FULL_NAME], "Department", deptName(u[U_DEPT])));
				}
			}
			return list("Users", "User", out);
		});
		ops.put("getAdHocGroupList", op -> list("Groups", "Group", select(table("group"), g -> has(g.get("Name"),
				param(op, "Term")))));
		ops.put("getDepartmentList", op -> list("Departments", "Department", table("department")));
	}

	/** New requests and what they are picked from. */
	private void requestOperations() {
		ops.put("createJobRequest", op -> perItem(op, false));
		ops.put("createJobRequest2", op -> perItem(op, false));
		ops.put("ValidateCreateJobRequest", op -> perItem(op, true));
		ops.put("getLocationList", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> l : table("location")) {
				// Desc is a name or, from a scanned code, a location code
				if ((has(l.get("Name"), param(op, "Desc")) || has(l.get("LocationCode"), param(op, "Desc")))
						&& is(param(op, "Floor"), l.get("Floor"))) {
					out.add(rec("Name", l.get("Name"), "ID", l.get("LocationCode"), "Floor", l.get("Floor")));
				}
			}
			return list("Locations", "Location", out);
		});
		ops.put("getTopServiceItem", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> i : top(table("item"), 6)) {
				out.add(rec("ID", i.get("ItemID"), "Name", i.get("ItemName"), "Code", i.get("ItemCode")));
			}
			return list("Items", "Item", out);
		});
		ops.put("GetJobQServiceCodes", op -> status(0, "") + list("ServiceCodesListing", "ServiceCode",
				table("servicecode")));
		ops.put("GetJobQServiceItems", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> i : table("item")) {
				Map<String, String> code = find("servicecode", "ServiceCodeCode", i.get("ServiceCodeCode"));
				if (is(param(op, "ItemCode"), i.get("ItemCode")) && is(param(op, "ServiceCodeCode"), i.get("ServiceCodeCode"))
						&& has(i.get("ItemName") + " " + i.get("ItemCode"), param(op, "ItemName"))
						&& has(i.get("ItemName"), param(op, "WildcardSearchTerm"))) {
					out.add(rec("EnabledQuantity", i.get("EnabledQuantity"), "ServiceCodeCode", i.get("ServiceCodeCode"),
							"ServiceCodeName", code.get("ServiceCodeName"), "ItemCode", i.get("ItemCode"), "ItemName",
							i.get("ItemName"), "ItemID", i.get("ItemID")));
				}
			}
			return status(0, "") + list("ServiceItemsListing", "ServiceItem", page(op, out));
		});
		ops.put("GetGuestListing", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> g : table("guest")) {
				if (has(g.get("RoomNo") + " " + g.get("GuestName"), param(op, "RoomNo"))
						&& has(g.get("GuestName"), param(op, "GuestName"))
						&& has(g.get("FirstName"), param(op, "FirstName")) && has(g.get("LastName"), param(op, "LastName"))
						&& has(g.get("MembershipNo"), param(op, "MembershipNo"))) {
					out.add(guest(g));
				}
			}
			return status(0, "") + list("GuestListing", "Guest", page(op, out));
		});
		ops.put("GetOnlineTranslatedText", this::translate);
		ops.put("GetLocationGroup", op -> status(0, "") + list("LocationGroupListing", "LocationGroup",
				select(table("locgroup"), g -> has(g.get("Code") + " " + g.get("Name"), param(op, "WildcardSearchTerm")))));
		ops.put("GetLocationCode", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> l : table("location")) {
				if (is(param(op, "RequestType").replaceAll("[^12]", ""), l.get("RequestType"))
						&& is(param(op, "LocationGroup"), l.get("GroupCode")) && is(param(op, "QrCode"), l.get("QrCode"))
						&& has(l.get("LocationCode") + " " + l.get("Name"), param(op, "LocationCode"))) {
					out.add(rec("LocationCodeCode", l.get("LocationCode"), "LocationCodeName", l.get("Name"), "LocationCodeQrCode",
							l.get("QrCode"), "GroupName", find("locgroup", "Code", l.get("GroupCode")).get("Name"), "GroupCode",
							l.get("GroupCode")));
				}
			}
			return status(0, "") + list("LocationCodeListing", "LocationCode", out);
		});
		ops.put("GetJobQEngineeringRequest", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> i : top(engineeringItems(""), 5)) {
				out.add(rec("ItemID", i.get("ItemID"), "ItemName", i.get("ItemName"), "ItemGroupName",
						find("itemgroup", "ID", i.get("ItemGroupID")).get("Name")));
			}
			Map<String, String> g = find("guest", "RoomNo", param(op, "LocationCode"));
			return status(0, "") + list("TopServiceItemListing", "TopServiceItem", out) + list("ItemGroupListing",
					"ItemGroup", table("itemgroup")) + el("Requestor", g == null ? "" : g.get("GuestName"));
		});
		ops.put("GetJobQEngineeringRequestServiceItems", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> i : engineeringItems(param(op, "ItemGroupID"))) {
				out.add(rec("ItemID", i.get("ItemID"), "ItemCode", i.get("ItemCode"), "ItemName", i.get("ItemName"),
						"ItemGroupID", i.get("ItemGroupID")));
			}
			return status(0, "") + list("ServiceItemListing", "ServiceItem", out);
		});
	}

	/** Media library. */
	private void mediaOperations() {
		ops.put("PostMediaLibraryContent", op -> {
			String owner = mediaOwner(param(op, "JobType"), param(op, "JobID")), tag = param(op, "TagID");
			if (owner == null) return status(1, "Unknown job or message " + param(op, "JobID") + ".");
			if (!tag.equals("-1") && select(table("mediatag"), t -> t.get("ID").equals(tag)
					&& t.get("Type").equals(param(op, "ContentType"))).isEmpty()) return status(1, "Unknown tag " + tag + ".");
			media.add(rec("JobType", param(op, "JobType"), "JobID", owner, "TagID", tag, "ContentType", param(op, "ContentType"),
					"ContentExtension", param(op, "ContentExtension"), "Content", param(op, "Content")));
			return status(0, "");
		});
		ops.put("GetMediaLibraryConfig", op -> {
			Map<String, String> c = find("mediaconfig", "HTID", param(op, "HTID"));
			List<Map<String, String>> tags = new ArrayList<>();
			for (Map<String, String> t : select(table("mediatag"), t -> t.get("HTID").equals(param(op, "HTID")))) {
				tags.add(rec("ID", t.get("ID"), "Description", t.get("Description"), "Type", t.get("Type")));
			}
			return status(c == null ? 1 : 0, c == null ? "Unknown HTID." : "") + el("EnableCaptureImage", c == null ? "0"
					: c.get("EnableCaptureImage")) + el("EnableVoiceMessage", c == null ? "0" : c.get("EnableVoiceMessage"))
					+ list("TagListing", "Tag", tags);
		});
	}

	/** Rooms, minibar, room status, favourites. */
	private void roomOperations() {
		ops.put("GetRoomsListing", op -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> g : select(table("guest"), g -> has(g.get("RoomNo"), param(op, "RoomNo")))) {
				Map<String, String> m = guest(g);
				out.add(rec("GuestName1", m.get("GuestName"), "RoomNo", m.get("RoomNo"), "VIPCode", m.get("VIPCode"), "Arrival",
						m.get("Arrival"), "Departure", m.get("Departure")));
			}
			return status(0, "") + list("RoomsListing", "Room", out);
		});
		ops.put("GetMinibarConfigurationItems", op -> !param(op, "RoomNo").isEmpty()
				&& find("guest", "RoomNo", param(op, "RoomNo")) == null
				? status(1, "No guest in the room.") + "<MinibarItemsListing/>"
				: status(0, "") + list("MinibarItemsListing", "MinibarItem", table("minibar")));
		ops.put("PostMinibar", op -> {
			double total = 0;
			for (String it : param(op, "Item").split(";")) {
				String[] idQty = it.split("\\|");
				Map<String, String> m = find("minibar", "ID", idQty[0]);
				if (m == null || idQty.length < 2 || !idQty[1].matches("[1-9]\\d*")) return status(1, "Bad item " + it + ".");
				total += Double.parseDouble(m.get("Price")) * Integer.parseInt(idQty[1]);
			}
			return minibar(param(op, "userID"), param(op, "RoomID"), param(op, "Item"), total);
		});
		ops.put("PostMinibarTotal", op -> minibar(param(op, "UserID"), param(op, "RoomNo"), "",
				param(op, "TotalAmount").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(param(op, "TotalAmount")) : 0));
		ops.put("GetRoomStatus", op -> status(0, "") + list("RoomStatusListing", "RoomStatus", table("roomstatus")));
		ops.put("UpdateRoomStatus", op -> {
			Map<String, String> room = find("location", "LocationCode", param(op, "RoomID"));
			if (room == null || !room.get("RequestType").equals("1") || find("roomstatus", "Code", param(op, "Status")) == null
					|| row("user", U_ID, param(op, "userID")) == null) return status(1, "Unknown user, room or status.");
			roomStatuses.put(room.get("LocationCode"), param(op, "Status"));
			return status(0, "");
		});
		ops.put("getFavouriteLink", op -> list("Links", "Link", select(table("favourite"),
				f -> f.get("Type").equals(param(op, "Type")))));
	}

	/** Pulled notifications, session check, app update, push token, logs. */
	private void pullOperations() {
		ops.put("GetPendingNotifications", op -> {
			List<Map<String, String>> due = pending.remove(param(op, "UserID"));
			return status(row("user", U_ID, param(op, "UserID")) == null ? 1 : 0, "") + list("NotificationsListing",
					"Notification", due == null ? List.of() : due);
		});
		ops.put("GetStillLoggedInByUserName", op -> {
			String[] u = row("user", U_NAME, param(op, "UserName"));
			return u != null && sessions.containsKey(u[U_ID]) ? status(0, "") : status(1, "User is not logged in.");
		});
		ops.put("GetAppUpdate", op -> {
			boolean newer = newer(value("setting", "AppVersion"), param(op, "AppVersion"));
			return status(newer ? 1 : 0, newer ? "A newer version is available." : "")
					+ el("AppVersion", value("setting", "AppVersion")) + el("URL", newer ? value("setting", "AppUrl") : "");
		});
		ops.put("updateToken", op -> {
			if (row("user", U_ID, param(op, "userID")) == null) throw new IllegalStateException("Unknown user.");
			tokens.put(param(op, "userID"), param(op, "newToken"));
			return status(0, "");
		});
		ops.put("PostWSLog", op -> record(logs, op, "UserID", "HTID", "SystemIdentity", "Message", "MessageType"));
	}

	/** cConnect's services (namespace CC_NS); each answers only the seed's hotel and the caller's session. */
	private void cConnectOperations() {
		// AdhocService
		cc("FindMsg", (op, u) -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> m : select(messages, m -> m.get("_to").equals(u[U_ID]) && is(param(op, "Date"),
					m.get("_day")))) out.add(ccMessage(m));
			return status(0, "") + list("Messages", "Message", slice(op, out));
		});
		cc("GetMsg", (op, u) -> {
			for (Map<String, String> m : select(messages, m -> m.get("MsgID").equals(param(op, "MsgDoneID"))
					&& m.get("_to").equals(u[U_ID]))) return status(0, "") + xml("Message", ccMessage(m));
			return status(1, "Unknown message.");
		});
		cc("GetMsgTemplates", (op, u) -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> t : table("template")) {
				out.add(rec("TemplateID", "" + (out.size() + 1), "TemplateName", t.get("Code"), "Detail", t.get("Detail")));
			}
			return status(0, "") + list("Templates", "Template", out);
		});
		cc("GetMsgTemplate", (op, u) -> {
			List<Map<String, String>> templates = table("template");
			String id = param(op, "TemplateID");
			if (!id.matches("\\d+") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > templates.size()) {
				return status(1, "Unknown template.");
			}
			Map<String, String> t = templates.get(Integer.parseInt(id) - 1), g = find("group", "ID", t.get("Group"));
			List<Map<String, String>> runners = new ArrayList<>();
			for (String[] r : g == null ? List.<String[]>of() : members(g)) {
				runners.add(rec("RunnerID", r[U_ID], "Username", r[U_FULL_NAME]));
			}
			return status(0, "") + el("Detail", t.get("Detail")) + (g == null ? "" : el("GroupID", g.get("ID")))
					+ list("Runners", "Runner", runners);
		});
		cc("FindRunners", (op, u) -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (String[] r : rows("user")) {
				if (has(r[U_FULL_NAME], param(op, "Term")) && is(param(op, "DepartmentID"), r[U_DEPT])) out.add(ccRunner(r));
			}
			return status(0, "") + list("Runners", "Runner", slice(op, out)) + el("Total", out.size());
		});
		cc("FindRunnerGroups", (op, u) -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> g : select(table("group"), g -> has(g.get("Name"), param(op, "Term")))) {
				out.add(rec("GroupID", g.get("ID"), "GroupName", g.get("Name")));
			}
			return status(0, "") + list("Groups", "Group", out);
		});
		cc("GetGroupRunners", (op, u) -> {
			Map<String, String> g = find("group", "ID", param(op, "GroupID"));
			if (g == null) return status(1, "Unknown group.");
			List<Map<String, String>> out = new ArrayList<>();
			for (String[] r : members(g)) out.add(ccRunner(r));
			return status(0, "") + list("Runners", "Runner", out);
		});
		// GuestRequestService: the caller's own jobs (as GetJobs), the hotel's guests
		cc("GetJobSummaryStatusCount", (op, u) -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> st : table("status")) {
				int n = select(jobs, j -> mine(j, u) && st.get("StatusID").equals(j.get("StatusID"))
						&& within(j, param(op, "Date"), "")).size();
				out.add(rec("Status", st.get("Desc"), "Count", "" + n));
			}
			return status(0, "") + list("StatusCounts", "StatusCount", out);
		});
		cc("FindJobView", (op, u) -> {
			List<Map<String, String>> found = select(jobs, j -> mine(j, u) && within(j, param(op, "Date"), "")
					&& is(param(op, "Status"), j.get("Status"))
					&& has(j.get("WorkOrder") + " " + j.get("Item") + " " + j.get("Location"), param(op, "Keyword")));
			StringBuilder sb = new StringBuilder("<Jobs>");
			for (Map<String, String> j : slice(op, found)) {
				sb.append("<Job requestorName=\"").append(esc(j.get("GuestName").isEmpty() ? j.get("AssignBy")
						: j.get("GuestName"))).append("\"><JobDetail jobId=\"").append(j.get("ID")).append("\" jobCode=\"")
						.append(j.get("WorkOrder")).append("\" status=\"").append(j.get("Status")).append("\" quantity=\"")
						.append(j.get("ItemQty")).append("\" serviceItemName=\"").append(esc(j.get("Item")))
						.append("\" acknowledge=\"").append(j.get("AckStatus").equals("Ack")).append("\" locationDesc=\"")
						.append(esc(j.get("Location"))).append("\">").append(el("roomNum", j.get("RoomNo")))
						.append(el("deadline", j.get("Deadline").replace('T', ' ')))
						.append(el("created", j.get("RequestedDate").replace('T', ' '))).append(el("priorityName", j.get("Priority")))
						.append(el("CCJob", j.get("CCJob"))).append("</JobDetail>").append(el("remarks", j.get("Description")))
						.append("</Job>");
			}
			return status(0, "") + sb.append("</Jobs>") + el("Total", found.size());
		});
		cc("FindGuestByName", (op, u) -> ccGuests(g -> has(g.get("GuestName"), param(op, "Name"))));
		cc("GetGuestDetail", (op, u) -> ccGuests(g -> find("location", "LocationCode", g.get("RoomNo")).get("LocationID")
				.equals(param(op, "RoomLinkID"))));
		cc("FindRoomGuest", (op, u) -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> g : select(table("guest"), g -> has(g.get("RoomNo"), param(op, "RoomNo")))) {
				out.add(rec("GuestName", g.get("GuestName"), "RoomNum", g.get("RoomNo"), "VipMsg", g.get("VIPCode"),
						"ExtNo", g.get("RoomNo"), "CheckinDate", stay(g, "Arrival"), "CheckoutDate", stay(g, "Departure"), "Vip",
						"" + !g.get("VIPCode").isEmpty(), "LocationID", find("location", "LocationCode", g.get("RoomNo"))
								.get("LocationID")));
			}
			return status(0, "") + list("Guests", "Guest", out);
		});
		// ServiceItemService
		cc("GetTopServiceItems", (op, u) -> status(0, "") + list("ServiceItems", "ServiceItem",
				ccItems(top(table("item"), Integer.parseInt(param(op, "Count"))))));
		cc("FindServiceItems", (op, u) -> {
			List<Map<String, String>> found = select(table("item"), i -> is(param(op, "DepartmentID"), i.get("DeptID"))
					&& has(i.get("ItemName") + " " + i.get("ItemCode"), param(op, "Term")));
			return status(0, "") + list("ServiceItems", "ServiceItem", ccItems(slice(op, found))) + el("Total", found.size());
		});
		// CommonRequestService, CoreService
		cc("FindBuildings", (op, u) -> status(0, "") + list("Buildings", "Building", table("building")));
		cc("FindFloors", (op, u) -> status(0, "") + list("Floors", "Floor", table("floor")));
		cc("FindLocations", (op, u) -> {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> l : table("location")) {
				if (has(l.get("LocationCode") + " " + l.get("Name"), param(op, "Term")) && is(param(op, "BuildID"),
						l.get("BuildID")) && is(param(op, "FloorID"), l.get("Floor"))) {
					found.add(rec("LocationID", l.get("LocationID"), "LocationCode", l.get("LocationCode"), "Name", l.get("Name"),
							"FloorID", l.get("Floor")));
				}
			}
			return status(0, "") + list("Locations", "Location", page(op, found)) + el("Total", found.size());
		});
		cc("GetDepartments", (op, u) -> {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> d : table("department")) {
				out.add(rec("DepartmentID", d.get("ID"), "Code", d.get("Code"), "DepartmentName", d.get("Name"),
						"DepartmentNameSec", ""));
			}
			return status(0, "") + list("Departments", "Department", out);
		});
	}

	/** Adds a cConnect operation, answered for the seed's hotel and the current session of the user UserID only. */
	private void cc(String name, java.util.function.BiFunction<Element, String[], String> handler) {
		ops.put(name, op -> {
			String[] u = row("user", U_ID, param(op, "UserID"));
			Session s = sessions.get(param(op, "UserID"));
			if (wrongHotel(op) != null) return status(1, wrongHotel(op));
			if (u == null || s == null || !s.id.equals(param(op, "SessionID"))) return status(1, "Invalid session.");
			return handler.apply(op, u);
		});
	}

	/** Why the request's HotelID is refused, or null when it is the seed's hotel. */
	private String wrongHotel(Element op) {
		return param(op, "HotelID").equals(value("setting", "HotelID")) ? null : "Unknown hotel " + param(op, "HotelID") + ".";
	}

	/** The rows From to From + Count of rows. */
	static List<Map<String, String>> slice(Element op, List<Map<String, String>> rows) {
		int from = Math.min(rows.size(), Integer.parseInt(param(op, "From")));
		return rows.subList(from, Math.min(rows.size(), from + Integer.parseInt(param(op, "Count"))));
	}

	private List<String[]> members(Map<String, String> group) {
		List<String[]> out = new ArrayList<>();
		for (String id : group.get("Members").split(";")) out.add(row("user", U_ID, id));
		return out;
	}

	static Map<String, String> ccRunner(String[] r) {
		return rec("RunnerID", r[U_ID], "Fullname", r[U_FULL_NAME], "DepartmentID", r[U_DEPT]);
	}

	/** A stored message as cConnect sends it, its dates as yyyy-MM-dd HH:mm:ss. */
	static Map<String, String> ccMessage(Map<String, String> m) {
		String ack = m.get("AckDate");
		return rec("MsgDoneID", m.get("MsgID"), "Title", m.get("Detail"), "FromUsername", m.get("CreateBy"), "Created",
				fmt(CC_DATE, parse("dd/MM/yyyy HH:mm", m.get("CreateDate"))), "Acknowledged", "" + (ack != null), "AckDate",
				ack == null ? "" : fmt(CC_DATE, parse("M/d/yyyy hh:mm:ss aa", ack)), "Content", m.get("Detail"));
	}

	/** The guests that match p, as GetGuestListing sends them, with their room's LocationID also as RoomLinkID. */
	private String ccGuests(Predicate<Map<String, String>> p) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> g : select(table("guest"), p)) {
			String id = find("location", "LocationCode", g.get("RoomNo")).get("LocationID");
			Map<String, String> m = guest(g);
			m.putAll(rec("LocationID", id, "RoomLinkID", id));
			out.add(m);
		}
		return status(0, "") + list("GuestListing", "Guest", out);
	}

	/** A guest's arrival or departure day (days from today in the seed) at midnight, yyyy-MM-dd HH:mm:ss. */
	static String stay(Map<String, String> g, String key) {
		return LocalDate.now().plusDays(Long.parseLong(g.get(key))) + " 00:00:00";
	}

	/** Service items as cConnect lists them; the category is the item's service code. */
	private List<Map<String, String>> ccItems(List<Map<String, String>> items) {
		List<Map<String, String>> out = new ArrayList<>();
		List<Map<String, String>> codes = table("servicecode");
		for (Map<String, String> i : items) {
			Map<String, String> code = find("servicecode", "ServiceCodeCode", i.get("ServiceCodeCode"));
			out.add(rec("ServiceItemID", i.get("ItemID"), "Name", i.get("ItemName"), "Code", i.get("ItemCode"), "DisplayName",
					i.get("ItemName"), "ServiceCodeCode", i.get("ServiceCodeCode"), "ServiceCodeName",
					code.get("ServiceCodeName"), "EnabledQuantity", i.get("EnabledQuantity"), "DepartmentName",
					deptName(i.get("DeptID")), "Category", code.get("ServiceCodeName"), "CategoryID",
					"" + (codes.indexOf(code) + 1)));
		}
		return out;
	}

	private static List<Map<String, String>> syncList() {
		return Collections.synchronizedList(new ArrayList<>());
	}

	/** Starts a server with the seed file {@value #DEFAULT_SEED} (relative to the project root) on 127.0.0.1:port. */
	public static Server start(int port) throws IOException {
		return start(port, Path.of(DEFAULT_SEED));
	}

	public static Server start(int port, Path seedFile) throws IOException {
		Server server = new Server(seedFile);
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The service URL the app is to be given. */
	public String url() {
		return base() + "/WS.asmx";
	}

	/** http://127.0.0.1:port, the root of the files this server serves by GET (the WSDL, language files). */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Usage: Server PORT [SEED_FILE] */
	public static void main(String[] args) throws IOException {
		Server server = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : DEFAULT_SEED));
		System.out.println("eConnect stand-in listening on " + server.url());
	}

	// ---- seed look-ups

	public List<String[]> rows(String kind) {
		return seed.getOrDefault(kind, Collections.emptyList());
	}

	/** The first row of kind whose column col equals value (ignoring case), or null. */
	public String[] row(String kind, int col, String value) {
		for (String[] r : rows(kind)) {
			if (r.length > col && r[col].equalsIgnoreCase(value)) return r;
		}
		return null;
	}

	/** Column 1 of the "key | value" row of kind whose column 0 is key, or "". */
	public String value(String kind, String key) {
		String[] r = row(kind, 0, key);
		return r == null || r.length < 2 ? "" : r[1];
	}

	/** The rows of kind as maps, their keys named by the seed row "columns: kind | Name | ...". */
	public List<Map<String, String>> table(String kind) {
		String[] names = row("columns", 0, kind);
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] r : rows(kind)) {
			Map<String, String> m = new LinkedHashMap<>();
			for (int i = 1; i < names.length; i++) m.put(names[i], i - 1 < r.length ? r[i - 1] : "");
			list.add(m);
		}
		return list;
	}

	/** The first map of table(kind) whose column equals value (ignoring case), or null. */
	public Map<String, String> find(String kind, String column, String value) {
		for (Map<String, String> m : table(kind)) {
			if (m.get(column).equalsIgnoreCase(value)) return m;
		}
		return null;
	}

	/** A copy of the records of list that match p. */
	static List<Map<String, String>> select(List<Map<String, String>> list, Predicate<Map<String, String>> p) {
		synchronized (list) {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> m : list) if (p.test(m)) out.add(m);
			return out;
		}
	}

	// ---- request and reply helpers

	/** A map of the key/value pairs kv, in order. */
	static Map<String, String> rec(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** An element per entry of m, except the internal ones (keys starting with "_"). */
	static String fields(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		m.forEach((k, v) -> {
			if (!k.startsWith("_")) sb.append(el(k, v));
		});
		return sb.toString();
	}

	static String xml(String name, Map<String, String> m) {
		return "<" + name + ">" + fields(m) + "</" + name + ">";
	}

	/** A list element holding an item element per map. */
	static String list(String listName, String itemName, List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("<" + listName + ">");
		for (Map<String, String> m : rows) sb.append(xml(itemName, m));
		return sb.append("</").append(listName).append(">").toString();
	}

	/** Adds the request's fields names to records and replies success. */
	private static String record(List<Map<String, String>> records, Element op, String... names) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String n : names) m.put(n, param(op, n));
		records.add(m);
		return status(0, "");
	}

	static String fmt(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/** The day a request names as "yyyy-MM-dd..." or "dd/MM/yyyy..."; null when empty, unreadable or 1900. */
	static LocalDate day(String s) {
		try {
			LocalDate d = s.charAt(4) == '-' ? LocalDate.parse(s.substring(0, 10))
					: LocalDate.parse(s.substring(0, 10), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
			return d.getYear() <= 1900 ? null : d;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The trimmed text of the first element named name (any namespace, any depth) under op, or "". */
	static String param(Element op, String name) {
		NodeList list = op.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	static String esc(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/** An element holding value as text (escaped). */
	static String el(String name, Object value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String status(int returnCode, String errorMsg) {
		return "<ResponseStatus>" + el("ReturnCode", returnCode) + el("ErrorMsg", errorMsg) + "</ResponseStatus>";
	}

	private String configListing() {
		StringBuilder sb = new StringBuilder("<CommonConfigurationsListing>");
		for (String[] r : rows("config")) {
			sb.append("<CommonConfigurationsDetails>").append(el("Module", r[0])).append(el("Value", r[1]))
					.append("</CommonConfigurationsDetails>");
		}
		return sb.append("</CommonConfigurationsListing>").toString();
	}

	/** All elements named name under parent (any namespace, any depth). */
	static List<Element> elements(Element parent, String name) {
		NodeList list = parent.getElementsByTagNameNS("*", name);
		List<Element> out = new ArrayList<>();
		for (int i = 0; i < list.getLength(); i++) out.add((Element) list.item(i));
		return out;
	}

	/** Whether a value asked for fits value: equal to it ignoring case, or empty (asking for none). */
	static boolean is(String asked, String value) {
		return asked.isEmpty() || asked.equalsIgnoreCase(value);
	}

	/** Whether value contains part, ignoring case (an empty part is in every value). */
	static boolean has(String value, String part) {
		return value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	static long parse(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("Bad date: " + date);
		}
	}

	/** Whether the job was requested in the days up to the day date names: days (a number) days, else one. */
	static boolean within(Map<String, String> job, String date, String days) {
		LocalDate d = day(date), at = day(job.get("RequestedDate"));
		int n = days.matches("\\d+") && Integer.parseInt(days) > 0 ? Integer.parseInt(days) : 1;
		return d == null || !at.isAfter(d) && at.isAfter(d.minusDays(n));
	}

	/** The user a request names (userID or UserID), provided its password, when the request sends one, fits. */
	private String[] caller(Element op) {
		String id = param(op, "userID");
		String[] u = row("user", U_ID, id.isEmpty() ? param(op, "UserID") : id);
		NodeList pw = op.getElementsByTagNameNS("*", "password");
		return u != null && (pw.getLength() == 0 || u[U_PASSWORD].equals(pw.item(0).getTextContent().trim())) ? u : null;
	}

	static boolean supervisor(String[] user) {
		return user[U_TYPE].matches("Supervisor|Manager");
	}

	private String deptName(String id) {
		String[] d = row("department", 0, id);
		return d == null ? "" : d[1];
	}

	/** A user's own jobs: those assigned to the user and, for a supervisor or manager, those of the department. */
	static boolean mine(Map<String, String> job, String[] user) {
		return user[U_ID].equals(job.get("AssignToID")) || supervisor(user) && user[U_DEPT].equals(job.get("_toDept"));
	}

	/** The job whose ID or WorkOrder (job number) is idOrNo, or null. */
	public Map<String, String> job(String idOrNo) {
		for (Map<String, String> j : select(jobs, j -> j.get("ID").equals(idOrNo) || j.get("WorkOrder").equals(idOrNo))) {
			return j;
		}
		return null;
	}

	private String withJob(Element op, String idParam, Function<Map<String, String>, String> change) {
		Map<String, String> j = job(param(op, idParam));
		return j == null ? status(1, "Unknown job " + param(op, idParam) + ".") : change.apply(j);
	}

	/** The users of a department, staff before supervisors and managers, each group by fewest active jobs. */
	private List<String[]> staff(String deptId) {
		List<String[]> list = new ArrayList<>();
		for (String[] u : rows("user")) if (u[U_DEPT].equals(deptId)) list.add(u);
		list.sort(java.util.Comparator.comparing((String[] u) -> supervisor(u)).thenComparingInt(u -> select(jobs,
				j -> u[U_ID].equals(j.get("AssignToID")) && ACTIVE.contains(j.get("StatusID"))).size()));
		return list;
	}

	private String runners(String listName, String deptId, String exceptUserId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (String[] u : staff(deptId)) {
			if (!u[U_ID].equals(exceptUserId)) {
				out.add(rec("RunnerUserID", u[U_ID], "RunnerUserFullName", u[U_FULL_NAME], "RunnerDepartment",
						deptName(u[U_DEPT])));
			}
		}
		return list(listName, "EngineeringRunnersDetails", out);
	}

	private void notify(String userId, int type, String no, String content) {
		pending.computeIfAbsent(userId, k -> syncList()).add(rec("NotificationID", "" + noteCount.incrementAndGet(),
				"JobNo", no, "MessageType", "" + type, "NotificationContent", content));
	}

	/** Sets a job's status; completing it records the closing time and, when given, the user who closed it. */
	private void setStatus(Map<String, String> job, String statusId, String[] by) {
		job.put("StatusID", statusId);
		job.put("Status", find("status", "StatusID", statusId).get("Desc"));
		if (statusId.equals("3")) {
			job.put("ClosedDate", fmt(JOB_DATE, System.currentTimeMillis()));
			if (by != null) job.put("ClosedByName", by[U_FULL_NAME]);
		}
	}

	/** Gives a job to a runner, not yet acknowledged, and notifies the runner; false for an unknown user. */
	private boolean assign(Map<String, String> job, String userId) {
		String[] r = row("user", U_ID, userId);
		if (r == null) return false;
		job.putAll(rec("AssignToID", r[U_ID], "AssignTo", r[U_FULL_NAME], "AssignToDept", deptName(r[U_DEPT]), "_toDept",
				r[U_DEPT], "AckStatus", "Not Ack", "AcknowledgedBy", ""));
		notify(r[U_ID], 1, job.get("WorkOrder"), "Job " + job.get("WorkOrder") + ": " + job.get("Item") + ", "
				+ job.get("Location"));
		return true;
	}

	/**
	 * Creates a job for one service item as createJobRequest does: place is a room number (a guest request, for the
	 * room's guest) or a location code; runnerId "" gives the job to the freest runner of the item's department.
	 */
	public synchronized Map<String, String> addJob(String creatorId, String place, String itemId, int qty, String runnerId,
			String remark) {
		return createJob(jobRequest(creatorId, place, itemId, "" + qty, runnerId, remark), System.currentTimeMillis());
	}

	private Map<String, String> jobRequest(String creatorId, String place, String itemId, String qty, String runnerId,
			String remark) {
		Map<String, String> loc = find("location", "LocationCode", place);
		boolean room = loc != null && loc.get("RequestType").equals("1");
		return rec("userID", creatorId, "RoomNo", room ? place : "", "sLocation", room ? "" : place, "Item", itemId, "Qty",
				qty, "RunnerID", runnerId, "Remark", remark);
	}

	/**
	 * Creates a job from the fields of a job request for one item (userID, RoomNo, sLocation, sType, schedule, Item,
	 * Qty, Remark, RunnerID, GuestName, Requestor, EquipmentID, RequiredPicture, RequiredESignature), requested at.
	 */
	private Map<String, String> createJob(Map<String, String> r, long at) {
		String[] by = row("user", U_ID, r.get("userID"));
		Map<String, String> item = find("item", "ItemID", r.get("Item"));
		String room = r.getOrDefault("RoomNo", ""), runnerId = r.getOrDefault("RunnerID", "");
		Map<String, String> loc = find("location", "LocationCode", room.isEmpty() ? r.getOrDefault("sLocation", "") : room);
		String[] runner = runnerId.matches("0?") ? null : row("user", U_ID, runnerId);
		if (by == null || item == null || loc == null || runner == null && !runnerId.matches("0?")) {
			throw new IllegalArgumentException(by == null ? "Unknown user." : item == null ? "Unknown service item."
					: loc == null ? "Unknown room or location." : "Unknown runner.");
		}
		List<String[]> free = staff(item.get("DeptID"));
		if (runner == null && !free.isEmpty()) runner = free.get(0);
		Map<String, String> guest = room.isEmpty() ? null : find("guest", "RoomNo", room);
		Map<String, String> eq = find("equipment", "EquipmentID", r.getOrDefault("EquipmentID", ""));
		String schedule = r.getOrDefault("schedule", ""), sType = r.getOrDefault("sType", "");
		long start = schedule.isEmpty() ? at : parse("dd/MM/yyyy HH:mm:ss", schedule);
		String type = item.get("DeptID").equals(value("config", "ENGINEERING_DEPARTMENT_ID")) ? "1"
				: !room.isEmpty() || sType.equals("Guest") ? "6" : sType.equals("NonGuest") ? "8" : "7";
		int n = jobCount.incrementAndGet();
		Map<String, String> j = rec("ID", "" + n, "WorkOrder", String.format("%07d", n), "StatusID", "", "Status", "",
				"AckStatus", "Not Ack", "AcknowledgedBy", "", "RequestedDate", fmt(JOB_DATE, at), "Deadline",
				fmt(JOB_DATE, start + Long.parseLong(item.get("Minutes")) * 60000), "ClosedDate", NO_DATE,
				"Item", item.get("ItemName"), "ItemQty", r.getOrDefault("Qty", "1"), "ServiceItemCode", item.get("ItemCode"),
				"ServiceTypeID", type, "Priority", guest != null && !guest.get("VIPCode").isEmpty() ? "High" : "Normal",
				"AssignBy", by[U_FULL_NAME], "AssignByDept", deptName(by[U_DEPT]), "AssignTo", "", "AssignToID", "",
				"AssignToDept", deptName(item.get("DeptID")), "ReportedByName", r.getOrDefault("Requestor", ""),
				"GuestName", guest != null && r.getOrDefault("GuestName", "").isEmpty() ? guest.get("GuestName")
						: r.getOrDefault("GuestName", ""),
				"RoomNo", room, "VIP", guest == null ? "" : guest.get("VIPCode"), "LocationCode", loc.get("LocationCode"),
				"Location", loc.get("Name"), "Description", r.getOrDefault("Remark", ""), "EscalatedLevel", "0", "CCJob", "0",
				"EquipmentID", eq == null ? "" : eq.get("EquipmentID"), "EquipmentName", eq == null ? "" : eq.get("EquipmentName"),
				"EquipmentNo", eq == null ? "" : eq.get("EquipmentNumber"), "ManHours", "", "Cost", "", "ActionTaken", "",
				"IsInspected", "0", "RequiredPicture", r.getOrDefault("RequiredPicture", "0"), "RequiredESignature",
				r.getOrDefault("RequiredESignature", "0"), "ClosedByName", "", "eSignatureBy", "", "PMConditionName", "",
				"_by", by[U_ID], "_byDept", by[U_DEPT], "_toDept", item.get("DeptID"),
				"_profile", guest == null ? "" : guest.get("ProfileID"));
		if (runner != null) assign(j, runner[U_ID]);
		setStatus(j, start > at + 60000 ? "7" : runner == null ? "6" : "1", null);
		jobs.add(j);
		return j;
	}

	/**
	 * Stores a message from a user to each recipient, as createAdHoc does: recipients are user ids separated by ';',
	 * or with a group id the group's members. Each stored message has its own MsgID and notifies its recipient;
	 * they share the first one's id as "_batch", which media sent with the message are kept under.
	 */
	public synchronized List<Map<String, String>> addMessage(String fromId, String recipients, String groupId, String text,
			long at) {
		String[] from = row("user", U_ID, fromId);
		Map<String, String> g = find("group", "ID", groupId);
		if (!groupId.isEmpty()) recipients = g == null ? "" : g.get("Members");
		List<Map<String, String>> made = new ArrayList<>();
		for (String to : recipients.split(";")) {
			if (row("user", U_ID, to) == null) throw new IllegalArgumentException("Unknown recipient " + to + ".");
		}
		if (from == null || text.isEmpty()) throw new IllegalArgumentException(from == null ? "Unknown sender." : "No text.");
		for (String to : recipients.split(";")) {
			String id = "" + msgCount.incrementAndGet();
			Map<String, String> m = rec("MsgID", id, "CreateDate", fmt("dd/MM/yyyy HH:mm", at), "CreateBy",
					from[U_FULL_NAME], "Detail", text, "_from", fromId, "_to", to, "_batch", made.isEmpty() ? id
							: made.get(0).get("MsgID"), "_day", fmt("yyyy-MM-dd", at));
			made.add(m);
			messages.add(m);
			notify(to, 2, id, "Message from " + from[U_FULL_NAME] + ": " + text);
		}
		return made;
	}

	static void acknowledge(Map<String, String> message, long at) {
		message.putAll(rec("AckDate", fmt("M/d/yyyy hh:mm:ss aa", at), "_ackDay", fmt("yyyy-MM-dd", at)));
	}

	/** The messages to the user UserID that match p, oldest first. */
	private String inbox(Element op, Predicate<Map<String, String>> p) {
		return list("AdHocListing", "AdHoc", select(messages, m -> m.get("_to").equals(param(op, "UserID")) && p.test(m)));
	}

	/**
	 * Takes each item ItemN (N = 1, 2, ...) of a job request: makes a job of it, or (validate) checks it: 1 unknown
	 * item, 4 unknown room or location, 3 the same item is still to be done there, else 0. Replies ReturnCode (0
	 * once any item was taken or checked) and, for the first three items, ReturnCodeN and ErrorMsgN (the job
	 * number, or why the item failed); -1 for items not sent.
	 */
	private String perItem(Element op, boolean validate) {
		StringBuilder sb = new StringBuilder();
		long now = System.currentTimeMillis();
		int ok = 0, i = 1;
		for (; !param(op, "Item" + i).isEmpty(); i++) {
			Map<String, String> r = rec("Item", param(op, "Item" + i), "Qty", param(op, "Item" + i + "Qty"), "Remark",
					param(op, "Item" + i + "Remark"), "RunnerID", param(op, "RunnerID" + i));
			for (String f : new String[] {"userID", "RoomNo", "sLocation", "sType", "schedule", "GuestName", "Requestor",
					"EquipmentID", "RequiredPicture", "RequiredESignature"}) r.put(f, param(op, f));
			r.values().removeIf(String::isEmpty);
			String code = "0", msg = "";
			Map<String, String> item = find("item", "ItemID", r.get("Item"));
			String place = r.getOrDefault("RoomNo", r.getOrDefault("sLocation", ""));
			if (!validate) {
				try {
					msg = createJob(r, now).get("WorkOrder");
				} catch (IllegalArgumentException e) {
					code = "1";
					msg = e.getMessage();
				}
			} else if (item == null || find("location", "LocationCode", place) == null) {
				code = item == null ? "1" : "4";
			} else if (!select(jobs, j -> j.get("ServiceItemCode").equals(item.get("ItemCode")) && j.get("LocationCode")
					.equals(place) && (ACTIVE.contains(j.get("StatusID")) || j.get("StatusID").equals("6"))).isEmpty()) {
				code = "3";
				msg = "The same request is still open.";
			}
			ok += code.equals("0") || validate ? 1 : 0;
			if (i <= 3) sb.append(el("ReturnCode" + i, code)).append(el("ErrorMsg" + i, msg));
		}
		for (; i <= 3; i++) sb.append(el("ReturnCode" + i, -1)).append(el("ErrorMsg" + i, ""));
		String name = validate ? "CreateJob" : "JobRequestStatus";
		return "<" + name + ">" + el("ReturnCode", ok > 0 ? 0 : 1) + el("ErrorMsg", ok > 0 ? "" : "No job was made.") + sb
				+ "</" + name + ">";
	}

	/** The rows of page PageIndex (from 1; 10 a page) when the request names one, else all rows. */
	static List<Map<String, String>> page(Element op, List<Map<String, String>> rows) {
		String p = param(op, "PageIndex");
		if (!p.matches("[1-9]\\d*")) return rows;
		int from = Math.min(rows.size(), (Integer.parseInt(p) - 1) * 10);
		return rows.subList(from, Math.min(rows.size(), from + 10));
	}

	/** The n items of most jobs (the seed's order among equals). */
	private List<Map<String, String>> top(List<Map<String, String>> items, int n) {
		List<Map<String, String>> list = new ArrayList<>(items);
		list.sort(java.util.Comparator.comparingInt(i -> -select(jobs,
				j -> j.get("ServiceItemCode").equals(i.get("ItemCode"))).size()));
		return list.subList(0, Math.min(n, list.size()));
	}

	/** The items of the engineering department, of the item group groupId unless that is "". */
	private List<Map<String, String>> engineeringItems(String groupId) {
		return select(table("item"), i -> i.get("DeptID").equals(value("config", "ENGINEERING_DEPARTMENT_ID"))
				&& is(groupId, i.get("ItemGroupID")));
	}

	/** A guest as GetGuestListing and GetRoomsListing send it: Arrival and Departure as yyyyMMdd. */
	static Map<String, String> guest(Map<String, String> g) {
		Map<String, String> m = new LinkedHashMap<>(g);
		for (String k : new String[] {"Arrival", "Departure"}) {
			m.put(k, LocalDate.now().plusDays(Long.parseLong(g.get(k))).format(DateTimeFormatter.BASIC_ISO_DATE));
		}
		return m;
	}

	/** Translates Text word by word with the seed's dictionary; words it lacks stay as they are. */
	private String translate(Element op) {
		List<Map<String, String>> langs = table("language");
		int from = -1, to = -1;
		for (int i = 0; i < langs.size(); i++) {
			if (langs.get(i).get("OnlineTranslationCode").equalsIgnoreCase(param(op, "LanguageCodeFrom"))) from = i;
			if (langs.get(i).get("OnlineTranslationCode").equalsIgnoreCase(param(op, "LanguageCodeTo"))) to = i;
		}
		if (from < 0 || to < 0) return status(1, "Unknown language.");
		StringBuilder sb = new StringBuilder();
		for (String w : param(op, "Text").split(" ")) {
			String[] r = row("word", from, w);
			sb.append(sb.length() > 0 ? " " : "").append(r == null ? w : r[to]);
		}
		return status(0, "") + el("Text", sb);
	}

	/** Records a minibar posting of a positive amount by a user to a room with a guest. */
	private String minibar(String userId, String roomNo, String items, double total) {
		if (row("user", U_ID, userId) == null || find("guest", "RoomNo", roomNo) == null || !(total > 0)) {
			return status(1, "Unknown user, no guest in the room or no amount.");
		}
		postings.add(rec("UserID", userId, "RoomNo", roomNo, "Item", items, "TotalAmount",
				String.format(Locale.US, "%.2f", total)));
		return status(0, "");
	}

	/** Whether dotted version a is above b ("4.2.0" above "4.1.57"). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) return p > q;
		}
		return false;
	}

	/** Engineering jobs have the service types 1 to 5 (JobSummaryActivity.SERVICETYPE_ENGINEERING). */
	static boolean engineering(Map<String, String> job) {
		return job.get("ServiceTypeID").matches("[1-5]");
	}

	// ---- operations

	private String getWSVersion(Element op) {
		return "<WSVersionInfo>" + el("WSVersion", value("setting", "WSVersion")) + "</WSVersionInfo>";
	}

	private String cConnectLogin(Element op) {
		String[] u = row("user", U_NAME, param(op, "UserName"));
		if (wrongHotel(op) != null) return status(1, wrongHotel(op));
		if (u == null || !u[U_PASSWORD].equals(param(op, "Password"))) {
			return status(1, "Invalid user name or password.");
		}
		Session s = new Session("S" + sessionCount.incrementAndGet(), u[U_ID], u[U_NAME], param(op, "DeviceIdentifier"),
				"", "");
		sessions.put(u[U_ID], s);
		return status(0, "") + el("UserID", u[U_ID]) + el("UserName", u[U_NAME]) + el("OrgID", 1)
				+ el("PropID", param(op, "PropertyID")) + el("SessionID", s.id);
	}

	private String getCompositeLogin(Element op) {
		String[] u = row("user", U_NAME, param(op, "UserName"));
		if (u == null || !u[U_PASSWORD].equals(param(op, "Password"))) {
			return status(1, "Invalid user name or password.");
		}
		sessions.put(u[U_ID], new Session("S" + sessionCount.incrementAndGet(), u[U_ID], u[U_NAME],
				param(op, "DeviceIdentifier"), param(op, "DeviceType"), param(op, "DeviceToken")));
		String[] dept = row("department", 0, u[U_DEPT]);
		StringBuilder sb = new StringBuilder(status(0, ""));
		sb.append("<LoggedInUser>").append(el("UserID", u[U_ID])).append(el("UserName", u[U_NAME]))
				.append(el("UserTimeZone", u[U_TIME_ZONE])).append(el("UserType", u[U_TYPE]))
				.append(el("ReAssignRunner", u[U_REASSIGN])).append(el("UserDepartment", dept == null ? "" : dept[1]))
				.append("</LoggedInUser>");
		sb.append(configListing());
		// Modules and GuestHistoryRange are XML fragments sent as text; the app parses them inside <root>...</root>
		StringBuilder modules = new StringBuilder();
		for (String m : MODULES) modules.append(el(m, 0));
		sb.append(el("Modules", modules));
		StringBuilder history = new StringBuilder();
		for (String[] r : rows("history")) history.append(el(r[0], r[1]));
		sb.append(el("GuestHistoryRange", history));
		sb.append("<PMConditionsListing>");
		for (String[] r : rows("pm")) {
			sb.append("<PMConditions>").append(el("ConditionID", r[0])).append(el("ConditionName", r[1]))
					.append(el("ConditionLang", r[2])).append(el("EmailAlert", r[3])).append(el("EmailTemplate", r[4]))
					.append("</PMConditions>");
		}
		return sb.append("</PMConditionsListing>").toString();
	}

	private String getLogout(Element op) {
		String userId = param(op, "userID");
		if (sessions.remove(userId) == null) return status(1, "User is not logged in.");
		logouts.add(userId);
		return status(0, "");
	}

	/** 0 only while the user's last login is from this device; 1 after a login elsewhere or a logout. */
	private String getStillLoggedIn(Element op) {
		Session s = sessions.get(param(op, "UserID"));
		if (s == null) return status(1, "User is not logged in.");
		if (!s.device.equals(param(op, "DeviceIdentifier"))) {
			return status(1, "User " + s.userName + " has logged in on another device.");
		}
		return status(0, "");
	}

	private String getStatusColor(Element op) {
		StringBuilder sb = new StringBuilder();
		for (String[] r : rows("color")) {
			sb.append("<getStatusColor>").append(el("StatusID", r[0])).append(el("Color", r[1])).append("</getStatusColor>");
		}
		return sb.toString();
	}

	private String getCommonConfigurations(Element op) {
		if (row("user", U_ID, param(op, "UserID")) == null) {
			return status(1, "Unknown user.") + "<CommonConfigurationsListing/>";
		}
		return status(0, "") + configListing();
	}

	private String getPanicButtonConfig(Element op) {
		String htid = param(op, "HTID");
		StringBuilder sb = new StringBuilder();
		for (String[] r : rows("panic")) {
			if (r[0].equals(htid)) sb.append(el(r[1], r[2]));
		}
		return sb.toString();
	}

	/** Unacknowledged messages to the user and the user's pending unacknowledged jobs requested up to SearchDate. */
	private String getBadge(Element op) {
		String user = param(op, "UserID");
		LocalDate until = day(param(op, "SearchDate"));
		boolean eng = "1".equals(param(op, "bIncludeEngineeringJobs"));
		int msgs = select(messages, m -> user.equals(m.get("_to")) && !m.containsKey("AckDate")).size();
		int myJobs = select(jobs, j -> user.equals(j.get("AssignToID")) && "1".equals(j.get("StatusID"))
				&& "Not Ack".equals(j.get("AckStatus")) && (eng || !engineering(j))
				&& (until == null || !day(j.get("RequestedDate")).isAfter(until))).size();
		return "<Badge>" + el("AdhocMessage", msgs) + el("MyJobs", myJobs) + "</Badge>";
	}

	private String getTranslationLanguages(Element op) {
		List<Map<String, String>> langs = new ArrayList<>();
		for (Map<String, String> l : table("language")) {
			langs.add(rec("Code", l.get("OnlineTranslationCode"), "Desc", l.get("Desc"), "OnlineTranslationCode",
					l.get("OnlineTranslationCode")));
		}
		return status(0, "") + list("LanguageListing", "Language", langs);
	}

	/** The languages and, for each, the URL of its string resource file, which {@link #serveGet} serves. */
	private String getLanguageResource(Element op) {
		List<Map<String, String>> files = new ArrayList<>();
		for (Map<String, String> l : table("language")) {
			files.add(rec("Code", l.get("Code"), "Path", base() + "/lang/" + l.get("Code") + ".xml"));
		}
		return status(0, "") + list("LanguageListing", "Language", table("language"))
				+ list("LanguageFileListing", "LanguageFile", files);
	}

	/** Per status, the count of the user's own jobs requested in the days asked (all days without myDate). */
	private String getJobSummary(Element op) {
		String[] u = row("user", U_ID, param(op, "userID"));
		boolean eng = "1".equals(param(op, "includeEngineeringJobs"));
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> st : table("status")) {
			int n = u == null ? 0 : select(jobs, j -> mine(j, u) && st.get("StatusID").equals(j.get("StatusID"))
					&& (eng || !engineering(j)) && within(j, param(op, "myDate"), param(op, "searchDays"))).size();
			out.add(rec("Desc", st.get("Desc"), "StatusID", st.get("StatusID"), "Count", "" + n));
		}
		return list("StatusListing", "StatusDetails", out);
	}

	/** GetJobs request fields that narrow a search, each with the job field it is found in. */
	static final String[][] JOB_FILTERS = {{"JobNo", "WorkOrder"}, {"RoomNo", "RoomNo"}, {"GuestName", "GuestName"},
			{"ReportedBy", "ReportedByName"}, {"AssignedByName", "AssignBy"}, {"AssignedToName", "AssignTo"},
			{"AssignedByDept", "AssignByDept"}, {"AssignedToDept", "AssignToDept"}, {"Location", "Location"},
			{"EquipmentNo", "EquipmentNo"}};

	/**
	 * The user's own jobs or, when any search field is filled, also the jobs made by the user or for or by the
	 * user's department (every department's with SearchAllDepartmentJob 1); narrowed by the search fields, JobStatus
	 * (open jobs only on IncludeOpenStatusJobs 1 when no status is asked), Ack (1 or 0), IncludeEngineeringJobs 0
	 * and the days of SearchDate and SearchDays.
	 */
	private String getJobs(Element op) {
		String[] u = row("user", U_ID, param(op, "UserID"));
		if (u == null) return status(1, "Unknown user.");
		boolean search = false;
		for (String[] f : JOB_FILTERS) search |= !param(op, f[0]).isEmpty();
		boolean wide = search, all = "1".equals(param(op, "SearchAllDepartmentJob"));
		String st = param(op, "JobStatus"), ack = param(op, "Ack");
		List<Map<String, String>> found = select(jobs, j -> {
			for (String[] f : JOB_FILTERS) {
				String v = f[1].equals("Location") ? j.get("Location") + " " + j.get("LocationCode") : j.get(f[1]);
				if (!has(v, param(op, f[0]))) return false;
			}
			return (mine(j, u) || wide && (all || u[U_ID].equals(j.get("_by")) || u[U_DEPT].equals(j.get("_toDept"))
					|| u[U_DEPT].equals(j.get("_byDept"))))
					&& (st.isEmpty() ? !j.get("StatusID").equals("6") || "1".equals(param(op, "IncludeOpenStatusJobs"))
							: st.equals(j.get("StatusID")))
					&& (ack.isEmpty() || ack.equals("1") == j.get("AckStatus").equals("Ack"))
					&& (!"0".equals(param(op, "IncludeEngineeringJobs")) || !engineering(j))
					&& within(j, param(op, "SearchDate"), param(op, "SearchDays"));
		});
		return status(0, "") + list("JobListing", "JobDetails", page(op, found));
	}

	/** Acknowledges the user's jobs jobID ("id|id|..."): the engineering ones (eng) or the others; all or none. */
	private String ackJobs(Element op, boolean eng) {
		String[] u = caller(op);
		if (u == null) return status(1, "Invalid user or password.");
		List<Map<String, String>> list = new ArrayList<>();
		for (String id : param(op, "jobID").split("\\|")) {
			Map<String, String> j = job(id);
			if (j == null || engineering(j) != eng || !mine(j, u)) return status(1, "Job " + id + " cannot be acknowledged.");
			list.add(j);
		}
		for (Map<String, String> j : list) j.putAll(rec("AckStatus", "Ack", "AcknowledgedBy", u[U_FULL_NAME]));
		return status(0, "");
	}

	/** Per job asked, the StatusID PostUpdateNotificationStatus last set for the user (0 if none); IsRead unless 0. */
	private String getNotificationStatus(Element op) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Element d : elements(op, "NotificationStatusRequestJobDetails")) {
			String no = param(d, "JobNo"), type = param(d, "JobType");
			String st = notificationStatus.getOrDefault(param(op, "UserID") + "|" + no + "|" + type, "0");
			out.add(rec("JobNo", no, "JobType", type, "StatusID", st, "IsRead", "" + !st.equals("0")));
		}
		return status(0, "") + list("NotificationStatusResponseJobDetailsListing",
				"NotificationStatusResponseJobDetails", out);
	}

	private String postJobDetails(Element op, String detailName) {
		for (Element d : elements(op, detailName)) {
			Map<String, String> j = job(param(d, "JobNo")), e = find("equipment", "EquipmentID", param(d, "EquipmentID"));
			String[] pm = row("pm", 0, param(d, "PMConditionID"));
			if (j == null) return status(1, "Unknown job " + param(d, "JobNo") + ".");
			j.putAll(rec("ActionTaken", param(d, "ActionTaken"), "ManHours", param(d, "ManHours"), "Cost", param(d, "Cost")));
			if (e != null) {
				j.putAll(rec("EquipmentID", e.get("EquipmentID"), "EquipmentName", e.get("EquipmentName"), "EquipmentNo",
						e.get("EquipmentNumber")));
			}
			if (pm != null) j.put("PMConditionName", pm[1]);
			if (!param(d, "Deadline").isEmpty()) {
				j.put("Deadline", fmt(JOB_DATE, parse("dd-MM-yyyy HH:mm:ss", param(d, "Deadline"))));
			}
		}
		return status(0, "");
	}

	private String updateChecklist(Element op) {
		return withJob(op, "JobID", j -> {
			for (Element c : elements(op, "ContentID")) {
				Element v = (Element) c.getParentNode();
				String id = c.getTextContent().trim();
				if (find("checklist", "ContentID", id) == null) return status(1, "Unknown checklist item " + id + ".");
				checklists.removeIf(a -> a.get("JobID").equals(j.get("ID")) && a.get("ContentID").equals(id));
				checklists.add(rec("JobID", j.get("ID"), "ContentID", id, "AnswerID", param(v, "AnswerID"), "InputAnswer",
						param(v, "InputAnswer"), "RemarksAnswer", param(v, "RemarksAnswer")));
			}
			return status(0, "");
		});
	}

	/** The checklist of an engineering job with the answers given so far. */
	private String getChecklist(Element op) {
		return withJob(op, "JobID", j -> {
			if (!engineering(j)) return status(1, "Not an engineering job.");
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> c : table("checklist")) {
				Map<String, String> a = rec("JobID", "", "ContentID", "", "AnswerID", "", "InputAnswer", "", "RemarksAnswer", "");
				for (Map<String, String> x : select(checklists, x -> x.get("JobID").equals(j.get("ID"))
						&& x.get("ContentID").equals(c.get("ContentID")))) a = x;
				out.add(rec("ContentID", c.get("ContentID"), "Description", c.get("Description"), "AnswerID",
						a.get("AnswerID"), "InputAnswer", a.get("InputAnswer"), "RemarksAnswer", a.get("RemarksAnswer")));
			}
			return status(0, "") + list("EngineeringChecklistDetailsListing", "EngineeringChecklistDetails", out);
		});
	}

	private String updateRemark(Element op) {
		String[] u = caller(op);
		return u == null ? status(1, "Invalid user or password.") : withJob(op, "jobID", j -> {
			if (!mine(j, u) && !u[U_ID].equals(j.get("_by"))) return status(1, "Not your job.");
			j.put("Description", param(op, "remark"));
			return status(0, "");
		});
	}

	/** Action "Ack" acknowledges the job; any other Action names the status to set, by StatusID or Desc. */
	private String updateJob(Element op) {
		String[] u = row("user", U_NAME, param(op, "UserName"));
		if (u == null || !u[U_PASSWORD].equals(param(op, "Password"))) return status(1, "Invalid user name or password.");
		return withJob(op, "JobID", j -> {
			String a = param(op, "Action");
			Map<String, String> st = find("status", "StatusID", a);
			if (st == null) st = find("status", "Desc", a);
			if (a.equalsIgnoreCase("Ack")) j.putAll(rec("AckStatus", "Ack", "AcknowledgedBy", u[U_FULL_NAME]));
			else if (st == null) return status(1, "Unknown action " + a + ".");
			else setStatus(j, st.get("StatusID"), u);
			return status(0, "");
		});
	}

	/**
	 * Completes one of the user's open jobs (eng: only an engineering one); closeJobs2 also keeps its picture as job
	 * media and its e-signature with eSignatureName. The job's maker is notified.
	 */
	private String closeJob(Element op, Boolean eng) {
		String[] u = caller(op);
		return u == null ? status(1, "Invalid user or password.") : withJob(op, "jobID", j -> {
			if (eng != null && engineering(j) != eng || !mine(j, u) || j.get("StatusID").matches("2|3")) {
				return status(1, "The job cannot be closed.");
			}
			j.put("eSignatureBy", param(op, "eSignatureName"));
			if (!param(op, "picture").isEmpty()) {
				media.add(rec("JobType", "2", "JobID", j.get("WorkOrder"), "TagID", "-1", "ContentType", "1",
						"ContentExtension", param(op, "pictureExtension"), "Content", param(op, "picture")));
			}
			if (!param(op, "eSignature").isEmpty()) {
				j.putAll(rec("_signature", param(op, "eSignature"), "_signatureExtension", param(op, "eSignatureExtension")));
			}
			setStatus(j, "3", u); // last: a job seen closed has its picture and signature
			if (!j.get("_by").equals(u[U_ID])) {
				notify(j.get("_by"), 3, j.get("WorkOrder"), "Job " + j.get("WorkOrder") + " completed by " + u[U_FULL_NAME]);
			}
			return "<ResponseStatus>" + el("ReturnCode", 0) + el("ErrorMsg", "")
					+ el("SystemDateTime", fmt("dd-MMM-yyyy HH:mm:ss", System.currentTimeMillis())) + "</ResponseStatus>";
		});
	}

	/** Per job number asked ("no|no|..."), 1 if the user may still change the job, else 0. */
	private String getUpdateJobStatus(Element op) {
		String[] u = row("user", U_ID, param(op, "UserID"));
		List<Map<String, String>> out = new ArrayList<>();
		for (String no : param(op, "JobNo").split("[|,;]")) {
			Map<String, String> j = job(no);
			boolean can = j != null && u != null && mine(j, u) && !j.get("StatusID").equals("2")
					&& (!j.get("StatusID").equals("3") || "1".equals(value("config", "ALLOW_JOB_EDIT_AFTER_COMPLETED")))
					&& (!"0".equals(param(op, "IncludeEngineeringJobs")) || !engineering(j));
			out.add(rec("JobNumber", no, "Updateable", can ? "1" : "0"));
		}
		return status(0, "") + list("UpdateJobStatusListing", "UpdateJobStatus", out);
	}

	/** The equipment of a job; it is "Under repair" while any job on it is still to be done. */
	private String getEquipmentDetail(Element op) {
		return withJob(op, "JobID", j -> {
			Map<String, String> e = find("equipment", "EquipmentID", j.get("EquipmentID"));
			if (e == null) return status(1, "The job has no equipment.");
			Map<String, String> loc = find("location", "LocationCode", e.get("LocationCode"));
			boolean busy = !select(jobs, x -> x.get("EquipmentID").equals(e.get("EquipmentID"))
					&& ACTIVE.contains(x.get("StatusID"))).isEmpty();
			Map<String, String> m = new LinkedHashMap<>(e);
			m.putAll(rec("Location", loc == null ? "" : loc.get("Name"), "EquipmentStatusID", busy ? "2" : "1",
					"EquipmentStatus", busy ? "Under repair" : "In service", "JobStatusID", j.get("StatusID"), "JobStatus",
					j.get("Status"), "JobDetails", j.get("Item") + ": " + j.get("Description")));
			return status(0, "") + fields(m);
		});
	}

	/** The key media are stored under: a job's number (JobType 2) or a message's batch id (1); null if unknown. */
	private String mediaOwner(String jobType, String id) {
		if (jobType.equals("2")) {
			Map<String, String> j = job(id);
			return j == null ? null : j.get("WorkOrder");
		}
		for (Map<String, String> m : select(messages, m -> m.get("MsgID").equals(id))) return m.get("_batch");
		return null;
	}

	private String getMediaContent(Element op) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Element d : elements(op, "JobRequestDetails")) {
			String type = param(d, "Type"), owner = mediaOwner(type, param(d, "ID"));
			if (owner == null) return status(1, "Unknown job or message " + param(d, "ID") + ".");
			for (Map<String, String> m : select(media, m -> m.get("JobType").equals(type) && m.get("JobID").equals(owner))) {
				out.add(rec("TagID", m.get("TagID"), "ContentType", m.get("ContentType"), "ContentExtension",
						m.get("ContentExtension"), "Content", m.get("Content")));
			}
		}
		return status(0, "") + list("MediaListing", "Media", out);
	}

	/** A guest's jobs (by ProfileID) of the FilterRange ("Day1", "Week1", "Month3", ...), if the range is enabled. */
	private String getGuestHistory(Element op) {
		String range = param(op, "FilterRange"), profile = param(op, "ProfileID");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(Day|Week|Month|Year)(\\d+)").matcher(range);
		if (!value("history", range).equals("1") || !m.matches() || profile.isEmpty()) return status(1, "Range not enabled.");
		long days = Long.parseLong(m.group(2)) * Map.of("Day", 1, "Week", 7, "Month", 30, "Year", 365).get(m.group(1));
		LocalDate from = LocalDate.now().minusDays(days);
		return status(0, "") + list("JobListing", "JobDetails", select(jobs, j -> j.get("_profile").equals(profile)
				&& day(j.get("RequestedDate")).isAfter(from)));
	}

	// ---- HTTP

	/** GET: "?WSDL" on any path gives a WSDL naming the operations; /lang/CODE.xml a language's string resources. */
	private void serveGet(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
		StringBuilder sb = new StringBuilder();
		if ("wsdl".equalsIgnoreCase(query)) {
			sb.append("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"" + NS
					+ "\"><portType name=\"WSSoap\">");
			new java.util.TreeSet<>(ops.keySet()).forEach(o -> sb.append("<operation name=\"" + o + "\"/>"));
			sb.append("</portType><service name=\"WS\"><port name=\"WSSoap\" binding=\"WSSoap\"><address"
					+ " xmlns=\"http://schemas.xmlsoap.org/wsdl/soap/\" location=\"" + url()
					+ "\"/></port></service></definitions>");
		} else if (path.matches("/lang/\\w+\\.xml")
				&& find("language", "Code", path.substring(6, path.length() - 4)) != null) {
			sb.append("<resources>");
			for (Map<String, String> r : table("resource")) {
				if (path.equals("/lang/" + r.get("Code") + ".xml")) {
					sb.append("<string name=\"").append(esc(r.get("Name"))).append("\">").append(esc(r.get("Value")))
							.append("</string>");
				}
			}
			sb.append("</resources>");
		}
		if (path.matches("/files/.+") && find("equipment", "TaskFile", path.substring(7)) != null) {
			sb.append("<taskFile>").append(esc(find("equipment", "TaskFile", path.substring(7)).get("EquipmentName")))
					.append("</taskFile>");
		}
		send(ex, sb.length() == 0 ? 404 : 200, sb.toString());
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		if ("GET".equals(ex.getRequestMethod())) {
			serveGet(ex);
			return;
		}
		int code = 200;
		String body;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(ex.getRequestBody());
			Element op = null;
			for (Node n = doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					op = (Element) n;
					break;
				}
			}
			// the operation: the SOAPAction's last part ("http://eConnect/Op"), else the body's first element
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			action = action == null ? "" : action.replace("\"", "").trim();
			String name = action.isEmpty() ? op.getLocalName() : action.substring(action.lastIndexOf('/') + 1);
			Function<Element, String> handler = ops.get(name);
			if (handler == null) throw new IllegalArgumentException("Unknown operation: " + name);
			calls.add(name);
			String result;
			synchronized (this) {
				try {
					result = handler.apply(op);
				} catch (IllegalArgumentException e) {
					result = status(1, e.getMessage());
				}
			}
			String ns = CC_NS.equals(op.getNamespaceURI()) ? CC_NS : NS;
			body = "<" + name + "Response xmlns=\"" + ns + "\"><" + name + "Result>" + result + "</" + name
					+ "Result></" + name + "Response>";
		} catch (Exception e) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode>" + el("faultstring", e) + "</soap:Fault>";
		}
		send(ex, code, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>");
	}
}
