/*
 * Lets a user pick a guest by room, build a minibar list with quantities and post it for that
 * room. onCreate wires the views and starts MinibarItemLoader, which fills allMinibarItems and the
 * spinner; the add button copies the selected catalogue entry into minibarItems, which
 * MinibarAdapter shows and lets the user delete from. Typing Enter, scanning a QR code or
 * long-pressing the QR button runs GuestLoader, whose result goes through populateInfo into
 * currentGuest. Submit needs both a currentGuest and a non-empty minibarItems before
 * PostMinibarLoader sends the list, and each loader is only started when no earlier one of its
 * kind is still running.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.MinibarItem;
import com.zenbero.android.mconnectv3.ws.cconnect.GuestRequestService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindRoomGuestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.Guest;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetMinbarItemsResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class ItemizedMinbarActivity extends BaseActivity {
	/**
	 * Request code for the scanner activity; onActivityResult only handles results carrying this
	 * code.
	 */
	static final int QR_CODE = 1001;

	private EditText where;
	private EditText who;
	private TextView add;
	private Spinner allMinbarItemsSp;
	private EditText qtyET;
	private ListView itemLv;
	private TextView totalTV;
	private TextView submit;

	private HomeTopBar homeTopBar;

	ImageView qrButton;

	MinibarAdapter adapter;

	/**
	 * Catalogue entries in the same order as the spinner labels, so a spinner position indexes
	 * straight into this list.
	 */
	private List<MinibarItem> allMinibarItems = new ArrayList<MinibarItem>();

	private GuestLoader guestLoader;
	/**
	 * Set only by populateInfo; the name field click and submit both refuse to proceed while it is
	 * null.
	 */
	private Guest currentGuest;
	/**
	 * The order being built, handed by reference to the list adapter and to PostMinibarLoader, so
	 * both see every add and delete.
	 */
	private List<MinibarItem> minibarItems = new ArrayList<MinibarItem>();
	protected PostMinibarLoader postMinibarLoader;
	private MinibarItemLoader minibarItemLoader;
	/**
	 * Last spinner position picked; starts at 0 and is reset to 0 after each add.
	 */
	int selectedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemized_minibar);

		homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
		homeTopBar.getTitleTv().setText(R.string.itemized_minibar);

		where = (EditText) findViewById(R.id.itemized_minibar_room_num);
		where.setClickable(true);
		where.setHint(R.string.room_num);
		where.setInputType(InputType.TYPE_CLASS_NUMBER);
		where.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				String roomNo = where.getText().toString().trim();
				// Only the key-down event is handled, so one Enter press starts one lookup rather
				// than one per down and up event.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						findGuestByRoomnum(roomNo, false);
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
		qrButton = (ImageView) findViewById(R.id.qr_camera);
		qrButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ItemizedMinbarActivity.this,
						MCNQRScanActivity.class);
				intent.putExtra("type", 5);
				startActivityForResult(intent, QR_CODE);
			}
		});

		qrButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// With an empty field isEmpty is true, which makes findGuestByRoomnum start a
				// lookup with the empty value instead of clearing the guest.
				boolean isEmpty = (where.getText().toString().length() == 0);
				findGuestByRoomnum(where.getText().toString(), isEmpty);
				return true;
			}
		});

		// The QR button is hidden unless the minibar QR preference is on.
		if (!PrefsUtil.getQRCodeMinibar(this)) {
			qrButton.setVisibility(View.GONE);
		}

		who = (EditText) findViewById(R.id.itemized_minibar_guestName);
		who.setHint(getString(R.string.guestname_isvip));
		who.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentGuest == null) {
					toast(getString(R.string.please_select_guest));
					return;
				} else {
					Intent in = new Intent(ItemizedMinbarActivity.this,
							GuestDetails.class);
					in.putExtra("guest", currentGuest);
					startActivity(in);
				}
			}
		});
		// The guest name is not typed; its text is only set by populateInfo.
		who.setEnabled(false);

		allMinbarItemsSp = (Spinner) findViewById(R.id.itemized_minibar_items_spinner);
		allMinbarItemsSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		qtyET = (EditText) findViewById(R.id.itemized_minibar_qty);
		// Default quantity; reset to 1 after each successful add.
		qtyET.setText("1");

		itemLv = (ListView) findViewById(R.id.itemized_minibar_itemListView);
		itemLv.setSelector(R.drawable.spacebar);
		itemLv.setClickable(true);
		itemLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapteView, View view,
					int position, long id) {

			}
		});

		itemLv.setEmptyView(findViewById(R.id.tv_empty));
		// The adapter wraps minibarItems itself, so notifyDataSetChanged after changing that list
		// refreshes the rows.
		adapter = new MinibarAdapter(getCurrentContext(), minibarItems,
				R.layout.itemized_minbar_list_item);

		itemLv.setAdapter(adapter);

		totalTV = (TextView) findViewById(R.id.itemized_minbar_total);

		add = (TextView) findViewById(R.id.itemized_minibar_add);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items are only added outside CConnect mode; there the button does nothing.
				if(!isCConnect())
				{
					// nothing to add until the minibar items have been loaded
					if (allMinibarItems == null || selectedPosition >= allMinibarItems.size()) {
						return;
					}
					MinibarItem item = allMinibarItems.get(selectedPosition);
					
					MinibarItem newItem=new MinibarItem();
					newItem.setId(item.getId());
					newItem.setName(item.getName());
					newItem.setPrice(item.getPrice());
					
					Integer qtyInt = 1;
					try {
						qtyInt = Integer.valueOf(qtyET.getText().toString());
						// Accepted quantities are 1 to 10000; "0" or "20000" are refused here, and
						// empty or non-numeric text throws and is refused in the catch below.
						if (qtyInt < 1 || qtyInt > 10000) {
							qtyET.requestFocus();
							toast(R.string.please_input_a_valid_integer);
							return;
						}
					} catch (Exception e) {
						qtyET.requestFocus();
						toast(R.string.please_input_a_valid_integer);
						return;
					}
					
					newItem.setQty(qtyInt);
					// Line cost is price times quantity, e.g. 2.50 * 3 = 7.50.
					newItem.setCost(newItem.getPrice() * newItem.getQty());
					
					boolean isNewItem = true;
					
					// Entries with the same id are merged: an existing line with qty 2 plus a new
					// qty 3 becomes qty 5 with cost 5 * price, and newItem is then discarded.
					for (MinibarItem exist: minibarItems){
						if(exist.getId() == item.getId()){
							exist.setQty(exist.getQty() + newItem.getQty());
							exist.setCost(exist.getPrice() * exist.getQty());
							isNewItem = false;
						}
					}
					if(isNewItem)
						minibarItems.add(newItem);
					adapter.notifyDataSetChanged();
					// The list view height is recalculated after every change to its rows.
					McUtils.adjustListViewHeight(itemLv, adapter);
					updateTotalCost();
					
					qtyET.setText("1");
					if (allMinbarItemsSp.getCount() > 0) {
						allMinbarItemsSp.setSelection(0);
					}
				}
			}
		});

		submit = (TextView) findViewById(R.id.itemized_minibar_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentGuest == null) {
					// Check if the user click submit without select a guest
					where.requestFocus();
					toast(R.string.please_choose_a_valid_guest);
					return;
				}

				if (minibarItems == null || minibarItems.size() == 0) {
					toast(R.string.please_add_at_least_one_item);
					return;
				}

				// While a post is still running another tap is ignored; otherwise a new task is
				// built for each submit.
				if (postMinibarLoader == null || !AsyncTask.Status.RUNNING.equals(postMinibarLoader.getStatus())) {
					postMinibarLoader = new PostMinibarLoader(getCurrentContext(), currentGuest.getRoomNum(), minibarItems);
					postMinibarLoader.exec();
				}

			}
		});

		// The catalogue is requested once when the screen is created.
		if (minibarItemLoader == null || !AsyncTask.Status.RUNNING.equals(minibarItemLoader.getStatus())) {
			minibarItemLoader = new MinibarItemLoader(getCurrentContext());
			minibarItemLoader.exec();
		}
		// Shows $0.00 before anything is added.
		updateTotalCost();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == QR_CODE && resultCode == RESULT_OK) {
			String roomNO = data.getExtras().getString("result");
			// the scanner returns the code as read ("minibar|LOC1203"): its room is looked up
			QRCodeParserFactory.MinibarQRCodeParser parser = new QRCodeParserFactory.MinibarQRCodeParser();
			// If the scanned text does not parse as a minibar code, the raw text is used as the
			// room.
			if (parser.isCorrectFormat(this, roomNO))
				roomNO = parser.room;
			findGuestByRoomnum(roomNO, false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateTotalCost() {
		// Sums the line costs and shows two decimals, e.g. 7.5 + 3 gives "$10.50".
		double total = 0;
		for (MinibarItem mi : minibarItems) {
			total += mi.getCost();
		}
		totalTV.setText("$" + String.format("%.2f", total));
	}

	private void findGuestByRoomnum(String val, boolean isLong) {
		// Blank input without a long-press clears the current guest instead of searching.
		if (isLong || (val != null && val.trim().length() >= 1)) {
			// A request made while a lookup is still running is dropped without notice.
			if (guestLoader == null || !AsyncTask.Status.RUNNING.equals(guestLoader.getStatus())) {
				guestLoader = new GuestLoader(getCurrentContext(), val);
				guestLoader.exec();
			}
		} else {
			populateInfo(null);
		}
	}

	private void populateInfo(Guest info) {
		if (info != null) {
			// In CConnect mode the field shows the guest's extension number rather than the room
			// number.
			if(isCConnect()){
				where.setText(info.getExtNo());
			}else{
				where.setText(info.getRoomNum());
			}
			// Shows the guest name followed by the VIP message in parentheses.
			who.setText(info.getGuestName() + "(" + info.getVipMsg() + ")");
			qtyET.requestFocus();
			currentGuest = info;
		} else {
			who.setText("");
			currentGuest = null;
			where.requestFocus();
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

	class MinibarAdapter extends RoundCornerListAdapter<MinibarItem> {

		public MinibarAdapter(Context context, List<MinibarItem> list, int resource) {
			super(context, list, resource);
		}

		@Override
		public void onBindView(View view, Context context, int pos, final MinibarItem item) {
			// Row label is "name * qty"; the price column shows the line cost, not the unit price.
			String name = item.getName() + " * " + item.getQty();
			TextView tv = (TextView) view.findViewById(R.id.minbar_item_name);
			tv.setText(name);

			String price = "$" + String.format("%.2f", item.getCost());
			tv = (TextView) view.findViewById(R.id.minbar_item_price);
			tv.setText(price);

			ImageView del = (ImageView) view.findViewById(R.id.item_del);
			del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes this row's item, then recomputes the total from minibarItems and
					// refreshes the rows.
					getItemList().remove(item);
					updateTotalCost();
					notifyDataSetChanged();
				}
			});
		}
	}

	class GuestLoader extends McProgressAsyncTask {
		private FindRoomGuestResponse res;
		private String roomNo;

		public GuestLoader(Context context, String roomNo) {
			super(context);
			this.roomNo = roomNo;
		}

		@Override
		public void doInBackground() {
			// CConnect mode asks the guest request service; otherwise all-digit text such as
			// "1203" is sent as the room argument and any other text is sent in the last argument
			// with the room left empty.
			if (isCConnect()) {
				res = GuestRequestService.getInstance().findRoomGuest(getCurrentContext(), roomNo);
			} else {
				if (roomNo.matches("[0-9]+")) {
					res = ECService.getInstance().getRoomList(getCurrentContext(),
							SessionContext.getInstance().getFcsUserId(), roomNo, "");
				} else {
					res = ECService.getInstance().getRoomList(getCurrentContext(),
							SessionContext.getInstance().getFcsUserId(), "", roomNo);
				}
			}
		}

		@Override
		public void onPostExecute() {

			if (res != null) {
				final List<Guest> guests = res.getGuests();
				// Several matches open a single-choice dialog labelled "(room)" plus the trimmed
				// name on a new line, or just "(room)" when the name is null or blank.
				if (guests.size() > 1) {
					List<String> names = new ArrayList<String>();
					for (Guest guest : guests) {
						String nm = guest.getGuestName() == null ? null : guest.getGuestName().trim();
						if (nm == null || nm.equalsIgnoreCase("")) {
							names.add("(" + guest.getRoomNum() + ")");
						} else {
							names.add("(" + guest.getRoomNum() + ")" + "\n" + nm);
						}
					}
					String[] arr = names.toArray(new String[names.size()]);

					AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
					builder.setTitle(getString(R.string.label_select_guest));
					builder.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only a valid index selects a guest; the dialog then closes and the
							// keyboard is hidden.
							if (which > -1 && which < guests.size()) {
								populateInfo(guests.get(which));
								dialog.cancel();
								hideSoftInput(where);
							}
						}
					});
					builder.show();
				} else if (guests.size() == 1) {
					populateInfo(guests.get(0));
					hideSoftInput(where);
				} else if (guests.size() == 0) {
					populateInfo(null);
					Toast.makeText(getCurrentContext(), R.string.please_input_correctnum, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	class PostMinibarLoader extends McProgressAsyncTask {
		private String roomNo;
		private List<MinibarItem> items;
		private Boolean result;

		public PostMinibarLoader(Context context, String roomNo, List<MinibarItem> items) {
			super(context);
			this.roomNo = roomNo;
			this.items = items;
		}

		@Override
		public void doInBackground() {
			// The post is only made outside CConnect mode, using the room number of currentGuest
			// passed in by submit.
			if (!isCConnect()) {
				result = ECService.getInstance().postMinibar(getCurrentContext(), roomNo, items);
			}
		}

		@Override
		public void onPostExecute() {
			// On success the screen closes; on failure it stays open with the list intact so
			// submit can be tried again.
			if (result) {
				toast(getString(R.string.update_successfully));
				finish();
			} else {
				toast(getString(R.string.update_fail));
			}
		}
	}
	
	class MinibarItemLoader extends McProgressAsyncTask{
		private GetMinbarItemsResponse res;
		
		public MinibarItemLoader(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// The catalogue is only fetched in eConnect mode; otherwise the spinner stays empty
			// and the add button returns early since the list has no entries.
			if(isEconnect()){
				res = ECService.getInstance().getMinibarConfigurationItems(getCurrentContext(), "");
			}
		}

		@Override
		public void onPostExecute() {
			if(res != null){
				// Replaces the catalogue and rebuilds the spinner with one "name $price" label per
				// item, in the same order.
				allMinibarItems = res.getMinibarItems();
				ArrayAdapter<String> aa = new ArrayAdapter<String>(getCurrentContext(), android.R.layout.simple_spinner_item);
				aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for(MinibarItem item : allMinibarItems){
					aa.add(item.getName() + " $" + item.getPrice());
				}
				allMinbarItemsSp.setAdapter(aa);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back always reports RESULT_OK to the caller before closing, then still passes the
			// key on.
			setResult(RESULT_OK);
			finish();
			break;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
