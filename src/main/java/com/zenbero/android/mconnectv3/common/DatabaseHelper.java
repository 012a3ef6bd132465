/*
 * Keeps one ORMLite helper for the whole process. It creates every class in TABLES as a table on
 * first open and drops and rebuilds them all when the version rises. It also hands out the DAOs
 * for the two language tables. Callers go through getInstance, and clear empties only the service
 * item rows.
 */
package com.zenbero.android.mconnectv3.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenbero.android.mconnectv3.dao.entity.Department;
import com.zenbero.android.mconnectv3.dao.entity.Floor;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.dao.entity.NotificationModel;
import com.zenbero.android.mconnectv3.dao.entity.Runner;
import com.zenbero.android.mconnectv3.manager.model.LanguageDetail;
import com.zenbero.android.mconnectv3.manager.model.LanguageResource;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's SQLite database (ORMLite): the server's languages and language files, service items,
 * and the caches DBHelper keeps (runners, departments, locations, floors, notifications).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "mconnect.db";
	/**
	 * Raising this makes onUpgrade drop every table in TABLES, so all stored rows are lost,
	 * languages included.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * One list drives both creation and dropping. An entity added here gets a table on new
	 * installs only; existing databases need a version raise to pick it up.
	 */
	private static final Class<?>[] TABLES = {LanguageDetail.class, LanguageResource.class,
			ServiceItemViewModel.class, Runner.class, Department.class, Location.class, Floor.class,
			NotificationModel.class};

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling first at the same time cannot build two helpers.
	 * The helper holds the application context, so it never keeps an activity alive.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// The override cannot throw SQLException, so any failure creating a table is rethrown
			// unchecked and the open fails.
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag makes ORMLite ignore drop errors, so a table that an older schema
				// lacks does not stop the upgrade.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Every table was dropped above, so this rebuilds the full current schema.
		onCreate(database, connectionSource);
	}

	/**
	 * Empties what belongs to the logged-in user and property (the service items); the languages
	 * stay, and DBHelper.clearCache empties its own caches.
	 */
	public void clear() {
		clear(ServiceItemViewModel.class);
	}

	public void clear(Class<?> table) {
		try {
			// Deletes all rows but keeps the table, so its DAO keeps working afterwards.
			TableUtils.clearTable(getConnectionSource(), table);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public RuntimeExceptionDao<LanguageDetail, String> getLanguageModelDao() {
		return getRuntimeExceptionDao(LanguageDetail.class);
	}

	public RuntimeExceptionDao<LanguageResource, Integer> getLanguageResourceDao() {
		return getRuntimeExceptionDao(LanguageResource.class);
	}

	/** The locale name (zh_CN...) the language with this code is stored under; null if unknown. */
	public String getIosCodeFromCode(String code) {
		// Matches the column named code exactly. When several rows match, the first one returned
		// wins; when none match, the result is null.
		List<LanguageDetail> found = getLanguageModelDao().queryForEq("code", code);
		return found.isEmpty() ? null : found.get(0).getIosValue();
	}
}
