// Stand-in for the eConnect back end (a .NET ASMX SOAP service, namespace http://eConnect/): answers the app's SOAP calls from seed.txt and in-memory state.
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
import java.util.function.Predicate;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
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

		Session(String id, String userId, String userName, String device, String deviceType, String deviceToken) {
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
	/** room number -> room status code set by UpdateRoomStatus; user id -> push token set by updateToken */
	public final Map<String, String> roomStatuses = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();
	/** seed rows by kind ("user", "department", "config", ...), each row its '|'-separated fields */
	private final Map<String, List<String[]>> seed = new HashMap<>();
	private final Map<String, Function<Element, String>> ops = new HashMap<>();
	private final AtomicInteger sessionCount = new AtomicInteger();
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
		ops.put("GetBadge", this::getBadge);
		ops.put("GetSupportEmailAddresses", op -> status(0, "") + list("EmailAddressesListing", "EmailAddressDetails",
				table("email")));
		ops.put("GetOnlineTranslationLanguageListing", this::getTranslationLanguages);
		ops.put("GetLanguageResource", this::getLanguageResource);
		ops.put("PostPanicButtonAlert", op -> row("panic", 0, param(op, "HTID")) == null ? status(1, "Unknown HTID.")
				: record(alerts, op, "HTID", "RequestorNumber", "RequestorID", "RequestorLocation", "SecretPanicKey"));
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

	/** An element holding an element per entry of m, except the internal ones (keys starting with "_"). */
	static String xml(String name, Map<String, String> m) {
		StringBuilder sb = new StringBuilder("<" + name + ">");
		m.forEach((k, v) -> {
			if (!k.startsWith("_")) sb.append(el(k, v));
		});
		return sb.append("</").append(name).append(">").toString();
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

	/** Engineering jobs have the service types 1 to 5 (JobSummaryActivity.SERVICETYPE_ENGINERRING). */
	static boolean engineering(Map<String, String> job) {
		return job.get("ServiceTypeID").matches("[1-5]");
	}

	// ---- operations

	private String getWSVersion(Element op) {
		return "<WSVersionInfo>" + el("WSVersion", value("setting", "WSVersion")) + "</WSVersionInfo>";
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
		} else if (path.matches("/lang/\\w+\\.xml") && find("language", "Code", path.substring(6, path.length() - 4)) != null) {
			sb.append("<resources>");
			for (Map<String, String> r : table("resource")) {
				if (path.equals("/lang/" + r.get("Code") + ".xml")) {
					sb.append("<string name=\"").append(esc(r.get("Name"))).append("\">").append(esc(r.get("Value")))
							.append("</string>");
				}
			}
			sb.append("</resources>");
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
				result = handler.apply(op);
			}
			body = "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + result + "</" + name
					+ "Result></" + name + "Response>";
		} catch (Exception e) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode>" + el("faultstring", e) + "</soap:Fault>";
		}
		send(ex, code, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>");
	}
}
