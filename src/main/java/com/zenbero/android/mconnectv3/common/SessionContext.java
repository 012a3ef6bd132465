package com.zenbero.android.mconnectv3.common;

import android.content.Context;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.dao.entity.DBSessionContext;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

import java.util.Map;

/**
 * The logged-in user's session. The login flag and the credentials outlive the process through
 * PrefsUtil's session prefs (the credentials in SecurePreferences); the user's time zone, type,
 * department and the status colours are set again after each start.
 */
public class SessionContext {
	private static SessionContext instance;

	private boolean login;
	private long fcsUserId = -1;
	private String username;
	private String password;
	private String name;
	private String wsSessionId;

	private String userTimeZone;
	private String userType;
	private String userDepartment;
	private int reAssignRunner;
	private Map<Integer, McEnums.StatusColor> statusColorMap;
	private ModuleLicense module;

	private SessionContext() {
	}

	public static SessionContext getInstance() {
		if (instance == null) {
			instance = new SessionContext();
			instance.populate(McApplication.application);
		}
		return instance;
	}

	public void populate(Context context) {
		DBSessionContext s = PrefsUtil.getSessionPrefs(context);
		this.login = s.getLogin();
		this.fcsUserId = McUtils.isNullOrEmpty(s.getUserId()) ? -1 : Long.parseLong(s.getUserId());
		this.username = s.getUsername();
		this.password = s.getPassword();
		this.name = s.getFullname();
		this.wsSessionId = s.getSessionToken();
		// The licensed modules come back from their session flags; EngineeringRequest has no flag
		// and keeps its value in memory.
		ModuleLicense m = new ModuleLicense();
		m.setEngineeringRequest(module != null && module.isEngineeringRequest());
		m.setFavorite(s.getFavorite());
		m.setGuestDetail(s.getGuestDetail());
		m.setGuestRequest(s.getGuestReuqest());
		m.setInterDeptRequest(s.getInterDepartmentRequest());
		m.setJobSearch(s.getJobSearch());
		m.setMinibar(s.getMinibar());
		m.setSendMessage(s.getNewMessage());
		m.setJobRequest(s.getNewRequest());
		m.setNonGuestRequest(s.getNonGuestRequest());
		m.setRoomStatus(s.getRoomStatus());
		m.setMyJob(s.getMyJob());
		m.setMyMessage(s.getViewMessage());
		this.module = m;
	}

	/** Flags this class does not hold keep their stored values. */
	public void persist(Context context) {
		DBSessionContext s = PrefsUtil.getSessionPrefs(context);
		s.setLogin(login);
		s.setUserId(fcsUserId < 0 ? null : String.valueOf(fcsUserId));
		s.setUsername(username);
		s.setPassword(password);
		s.setFullname(name);
		s.setSessionToken(wsSessionId);
		if (module != null) {
			s.setFavorite(module.isFavorite());
			s.setGuestDetail(module.isGuestDetail());
			s.setGuestReuqest(module.isGuestRequest());
			s.setInterDepartmentRequest(module.isInterDeptRequest());
			s.setJobSearch(module.isJobSearch());
			s.setMinibar(module.isMinibar());
			s.setNewMessage(module.isSendMessage());
			s.setNewRequest(module.isJobRequest());
			s.setNonGuestRequest(module.isNonGuestRequest());
			s.setRoomStatus(module.isRoomStatus());
			s.setMyJob(module.isMyJob());
			s.setMyMessage(module.isMyMessage());
		}
		PrefsUtil.saveSessionPrefs(context, s);
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/** -1 while nobody is logged in. */
	public long getFcsUserId() {
		return fcsUserId;
	}

	public void setFcsUserId(long fcsUserId) {
		this.fcsUserId = fcsUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The user's full name. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWsSessionId() {
		return wsSessionId;
	}

	public void setWsSessionId(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}

	/** A time zone id ("Asia/Singapore", "UTC", "+08:00"); DateTimeHelper shows times in it. */
	public String getUserTimeZone() {
		return userTimeZone;
	}

	public void setUserTimeZone(String userTimeZone) {
		this.userTimeZone = userTimeZone;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/** The login's UserType names the role; supervisors and managers see completion alerts. */
	public boolean isSupervisorOrManager() {
		return "Supervisor".equalsIgnoreCase(userType) || "Manager".equalsIgnoreCase(userType);
	}

	public String getUserDepartment() {
		return userDepartment;
	}

	public void setUserDepartment(String userDepartment) {
		this.userDepartment = userDepartment;
	}

	public void setReAssignRunner(int reAssignRunner) {
		this.reAssignRunner = reAssignRunner;
	}

	public Map<Integer, McEnums.StatusColor> getStatusColorMap() {
		return statusColorMap;
	}

	public void setStatusColorMap(Map<Integer, McEnums.StatusColor> statusColorMap) {
		this.statusColorMap = statusColorMap;
	}

	/** The modules this installation is licensed for (set at login). */
	public ModuleLicense getModule() {
		return module;
	}

	public void setModule(ModuleLicense module) {
		this.module = module;
	}
}
