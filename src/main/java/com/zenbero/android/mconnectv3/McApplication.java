package com.zenbero.android.mconnectv3;

import android.app.Application;

import com.zenbero.android.mconnectv3.cache.ObjectCache;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;

import java.io.File;

/**
 * The application object: a static handle for code that has no context, two caches (one cleared
 * at logout, one for the life of the process), the redirect and logout flags the screens share,
 * and a slot for lists handed from one screen to the next.
 */
public class McApplication extends Application {
	public static McApplication application;
	/** App-private storage for files the app makes (camera shots...). */
	public static File DATA_DIRECTORY;

	private final ObjectCache sessionCache = new ObjectCache();
	private final ObjectCache appCache = new ObjectCache();
	private boolean redirect;
	private boolean logoutProcessed;
	private Object myData;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		File dir = getExternalFilesDir(null);
		DATA_DIRECTORY = dir != null ? dir : getFilesDir();
		// the in-memory switch follows the stored setting from the start of the process
		McConstants.ENABLE_DEBUG_MODE = PrefsUtil.isDebugMode(this);
	}

	public boolean isLogin() {
		return SessionContext.getInstance().isLogin();
	}

	public ObjectCache getSessionCache() {
		return sessionCache;
	}

	public ObjectCache getAppCache() {
		return appCache;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public void setLogoutProcessed(boolean logoutProcessed) {
		this.logoutProcessed = logoutProcessed;
	}

	public Object getMyData() {
		return myData;
	}

	public void setMyData(Object myData) {
		this.myData = myData;
	}
}
