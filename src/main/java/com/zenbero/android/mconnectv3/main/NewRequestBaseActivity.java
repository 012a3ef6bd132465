/*
 * Builds a service request of up to three items and sends it to the back end. onCreate wires the
 * location, service item, quantity, remarks, date and time, runner, photo and voice controls. Each
 * item the user adds is the shared ServiceRequest's current item, appended to its item list and
 * shown by ItemRoundAdapter. Lookups and submissions run as McProgressAsyncTask or
 * McBackgroundAsyncTask subclasses, and the search and submit helpers start a new task only when
 * none of the same kind is running. Submission goes through EngineeringRequestLoader, whose return
 * codes decide which items are kept before a guest or inter-department request is sent. Several
 * protected hooks, such as onSubmitButtonClick and onGuestSelected, are empty here and do nothing
 * unless overridden.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McOnEditorActionListener;
import com.zenbero.android.mconnectv3.common.ui.BottomBar;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McDatePickerDialog;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McTimePickerDialog;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.DialogHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.engineering.EquipmentListActivity;
import com.zenbero.android.mconnectv3.engineering.adapter.RunnerAdapter;
import com.zenbero.android.mconnectv3.manager.model.EquipmentDetails;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.manager.model.ServiceItemModel;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;
import com.zenbero.android.mconnectv3.ws.cconnect.GuestRequestService;
import com.zenbero.android.mconnectv3.ws.cconnect.ServiceItemService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.EngineeringRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.Guest;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestInfoResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetLocationsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.InterDepartmentRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchServiceItemResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.TopServiceItemResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringRunnersDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetFreeRunnersResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewRequestBaseActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * public *_REQUEST_TYPE constants pick the branch in EngineeringRequestLoader.submit.
	 */
	private static final int RQ_CAPTURE_IMAGE = 1006;
	private static final int RQ_SEARCH_ITEMS = 1000;
	private static final int RQ_EQUIPMENT = 1010;
	private static final int RQ_ITEM_LIST = 1011;
	private static final int RQ_SEARCH_LOCATIONS = 1001;
	protected static final int RQ_SEARCH_RUNNER = 1004;
	private static final int RQ_RECORD_VOICE = 1005;
	protected static final int RQ_TRANSLATE = 1009;
	public static final int NON_GUEST_REQUEST_TYPE = 1;
	public static final int INTER_DEPARTMENT_REQUEST_TYPE = 3;
	/**
	 * Minutes added to the picked minute in both pickers; at 0 the picked minute is stored
	 * unchanged.
	 */
	private static final int DELAY = 0;
	private BottomBar footBar;
	private ImageButton infoMsgRemark;

	/**
	 * Set in onCreate to the ServiceRequest singleton, so it is the same object that the tasks and
	 * ItemRoundAdapter reach through ServiceRequest.getInstance(); onDestroy calls destroyInstance
	 * on that singleton.
	 */
	protected ServiceRequest request = null;

	public static final int GUEST_REQUEST_TYPE = 0;

	public static final int SCANNIN_GREQUEST_CODE = 1007;
	public static final int SCANNIN_LOCATION_CODE = 1008;
	public static final int RETURN_CODE_VACANT = 2;

	protected EditText where;
	protected EditText serviceItemTv;
	protected LinearLayout llEquip;
	protected Button btnEquip;
	protected ImageView ivEquip;
	private EditText time;
	protected EditText date;
	private ImageView dateClear;
	private ListView serviceItemLv;
	private ItemRoundAdapter serviceItemAdapter;
	private Spinner quantity;
	private Spinner runnerSp;
	protected int GetGuestListingReturnCode = -1;
	private Spinner top10ServiceItem;
	private EditText remarks;
	private ImageView ivMic, ivTranslate;
	private ImageView ivCam;
	private GuestListLoader guestListLoader;
	private GuestRequestSender guestRequestSender;
	private FindServiceItemTask findServiceItemTask;
	private FindLocationTask findLocationTask;
	private EngineeringRequestLoader engineeringRequestLoader;
	private InterDepartmentRequestSender interDepartmentRequestSender;
	protected ImageView qrButton;
	protected ToggleButton tbPicture;
	protected ToggleButton tbSign;
	protected LinearLayout llAcknow;
	private String TAG = getClass().getSimpleName();
	private TimePickerDialog timePickDialog;
	/**
	 * Null until a picker's Done button runs; the clear button sets it back to null, and
	 * addServiceItem stores a scheduled date only while it is non-null.
	 */
	protected Calendar dateAndTime = null;
	private FindTopServiceItemsTask topServiceItemsTask;
	private McDatePickerDialog datePickerDialog;
	private McTimePickerDialog timePickerDialog;
	protected Context mContext;

	protected EquipmentDetails mEquipmentSelected = null;
	/**
	 * Shared by all the service item searches, which hand it to ECService.searchServiceItem;
	 * FindServiceItemTask clears it before each search.
	 */
	private List<ServiceItemViewModel> vListItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_new_request);
		mContext = this;
		// The request starts with an empty item list and a fresh current item; addServiceItem
		// later appends the current item object itself to this list.
		ServiceRequest.getInstance().setItems(new ArrayList<ServiceRequestItem>());
		ServiceRequest.getInstance().setItem(new ServiceRequestItem());
		llEquip = (LinearLayout) findViewById(R.id.ll_equip);

		btnEquip = (Button) findViewById(R.id.spin_equip);
		ivEquip = (ImageView) findViewById(R.id.iv_equip_clear);
		llEquip.setVisibility(View.GONE);
		// The picture and signature toggles are read by InterDepartmentRequestSender whatever the
		// visibility of llAcknow, which is hidden here.
		tbPicture = (ToggleButton) findViewById(R.id.tb_picture);
		tbSign = (ToggleButton) findViewById(R.id.tb_sign);
		llAcknow = (LinearLayout) findViewById(R.id.ll_acknow);
		llAcknow.setVisibility(View.GONE);
		infoMsgRemark = (ImageButton) findViewById(R.id.info_msg_remark);

		vListItems = new ArrayList<ServiceItemViewModel>();
		this.request = ServiceRequest.getInstance();
		this.request.setItem(new ServiceRequestItem());

		where = (EditText) this.findViewById(R.id.commonWhereEtId);
		where.setHint(getString(R.string.location));
		where.setClickable(true);

		qrButton = (ImageView) this.findViewById(R.id.qr_camera);

		dateClear = (ImageView) findViewById(R.id.commonDateClear);
		// Clearing drops the schedule completely, so the next picker opens at the current time and
		// the next added item carries no scheduled date.
		dateClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateAndTime = null;
				date.setText("");
				time.setText("");
			}
		});

		TextView textView = (TextView) findViewById(R.id.textView7);

		date = (EditText) findViewById(R.id.commonWhenDate);
		time = (EditText) findViewById(R.id.commonWhenTime);
		date.setHint(getString(R.string.date));
		time.setHint(getString(R.string.time));

		// On cConnect the date row is hidden and no picker listener is attached, so dateAndTime is
		// not set from here and addServiceItem adds no schedule.
		if (isCConnect()) {
			textView.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
			dateClear.setVisibility(View.GONE);
		} else {
			date.setHint(getString(R.string.please_select));
			date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewRequestBaseActivity.this.popupDatePickDialog();
				}
			});
			time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewRequestBaseActivity.this.popupTimePickDialog();
				}
			});
		}
		runnerSp = (Spinner) findViewById(R.id.runnerSp);
		// Stays disabled until loadFreeRunnerList enables it; addServiceItem disables it again
		// after each add.
		runnerSp.setEnabled(false);

		this.top10ServiceItem = (Spinner) this.findViewById(R.id.commonTopServiceSpId);
		this.initializeTopServiceItemSpinner(this.top10ServiceItem);

		this.serviceItemTv = (EditText) this.findViewById(R.id.commonSearchServiceEtId);
		this.serviceItemTv.setHint(R.string.service_item);

		this.serviceItemTv.setOnEditorActionListener(new McOnEditorActionListener() {

			@Override
			public boolean onEnter(TextView v, int actionId, KeyEvent event) {
				// A service item search needs a location first; without one only a toast is shown
				// and no search runs.
				if (McUtils.isNullOrEmpty(request.getLocationCode())) {
					toast(getString(R.string.please_select_location));
				} else {
					// Moving the top items spinner back to its header entry leaves the current
					// item alone, because onTopServiceItemSelected returns at once for the null
					// header item.
					top10ServiceItem.setSelection(0);
					findServiceItems(1, serviceItemTv.getText().toString());
					hideSoftInput(serviceItemTv);
				}
				return true;
			}
		});

		// quantity selection combox
		quantity = (Spinner) this.findViewById(R.id.commonQuantitySpId);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.spinnerstyle);

		// Quantities 1 to 99: position p holds the text of p + 1, so position 0 is quantity 1 and
		// position 98 is 99.
		for (int i = 1; i < 100; i++)
			adapter.add("" + i);

		quantity.setAdapter(adapter);
		// The chosen quantity goes straight into the current item; a fresh item keeps quantity 0
		// until this listener fires again, and addServiceItem turns 0 into 1.
		quantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String qty = adapter.getItem(position);
				int quantity = Integer.parseInt(qty);
				request.getItem().setQuantity(quantity);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		remarks = (EditText) this.findViewById(R.id.commonRemarkEtId);

		if (McConstants.OFFLINE_MODE) {
			remarks.setText("Test");
		}

		// @formatter:off
		remarks.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit is checked against a 255 character cap; validateLength does the
				// cutting.
				validateLength(remarks, 255);
			}

		});

		// @formatter:on

		infoMsgRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toast(R.string.info_message);
			}
		});
		ivTranslate = (ImageView) findViewById(R.id.iv_translate);
		ivTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent m = new Intent(NewRequestBaseActivity.this, TranslateActivity.class);
				// Only non-empty remarks are passed on, trimmed; the translated text comes back
				// through onActivityResult under RQ_TRANSLATE.
				if (remarks != null && remarks.getText().toString().length() > 0) {
					m.putExtra("TEXT_TRANSLATE", remarks.getText().toString().trim());
				}
				startActivityForResult(m, RQ_TRANSLATE);
			}
		});

		this.serviceItemLv = (ListView) this.findViewById(R.id.service_item_list);
		serviceItemAdapter = new ItemRoundAdapter(NewRequestBaseActivity.this);
		serviceItemLv.setAdapter(serviceItemAdapter);

		footBar = (BottomBar) this.findViewById(R.id.footBarView);
		footBar.getLeftTv().setClickable(true);
		footBar.getLeftTv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddButtonClick();
			}
		});

		footBar.getMiddleTv().setClickable(true);
		footBar.getMiddleTv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitButtonClick();
			}
		});

		// cancel
		footBar.getRightTv().setClickable(true);
		footBar.getRightTv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelButtonClick();
			}
		});
		this.ivMic = (ImageView) this.findViewById(R.id.btn_mic);
		this.ivMic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A recording needs a selected item because onActivityResult attaches it to
				// request.getItem().
				if (!request.isItemSelected()) {
					toast(getString(R.string.please_select_serviceitem));
					serviceItemTv.requestFocus();
				} else {
					Intent i = new Intent(NewRequestBaseActivity.this, VoiceTagActivy.class);
					startActivityForResult(i, RQ_RECORD_VOICE);
				}
			}
		});
		// Mic and camera start invisible; GetMediaLibraryConfig shows each one only when the
		// fetched config enables it.
		ivMic.setVisibility(View.INVISIBLE);

		this.ivCam = (ImageView) this.findViewById(R.id.camera);
		this.ivCam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// launch camera view
				int nMaxPhotoAllowed = PrefsUtil.getMaxPhotoAllowedCreatingJob(NewRequestBaseActivity.this);
				// With a limit of 2 and two entries already in the current item's media list, a
				// tap shows the limit toast instead of opening the camera.
				if (!request.isItemSelected()) {
					toast(getString(R.string.please_select_serviceitem));
					serviceItemTv.requestFocus();
				} else if (request.getItem() != null && request.getItem().getMediaList().size() >= nMaxPhotoAllowed) {
					// allow #nMaxPhotoAllowed photos/item
					toast(String.format(getString(R.string.only_send_x_photo), nMaxPhotoAllowed + ""));
				} else {
					Intent i = new Intent(NewRequestBaseActivity.this, ImageCaptureActivity.class);
					startActivityForResult(i, RQ_CAPTURE_IMAGE);
				}
			}
		});
		this.ivCam.setVisibility(View.INVISIBLE);
		ivEquip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the equipment resets the button text and drops the selection, so
				// InterDepartmentRequestSender then sends an empty equipment code.
				btnEquip.setText(getString(R.string.title_equipment));
				mEquipmentSelected = null;
			}
		});
		btnEquip.setText(getString(R.string.title_equipment));
		btnEquip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The equipment list is scoped to the chosen location code, passed as the LOCATION
				// extra; the choice returns under RQ_EQUIPMENT.
				if (McUtils.isNullOrEmpty(request.getLocationCode())) {
					toast(getString(R.string.please_select_location));
				} else {
					Intent i = new Intent(NewRequestBaseActivity.this.getCurrentContext(), EquipmentListActivity.class);
					i.putExtra("LOCATION", request.getLocationCode());
					startActivityForResult(i, RQ_EQUIPMENT);
				}
			}
		});

		// Fetched in the background on every create; the result also decides whether the camera
		// and mic icons appear.
		new GetMediaLibraryConfig(NewRequestBaseActivity.this).exec();
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return true;
	}

	@Override
	protected void onDestroy() {
		// The shared request is torn down before the activity itself, so pending items do not
		// carry over to the next screen.
		ServiceRequest.destroyInstance();
		super.onDestroy();
	}

	/**
	 * Fills the runner spinner with the free runners for the current item's code; a missing item
	 * id skips the lookup, and a null response disables the spinner again with a toast.
	 */
	protected void loadFreeRunnerList() {
		// The spinner is enabled before the item check, so it stays enabled even when the early
		// return skips the lookup.
		runnerSp.setEnabled(true);
		if (request == null || request.getItem() == null || TextUtils.isEmpty(request.getItem().getItemId())) {
			return;
		}

		new McProgressAsyncTask(getCurrentContext()) {
			private GetFreeRunnersResponse res = null;

			@Override
			public void doInBackground() {
				// A null or "0" location code means no location was picked, so the room number is
				// used as the place to search instead.
				if (request.getLocationCode() == null || request.getLocationCode().equals("0"))
					res = ECService.getInstance().getFreeRunners(getCurrentContext(), request.getItem().getItemCode(), request.getRoomNo());
				else
					res = ECService.getInstance().getFreeRunners(getCurrentContext(), request.getItem().getItemCode(), request.getLocationCode());
			}

			@Override
			public void onPostExecute() {
				if (res != null) {
					List<EngineeringRunnersDetails> list = res.getList();
					RunnerAdapter adapter = new RunnerAdapter(list, NewRequestBaseActivity.this, true);
					runnerSp.setAdapter(adapter);
				} else {
					runnerSp.setEnabled(false);
					Toast.makeText(getCurrentContext(), R.string.no_free_runner, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Stores the fetched config in the static MediaLibraryConfig.config, where other code can read
	 * it; a null config leaves the camera and mic icons as they were.
	 */
	private class GetMediaLibraryConfig extends McBackgroundAsyncTask {
		public GetMediaLibraryConfig(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			MediaLibraryConfig.config = ECService.getInstance().getMediaLibraryConfig(getCurrentContext());
		}

		@Override
		public void onPostExecute() {
			// Each icon is shown only if its own flag is on, so a config can enable the camera and
			// keep the mic hidden.
			if (MediaLibraryConfig.config != null) {
				if (MediaLibraryConfig.config.isEnableCaptureImage())
					ivCam.setVisibility(View.VISIBLE);
				else
					ivCam.setVisibility(View.INVISIBLE);

				if (MediaLibraryConfig.config.isEnableVoiceImage())
					ivMic.setVisibility(View.VISIBLE);
				else
					ivMic.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Synchronized and guarded by isShowing so repeated taps cannot stack several date dialogs.
	 */
	private synchronized void popupDatePickDialog() {
		if (datePickerDialog != null && datePickerDialog.isShowing())
			return;

		// The schedule is made only when a date is picked: a cancelled dialog leaves none.
		Calendar shown = dateAndTime != null ? dateAndTime : Calendar.getInstance(Locale.getDefault());
		DateTimeHelper.getDateByTimeZone(shown.getTime());

		// Opens at the existing schedule, or at the current time when none is chosen.
		datePickerDialog = new McDatePickerDialog(this, shown.getTime());
		datePickerDialog.setPermanentTitle(getString(R.string.set_date));
		datePickerDialog.setOnClickDone(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar is created only on Done, so a dismissed dialog leaves dateAndTime
				// null.
				if (dateAndTime == null) {
					initDateAndTime();
				}
				// Done takes the date from the picker but the hour and minute from the current
				// time in the helper's time zone, so an earlier picked time is overwritten;
				// picking a date at 09:05 after choosing 14:30 gives 09:05 plus DELAY.
				Date date = DateTimeHelper.getDateByTimeZone(new Date());

				DatePicker datePicker = datePickerDialog.getDatePicker();
				dateAndTime.set(Calendar.YEAR, datePicker.getYear());
				dateAndTime.set(Calendar.MONTH, datePicker.getMonth());
				dateAndTime.set(Calendar.DATE, datePicker.getDayOfMonth());
				dateAndTime.set(Calendar.HOUR_OF_DAY, date.getHours());
				dateAndTime.set(Calendar.MINUTE, date.getMinutes() + DELAY);
				datePickerDialog.dismiss();
				updateLabel();
			}
		});

		datePickerDialog.show();
	}

	private void initDateAndTime() {
		dateAndTime = Calendar.getInstance(Locale.getDefault());
	}

	/**
	 * Synchronized and guarded by isShowing like the date picker; Done writes only the hour and
	 * minute.
	 */
	private synchronized void popupTimePickDialog() {
		if (timePickerDialog != null && timePickerDialog.isShowing())
			return;

		Date currentDate;
		// Without a schedule the dialog opens at the current time in the helper's time zone.
		if (dateAndTime == null)
			currentDate = DateTimeHelper.getDateByTimeZone(new Date());
		else
			currentDate = dateAndTime.getTime();

		timePickerDialog = new McTimePickerDialog(this, currentDate, true);
		timePickerDialog.setOnClickDone(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dateAndTime == null)
					initDateAndTime();

				TimePicker timePicker = timePickerDialog.getTimePicker();
				// Clearing focus makes the picker take a value still being typed before its hour
				// and minute are read.
				timePicker.clearFocus();

				// When no date was picked first, the calendar made by initDateAndTime keeps
				// today's date, so the schedule is today at the picked time.
				dateAndTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				dateAndTime.set(Calendar.MINUTE, timePicker.getCurrentMinute() + DELAY);

				timePickerDialog.dismiss();
				updateLabel();
			}
		});

		timePickerDialog.show();
	}

	/**
	 * Called by the middle footer button; empty here.
	 */
	protected void onSubmitButtonClick() {
	}

	// update time and date edittext
	private void updateLabel() {
		// Needs dateAndTime to be non-null; both pickers set it before calling this.
		this.date.setText(DateTimeHelper.DATE_FORMATTER4.format(this.dateAndTime.getTime()));
		this.time.setText(DateTimeHelper.TIME_FORMATTER.format(this.dateAndTime.getTime()));
	}

	// add items listener
	protected void onAddButtonClick() {
		// Rejects an add when no item is selected or three items are already pending, so this path
		// never grows the list past three; the remarks are passed trimmed.
		if (!request.isItemSelected()) {
			toast(getString(R.string.please_select_serviceitem));
			serviceItemTv.requestFocus();
		} else if (request.getItems().size() == 3) {
			toast(getString(R.string.max_3_items));
		} else {
			addServiceItem(remarks.getText().toString().trim(), dateAndTime != null ? dateAndTime.getTime() : null);
		}

	}

	/**
	 * Called by ItemRoundAdapter when the last pending item is deleted, undoing the lock that
	 * addServiceItem puts on the date and time fields.
	 */
	public void enableDateTime() {
		date.setEnabled(true);
		time.setEnabled(true);
	}

	/**
	 * Asks for confirmation only when items are pending; both answers that close the screen set
	 * RESULT_OK, and the keyboard is hidden at once, before any answer.
	 */
	private void onCancelButtonClick() {
		if (request.getItems().size() > 0) {
			DialogHelper.showYesNoDialog(getCurrentContext(), R.string.confirm_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NewRequestBaseActivity.this.setResult(RESULT_OK);
					NewRequestBaseActivity.this.finish();
				}
			});
		} else {
			NewRequestBaseActivity.this.setResult(RESULT_OK);
			NewRequestBaseActivity.this.finish();
		}
		hideSoftInput(remarks);
	}

	/**
	 * Appends the current item unless an item with the same id is pending; a duplicate is dropped,
	 * and a fresh current item replaces it. A new item gets quantity 1 if none was set, the
	 * trimmed remarks, and the selected runner when its id is positive.
	 */
	private void addServiceItem(String remarks, Date date) {
		ServiceRequestItem item = request.getItem();
		boolean exists = false;
		for (ServiceRequestItem i : request.getItems()) {
			// Items with a null or empty id never count as duplicates.
			if (!McUtils.isNullOrEmpty(i.getItemId()) && i.getItemId().equals(item.getItemId())) {
				exists = true;
				break;
			}
		}

		if (exists) {
			toast(R.string.item_has_added);
			request.setItem(new ServiceRequestItem());
			serviceItemTv.setText("");
		} else {
			if (item.getQuantity() == 0) {
				item.setQuantity(1);
			}

			item.setRemarks(remarks);
			// The spinner holds the RunnerAdapter list from loadFreeRunnerList; it has no
			// selection after an add, because the adapter is removed below.
			EngineeringRunnersDetails runner = (EngineeringRunnersDetails) runnerSp.getSelectedItem();
			if (runner != null) {
				long runnerId = runner.getRunnerUserID();
				if (runnerId > 0L) {
					item.setRunnerId(runnerId);
					item.setRunnerFullName(runner.getRunnerUserFullName());
				}
			}
			// The schedule is kept on the request, not the item, and the date and time fields are
			// locked, so later items share it until the list is emptied.
			if (date != null) {
				request.setScheduledDate(date);
				this.date.setEnabled(false);
				time.setEnabled(false);
			}
			request.getItems().add(item);
			serviceItemAdapter.setItemList(request.getItems());
			serviceItemAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(serviceItemLv);
			clearStatus();
			toast(R.string.add_item_successfully);
			runnerSp.setAdapter(null);
			runnerSp.setEnabled(false);
		}
	}

	/**
	 * Sizes the list to fit at most five rows plus a divider for each gap between all rows; with
	 * three rows 60 px tall and a 1 px divider the height is 3 × 60 + 1 × 2 = 182. Rows past the
	 * fifth add only their divider.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null)
			return;

		// Only the first five rows are measured; the loop stops at the sixth.
		int totalHeight = 0;
		for (int size = 0; size < listAdapter.getCount(); size++) {
			if (size < 5) {
				View listItem = listAdapter.getView(size, null, listView);
				// Both specs 0 mean unspecified size, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			} else {
				break;
			}

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Resets the inputs for the next item: a new current item, the spinners back to position 0,
	 * empty texts, and the camera and mic icons back to their off images.
	 */
	private void clearStatus() {
		this.request.setItem(new ServiceRequestItem());
		this.top10ServiceItem.setSelection(0);

		this.serviceItemTv.setText("");
		this.quantity.setSelection(0);
		this.remarks.setText("");
		this.serviceItemTv.requestFocus();
		this.ivCam.setImageResource(R.drawable.photo_icon);
		this.ivMic.setImageResource(R.drawable.btn_mic);
	}

	/**
	 * Each request code is checked in its own if; any result other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == RQ_SEARCH_ITEMS) {
			ServiceItemViewModel serviceItem = (ServiceItemViewModel) data.getSerializableExtra("ServiceItemViewModel");
			if (serviceItem != null)
				onServiceItemSelected(serviceItem);
		}
		if (requestCode == RQ_SEARCH_LOCATIONS) {
			Location location = (Location) data.getSerializableExtra("Location");
			if (location != null)
				onLocationSelected(location);
		}
		if (requestCode == RQ_RECORD_VOICE) {
			File record = (File) data.getSerializableExtra("record");
			// The recording is attached to the current item, so it belongs to whichever item is
			// added next.
			request.getItem().setRecordedVoice(record);
			ivMic.setImageResource(R.drawable.btn_mic_on);
		}
		if (requestCode == RQ_CAPTURE_IMAGE) {
			// Only the icon changes here; nothing is added to the item's media list in this
			// method.
			ivCam.setImageResource(R.drawable.photo_icon_on);
		}
		if (requestCode == RQ_TRANSLATE) {
			// With remarks "abc" and translation "xyz", merge gives "abc\nxyz" and no merge gives
			// "xyz"; an empty translation leaves the remarks unchanged.
			String text = remarks.getText().toString();
			String translated = data.getStringExtra("extra_translated_text");
			if (translated.length() > 0) {
				// append to the current remarks or replace them
				if (data.getBooleanExtra("extra_translated_text_is_merge", true))
					text = text + "\n" + translated;
				else
					text = translated;
			}
			remarks.setText(text);
		}
		if (requestCode == RQ_EQUIPMENT) {
			// The chosen equipment is kept until it is cleared, and InterDepartmentRequestSender
			// sends its id.
			mEquipmentSelected = (EquipmentDetails) data.getSerializableExtra("EQUIPMENT");
			btnEquip.setText(mEquipmentSelected.getEquipmentName());
		}
		// Each item picked in the item list is added as one chosen and added by hand.
		if (requestCode == RQ_ITEM_LIST) {
			@SuppressWarnings("unchecked")
			List<ServiceItemModel> picked = (List<ServiceItemModel>) data.getSerializableExtra("result");
			for (ServiceItemModel m : picked) {
				onServiceItemSelected(m.getServiceItem());
				// Set after the selection and before the add, so addServiceItem keeps this
				// quantity; once three items are pending, each remaining pick only shows the
				// max_3_items toast.
				request.getItem().setQuantity(m.getQuantity());
				onAddButtonClick();
			}
		}
	}

	public void find(String term) {
	}

	/**
	 * Starts a page 0 guest search for term unless a GuestListLoader is still running; a call made
	 * while one runs is dropped.
	 */
	protected void findGuests(EditText editText, String term, boolean addNewTask) {
		if (guestListLoader == null || !AsyncTask.Status.RUNNING.equals(guestListLoader.getStatus())) {
			guestListLoader = new GuestListLoader(this, term);
			guestListLoader.exec();
		}
	}

	protected void onEmptyGuests(String q) {
	}

	/**
	 * Starts the check that sends the pending items for validation; a call while the previous
	 * check is running is dropped.
	 */
	public void submitCheckRequest(String mRequestor, String mCurrentLocationCode, boolean mRBGuestRequest, int type) {
		if (this.engineeringRequestLoader == null || !AsyncTask.Status.RUNNING.equals(this.engineeringRequestLoader.getStatus())) {
			this.engineeringRequestLoader = new EngineeringRequestLoader(getCurrentContext(), mRequestor, mCurrentLocationCode, mRBGuestRequest, type);
			this.engineeringRequestLoader.exec();
		}
	}

	/**
	 * Filters the pending items by the per-item codes at the same positions. "0" is always kept,
	 * and "3" is kept only when isAllowDuplicate is true; a code past the end of the list is
	 * ignored. With codes "0","3","1", false gives [item0] and true gives [item0, item1]. The
	 * codes must not be null.
	 */
	protected ArrayList<ServiceRequestItem> getListItemCorrect(String code1, String code2, String code3, boolean isAllowDuplicate) {
		ArrayList<ServiceRequestItem> finalList = new ArrayList<ServiceRequestItem>();
		ArrayList<ServiceRequestItem> originalList = ServiceRequest.getInstance().getItems();
		if (originalList.size() > 0) {
			if (code1.equalsIgnoreCase("0") || (code1.equalsIgnoreCase("3") && isAllowDuplicate))
				finalList.add(originalList.get(0));
		}
		if (originalList.size() > 1) {
			if (code2.equalsIgnoreCase("0") || (code2.equalsIgnoreCase("3") && isAllowDuplicate))
				finalList.add(originalList.get(1));
		}
		if (originalList.size() > 2) {
			if (code3.equalsIgnoreCase("0") || (code3.equalsIgnoreCase("3") && isAllowDuplicate))
				finalList.add(originalList.get(2));
		}
		return finalList;
	}

	/**
	 * Sends the pending items to createEngineeringRequest as a check, then uses the overall and
	 * per-item return codes to report errors, ask about duplicates, or filter the list and submit
	 * it by mType.
	 */
	protected class EngineeringRequestLoader extends McProgressAsyncTask {
		private EngineeringRequestResponse res;
		private String mRequestor;
		private String mCurrentLocationCode;
		private boolean mRBGuestRequest;
		private int mType;

		public EngineeringRequestLoader(Context context, String mRequestor, String mCurrentLocationCode, boolean mRBGuestRequest, int type) {
			super(context);
			this.mRequestor = mRequestor;
			this.mCurrentLocationCode = mCurrentLocationCode;
			this.mRBGuestRequest = mRBGuestRequest;
			this.mType = type;
		}

		@Override
		public void doInBackground() {
			// The schedule sent here is the picker's dateAndTime, not the request's scheduled
			// date.
			this.res = ECService.getInstance().createEngineeringRequest(getCurrentContext(), ServiceRequest.getInstance().getItems(),
					(dateAndTime != null && dateAndTime.getTime() != null) ? (dateAndTime.getTime()) : null, mRequestor, mCurrentLocationCode, mType);
		}

		// send the request that matches the request type
		private void submit() {
			// A type other than the three below sends nothing.
			switch (mType) {
				case GUEST_REQUEST_TYPE:
					submitGuestRequest();
					break;
				case NON_GUEST_REQUEST_TYPE:
					submitInterDepartmentRequest(NON_GUEST_REQUEST_TYPE);
					break;
				case INTER_DEPARTMENT_REQUEST_TYPE:
					submitInterDepartmentRequest(INTER_DEPARTMENT_REQUEST_TYPE);
			}
		}

		@Override
		public void onPostExecute() {
			if (res != null) {
				// With overall code "0" the per-item codes are checked in order of priority: any
				// "1", then any "4", then any "3", else a silent filter. Codes "0","1","3" give
				// the error_1 toast naming the second item and send nothing; codes "0","3","0"
				// open the dialog.
				if (res.getReturnCode().equalsIgnoreCase("0")) {
					final String code1 = res.getReturnCode1();
					final String code2 = res.getReturnCode2();
					final String code3 = res.getReturnCode3();

					// Each code is compared with equalsIgnoreCase, so all three codes must be
					// non-null.
					if (code1.equalsIgnoreCase("1") || code2.equalsIgnoreCase("1") || code3.equalsIgnoreCase("1")) {

						StringBuffer strBuffer = new StringBuffer();

						if (code1.equalsIgnoreCase("1")) {
							// Each matching item adds ", name", so two failing items give the
							// error text followed by ", Towel, Soap".
							strBuffer.append(", " + ServiceRequest.getInstance().getItems().get(0).getName());
						}
						if (code2.equalsIgnoreCase("1")) {
							strBuffer.append(", " + ServiceRequest.getInstance().getItems().get(1).getName());
						}
						if (code3.equalsIgnoreCase("1")) {
							strBuffer.append(", " + ServiceRequest.getInstance().getItems().get(2).getName());
						}
						toast(getString(R.string.engineering_error_1) + strBuffer.toString());
					} else if (code1.equalsIgnoreCase("4") || code2.equalsIgnoreCase("4") || code3.equalsIgnoreCase("4")) {

						StringBuffer strBuffer = new StringBuffer();

						if (code1.equalsIgnoreCase("4")) {
							strBuffer.append(", " + ServiceRequest.getInstance().getItems().get(0).getName());
						}
						if (code2.equalsIgnoreCase("4")) {
							strBuffer.append(", " + ServiceRequest.getInstance().getItems().get(1).getName());
						}
						if (code3.equalsIgnoreCase("4")) {
							strBuffer.append(", " + ServiceRequest.getInstance().getItems().get(2).getName());
						}
						toast(getString(R.string.engineering_error_4) + strBuffer.toString());
					} else if (code1.equalsIgnoreCase("3") || code2.equalsIgnoreCase("3") || code3.equalsIgnoreCase("3")) {

						AlertDialog.Builder builder = new AlertDialog.Builder(NewRequestBaseActivity.this);
						builder.setMessage(getString(R.string.engineering_request_duplicate));
						// Yes keeps items coded "0" and "3" and sends them by mType.
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ArrayList<ServiceRequestItem> finalList = getListItemCorrect(code1, code2, code3, true);
								ServiceRequest.getInstance().setItems(finalList);
								submit();
							}
						});

						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// No keeps only items coded "0"; when none remain nothing is sent,
								// and the pending list is left untouched.
								ArrayList<ServiceRequestItem> finalList = getListItemCorrect(code1, code2, code3, false);
								if (finalList.size() > 0) {
									ServiceRequest.getInstance().setItems(finalList);
									submit();
								}
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();

					} else {
						// Items not coded "0" are dropped before sending; unlike the No button,
						// this branch sends even when the filtered list is empty.
						ArrayList<ServiceRequestItem> finalList = getListItemCorrect(code1, code2, code3, false);
						ServiceRequest.getInstance().setItems(finalList);
						submit();
					}

				} else if (res.getReturnCode().equalsIgnoreCase("3")) {
					// With overall code "3", Yes sends the whole unfiltered list and No does
					// nothing.
					AlertDialog.Builder builder = new AlertDialog.Builder(NewRequestBaseActivity.this);
					builder.setMessage(getString(R.string.engineering_request_duplicate));
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							submit();
						}
					});

					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();

				} else if (res.getErrorMessage() != null && res.getErrorMessage().length() > 0) {
					// A non-empty server message is checked before codes 1, 2 and 4, so it
					// replaces their fixed texts.
					toast(res.getErrorMessage());
				} else if (res.getReturnCode().equalsIgnoreCase("1")) {
					toast(getString(R.string.engineering_error_1));

				} else if (res.getReturnCode().equalsIgnoreCase("2")) {

					toast(getString(R.string.engineering_error_2));

				} else if (res.getReturnCode().equalsIgnoreCase("4")) {

					toast(getString(R.string.engineering_error_4));

				} else {
					toast(getString(R.string.engineering_error_all));
				}

			}
		}
	}

	/**
	 * Sends the pending request as a guest request; a call made while one is still being sent is
	 * dropped.
	 */
	protected void submitGuestRequest() {
		if (guestRequestSender == null || !AsyncTask.Status.RUNNING.equals(guestRequestSender.getStatus())) {
			guestRequestSender = new GuestRequestSender(getCurrentContext());
			guestRequestSender.exec();
		}
	}

	/**
	 * Gives the job text, the job number and the created text on one line, then the current time
	 * from the helper's time zone on the next.
	 */
	protected String getSuccessMessage(String jobNo) {
		String strDate = McUtils.formatDateTime(DateTimeHelper.getDateByTimeZone(new Date()));
		return getString(R.string.job) + " " + jobNo + " " + getString(R.string.created) + " \n" + strDate;
	}

	/**
	 * With an empty or null job number the job line is left out, and the result starts with " \n"
	 * followed by the error.
	 */
	protected String getSuccessMessage(String jobNo, String error) {
		String message = "";
		String strDate = McUtils.formatDateTime(DateTimeHelper.getDateByTimeZone(new Date()));
		if (jobNo != null && jobNo.length() > 0)
			message = getString(R.string.job) + " " + jobNo + " " + getString(R.string.created) + " \n" + strDate;
		// The error part is always appended, even when it is empty.
		message = message + " \n" + error;
		return message;
	}

	/**
	 * Does nothing until the text is longer than maxLength; then it trims whitespace, cuts to
	 * maxLength, and puts the cursor back, clamped to the new length.
	 */
	protected void validateLength(EditText editText, int maxLength) {
		Editable text = editText.getText();
		if (text.length() > maxLength) {
			int selectionEnd = Selection.getSelectionEnd(text);
			String trimmed = text.toString().trim();
			// With max 255 and 260 characters ending in two spaces, trimming gives 258 and cutting
			// gives 255; the cursor at 260 moves to 255. The setText call reruns the TextWatcher,
			// which then stops because the length is within the limit.
			editText.setText(trimmed.length() > maxLength ? trimmed.substring(0, maxLength) : trimmed);
			Editable newText = editText.getText();
			Selection.setSelection(newText, selectionEnd > newText.length() ? newText.length() : selectionEnd);
		}
	}

	/**
	 * Shows a single-choice dialog when more than one guest matches, selects a single match at
	 * once, and on no match shows a toast and calls onEmptyGuests with an empty string rather than
	 * the term; a null response does nothing.
	 */
	protected class GuestListLoader extends McProgressAsyncTask {
		private GuestInfoResponse res;
		private int intPageIndex;
		private String term;

		public GuestListLoader(Context context, String term) {
			super(context);
			this.term = term;
		}

		public GuestListLoader(Context context, int intPageIndex, String term) {
			super(context);
			this.intPageIndex = intPageIndex;
			this.term = term;
		}

		@Override
		public void doInBackground() {
			this.res = ECService.getInstance().getGuestListing(getCurrentContext(), this.intPageIndex, this.term, "", "", "", "");
		}

		@Override
		public void onPostExecute() {
			if (this.res != null) {
				final List<GuestInfo> guests = this.res.getGuestList();
				if (guests.size() > 1) {
					List<String> guestsString = new ArrayList<String>();
					for (GuestInfo g : guests) {
						// A guest with no name, or a blank one, is listed as "(room)"; otherwise
						// the name goes on a second line, as "(room)\nname".
						String guestName = g.getGuestUsername() == null ? null : g.getGuestUsername().trim();
						if (guestName == null || guestName.equalsIgnoreCase(""))
							guestsString.add("(" + g.getRoomNum() + ")");
						else
							guestsString.add("(" + g.getRoomNum() + ")" + "\n" + guestName);
					}
					String[] items = guestsString.toArray(new String[guestsString.size()]);

					AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
					builder.setTitle(getString(R.string.label_select_guest));
					builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Only an index within the guest list selects a guest; the dialog
							// closes after the selection.
							if (item > -1 && item < guests.size()) {
								onGuestSelected(item, guests.get(item));
								dialog.cancel();
								NewRequestBaseActivity.this.hideSoftInput(where);
							}
						}
					});

					builder.show();

				} else if (guests.size() == 1) {
					onGuestSelected(0, guests.get(0));
					hideSoftInput(where);
				} else if (guests.size() == 0) {
					toast(R.string.please_input_correctnum);
					onEmptyGuests("");
				}
			}
		}
	}

	/**
	 * Fetches a guest's details by room link id only on cConnect and only when the id is non-null;
	 * its post-execute step does nothing.
	 */
	protected class GuestLoader extends McProgressAsyncTask {
		private List<GuestInfo> list;
		private GuestInfo info;

		public GuestLoader(Context context, GuestInfo info) {
			super(context);
			this.info = info;
		}

		@Override
		public void doInBackground() {
			// The non-null check comes before the unboxing into a long.
			if (isCConnect() && info.getRoomLinkId() != null) {
				long roomLinkId = info.getRoomLinkId();
				this.list = GuestRequestService.getInstance().getGuestDetail(getCurrentContext(), roomLinkId).getGuestList();
			}
		}

		@Override
		public void onPostExecute() {
		}
	}

	/**
	 * Empty hook called when a guest is chosen from the list, the dialog or a QR scan.
	 */
	protected void onGuestSelected(int position, GuestInfo guest) {
	}

	protected void onGuestSelected1(int position, Guest guest) {
	}

	/**
	 * Searches from page 0 by default; the current item is reset first, even when the search is
	 * skipped because one is still running.
	 */
	protected void findServiceItems(String term) {
		// A new item is set before searching so that fields from an earlier selection never mix
		// with the item found next.
		this.request.setItem(new ServiceRequestItem());
		if (this.findServiceItemTask == null || !AsyncTask.Status.RUNNING.equals(this.findServiceItemTask.getStatus())) {
			this.findServiceItemTask = new FindServiceItemTask(getCurrentContext(), term);
			findServiceItemTask.exec();
		}
	}

	protected void findServiceItems(int pageIndex, String term) {
		this.request.setItem(new ServiceRequestItem());
		if (this.findServiceItemTask == null || !AsyncTask.Status.RUNNING.equals(this.findServiceItemTask.getStatus())) {
			this.findServiceItemTask = new FindServiceItemTask(getCurrentContext(), pageIndex, term);
			findServiceItemTask.exec();
		}
	}

	/** cConnect searches its service items here, and ItemListActivity lets several be picked with quantities. */
	protected void onEmptyServiceItems(String q) {
		if (isCConnect()) {
			new ItemListTask(getCurrentContext(), q).exec();
		}
	}

	/**
	 * Copies the id and code as strings, and the name, into the current item; an item with
	 * enabledQuantity 0 locks the quantity spinner. Runners are then loaded for the new item.
	 */
	protected void onServiceItemSelected(ServiceItemViewModel serviceItem) {
		this.request.getItem().setItemId(serviceItem.getServiceItemId() + "");
		this.request.getItem().setItemCode(serviceItem.getCode() + "");
		this.request.getItem().setName(serviceItem.getName());
		if (serviceItem != null) {
			this.serviceItemTv.setText(serviceItem.getName());
			// The spinner is only enabled or disabled; its position and the item's quantity stay
			// as they were.
			if (serviceItem.getEnabledQuantity() == 0) {
				this.quantity.setEnabled(false);
			} else {
				this.quantity.setEnabled(true);
			}
		}
		loadFreeRunnerList();
	}

	/**
	 * Finds service items on eConnect: no result falls through to onEmptyServiceItems, a single
	 * result is selected directly, and more open SearchServiceItemActivity.
	 */
	protected class FindServiceItemTask extends McProgressAsyncTask {
		private List<ServiceItemViewModel> list;
		private int intPageIndex = 0;
		private String term;

		public FindServiceItemTask(Context context, int intPageIndex, String term) {
			super(context);
			this.intPageIndex = intPageIndex;
			this.term = term;
		}

		public FindServiceItemTask(Context context, String term) {
			super(context);
			this.term = term;
		}

		@Override
		public void doInBackground() {
			// Runs on the background thread and empties the list that all the service item
			// searches share.
			vListItems.clear();
			// On cConnect no search runs and list stays null, so onPostExecute takes the empty
			// branch and onEmptyServiceItems opens the cConnect item list.
			if (NewRequestBaseActivity.this.isEconnect())
				this.list = ECService.getInstance().searchServiceItem(getCurrentContext(), vListItems, this.intPageIndex, this.term, "");
		}

		@Override
		public void onPostExecute() {
			// A null list and an empty list are treated alike.
			if (this.list == null || this.list.size() == 0) {
				toast(R.string.no_item_found);
				NewRequestBaseActivity.this.onEmptyServiceItems(this.term);
			} else if (this.list.size() == 1) {
				onServiceItemSelected(this.list.get(0));
			} else {
				Intent i = new Intent(getCurrentContext(), SearchServiceItemActivity.class);
				i.putExtra("searchTerm", term);
				// The page index travels as a string extra, so a search on page 1 sends "1".
				i.putExtra("searchPageIndex", String.valueOf(intPageIndex));
				startActivityForResult(i, RQ_SEARCH_ITEMS);

			}
		}
	}

	/** Opens ItemListActivity on the first page of the cConnect service items found for term. */
	protected class ItemListTask extends McProgressAsyncTask {
		private SearchServiceItemResponse res;
		private String term;

		public ItemListTask(Context context, String term) {
			super(context);
			this.term = term;
		}

		@Override
		public void doInBackground() {
			res = ServiceItemService.getInstance().findServiceItems(getCurrentContext(), term, null, 0, 10);
		}

		@Override
		public void onPostExecute() {
			// Nothing opens for a null or empty result; otherwise the picks come back as the
			// "result" extra under RQ_ITEM_LIST.
			if (res != null && res.getServiceItems().size() > 0) {
				Intent i = new Intent(getCurrentContext(), ItemListActivity.class);
				i.putExtra("type", 1);
				i.putExtra("total", res.getTotal());
				i.putExtra("term", term);
				i.putExtra("title", getString(R.string.service_item));
				i.putExtra("result", new ArrayList<ServiceItemViewModel>(res.getServiceItems()));
				startActivityForResult(i, RQ_ITEM_LIST);
			}
		}
	}

	/**
	 * Handles a scanned non-guest code: it looks up the room as a location and the service item by
	 * code, and selects the location whose code equals the room exactly.
	 */
	public class NonGuestQRCodeTask extends McProgressAsyncTask {
		private List<ServiceItemViewModel> list;
		private GetLocationsResponse res;
		private int intPageIndex = 0;
		private String room, serviceItemCode, auto;
		private int qty;

		public NonGuestQRCodeTask(Context context, int intPageIndex, String room, String serviceItemCode, String qty, String auto) {
			super(context);
			this.intPageIndex = intPageIndex;
			this.room = room;
			this.serviceItemCode = serviceItemCode;
			this.auto = auto;
			// qty must be numeric text; Integer.valueOf throws NumberFormatException otherwise, in
			// either constructor.
			this.qty = Integer.valueOf(qty);
		}

		public NonGuestQRCodeTask(Context context, String room, String serviceItemCode, String qty, String auto) {
			super(context);
			this.room = room;
			this.serviceItemCode = serviceItemCode;
			this.auto = auto;
			this.qty = Integer.valueOf(qty);
		}

		@Override
		public void doInBackground() {
			// Both lookups run one after the other on the same background pass; the location
			// search always asks for page 1.
			res = ECService.getInstance().findLocations(getCurrentContext(), 1, this.room, null);
			this.list = ECService.getInstance().searchServiceItem(getCurrentContext(), vListItems, this.intPageIndex, this.serviceItemCode, null);
		}

		@Override
		public void onPostExecute() {
			Location location = null;
			if (res == null || res.getLocationList() == null || res.getLocationList().size() == 0) {
				toast(R.string.no_location_found);
			} else if (this.list == null || this.list.size() == 0) {
				toast(R.string.no_item_found);
			} else {
				// Only an exact, case-sensitive code match counts; a partial match in the list
				// still ends with the no_location_found toast.
				for (Location l : res.getLocationList()) {
					if (l.getLocationCode() != null && l.getLocationCode().equals(room)) {
						location = l;
						break;
					}
				}
				if (location != null) {
					onLocationSelected(location);
				} else {
					toast(R.string.no_location_found);
				}
			}
		}
	}

	/**
	 * Handles a scanned guest code: it looks up guests by room and the service item by code, and
	 * selects the first guest once both lookups returned results.
	 */
	protected class GuestQRCodeTask extends McProgressAsyncTask {
		private List<ServiceItemViewModel> list;
		private int intPageIndex;
		private GuestInfoResponse res;
		private String room, serviceItemCode, auto;
		private int qty;

		public GuestQRCodeTask(Context context, String room, String serviceItemCode, String qty, String auto) {
			super(context);
			this.room = room;
			this.serviceItemCode = serviceItemCode;
			this.qty = Integer.valueOf(qty);
			this.auto = auto;
		}

		public GuestQRCodeTask(Context context, int intPageIndex, String room, String serviceItemCode, String qty, String auto) {
			super(context);
			this.intPageIndex = intPageIndex;
			this.room = room;
			this.serviceItemCode = serviceItemCode;
			this.qty = Integer.valueOf(qty);
			this.auto = auto;
		}

		@Override
		public void doInBackground() {
			res = ECService.getInstance().getGuestListing(getCurrentContext(), this.intPageIndex, this.room, "", "", "", "");
			this.list = ECService.getInstance().searchServiceItem(getCurrentContext(), vListItems, this.intPageIndex, this.serviceItemCode, null);
		}

		@Override
		public void onPostExecute() {
			if (res == null || res.getGuestList() == null || res.getGuestList().size() == 0) {
				toast(R.string.please_input_correctnum);
			} else if (this.list == null || this.list.size() == 0) {
				toast(R.string.no_item_found);
			} else {
				// Only the first guest listed for the room is used, with position 0.
				GuestInfo info = res.getGuestList().get(0);
				onGuestSelected(0, info);
			}
		}
	}

	/**
	 * Starts a location search for the page and term unless one is still running.
	 */
	protected void findLocations(int pageIndex, String term) {
		if (this.findLocationTask == null || !AsyncTask.Status.RUNNING.equals(this.findLocationTask.getStatus())) {
			this.findLocationTask = new FindLocationTask(getCurrentContext(), pageIndex, term);
			this.findLocationTask.exec();
		}
	}

	/**
	 * No match shows a toast and calls onEmptyLocations with the term; one match is selected
	 * directly; more open SearchLocationActivity. A null response does nothing.
	 */
	protected class FindLocationTask extends McProgressAsyncTask {
		private GetLocationsResponse res;
		private int intPageIndex;
		private String term;

		public FindLocationTask(Context context, int intPageIndex, String term) {
			super(context);
			this.intPageIndex = intPageIndex;
			this.term = term;
		}

		@Override
		public void doInBackground() {
			this.res = ECService.getInstance().findLocations(getCurrentContext(), this.intPageIndex, this.term, null);
		}

		@Override
		public void onPostExecute() {
			if (this.res != null) {
				if (this.res.getLocationList().size() == 0) {
					toast(R.string.no_location_found);
					NewRequestBaseActivity.this.onEmptyLocations(term);
				} else if (this.res.getLocationList().size() == 1) {
					onLocationSelected(this.res.getLocationList().get(0));

				} else {
					Intent i = new Intent(getCurrentContext(), SearchLocationActivity.class);

					i.putExtra("searchTerm", term);
					// The matches reach SearchLocationActivity through the application object, not
					// the intent, which carries only the term and the count; the cast needs the
					// list to be an ArrayList.
					getApp().setMyData((ArrayList<Location>) res.getLocationList());
					i.putExtra("sum", res.getLocationList().size());

					startActivityForResult(i, RQ_SEARCH_LOCATIONS);
				}
			}
		}
	}

	/**
	 * A null location clears the field and the location code; otherwise the code and name are set
	 * and runners are reloaded for the current item, if one is chosen.
	 */
	protected void onLocationSelected(Location location) {
		if (location != null) {
			request.setLocationCode(location.getLocationCode());
			where.setText(location.getName());
			loadFreeRunnerList();
		} else {
			where.setText("");
			request.setLocationCode(null);
		}
	}

	/**
	 * Position 0 arrives as a null item and is ignored; other picks fill the current item like
	 * onServiceItemSelected but leave the quantity spinner's enabled state alone.
	 */
	protected void onTopServiceItemSelected(int position, ServiceItemViewModel serviceItem) {
		if (serviceItem == null) {
			return;
		}

		this.request.getItem().setItemId(serviceItem.getServiceItemId() + "");
		this.request.getItem().setItemCode(serviceItem.getCode() + "");
		this.request.getItem().setName(serviceItem.getName());
		if (serviceItem != null) {
			this.serviceItemTv.setText(serviceItem.getName());

		}
		loadFreeRunnerList();
	}

	/**
	 * Sends the pending items as a request of the given type unless one is still being sent.
	 */
	protected void submitInterDepartmentRequest(int type) {
		if ((this.interDepartmentRequestSender == null) || !AsyncTask.Status.RUNNING.equals(this.interDepartmentRequestSender.getStatus())) {
			this.interDepartmentRequestSender = new InterDepartmentRequestSender(getCurrentContext(), type);
			this.interDepartmentRequestSender.exec();
		}
	}

	/**
	 * Creates the request with the location, items, schedule, guest name, acknowledgement flags
	 * and equipment id, then uploads each item's photos and voice under the job number returned
	 * for it.
	 */
	protected class InterDepartmentRequestSender extends McProgressAsyncTask {
		private InterDepartmentRequestResponse res;
		private int type;

		public InterDepartmentRequestSender(Context context, int type) {
			super(context);
			this.type = type;
		}

		@Override
		public void doInBackground() {
			// No equipment gives an empty code; otherwise the id is sent as text.
			final String strEquipCode = mEquipmentSelected != null ? mEquipmentSelected.getEquipmentID() + "" : "";
			boolean isAcknow = false;
			int isSendPictureAn = 0;
			int isSendSignature = 0;
			// With the picture toggle on and the signature toggle off, this sends acknowledgement
			// true with the flags 1 and 0; with both off, all three stay false or 0.
			if (tbPicture.isChecked() || tbSign.isChecked()) {
				isAcknow = true;
				isSendPictureAn = (tbPicture.isChecked()) ? 1 : 0;
				isSendSignature = (tbSign.isChecked()) ? 1 : 0;
			}
			this.res = ECService.getInstance().createInterDepartmentRequest(getCurrentContext(), request.getLocationCode(), request.getItems(), request.getScheduledDate(),
					request.getGuestName(), isAcknow, isSendPictureAn, isSendSignature, strEquipCode, type);

			if ((this.res != null) && (this.res.getReturnCode().equals("0"))) {
				int count = request.getItems().size();
				// the job number of each created item is returned in its error message
				if (count >= 1) {
					final ServiceRequestItem i = request.getItems().get(0);
					final String jobNo = this.res.getErrorMessage1();
					if (i != null && !TextUtils.isEmpty(jobNo)) {
						List<ServiceRequestItem.MediaObject> medias = i.getMediaList();
						for (ServiceRequestItem.MediaObject o : medias) {
							// Each captured image is posted with 1 as the last-but-one argument,
							// the voice recording with 2, both under the item's job number; unlike
							// GuestRequestSender, the per-item return codes are not checked first.
							ECService.getInstance().postMediaLibraryContent(getCurrentContext(), o.imageTag, o.capturedImage, 2, 1, jobNo);
						}
					}
					ECService.getInstance().postMediaLibraryContent(getCurrentContext(), i.getVoiceTag(), i.getRecordedVoice(), 2, 2, jobNo);
				}

				if (count >= 2) {
					final ServiceRequestItem j = request.getItems().get(1);
					final String jobNo = this.res.getErrorMessage2();
					if (j != null && !TextUtils.isEmpty(jobNo)) {
						List<ServiceRequestItem.MediaObject> medias = j.getMediaList();
						for (ServiceRequestItem.MediaObject o : medias) {
							ECService.getInstance().postMediaLibraryContent(getCurrentContext(), o.imageTag, o.capturedImage, 2, 1, jobNo);
						}
					}
					ECService.getInstance().postMediaLibraryContent(getCurrentContext(), j.getVoiceTag(), j.getRecordedVoice(), 2, 2, jobNo);
				}

				if (count >= 3) {
					final ServiceRequestItem k = request.getItems().get(2);
					final String jobNo = this.res.getErrorMessage3();
					if (k != null && !TextUtils.isEmpty(jobNo)) {
						List<ServiceRequestItem.MediaObject> medias = k.getMediaList();
						for (ServiceRequestItem.MediaObject o : medias) {
							ECService.getInstance().postMediaLibraryContent(getCurrentContext(), o.imageTag, o.capturedImage, 2, 1, jobNo);
						}
					}
					ECService.getInstance().postMediaLibraryContent(getCurrentContext(), k.getVoiceTag(), k.getRecordedVoice(), 2, 2, jobNo);
				}
			}

		}

		@Override
		public void onPostExecute() {
			// A null response shows nothing. cConnect succeeds on result 1 and closes the screen;
			// eConnect takes each item's result from the per-item codes and messages.
			if (this.res != null) {
				if (isCConnect()) {
					if (this.res.getResult() == 1) {
						StringBuffer strBuffer = new StringBuffer();
						for (String s : this.res.getJobNumList())
							strBuffer.append(s + ",");
						String temp = strBuffer.toString();
						// The job numbers are joined with commas and the last comma is cut off, so
						// ["A1","A2"] gives "A1,A2".
						toast(getSuccessMessage(temp.substring(0, temp.length() - 1)));

						NewRequestBaseActivity.this.setResult(RESULT_OK);
						NewRequestBaseActivity.this.finish();
					} else {
						toast(R.string.request_create_error);
					}
				} else {

					// Items are checked from the third down to the first, so removeItemAtIndex
					// never shifts an index still to be read. With jobs "J1" and "J3" and item 2
					// failing with "E2", the success text is "J3, J1", the failure text is "E2 -
					// name2", and only item 2 is left.
					if ((this.res.getReturnCode().equals("0"))) {
						StringBuffer strBuffer = new StringBuffer();
						StringBuffer notStrBuffer = new StringBuffer();
						// A code "0" with a non-empty message means that message is the new job
						// number, and the item is removed from the pending list.
						if (!this.res.getErrorMessage3().equals("") && this.res.getReturnCode3().equals("0")) {
							strBuffer.append(this.res.getErrorMessage3());
							request.removeItemAtIndex(2);
						} else if (ServiceRequest.getInstance().getItems().size() >= 3 && !this.res.getErrorMessage3().equals("")
								&& !this.res.getReturnCode3().equals("0")) {

							ServiceRequestItem i = ServiceRequest.getInstance().getItems().get(2);
							notStrBuffer.append(this.res.getErrorMessage3() + " - " + i.getName());
						}

						if (!this.res.getErrorMessage2().equals("") && this.res.getReturnCode2().equals("0")) {
							strBuffer.append(strBuffer.toString().length() > 0 ? ", " + this.res.getErrorMessage2() : this.res.getErrorMessage2());
							request.removeItemAtIndex(1);
						} else if (ServiceRequest.getInstance().getItems().size() >= 2 && !this.res.getErrorMessage2().equals("")
								&& !this.res.getReturnCode2().equals("0")) {

							ServiceRequestItem i = ServiceRequest.getInstance().getItems().get(1);
							notStrBuffer.append((notStrBuffer.toString().length() > 0 ? " \n" : "") + this.res.getErrorMessage2() + " - " + i.getName());
						}

						if (!this.res.getErrorMessage1().equals("") && this.res.getReturnCode1().equals("0")) {
							strBuffer.append(strBuffer.toString().length() > 0 ? ", " + this.res.getErrorMessage1() : this.res.getErrorMessage1());
							request.removeItemAtIndex(0);
						} else if (ServiceRequest.getInstance().getItems().size() >= 1 && !this.res.getErrorMessage1().equals("")
								&& !this.res.getReturnCode1().equals("0")) {

							ServiceRequestItem i = ServiceRequest.getInstance().getItems().get(0);
							notStrBuffer.append((notStrBuffer.toString().length() > 0 ? " \n" : "") + this.res.getErrorMessage1() + " - " + i.getName());
						}

						// All items sent closes the screen; otherwise the failed items stay in the
						// list so they can be sent again.
						if (request.getItems().size() == 0) {
							toast(getSuccessMessage(strBuffer.toString()));
							NewRequestBaseActivity.this.setResult(RESULT_OK);
							NewRequestBaseActivity.this.finish();
						} else {
							toast(getSuccessMessage(strBuffer.toString(), notStrBuffer.toString()));

							serviceItemAdapter.setItemList(request.getItems());
							serviceItemAdapter.notifyDataSetChanged();
						}
					} else {
						toast(R.string.request_create_error);
					}
				}

			}
		}

	}

	/**
	 * Sends the pending items as a guest request for the request's room, schedule and guest name,
	 * then uploads media for each item that succeeded.
	 */
	protected class GuestRequestSender extends McProgressAsyncTask {
		private GuestRequestResponse res;

		public GuestRequestSender(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {

			final String strRoomNo = request.getRoomNo();
			final List<ServiceRequestItem> items = request.getItems();
			final Date scheduledDate = request.getScheduledDate();
			final String guestName = request.getGuestName();
			// The items are read from the shared request at the moment the task runs, after any
			// filtering by EngineeringRequestLoader.
			this.res = ECService.getInstance().createGuestRequest(getCurrentContext(), strRoomNo, items, scheduledDate, guestName);

			if ((this.res != null) && (this.res.getReturnCode().equals("0"))) {
				int count = request.getItems().size();
				// Media goes up only for items whose own code is "0", with the job number from the
				// matching message.
				if (count >= 1 && res.getReturnCode1().equalsIgnoreCase("0")) {
					final ServiceRequestItem i = request.getItems().get(0);
					final String jobNo = this.res.getErrorMessage1();
					if (i != null && !TextUtils.isEmpty(jobNo)) {
						List<ServiceRequestItem.MediaObject> medias = i.getMediaList();
						for (ServiceRequestItem.MediaObject o : medias) {
							ECService.getInstance().postMediaLibraryContent(getCurrentContext(), o.imageTag, o.capturedImage, 2, 1, jobNo);
						}
					}
					ECService.getInstance().postMediaLibraryContent(getCurrentContext(), i.getVoiceTag(), i.getRecordedVoice(), 2, 2, jobNo);
				}

				if (count >= 2 && res.getReturnCode2().equalsIgnoreCase("0")) {
					final ServiceRequestItem j = request.getItems().get(1);
					final String jobNo = this.res.getErrorMessage2();
					if (j != null && !TextUtils.isEmpty(jobNo)) {
						List<ServiceRequestItem.MediaObject> medias = j.getMediaList();
						for (ServiceRequestItem.MediaObject o : medias) {
							ECService.getInstance().postMediaLibraryContent(getCurrentContext(), o.imageTag, o.capturedImage, 2, 1, jobNo);
						}
					}
					ECService.getInstance().postMediaLibraryContent(getCurrentContext(), j.getVoiceTag(), j.getRecordedVoice(), 2, 2, jobNo);
				}

				if (count >= 3 && res.getReturnCode3().equalsIgnoreCase("0")) {
					final ServiceRequestItem k = request.getItems().get(2);
					final String jobNo = this.res.getErrorMessage3();
					if (k != null && !TextUtils.isEmpty(jobNo)) {
						List<ServiceRequestItem.MediaObject> medias = k.getMediaList();
						for (ServiceRequestItem.MediaObject o : medias) {
							ECService.getInstance().postMediaLibraryContent(getCurrentContext(), o.imageTag, o.capturedImage, 2, 1, jobNo);
						}
					}
					ECService.getInstance().postMediaLibraryContent(getCurrentContext(), k.getVoiceTag(), k.getRecordedVoice(), 2, 2, jobNo);
				}
			}
		}

		@Override
		public void onPostExecute() {
			if (res != null) {
				if (isCConnect()) {
					// A null job list shows the error toast, while an empty one shows nothing and
					// keeps the screen open; job numbers are joined with " ,".
					if (res.getJobNos() != null) {
						if (res.getJobNos().size() > 0) {
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < res.getJobNos().size(); i++) {
								builder.append(res.getJobNos().get(i));
								if (i != (res.getJobNos().size() - 1)) {
									builder.append(" ,");
								}
							}
							toast(getSuccessMessage(builder.toString()));
							NewRequestBaseActivity.this.setResult(RESULT_OK);
							NewRequestBaseActivity.this.finish();
						}
					} else {
						toast(R.string.request_create_error);
					}
				} else {
					// The eConnect handling matches InterDepartmentRequestSender: items are
					// checked from last to first, successes are removed and failures are listed
					// with their names.
					if ((this.res.getReturnCode().equals("0"))) {

						StringBuffer strBuffer = new StringBuffer();
						StringBuffer notStrBuffer = new StringBuffer();
						if (!this.res.getErrorMessage3().equals("") && this.res.getReturnCode3().equals("0")) {
							strBuffer.append(this.res.getErrorMessage3());
							request.removeItemAtIndex(2);

						} else if (ServiceRequest.getInstance().getItems().size() >= 3 && !this.res.getErrorMessage3().equals("")
								&& !this.res.getReturnCode3().equals("0")) {

							ServiceRequestItem i = ServiceRequest.getInstance().getItems().get(2);
							notStrBuffer.append(this.res.getErrorMessage3() + " - " + i.getName());
						}

						if (!this.res.getErrorMessage2().equals("") && this.res.getReturnCode2().equals("0")) {
							strBuffer.append(strBuffer.toString().length() > 0 ? ", " + this.res.getErrorMessage2() : this.res.getErrorMessage2());
							request.removeItemAtIndex(1);

						} else if (ServiceRequest.getInstance().getItems().size() >= 2 && !this.res.getErrorMessage2().equals("")
								&& !this.res.getReturnCode2().equals("0")) {

							ServiceRequestItem i = ServiceRequest.getInstance().getItems().get(1);
							notStrBuffer.append((notStrBuffer.toString().length() > 0 ? " \n" : "") + this.res.getErrorMessage2() + " - " + i.getName());
						}

						if (!this.res.getErrorMessage1().equals("") && this.res.getReturnCode1().equals("0")) {
							strBuffer.append(strBuffer.toString().length() > 0 ? ", " + this.res.getErrorMessage1() : this.res.getErrorMessage1());
							request.removeItemAtIndex(0);
						} else if (ServiceRequest.getInstance().getItems().size() >= 1 && !this.res.getErrorMessage1().equals("")
								&& !this.res.getReturnCode1().equals("0")) {

							ServiceRequestItem i = ServiceRequest.getInstance().getItems().get(0);
							notStrBuffer.append((notStrBuffer.toString().length() > 0 ? " \n" : "") + this.res.getErrorMessage1() + " - " + i.getName());
						}

						if (request.getItems().size() == 0) {
							toast(getSuccessMessage(strBuffer.toString()));
							NewRequestBaseActivity.this.setResult(RESULT_OK);
							NewRequestBaseActivity.this.finish();
						} else {
							toast(getSuccessMessage(strBuffer.toString(), notStrBuffer.toString()));

							serviceItemAdapter.setItemList(request.getItems());
							serviceItemAdapter.notifyDataSetChanged();
						}
					} else {
						StringBuffer strBuffer = new StringBuffer();
						if (!this.res.getErrorMessage1().equals("")) {
							strBuffer.append(this.res.getErrorMessage1());
						}
						if (!this.res.getErrorMessage2().equals("")) {
							strBuffer.append("," + this.res.getErrorMessage2());
						}
						if (!this.res.getErrorMessage3().equals("")) {
							strBuffer.append("," + this.res.getErrorMessage3());
						}
						// Whatever the per-item messages say, only the generic
						// request_create_error toast is shown.
						toast(R.string.request_create_error);
					}
				}
			}
		}
	}

	protected void onEmptyLocations(String q) {
	}

	/**
	 * Shows each pending item as a row; a row's delete icon removes that item from the shared
	 * list, and tapping the row opens NewRequestItemDetailActivity at the item's index.
	 */
	public static class ItemRoundAdapter extends RoundCornerListAdapter<ServiceRequestItem> {
		class Tag {
			TextView name;
			ImageView delete;
		}

		private NewRequestBaseActivity activity;

		public ItemRoundAdapter(NewRequestBaseActivity activity) {
			super(activity, new ArrayList<ServiceRequestItem>(), R.layout.common_service_item);
			this.activity = activity;
		}

		@Override
		public View newView(Context context, int position, ViewGroup parent) {
			View v = super.newView(context, position, parent);
			Tag t = new Tag();
			t.name = (TextView) v.findViewById(R.id.name);
			t.delete = (ImageView) v.findViewById(R.id.delete);
			v.setTag(t);
			return v;
		}

		@Override
		public void onBindView(View view, Context context, final int position, final ServiceRequestItem i) {
			Tag t = (Tag) view.getTag();
			final ServiceRequestItem item = this.getItem(position);
			// A row reads "name X quantity", for example "Towel X 2".
			t.name.setText(String.format("%s X %s", item.getName(), item.getQuantity() + ""));
			t.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The bound item is removed from the singleton's list, and the adapter is then
					// pointed at that list again before refreshing.
					ServiceRequest.getInstance().getItems().remove(i);
					mList = ServiceRequest.getInstance().getItems();
					notifyDataSetChanged();
					// Deleting the last item unlocks the date and time fields through
					// enableDateTime.
					if (mList != null && mList.size() == 0) {
						activity.enableDateTime();
					}
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, NewRequestItemDetailActivity.class);
					// The index is looked up when the row is tapped, so it is still right after
					// earlier rows were deleted.
					intent.putExtra("index", ServiceRequest.getInstance().getItems().indexOf(item));
					activity.startActivity(intent);
				}
			});

		}
	}

	/**
	 * Fills the top items spinner in the background unless a fill is still running.
	 */
	protected void initializeTopServiceItemSpinner(Spinner sp) {
		if (topServiceItemsTask == null || !AsyncTask.Status.RUNNING.equals(topServiceItemsTask.getStatus())) {
			topServiceItemsTask = new FindTopServiceItemsTask(getCurrentContext(), sp);
			topServiceItemsTask.exec();
		}
	}

	/**
	 * Gives the spinner a header entry before fetching, then appends the fetched top items after
	 * it; an empty or null response leaves only the header.
	 */
	protected class FindTopServiceItemsTask extends McBackgroundAsyncTask {
		private TopServiceItemResponse response;
		private ArrayAdapter<ServiceItemViewModel> adapter;
		private Spinner sp;

		public FindTopServiceItemsTask(Context context, Spinner sp) {
			super(context);
			this.sp = sp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			adapter = new ArrayAdapter<ServiceItemViewModel>(getCurrentContext(), android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The header entry is a plain view model holding only the top_item text, so position 0
			// never stands for a real item.
			ServiceItemViewModel top = new ServiceItemViewModel();
			top.setDisplayName(getString(R.string.top_item));
			top.setName(getString(R.string.top_item));
			adapter.add(top);
			sp.setAdapter(adapter);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					ServiceItemViewModel item = adapter.getItem(position);
					// the first entry is only the "top items" header
					if (position == 0)
						item = null;
					onTopServiceItemSelected(position, item);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		@Override
		public void doInBackground() {

			if (isCConnect()) {
				// cConnect asks for 10 top items; the eConnect call takes no count.
				this.response = ServiceItemService.getInstance().getTopServiceItems(getCurrentContext(), 10);
			} else {
				this.response = ECService.getInstance().getTopServiceItems(getCurrentContext());
			}

		}

		@Override
		public void onPostExecute() {
			// Items are appended to the adapter already set on the spinner, so the header stays at
			// position 0.
			if (response != null && response.getServiceItems().size() > 0) {
				List<ServiceItemViewModel> items = response.getServiceItems();
				for (ServiceItemViewModel item : items) {
					adapter.add(item);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

}
