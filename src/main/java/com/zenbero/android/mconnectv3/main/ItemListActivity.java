/*
 * Shows service items as a table of rows, each a name label beside a number picker, seeded from
 * the intent's "result" list, and returns the items whose picker value is above zero. When type is
 * 1 and the scroll view reaches its exact bottom while fewer than total items are held, a
 * background task fetches the next page of 10 and appends only ids not yet shown. serviceItems and
 * the table rows grow together in the same order, so row i's picker maps to serviceItems.get(i)
 * when saving. Pressing back returns an empty list with RESULT_OK.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.NumberPicker;
import com.zenbero.android.mconnectv3.common.ui.ObservableScrollView;
import com.zenbero.android.mconnectv3.manager.model.ServiceItemIdModel;
import com.zenbero.android.mconnectv3.manager.model.ServiceItemModel;
import com.zenbero.android.mconnectv3.ws.cconnect.ServiceItemService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchServiceItemResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;

import java.util.ArrayList;
import java.util.HashSet;

public class ItemListActivity extends BaseActivity {
	private TableLayout mainTl;
	private ArrayList<ServiceItemViewModel> serviceItems = null;
	private ArrayList<ServiceItemModel> result = null;
	/**
	 * Holds the id and category pair of every row added; its size is the paging offset, and it
	 * filters repeats out of later pages.
	 */
	private HashSet<ServiceItemIdModel> addedItems = new HashSet<ServiceItemIdModel>();
	private int type;
	/**
	 * Count of items available to load; it starts from the extras and is replaced by each loaded
	 * response, and paging stops once serviceItems.size() reaches it.
	 */
	private int total = 0;
	private String term = null;
	private Long departmentId = null;
	private HomeTopBar homeTopBar;
	private ObservableScrollView itemsSv;
	private TextView saveBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_items);
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type", 0);
		total = bundle.getInt("total", 0);
		term = bundle.getString("term");
		// Presence is checked first because getLong returns 0 for a missing key; without the key,
		// departmentId stays null.
		departmentId = bundle.get("deptId") != null ? Long.valueOf(bundle.getLong("deptId")) : null;
	
		mainTl = (TableLayout) findViewById(R.id.tl_service_items);
		mainTl.removeAllViews();
		
		homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
		homeTopBar.getTitleTv().setText(bundle.get("title").toString());
		
		itemsSv = (ObservableScrollView) findViewById(R.id.sv_item_list);
		itemsSv.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				int count = scrollView.getChildCount();
				// Only type 1 pages in more items on scroll.
				if (count > 0 && type == 1) {
	                // Distance between the bottom of the content and the visible bottom edge
	                int scrollDiff = ((scrollView.getChildAt(count - 1)
	                        .getBottom()) - (scrollView.getHeight() + scrollView
	                        .getScrollY()));
	                // Loads only at the exact bottom, e.g. child bottom 2000, view height 800 and
	                // scrollY 1200 give 0.
	                if (scrollDiff == 0) {
	                	if(serviceItems != null && serviceItems.size() < total)
	                		new ServiceItemLoader().execute();
	                }
	            }
			}
		});
		
		// A null list leaves the table empty and also blocks paging, since the scroll check
		// requires serviceItems to be non-null.
		serviceItems = (ArrayList<ServiceItemViewModel>)bundle.get("result");
		if(serviceItems != null){
			for(ServiceItemViewModel si : serviceItems){
				addServiceItem(si);
			}
		}
		
		saveBtn = (TextView) findViewById(R.id.save_btn);
		saveBtn.setClickable(true);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result = new ArrayList<ServiceItemModel>();
				for (int i = 0; i < mainTl.getChildCount(); i++) {
					TableRow row = (TableRow) mainTl.getChildAt(i);
					
					NumberPicker numPicker = (NumberPicker) row.getChildAt(1);
					// Rows with a picker value of 0 are left out, so saving with nothing picked
					// returns an empty list.
					if(serviceItems != null && i < serviceItems.size() && numPicker.getValue() > 0)
						result.add(new ServiceItemModel(serviceItems.get(i), numPicker.getValue()));
				}
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", result);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
	
	public void addServiceItem(ServiceItemViewModel si) {
			
			// The name column gets a fixed 230 pixel width with weight 1, and the picker fills the
			// rest of the row.
			int pw = 230; int ph = TableRow.LayoutParams.WRAP_CONTENT; float pr = 1;
			int w = TableRow.LayoutParams.FILL_PARENT; int h = TableRow.LayoutParams.WRAP_CONTENT;
			
			TextView itemTv = new TextView(this);
			itemTv.setLayoutParams(new TableRow.LayoutParams(pw, ph, pr));
			
			if(isCConnect())
				itemTv.setText(si.getName() + "(" + si.getCategory() + ")");
			else
				itemTv.setText(si.getName());
			
			itemTv.setTextColor(Color.WHITE);
			itemTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			itemTv.setMaxLines(1);
			itemTv.setSingleLine(true);
			itemTv.setPadding(8, 30, 8, 0);

			NumberPicker numPicker = new NumberPicker(this);
			numPicker.setLayoutParams(new TableRow.LayoutParams(w, h, pr));
			numPicker.setPadding(0, 12, 0, 12);

			TableRow row = new TableRow(this);
			row.setLayoutParams(new TableRow.LayoutParams(w, h));
			row.setBackgroundDrawable(getResources().getDrawable(R.drawable.guest_request_gradient));

			row.addView(itemTv);
			row.addView(numPicker);
			
			// add table row
			mainTl.addView(row);
			
			// Registered only after the row is added, keeping the offset equal to the number of
			// distinct ids shown.
			addedItems.add(new ServiceItemIdModel(si.getServiceItemId(), si.getCategoryId()));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back sends an empty list with RESULT_OK rather than cancelling, so the caller sees no
	    // selection; the event still goes on to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {   
	    	Intent returnIntent = new Intent();
			returnIntent.putExtra("result", new ArrayList<ServiceItemModel>());
			setResult(RESULT_OK, returnIntent);
			finish();
	    }	    
	    return super.onKeyDown(keyCode, event);
	}
	
	private class ServiceItemLoader extends AsyncTask<Void, Void, SearchServiceItemResponse>{
		Dialog progress;
		private ServiceItemService siInst;

		@Override
	    protected void onPreExecute()
	    {
			// Shown on the UI thread before the fetch and dismissed in onPostExecute.
			progress = ProgressDialog.show(ItemListActivity.this, "Loading Items", "Please wait...");
	        super.onPreExecute();
	    }

		@Override
		protected SearchServiceItemResponse doInBackground(Void... arg0) {
			this.siInst = ServiceItemService.getInstanceNonUI();
			// The offset is the number of ids already shown, and the page size is 10; e.g. with 20
			// shown, the request starts at 20.
			return this.siInst.findServiceItems(ItemListActivity.this, term, departmentId, addedItems.size(), 10);
		}
		
		@Override
		protected void onPostExecute(SearchServiceItemResponse sir) {
			super.onPostExecute(sir);
			progress.dismiss();
			
			if(sir != null){
				// Refreshing total lets the scroll check stop once every item is loaded.
				total = sir.getTotal();
				if(sir.getServiceItems().size() > 0){
					for(ServiceItemViewModel si : sir.getServiceItems()){
						ServiceItemIdModel siId = new ServiceItemIdModel(si.getServiceItemId(),
								si.getCategoryId());
						// Items already shown are skipped, so overlapping pages add no duplicate
						// rows.
						if(!addedItems.contains(siId)){
							serviceItems.add(si);
							addServiceItem(si);
						}
					}
				}
			}
		}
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
