/*
 * Fetches the hotel's buildings, floors and locations from cConnect and turns each reply into the
 * app's Building, Floor and Location entities. Each method builds a request through request(), so
 * the session, hotel and user are added first, then sends it with call(). A null from call() is
 * passed back unchanged as null. Otherwise the list entries read by items() are copied field by
 * field into a response holder, and FindLocations also carries the paged Total.
 */
package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.Building;
import com.zenbero.android.mconnectv3.dao.entity.Floor;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetBuildingsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetFloorsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetLocationsResponse;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/** cConnect buildings, floors and locations of the hotel (scheme: CConnectService). */
public class CommonRequestService extends CConnectService {
	/**
	 * The single shared instance, created with UI enabled; callers reach it through getInstance().
	 */
	private static final CommonRequestService instance = new CommonRequestService();

	private CommonRequestService() {
		super("CommonRequestService", true);
	}

	public static CommonRequestService getInstance() {
		return instance;
	}

	/** FindBuildings: Buildings/Building {BuildID, Name}. */
	public GetBuildingsResponse findBuildings(Context context) {
		// The request carries only SessionID, HotelID and UserID; call() gives null for no answer
		// or a ReturnCode other than "0".
		SoapObject result = call(request("FindBuildings"));
		if (result == null) {
			return null;
		}
		List<Building> buildings = new ArrayList<Building>();
		// items() gives an empty list when Buildings is missing, so such a reply still yields a
		// response with no buildings, not null.
		for (SoapObject item : items(result, "Buildings")) {
			Building building = new Building();
			building.setBuildId(SoapHelper.getLongProperty(item, "BuildID", -1L));
			building.setName(SoapHelper.getStringProperty(item, "Name", ""));
			buildings.add(building);
		}
		GetBuildingsResponse response = new GetBuildingsResponse();
		response.setBuildingList(buildings);
		return response;
	}

	/** FindFloors: Floors/Floor {FloorID, Name}. */
	public GetFloorsResponse findFloors(Context context) {
		SoapObject result = call(request("FindFloors"));
		if (result == null) {
			return null;
		}
		List<Floor> floors = new ArrayList<Floor>();
		for (SoapObject item : items(result, "Floors")) {
			Floor floor = new Floor();
			floor.setFloorId(SoapHelper.getLongProperty(item, "FloorID", -1L));
			floor.setName(SoapHelper.getStringProperty(item, "Name", ""));
			floors.add(floor);
		}
		GetFloorsResponse response = new GetFloorsResponse();
		response.setFloorList(floors);
		return response;
	}

	/**
	 * FindLocations {PageIndex (from 1), Term, BuildID, FloorID (nil for any)}: that page of the
	 * matching Locations/Location {LocationID, LocationCode, Name, FloorID}, and Total.
	 */
	public GetLocationsResponse findLocations(Context context, int pageIndex, String term, Long buildId, Long floorId) {
		// The paging and filter fields are added after the common ones that request() puts in.
		SoapObject request = request("FindLocations");
		request.addProperty("PageIndex", pageIndex);
		// A null term is sent as "" so the request always has a Term.
		request.addProperty("Term", term == null ? "" : term);
		// buildId and floorId are added as given, so a null Long goes into the request unchanged.
		request.addProperty("BuildID", buildId);
		request.addProperty("FloorID", floorId);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		List<Location> locations = new ArrayList<Location>();
		for (SoapObject item : items(result, "Locations")) {
			Location location = new Location();
			location.setLocationId(SoapHelper.getLongProperty(item, "LocationID", -1L));
			location.setLocationCode(SoapHelper.getStringProperty(item, "LocationCode", ""));
			location.setName(SoapHelper.getStringProperty(item, "Name", ""));
			// The location's FloorID is kept as text, with "" when it is missing.
			location.setFloorId(SoapHelper.getStringProperty(item, "FloorID", ""));
			locations.add(location);
		}
		GetLocationsResponse response = new GetLocationsResponse();
		response.setLocationList(locations);
		// Total falls back to 0 when it is absent, so a reply without it reports no matches even
		// if Locations has entries.
		response.setTotal(SoapHelper.getIntegerProperty(result, "Total", 0));
		return response;
	}
}
