/*
 * Lets the user pick one piece of equipment at a location and hands it back to the screen that
 * started it. onCreate reads the location code from the intent and starts EquipmentLoader, which
 * fetches the list from ECService in the background and then fills the list view on the UI thread.
 * A tap returns that item as the activity result and finishes the screen. When nothing comes back,
 * the screen shows a toast, stays open and sets no result.
 */
package com.zenbero.android.mconnectv3.engineering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.manager.model.EquipmentDetails;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEquipmentsResponse;

import java.util.List;

/**
 * Lists the equipment at a location (extra "LOCATION", a location code) and returns the tapped
 * one as "EQUIPMENT".
 */
public class EquipmentListActivity extends BaseActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_view);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.title_equipment);
		listView = (ListView) findViewById(R.id.listview);
		// A missing LOCATION extra passes null on to getEquipments.
		new EquipmentLoader(this, getIntent().getStringExtra("LOCATION")).exec();
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return true;
	}

	private class EquipmentLoader extends McProgressAsyncTask {
		private final String location;
		private GetEquipmentsResponse res;

		EquipmentLoader(Context context, String location) {
			super(context);
			this.location = location;
		}

		@Override
		public void doInBackground() {
			res = ECService.getInstance().getEquipments(getCurrentContext(), location);
		}

		@Override
		public void onPostExecute() {
			// A failed call (null) and an empty list are handled alike: a toast, and the list is
			// left empty.
			if (res == null || res.getList().isEmpty()) {
				toast(R.string.no_equipment_found);
				return;
			}
			final List<EquipmentDetails> list = res.getList();
			// ArrayAdapter shows each item's toString() in a one-line row.
			listView.setAdapter(new ArrayAdapter<EquipmentDetails>(EquipmentListActivity.this,
					android.R.layout.simple_list_item_1, list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent data = new Intent();
					// The position indexes the same list the adapter shows, so the object returned
					// is the row that was tapped.
					data.putExtra("EQUIPMENT", list.get(position));
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}
}
