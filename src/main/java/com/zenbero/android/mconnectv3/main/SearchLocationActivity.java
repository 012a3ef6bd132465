/*
 * Lets the user search locations by a text term and an optional building and floor, lists the
 * results, and returns the tapped Location to the calling activity through setResult. onCreate
 * wires up the search field, the two spinners and the list, then starts BuildingFloorTask to fill
 * the spinners. Pressing Enter, changing the floor, or scrolling to the last row each start a
 * FindLocationsTask, unless one is already running. That task empties locationList, fetches one
 * page from CommonRequestService when isCConnect() is true or from ECService otherwise, and
 * appends the results. The listeners share the fields intPageIndex, countFirstLoading and
 * findLocationsTask.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.dao.entity.Building;
import com.zenbero.android.mconnectv3.dao.entity.Floor;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.ws.cconnect.CommonRequestService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetBuildingsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetFloorsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetLocationsResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity {

	
	/**
	 * Task that loads the spinner contents; its status is checked before another is started.
	 */
	private BuildingFloorTask buildingFloorTask;
	/**
	 * The most recent search task; while its status is RUNNING, every trigger skips starting a new
	 * search.
	 */
	protected FindLocationsTask findLocationsTask;
	private ArrayAdapter<Building> buildingAdapter;
	private ArrayAdapter<Floor> floorAdapter;
	private Spinner buildingsp;
	private Spinner floorsp;
	private Floor currentFloor;
	private Building currentBuilding;
	private EditText searchField;
	private Toast toast;
	protected LocationAdapter adapter;
	/**
	 * The same list object the adapter displays; tasks clear and fill it in place, so assigning a
	 * new list would detach it from the adapter.
	 */
	protected List<Location> locationList;
	
	private ListView listView;//定义listview
	private HomeTopBar headBar;
	private String backterm = null;
	private boolean firstLoading;
	/**
	 * Counts floor-spinner selections and bottom-of-list events together; the first floor
	 * selection fired by the Spinner during setup only raises it to 1, which is below the search
	 * threshold.
	 */
	private int countFirstLoading = 0;
	private String strStop4Debug = "";
	private String strToastMsg = "";

	private int intPageSize = 10 ;
	/**
	 * Page number the search service reads; set to 1 for a new search, raised by one for each
	 * bottom-of-list load, and also written by the FindLocationsTask constructor.
	 */
	private int intPageIndex = 0;
	/**
	 * First visible position from the previous onScroll call; comparing against it tells scroll
	 * direction.
	 */
	private int intLastFirstVisibleItem ;
	private boolean blnIsScrollAtTopMostPosition = false;//向上滚动到最顶部时为true
	private boolean blnIsScrollDown = false;//向下滚动到底部时为true
	private boolean blnLoadingMore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_location);
		firstLoading = true;
		Bundle bundle = this.getIntent().getExtras();
		// Starts from the list held by the application object, cast to a Location list, or an
		// empty list when none is held.
		locationList = (ArrayList<Location>) getApp().getMyData();
		if (locationList == null) {
			locationList = new ArrayList<Location>();
		}
		// Assumes the starting Intent carries extras; the term pre-fills the search field.
		backterm = bundle.getString("searchTerm");
		headBar = (HomeTopBar) this.findViewById(R.id.top_bar);
		headBar.getTitleTv().setText((R.string.searchlocation));

		searchField = (EditText) findViewById(R.id.searchLocationEtId); 
		searchField.setHint(R.string.location);
		searchField.setText(backterm == null ? "" : backterm);
		searchField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
					if (findLocationsTask != null && AsyncTask.Status.RUNNING.equals(findLocationsTask.getStatus())) {
						return true;
					}
					intPageIndex = 1;//当前页码，传给FindLocationsTask
					findLocationsTask = new FindLocationsTask(getCurrentContext(), intPageIndex, searchField.getText().toString(), currentBuilding, currentFloor);
					findLocationsTask.exec();
					return true;
				}
				return false;
			}
		});
		buildingAdapter = new ArrayAdapter<Building>(getCurrentContext(), android.R.layout.simple_spinner_item);
		buildingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Building bu = new Building();
		bu.setName(getString(R.string.allbuilding));
		buildingAdapter.add(bu);
		buildingsp = (Spinner) findViewById(R.id.buildingSpId);
		buildingsp.setAdapter(buildingAdapter);
		buildingsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {// 为buildingsp添加一个onItemSelectedListener监听对象以捕获用户选中某项的事件

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {// 激发onItemSelected方法
						// Position 0 is the "all buildings" placeholder, which maps to null so the
						// search is not filtered by building.
						currentBuilding = buildingAdapter.getItem(arg2);
						if (arg2 == 0) {// 判断用户选择的item的位置
							currentBuilding = null;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		// The EC search path never passes a building, so the building filter is hidden in that
		// mode.
		if (isEconnect()) {
			buildingsp.setVisibility(View.GONE);
		}

		floorAdapter = new ArrayAdapter<Floor>(getCurrentContext(), android.R.layout.simple_spinner_item);
		floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Floor fr = new Floor();
		fr.setName(getString(R.string.allfloor));
		floorAdapter.add(fr);
		floorsp = (Spinner) findViewById(R.id.floorSpId);
		floorsp.setAdapter(floorAdapter);
		floorsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {// 为floorsp添加一个onItemSelectedListener监听对象以捕获用户选中某项的事件

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {// 激发onItemSelected方法
						currentFloor = floorAdapter.getItem(arg2);
						if (arg2 == 0) {// 判断用户选择的item的位置
							currentFloor = null;
						}
						// 每次进入界面都会调用Spinner的OnItemSelected事件,首次会加载第0项,之后呼叫才选定第0项
						countFirstLoading = countFirstLoading + 1;
						if (countFirstLoading > 1) {
							if (findLocationsTask != null && AsyncTask.Status.RUNNING.equals(findLocationsTask.getStatus())) {
								return;
							}
							intPageIndex = 1;
							findLocationsTask = new FindLocationsTask(getCurrentContext(), intPageIndex, searchField.getText().toString(), currentBuilding, currentFloor);
							findLocationsTask.exec();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		listView = (ListView) findViewById(R.id.locationListviewId);
		// The first visible position is read before the adapter is attached; the list is later
		// positioned one row past it.
		int intShowIndex = listView.getFirstVisiblePosition();
		adapter = new LocationAdapter(getCurrentContext(), locationList, R.layout.search_location_list_item);
		listView.setAdapter(adapter);
		listView.requestFocus();
		McUtils.hideIME(SearchLocationActivity.this);
		firstLoading = false;
		listView.setSelectionFromTop(intShowIndex+1,0);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when onScroll has flagged a downward scroll reaching the end; clearing
				// the flag makes one gesture request at most one page.
				if (blnIsScrollDown) {
					blnIsScrollDown = false;
					int itemsLastIndex = view.getCount() - 1; // 数据集最后一项的索引(index)
					// Example: with 10 rows, last visible position 9 equals count minus 1, so the
					// page goes from 1 to 2.
					if (view.getLastVisiblePosition() == itemsLastIndex) {
						intPageIndex = intPageIndex + 1;//当前页码，传给FindLocationsTask
						// The shared counter is incremented here too, so after the spinner's setup
						// call this is always past 1.
						if (++countFirstLoading > 1) {
							if (null != findLocationsTask) {
								if (AsyncTask.Status.RUNNING.equals(findLocationsTask.getStatus())) {
									return;
								}
							}
							findLocationsTask = new FindLocationsTask(getCurrentContext(), intPageIndex, searchField.getText().toString(), currentBuilding, currentFloor);
							findLocationsTask.exec();
						}
					}
				}
			}

			@Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            if (intLastFirstVisibleItem < firstVisibleItem) {//向下滚动
	                // Example: first visible 5 plus 5 visible equals 10 total, meaning the last
	                // row is on screen.
	                if ((visibleItemCount+firstVisibleItem) == totalItemCount) {//到底部且没在加载更多时可加载
	                	if (!blnLoadingMore) {
		                    blnIsScrollDown = true;         	
	                	}
	                }
	            }
	            if (intLastFirstVisibleItem > firstVisibleItem) {//向上滚动
	                if (firstVisibleItem == 0) {//判断到最顶部
	                    blnIsScrollAtTopMostPosition = true;
	                }
	            }
	            // Stored so the next call can compare against it.
	            intLastFirstVisibleItem = firstVisibleItem;
	        }
		});
		if (null != buildingFloorTask) {
			if (AsyncTask.Status.RUNNING.equals(buildingFloorTask.getStatus())) {
				return;
			}
		}
		// Starts filling the building and floor spinners.
		buildingFloorTask = new BuildingFloorTask(getCurrentContext());
		buildingFloorTask.exec();
	

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return true;
	}

	/**
	 * Fetches buildings and floors in the background, then rebuilds both spinner adapters from the
	 * results.
	 */
	class BuildingFloorTask extends McProgressAsyncTask {
		private GetBuildingsResponse buildingRes;
		private GetFloorsResponse floorRes;

		public BuildingFloorTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// Only the CConnect service supplies buildings; in EC mode buildingRes stays null and
			// the building adapter is left as it is.
			if (isCConnect()) {
				buildingRes = CommonRequestService.getInstance().findBuildings(getCurrentContext());
				floorRes = CommonRequestService.getInstance().findFloors(getCurrentContext());
			} else {
				floorRes = ECService.getInstance().findFloors(getCurrentContext());
			}
		}

		@Override
		public void onPostExecute() {
			if (isCConnect()) {
				// The placeholder is re-added first so it stays at position 0, which the spinner
				// listeners map to null.
				buildingAdapter.clear();
				Building allbu = new Building();
				allbu.setName(getString(R.string.allbuilding));
				buildingAdapter.add(allbu);
				// A missing response or list leaves only the placeholder entry.
				if (buildingRes != null && buildingRes.getBuildingList() != null) {
					for (Building bu : buildingRes.getBuildingList()) {
						buildingAdapter.add(bu);
					}
				}

				buildingAdapter.notifyDataSetChanged();
			}

			// Floors are rebuilt in both modes.
			floorAdapter.clear();
			Floor allfloor = new Floor();
			allfloor.setName(getString(R.string.allfloor));
			floorAdapter.add(allfloor);
			if (floorRes != null && floorRes.getFloorList() != null) {
				for (Floor fl : floorRes.getFloorList()) {
					floorAdapter.add(fl);
				}
			}

			floorAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Runs one paged location search with the term and filters captured at construction, replacing
	 * the visible list with the results.
	 */
	class FindLocationsTask extends McProgressAsyncTask {
		private GetLocationsResponse res;
		private String term;
		private Floor floor;
		private Building building;

		public FindLocationsTask(Context context, int intPage, String term, Building building, Floor floor) {
			super(context);
			// Writes the activity's page field rather than a field of the task; doInBackground
			// reads that same field.
			intPageIndex = intPage;
			this.term = term;
			this.floor = floor;
			this.building = building;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Empties the shared list before fetching, so each page replaces what was shown
			// instead of adding to it.
			locationList.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void doInBackground() {
			if (isCConnect()) {
				// Building and floor ids are passed as null when no filter is chosen.
				res = CommonRequestService.getInstance().findLocations(getCurrentContext(),intPageIndex, term, building == null ? null : building.getBuildId(),
						floor == null ? null : floor.getFloorId());//按当前页码分页查询
			} else {
				// EC mode filters by floor name, using an empty string when no floor is chosen,
				// and ignores building.
				res = ECService.getInstance().findLocations(getCurrentContext(),intPageIndex, term, floor == null ? "" : floor.getName());
			}
		}

		@Override
		public void onPostExecute() {
			// A null response, null list or empty list shows a toast; the list stays empty because
			// onPreExecute cleared it.
			if (res == null || res.getLocationList() == null || res.getLocationList().size() == 0) {
				this.toast(R.string.no_location_found);
			} else {
				locationList.addAll(res.getLocationList());
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Binds each Location to a row showing name and code; tapping a row returns it to the caller.
	 */
	class LocationAdapter extends RoundCornerListAdapter<Location> {

		public LocationAdapter(Context context, List<Location> list, int itemResourceId) {
			super(context, list, itemResourceId);
		}

		@Override
		public void onBindView(View view, final Context context, int position, final Location model) {
			// Relies on newView having attached a Tag to the row view.
			Tag tag = (Tag) view.getTag();
			final Location item = getItem(position);
			if (item == null) {
				return;
			}
			tag.name.setText(item.getName());
			tag.code.setText(item.getLocationCode());
			// Puts the item under the "Location" extra with RESULT_OK and closes this screen.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("Location", item);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}

		@Override
		public View newView(Context context, int position, ViewGroup parent) {
			View view = super.newView(context, position, parent);
			// Caches the two TextViews so binding does not look them up again for each row.
			Tag tag = new Tag();
			tag.name = (TextView) view.findViewById(R.id.item_name);
			tag.code = (TextView) view.findViewById(R.id.item_code);
			view.setTag(tag);
			return view;
		}

		class Tag {
			TextView name;
			TextView code;
		}

	}

}
