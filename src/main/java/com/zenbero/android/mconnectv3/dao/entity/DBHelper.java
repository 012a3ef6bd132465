package com.zenbero.android.mconnectv3.dao.entity;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.zenbero.android.mconnectv3.common.DatabaseHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's local store: the configuration (in PrefsUtil's preferences) and the caches of
 * runners, departments, locations, floors and notifications (tables of DatabaseHelper).
 */
public class DBHelper {

	public static DBConfigContext getConfigContext(Context context) {
		return PrefsUtil.getConfigPrefs(context);
	}

	public static void saveConfigContext(Context context, DBConfigContext config) {
		PrefsUtil.saveConfigPrefs(context, config);
	}

	/** Empties the caches of server data, so a new login starts from the server again. */
	public static void clearCache(Context context) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		db.clear(Runner.class);
		db.clear(Department.class);
		db.clear(Location.class);
		db.clear(Floor.class);
	}

	public static long getRunnerCount(Context context) {
		return dao(context, Runner.class).countOf();
	}

	/** Runners whose name holds searchString (all if empty), of department deptId (any if null), by name. */
	public static List<Runner> queryRunners(Context context, String searchString, Long deptId) {
		try {
			QueryBuilder<Runner, Object> qb = dao(context, Runner.class).queryBuilder();
			boolean byName = !McUtils.isNullOrEmpty(searchString);
			if (byName || deptId != null) {
				Where<Runner, Object> where = qb.where();
				if (byName) {
					where.like("fullname", new SelectArg("%" + searchString + "%"));
				}
				if (deptId != null) {
					(byName ? where.and() : where).eq("departmentId", new SelectArg(deptId));
				}
			}
			return qb.orderBy("fullname", true).query();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void saveRunners(Context context, List<Runner> runners) {
		RuntimeExceptionDao<Runner, Object> dao = dao(context, Runner.class);
		for (Runner r : runners) {
			dao.createOrUpdate(r);
		}
	}

	public static List<Department> queryDepartments(Context context) {
		return dao(context, Department.class).queryForAll();
	}

	public static void saveDepartments(Context context, List<Department> departments) {
		RuntimeExceptionDao<Department, Object> dao = dao(context, Department.class);
		for (Department d : departments) {
			dao.createOrUpdate(d);
		}
	}

	public static void saveLocations(Context context, List<Location> locations) {
		RuntimeExceptionDao<Location, Object> dao = dao(context, Location.class);
		for (Location l : locations) {
			dao.createOrUpdate(l);
		}
	}

	/** Every floor seen so far, by name; only the one of that name when name is given. */
	public static List<Floor> queryFloors(Context context, String name) {
		try {
			QueryBuilder<Floor, Object> qb = dao(context, Floor.class).queryBuilder();
			if (name != null) {
				qb.where().eq("name", new SelectArg(name));
			}
			return qb.orderBy("name", true).query();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void saveFloors(Context context, List<Floor> floors) {
		RuntimeExceptionDao<Floor, Object> dao = dao(context, Floor.class);
		for (Floor f : floors) {
			dao.createOrUpdate(f);
		}
	}

	/** Notifications stored for this user and service type (ECONNECT/CCONNECT). */
	public static List<NotificationModel> queryNotifications(Context context, String userId, String serviceType) {
		try {
			return dao(context, NotificationModel.class).queryBuilder().orderBy("id", true).where()
					.eq("userId", new SelectArg(userId)).and().eq("product", new SelectArg(serviceType)).query();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void deleteNotification(Context context, NotificationModel model) {
		dao(context, NotificationModel.class).delete(model);
	}

	private static <T> RuntimeExceptionDao<T, Object> dao(Context context, Class<T> table) {
		return DatabaseHelper.getInstance(context).getRuntimeExceptionDao(table);
	}
}
