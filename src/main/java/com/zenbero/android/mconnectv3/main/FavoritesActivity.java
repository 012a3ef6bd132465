/*
 * Shows the user's favourite links of one type, chosen in a spinner, and opens a tapped link's URL
 * with ACTION_VIEW. Each spinner choice sets currFilterType and starts a FavoriteLoader, which
 * fetches links through ECService off the UI thread into the shared response field. When a load
 * finishes, the loader either restarts for a newer type or swaps in a fresh list and adapter. So
 * one load runs at a time, and the list finally shown matches the last choice.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.manager.model.FavouriteLink;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetFavouriteLinkResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity {
	/**
	 * Starts empty so the list view can be bound before any load ends; each completed load
	 * replaces it whole and never adds to it.
	 */
	private List<FavouriteLink> links = new ArrayList<FavouriteLink>();
	private Spinner typeSp;
	private HomeTopBar homeTopBar;
	private ListView favoriteLinkLv;
	
	private FavoriteLinksItemListAdapter adapter;
	
	/**
	 * Written by the loader's background step and read in its onPostExecute; holds only the latest
	 * fetch.
	 */
	private GetFavouriteLinkResponse response;
	
	/**
	 * The type last picked in the spinner; a finishing loader compares its own type against this
	 * to decide whether its result is still wanted.
	 */
	private McEnums.FavoritesEnum currFilterType;
	
	protected FavoriteLoader task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.favorites);
		
		homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
		(homeTopBar.getTitleTv()).setText(R.string.favorites);
		
		typeSp = (Spinner) findViewById(R.id.favorites_favoritesType);
		// This local spinner adapter shadows the list-adapter field, which is set further down
		// through this.adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(getString(R.string.favorite_type_internal));
		adapter.add(getString(R.string.favorite_type_external));
		adapter.add(getString(R.string.favorite_type_guest_stuff));
		typeSp.setAdapter(adapter);
		typeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions follow the order of the three add calls above; any other position
				// leaves currFilterType as it was.
				if (position == 0) {
					currFilterType = McEnums.FavoritesEnum.INTERNAL;
				} else if (position == 1) {
					currFilterType = McEnums.FavoritesEnum.EXTERNAL;
				} else if (position == 2) {
					currFilterType = McEnums.FavoritesEnum.GUEST_STUFF;
				}
				
				// Only one load runs at a time. A type selected while a load is running is loaded
				// when that load ends.
				if (task == null || !AsyncTask.Status.RUNNING.equals(task.getStatus())) {
					task = new FavoriteLoader(getCurrentContext(), currFilterType);
					task.exec();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// do-nothing
			}
		});
		
		favoriteLinkLv = (ListView) findViewById(R.id.favorites_listview);
		favoriteLinkLv.setSelector(R.drawable.spacebar);
		favoriteLinkLv.setClickable(true);
		favoriteLinkLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes links, which stays in step with the rows because both are
				// replaced together after a load.
				Uri uri = Uri.parse(links.get(position).getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		});
		this.adapter = new FavoriteLinksItemListAdapter(FavoritesActivity.this, links, R.layout.jobstatus_list_item);
		favoriteLinkLv.setAdapter(this.adapter);
		
	}
	
	private class FavoriteLoader extends McProgressAsyncTask {
		private McEnums.FavoritesEnum type;
		
		private FavoriteLoader(Context context, McEnums.FavoritesEnum type) {
			super(context);
			this.type = type;
		}
		
		@Override
		public void doInBackground() {
			response = ECService.getInstance().getFavouriteLink(FavoritesActivity.this, type);
		}
		
		@Override
		public void onPostExecute() {
			// Example: the user picks External while an Internal load runs, so that pick starts
			// nothing; here Internal != External, the Internal result is dropped and an External
			// load starts in its place.
			if (type != currFilterType) {
				task = new FavoriteLoader(getCurrentContext(), currFilterType);
				task.exec();
				return;
			}
			// links is replaced here, on the UI thread, together with the adapter built on it, so a
			// tap indexes the list its rows show.
			links = response.getFavouriteLinks();
			adapter = new FavoriteLinksItemListAdapter(FavoritesActivity.this, links, R.layout.jobstatus_list_item);
			favoriteLinkLv.setAdapter(adapter);
		}
	}
	
	private class FavoriteLinksItemListAdapter extends RoundCornerListAdapter<FavouriteLink> {
		public FavoriteLinksItemListAdapter(Context context, List<FavouriteLink> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void beforeBindView(View view, Context context, int position, FavouriteLink item) {
			// Stores the row's title view in a Tag so onBindView, which casts getTag back to Tag,
			// can set the text without another lookup; onBindView therefore needs this step to
			// have run on the same view.
			Tag tag = new Tag();
			
			tag.title = (TextView) view.findViewById(R.id.jobstatus);
			
			view.setTag(tag);
		}

		@Override
		public void onBindView(View view, Context context, int position, FavouriteLink item) {
			Tag tag = (Tag) view.getTag();
			
			tag.title.setText(item.getTitle());
		}
		
		class Tag {
			TextView title;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The caller gets RESULT_OK whenever Back leaves this screen.
			setResult(RESULT_OK);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean isHomeActivity() {
		return false;
	}
	
	@Override
	public boolean isLoginActivity() {
		return true;
	}

	
}
