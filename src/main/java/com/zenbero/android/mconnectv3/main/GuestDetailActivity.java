/*
 * Looks up guests by room number or name, typed into the search field or read from a location QR
 * code, and shows one guest's details. A search starts a GuestListLoader, which queries the
 * cConnect guest service or the paged eConnect listing in the background and hands the response to
 * processUi. One match is loaded through a GuestLoader. Several matches go into a pick-list dialog
 * whose scroll listener asks for the next page, and that page is appended to vListTmpGuestInfo and
 * redrawn in the same list. A new search is dropped, not queued, while the previous list loader is
 * still running.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;
import com.zenbero.android.mconnectv3.ws.cconnect.GuestRequestService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestInfoResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class GuestDetailActivity extends GuestDetailCommonActivity{

	ImageView qrButton;
	/**
	 * Request codes that onActivityResult matches against; only SCANNIN_LOCATION_CODE is passed to
	 * startActivityForResult in this class.
	 */
	static final int QR_CODE = 1000;
	static final int SCANNIN_LOCATION_CODE = 1001;
	
	private GuestLoader guestLoader;
	private GuestListLoader guestListLoader;
	/**
	 * Guests gathered across all pages of the current search: page 1 clears it, later pages
	 * append, and dialog clicks index into it by list position.
	 */
	private List<GuestInfo> vListTmpGuestInfo = new ArrayList<GuestInfo>();
	/**
	 * Scroll memory for the paging listener: the first visible position seen at the last
	 * scroll-state change, and whether the list last moved toward its top. An unchanged position
	 * keeps the previous direction.
	 */
	private int mLastFirstVisibleItem = 0;
	private boolean blnIsScrollingUp;
	/**
	 * Pick-list builder and dialog of the current search, rebuilt on page 1 and reused for later
	 * pages; a long-press search drops the dialog reference first.
	 */
	private  AlertDialog.Builder builder = null;	
	private AlertDialog _popWin = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		searchField.setVisibility(View.VISIBLE);
		searchField.setHint(R.string.room_num);
		searchField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only key-down events act, so one Enter press starts one search rather than one
				// per down and up event; other keys return false so ordinary typing still reaches
				// the field.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:					
					case KeyEvent.KEYCODE_ENTER:
						findGuestByName(1);
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
		
		qrButton = (ImageView) findViewById(R.id.qr_camera);
		qrButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuestDetailActivity.this, MCNQRScanActivity.class);
				// The scanner gets type 3, and its result comes back under SCANNIN_LOCATION_CODE.
				intent.putExtra("type", 3);
				startActivityForResult(intent, SCANNIN_LOCATION_CODE);
			}	
			
		});	
		
		qrButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {						
				// A long press searches even with an empty field, from page 1 like any new search.
				findGuestByName(true);
				return true;
			}
		});
		
		// The QR button is hidden unless the guest-detail QR preference is on.
		if(!PrefsUtil.getQRCodeGuestDetail(this))
		{
			qrButton.setVisibility(View.GONE);			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled scans do nothing here, but super is still called below for every result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == QR_CODE) {
				String result = intent.getExtras().getString("result");
				// Every occurrence of the literal text "location|LOC" is removed, and what is left
				// becomes the search term for a page-1 search.
				result = result.replace("location|LOC", "");
				searchField.setText(result);
				findGuestByName(false);
			}
			
			if (requestCode == SCANNIN_LOCATION_CODE) {
				String result = intent.getStringExtra("result");

				QRCodeParserFactory.LocationQRCodeParser parser = new QRCodeParserFactory.LocationQRCodeParser();

				// The location parser decides whether the scan is usable; if so its room fills the
				// search box and a search runs, otherwise the scan is ignored without a message.
				if (parser.isCorrectFormat(this, result)) {
					searchField.setText(parser.room);
					findGuestByName(false);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * api guest listing (found multiple guests will be shown in one dialog.) and will execute loading guest detail as two steps
	 */
	private void findGuestByName(int intPageIndex) {
		// A blank term only refocuses the field and shows a toast; otherwise a GuestListLoader for
		// the given page starts, unless one is already running.
		String name = searchField.getText().toString().trim();
		if (name.length() == 0) {
			searchField.requestFocus();
			toast(getString(R.string.please_enter_room_or_guest_name));
		} else {						
			if (guestListLoader == null || !AsyncTask.Status.RUNNING.equals(guestListLoader.getStatus())) {				
				guestListLoader = new GuestListLoader(getCurrentContext(), intPageIndex, name);
				guestListLoader.exec();
			}
		}		
	}

	/**
	 * Next-page request from the dialog's scroll listener; handing the builder to the loader makes
	 * onPostExecute take the list-refresh path of processUi instead of opening a new dialog.
	 */
	private void findGuestByName(AlertDialog.Builder dialogBuilder, ListView listView, int intPageIndex) {
		String name = searchField.getText().toString().trim();
		if (name.length() == 0) {
			searchField.requestFocus();
			toast(getString(R.string.please_enter_room_or_guest_name));
		} else {
						
			if (guestListLoader == null || !AsyncTask.Status.RUNNING.equals(guestListLoader.getStatus())) {				
				guestListLoader = new GuestListLoader(getCurrentContext(), dialogBuilder, listView, intPageIndex, name);
				guestListLoader.exec();
			}
		}		
	}
	
	/**
	 * The loader gets no builder here, so its result goes to processUi(result, page) and the
	 * ListView given is stored in the loader but not used for display.
	 */
	private void findGuestByName(ListView listView, int intPageIndex) {
		String name = searchField.getText().toString().trim();
		if (name.length() == 0) {
			searchField.requestFocus();
			toast(getString(R.string.please_enter_room_or_guest_name));
		} else {
						
			if (guestListLoader == null || !AsyncTask.Status.RUNNING.equals(guestListLoader.getStatus())) {				
				guestListLoader = new GuestListLoader(getCurrentContext(), listView, intPageIndex, name);
				guestListLoader.exec();
			}
		}		
	}
	
	/**
	 * api guest listing (found multiple guests will be shown in one dialog.) and will execute loading guest detail as two steps
	 */
	private void findGuestByName(boolean isLongClick) {		
		
		String name = searchField.getText().toString().trim();
		
		// Unlike the int overload, a long click skips the blank check, so an empty term is sent as
		// is; every call starts at page 1.
		if (!isLongClick) {
			if (name.length() == 0) {
				searchField.requestFocus();
				toast(getString(R.string.please_enter_room_or_guest_name));
				return;
			}
		}else{
			_popWin = null;
		}
		if (guestListLoader == null || !AsyncTask.Status.RUNNING.equals(guestListLoader.getStatus())) {
			guestListLoader = new GuestListLoader(getCurrentContext(), 1, name);
			guestListLoader.exec();
		}
	}

	/**
	 * Handles a page for a new search: merges it into vListTmpGuestInfo, then branches on how many
	 * guests that list holds in total.
	 */
	private void processUi(GuestInfoResponse result, final int intPageIndex) {
		if (result != null) {
			// the first page replaces the collected guests, later pages are appended
			if(intPageIndex == 1){
				vListTmpGuestInfo.clear();
				vListTmpGuestInfo.addAll(result.getGuestList());
			}else{
				vListTmpGuestInfo.addAll(result.getGuestList());
			}
			final List<GuestInfo> vListDataGuest = vListTmpGuestInfo;
			if (vListDataGuest.size() > 1) {
				
				List<String> vCollection = new ArrayList<String>(vListDataGuest
						.size());
				for (GuestInfo vGuestInfo : vListDataGuest) {
					// Each label is the room in parentheses followed by the username: room 101 and
					// user g1 give "(101)g1", while a null or empty room gives just "g1".
					String vStrRoom = vGuestInfo.getRoomNum();
					if (vStrRoom == null || "".equalsIgnoreCase(vGuestInfo.getRoomNum()))
						vStrRoom = "";
					else
						vStrRoom = "(" + vGuestInfo.getRoomNum() + ")";
					vCollection.add(vStrRoom + vGuestInfo.getGuestUsername());

				}
				
				String[] mItems = vCollection.toArray(new String[vCollection
						.size()]);

				// Page 1 always gets a new builder and dialog, so a new search never shows the
				// previous list; later pages reuse them and create one only if none exists yet.
				if(intPageIndex == 1){
					builder = new AlertDialog.Builder(this);
				}
				if(builder == null )
					builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.label_select_guest));
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						// vListDataGuest is the same object as vListTmpGuestInfo, not a copy, so
						// guests appended by later pages are reachable by their row position;
						// positions outside it are ignored.
						if (item > -1 && item < vListDataGuest.size()) {
							if (isCConnect()) {
								// On cConnect the entry is refreshed by room link id in the
								// background, and the first guest in the response is shown.
								guestLoader = new GuestLoader(getCurrentContext(), vListDataGuest.get(item));
								guestLoader.exec();
							} else {
								// eConnect entries are shown directly, as listed.
								populateUserInfo(vListDataGuest.get(item));
							}
							dialog.cancel();
						}
					}
				});
				
				if(intPageIndex == 1){
					_popWin = builder.create();
				}
				if(_popWin == null )
					_popWin = builder.create();
				_popWin.show();
				
				// The scroll listener is attached only on page 1, when the dialog's ListView is
				// new; later pages redraw into that same ListView.
				if(intPageIndex == 1){
					final ListView _listView = _popWin.getListView();
					// loads the next page once the list has been scrolled down to its last item
					_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
	
						}
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (view.getId() == _listView.getId()) {
								final int currentFirstVisibleItem = _listView.getFirstVisiblePosition();
	
								// Example: first visible moving from 5 to 8 marks downward
								// scrolling, 8 to 3 marks upward, and staying at 8 keeps the
								// previous flag.
								if (currentFirstVisibleItem > mLastFirstVisibleItem) {
									blnIsScrollingUp = false;
								} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
									blnIsScrollingUp = true;
								}
	
								mLastFirstVisibleItem = currentFirstVisibleItem;
	
								if (!blnIsScrollingUp) {
									// A next page is asked for only when scrolling stops with the
									// last row visible, e.g. 20 rows and last visible position 19;
									// the page number comes from the latest loader, so page 1
									// leads to page 2.
									final int lastItem = view.getCount() - 1;
	
									if (view.getLastVisiblePosition() == lastItem) {
	
										if (scrollState == SCROLL_STATE_IDLE) {
											findGuestByName(builder, _listView, guestListLoader.intPageIndex+1);
										}
									}
								}
							}
						}
					});					
				}

			} else if (vListDataGuest.size() == 1) {
				// A single match goes through GuestLoader, and this step is skipped if one is
				// already running.
				if (guestLoader == null || !AsyncTask.Status.RUNNING.equals(guestLoader.getStatus())) {
					guestLoader = new GuestLoader(getCurrentContext(), vListDataGuest.get(0));
					guestLoader.exec();
				}
			} else {
				// With no guests at all, a toast is shown and populateUserInfo receives null.
				toast(getString(R.string.msg_no_guest_found));
				populateUserInfo(null);
			}
		}
	}
	
	/**
	 * Variant of processUi that keeps one builder for all pages, uses the fixed title "Test
	 * Paging", creates a new dialog on every call and attaches the scroll listener before showing
	 * it.
	 */
	private void processUi_orig(GuestInfoResponse result, final int intPageIndex) {
		if (result != null) {
			// the first page replaces the collected guests, later pages are appended
			if(intPageIndex == 1){
				vListTmpGuestInfo.clear();
				vListTmpGuestInfo.addAll(result.getGuestList());
			}else{
				vListTmpGuestInfo.addAll(result.getGuestList());
			}
			final List<GuestInfo> vListDataGuest = vListTmpGuestInfo;
			if (vListDataGuest.size() > 1) {
				
				List<String> vCollection = new ArrayList<String>(vListDataGuest
						.size());
				for (GuestInfo vGuestInfo : vListDataGuest) {
					String vStrRoom = vGuestInfo.getRoomNum();
					if (vStrRoom == null || "".equalsIgnoreCase(vGuestInfo.getRoomNum()))
						vStrRoom = "";
					else
						vStrRoom = "(" + vGuestInfo.getRoomNum() + ")";
					vCollection.add(vStrRoom + vGuestInfo.getGuestUsername());

				}
				
				String[] mItems = vCollection.toArray(new String[vCollection
						.size()]);

				if(builder == null )
					builder = new AlertDialog.Builder(this);
				builder.setTitle("Test Paging");
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						if (item > -1 && item < vListDataGuest.size()) {
							if (isCConnect()) {
								guestLoader = new GuestLoader(getCurrentContext(), vListDataGuest.get(item));
								guestLoader.exec();
							} else {
								populateUserInfo(vListDataGuest.get(item));
							}
							dialog.cancel();
						}
					}
				});
				
				_popWin = builder.create();
				if(intPageIndex == 1){
					final ListView listView = _popWin.getListView();
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
	
						}
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (view.getId() == listView.getId()) {
								final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
	
								if (currentFirstVisibleItem > mLastFirstVisibleItem) {
									blnIsScrollingUp = false;
								} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
									blnIsScrollingUp = true;
								}
	
								mLastFirstVisibleItem = currentFirstVisibleItem;
	
								if (!blnIsScrollingUp) {
									final int lastItem = view.getCount() - 1;
	
									if (view.getLastVisiblePosition() == lastItem) {
	
										if (scrollState == SCROLL_STATE_IDLE) {
											findGuestByName(builder, listView, guestListLoader.intPageIndex+1);
										}
									}
								}
							}
						}
					});					
				}

				_popWin.show();
			} else if (vListDataGuest.size() == 1) {
				if (guestLoader == null || !AsyncTask.Status.RUNNING.equals(guestLoader.getStatus())) {
					guestLoader = new GuestLoader(getCurrentContext(), vListDataGuest.get(0));
					guestLoader.exec();
				}
			} else {
				toast(getString(R.string.msg_no_guest_found));
				populateUserInfo(null);
			}
		}
	}
	
	/**
	 * Refresh path for later pages: appends the page to vListTmpGuestInfo and swaps a new adapter
	 * holding every label into the dialog's existing ListView; dialogBuilder is not read, and only
	 * totals above one are redrawn.
	 */
	private void processUi(GuestInfoResponse result, AlertDialog.Builder dialogBuilder, final ListView listView, final int intPageIndex) {
		if (result != null) {
			// the first page replaces the collected guests, later pages are appended
			if(intPageIndex == 1){
				vListTmpGuestInfo.clear();
				vListTmpGuestInfo.addAll(result.getGuestList());
			}else{
				vListTmpGuestInfo.addAll(result.getGuestList());
			}
			final List<GuestInfo> vListDataGuest = vListTmpGuestInfo;
			if (vListDataGuest.size() > 1) {
				
				List<String> vCollection = new ArrayList<String>(vListDataGuest
						.size());
				for (GuestInfo vGuestInfo : vListDataGuest) {
					String vStrRoom = vGuestInfo.getRoomNum();
					if (vStrRoom == null || "".equalsIgnoreCase(vGuestInfo.getRoomNum()))
						vStrRoom = "";
					else
						vStrRoom = "(" + vGuestInfo.getRoomNum() + ")";
					vCollection.add(vStrRoom + vGuestInfo.getGuestUsername());

				}
				
				String[] mItems = vCollection.toArray(new String[vCollection
						.size()]);

				// The old first visible row is read before setAdapter, which returns the list to
				// its top.
				int firstItemIndex = listView.getFirstVisiblePosition();
				
				listView.setAdapter(new ArrayAdapter<String>(getCurrentContext(), android.R.layout.simple_list_item_1, mItems) {
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						TextView textView = (TextView) view.findViewById(android.R.id.text1);
						
						// Rows of the replacement adapter get black text and the list a white
						// background, set explicitly here.
						textView.setTextColor(Color.BLACK);
						
						return view;
						}
				});   
				
				listView.setBackgroundColor(Color.WHITE);
				// Scrolling is restored one row further down: first visible row 12 before the swap
				// puts row 13 at the top afterwards.
				listView.setSelectionFromTop(firstItemIndex+1, 0);	    
			}
		}
	}
	
	/**
	 * Background search for one page; the constructor used decides which fields are set, and a
	 * non-null builder selects the list-refresh path in onPostExecute. intPageIndex stays 0 with
	 * the two-argument constructor.
	 */
	class GuestListLoader extends McProgressAsyncTask {
		private String term;
		private GuestInfoResponse res;
		private int intPageIndex;
		private AlertDialog.Builder builder;
		private ListView listView;
		
		public GuestListLoader(Context c, String term) {
			super(c);
			this.term = term;
		}
		
		public GuestListLoader(Context c, int intPageIndex, String term) {
			super(c);
			this.intPageIndex = intPageIndex;
			this.term = term;
		}
		
		public GuestListLoader(Context c, ListView listView, int intPageIndex, String term) {
			super(c);
			this.listView = listView;
			this.intPageIndex = intPageIndex;
			this.term = term;
		}
		
		public GuestListLoader(Context c,AlertDialog.Builder builder,ListView listView, int intPageIndex, String term) {
			super(c);
			this.builder = builder;
			this.listView = listView;
			this.intPageIndex = intPageIndex;
			this.term = term;
		}


		@Override
		public void doInBackground() {
			// The cConnect search takes only the term, so no page index is sent; eConnect gets the
			// page index, the term and four empty string arguments.
			if(isCConnect()){
				res = GuestRequestService.getInstance().findGuestByName(getCurrentContext(), term);
			}else{
				res = ECService.getInstance().getGuestListing(getCurrentContext(), intPageIndex, term, "", "", "", "" );
			}
		}

		@Override
		public void onPostExecute() {
			// A null response leaves the screen as it was, with no message.
			if (res != null) {
				if(builder == null )
					processUi(res, intPageIndex);
				else
					processUi(res, builder, listView, intPageIndex);
			}
		}

	}
	
	/**
	 * Resolves one chosen guest to the entry that gets displayed.
	 */
	class GuestLoader extends McProgressAsyncTask {
		private List<GuestInfo> list;
		private GuestInfo info;

		public GuestLoader(Context c, GuestInfo ginfo) {
			super(c);
			info = ginfo;
		}

		@Override
		public void doInBackground() {
			// Only cConnect entries with a room link id are fetched; otherwise list stays null,
			// and on cConnect onPostExecute then shows nothing.
			if (isCConnect() && info.getRoomLinkId() != null) {
				long roomLinkedId = info.getRoomLinkId();
				GuestInfoResponse res = GuestRequestService.getInstance().getGuestDetail(getCurrentContext(), roomLinkedId);
				list = res.getGuestList();
			}
		}

		@Override
		public void onPostExecute() {			
			// On cConnect the first guest of the detail response is shown, or nothing if it came
			// back empty; otherwise the entry passed in is shown unchanged.
			if (isCConnect()) {
				if (list != null && list.size() > 0) {
					populateUserInfo(list.get(0));
				}
			} else {
				populateUserInfo(info);
			}
		}

	}

}
