/*
 * Reads the hotel's departments from cConnect's CoreService. getDepartments builds the common
 * request, sends it through call() and copies each Departments entry into a Department, with -1 or
 * "" for missing fields.
 */
package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.Department;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/** cConnect core data of the hotel (scheme: CConnectService). */
public class CoreService extends CConnectService {
	/**
	 * The single shared instance, created with UI enabled.
	 */
	private static final CoreService instance = new CoreService();

	private CoreService() {
		super("CoreService", true);
	}

	public static CoreService getInstance() {
		return instance;
	}

	/** GetDepartments: Departments/Department {DepartmentID, Code, DepartmentName, DepartmentNameSec}. */
	public List<Department> getDepartments(Context context) {
		// A null here means no answer or a failing ReturnCode, and it is returned as null instead
		// of an empty list.
		SoapObject result = call(request("GetDepartments"));
		if (result == null) {
			return null;
		}
		List<Department> departments = new ArrayList<Department>();
		for (SoapObject item : items(result, "Departments")) {
			Department department = new Department();
			department.setDepartmentId(SoapHelper.getLongProperty(item, "DepartmentID", -1L));
			department.setCode(SoapHelper.getStringProperty(item, "Code", ""));
			department.setDepartmentName(SoapHelper.getStringProperty(item, "DepartmentName", ""));
			department.setDepartmentNameSec(SoapHelper.getStringProperty(item, "DepartmentNameSec", ""));
			departments.add(department);
		}
		// The list is empty, not null, when the reply has no Departments element.
		return departments;
	}
}
