/*
 * Builds an engineering request of at most three items for one location. onCreate wires the views
 * and loads group locations; searching the location combo or scanning a QR code runs
 * LocationLoader, a chosen location runs ItemLoader to fill the top-item and item-group spinners,
 * and a chosen item group runs ItemNameLoader. Add copies the current pick into the ServiceRequest
 * singleton's item list, which the loaders, the list adapter and onDestroy share. Submit runs
 * EngineeringRequestLoader, whose per-item return codes decide whether, and with which items,
 * GuestRequestSender creates the jobs. The isOnlySetDataTop and isOnlySetDataGroup flags let code
 * move a spinner without its listener reacting.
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
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.BottomBar;
import com.zenbero.android.mconnectv3.common.ui.ComboBox;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McDatePickerDialog;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McTimePickerDialog;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.DialogHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.manager.model.GroupLocationInfo;
import com.zenbero.android.mconnectv3.manager.model.ItemGroupInfo;
import com.zenbero.android.mconnectv3.manager.model.ItemNameInfo;
import com.zenbero.android.mconnectv3.manager.model.ItemTopInfo;
import com.zenbero.android.mconnectv3.manager.model.LocationInfo;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.EngineeringRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindGroupLocationResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindItemNameResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindItemResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindLocationResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestRequestResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Uses helpers inherited through BaseActivity (toast, isCConnect, getCurrentContext,
 * hideSoftInput); the screen's state lives in the fields below and in the ServiceRequest
 * singleton.
 */
public class EngineeringRequestActivity extends BaseActivity {

    /**
     * Shown date label. Submit treats non-empty text here as a chosen schedule and then reads
     * dateAndTime, so the two are set and cleared together, as updateLabel and the clear button
     * do.
     */
    protected EditText date;
    private EditText time;
    protected EditText where;
    private ImageView dateClear;
    private McTimePickerDialog timePickerDialog;
    private McDatePickerDialog datePickerDialog;
    /**
     * Null means no schedule, and the loaders then send a null date. It is created lazily by
     * initDateAndTime when a picker's Done is pressed and reset to null by the clear button.
     */
    protected Calendar dateAndTime = null;
    private HomeTopBar headBar;
    private BottomBar footBar;


    private ListView serviceItemLv;
    /**
     * Shows ServiceRequest's item list; addServiceItem and GuestRequestSender hand it the current
     * list after each change.
     */
    private ItemRoundAdapter serviceItemAdapter;

    ComboBox mLocation;
    Spinner mGroupItem;
    Spinner mTopItem;
    ComboBox mItemName;
    ComboBox mGroupLocation;

    EditText mWho;
    Spinner mQty;
    EditText remarks;
    /**
     * Group code the location search is filtered by; derived from the group combo's text, from a
     * chosen location, or from the first row of a location result.
     */
    String mCurrentGroupLocationCode = "";
    /**
     * Holds the location combo's typed text while searching and the chosen location's code after a
     * pick; submit only checks that it is non-empty, and ItemLoader and ItemNameLoader are queried
     * with it.
     */
    String mCurrentLocationCode = "";
    /**
     * Requestor returned by ItemLoader; both request loaders send this value, and it is also
     * copied into mWho and the singleton's guest name.
     */
    String mRequestor = "";

    /**
     * Index-aligned with mLocation's suggestions, so selectedItem can map a dropdown position
     * straight to a row. It is null until LocationLoader fills it, and again after a group match,
     * a QR scan or a radio toggle.
     */
    List<LocationInfo> locationInfoList;
    /**
     * Top items and item groups from ItemLoader. The spinners show each entry one position lower
     * because position 0 holds a placeholder, hence the position-1 lookups.
     */
    List<ItemTopInfo> itemTopInfoList;
    List<ItemGroupInfo> itemGroupInfoList;
    List<GroupLocationInfo> groupLocationInfoList;
    /**
     * Location results keyed by group code, written by LocationLoader only for searches that did
     * not come from a QR scan.
     */
    HashMap<String, List<LocationInfo>> listDataOfLocation;


    RadioButton mRBGuestRequest;
    RadioButton mRBInterRequest;
    SegmentedGroup mTypeSegment;

    /**
     * Scanned QR value sent with every location search; while it is non-empty, LocationLoader
     * picks the matching row itself instead of opening the dropdown. It is reset to empty only
     * when the group combo's text matches a loaded group.
     */
    String qrCode = "";
    /**
     * The item the Add button will add. It is set by the top-item spinner, by a pick in the
     * item-name combo, or by ItemNameLoader when it returns a single name, and cleared by
     * clearStatus and by an item-group choice made while a top item is selected.
     */
    ItemNameInfo mCurrentItemName;
    /**
     * Photo attached to the next added item; read from the singleton's current item after the
     * camera screen returns, cleared by clearStatus.
     */
    File capturedImageFile;

    private ImageView ivMic;
    private ImageView ivCam;
    /**
     * Set just before code calls setSelection on the matching spinner, so that spinner's listener
     * swallows the next callback and returns without clearing or reloading anything.
     */
    boolean isOnlySetDataTop;
    boolean isOnlySetDataGroup;
    boolean isOnlySetDataName;


    /**
     * Rows are measured unconstrained and only the first five heights are summed, while a divider
     * is counted between every pair of rows: three rows of 60 px with a 2 px divider give 180 + 2
     * × 2 = 184. Called only after an item is added, so the adapter holds at least one row.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount() && i < 5; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Forgets loaded group and location rows and empties both location suggestion lists, then puts
     * the item spinners back on their placeholders, so data fetched for one request type is not
     * offered for the other.
     */
    private void clearDataSelectRadio()
    {
        groupLocationInfoList = null;
        locationInfoList = null;
        String[] suggestions = new String[0];
        mLocation.setSuggestionSource(suggestions);
        mGroupLocation.setSuggestionSource(suggestions);
        mGroupItem.setSelection(0);
        mTopItem.setSelection(0);
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineering_request);

        listDataOfLocation = new HashMap<String, List<LocationInfo>>();

        mRBGuestRequest = (RadioButton) findViewById(R.id.rb_guest);
        mRBInterRequest = (RadioButton) findViewById(R.id.rb_inter_department);

        mRBGuestRequest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For guest requests the who field is locked and emptied; ItemLoader later refills
                // it with the returned requestor and unlocks it only if that is empty.
                if (isChecked) {
                    mWho.setEnabled(false);
                    mWho.setText("");
                }

                clearDataSelectRadio();
            }
        });

        mRBInterRequest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inter-department requests unlock the who field but keep whatever text it holds.
                if (isChecked) {

                    mWho.setEnabled(true);

                }

                clearDataSelectRadio();
            }
        });

        dateClear = (ImageView) findViewById(R.id.commonDateClear);
        // Clearing both labels and dateAndTime together keeps submit and the loaders consistent:
        // with an empty date label no future-time check runs, and no schedule is sent.
        dateClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateAndTime = null;
                date.setText("");
                time.setText("");
            }
        });

        mTypeSegment = (SegmentedGroup) findViewById(R.id.rg_service_type);
        mTypeSegment.setTintColor(Color.parseColor("#5894d2"));

        TextView label = (TextView) findViewById(R.id.textView7);

        date = (EditText) findViewById(R.id.commonWhenDate);
        time = (EditText) findViewById(R.id.commonWhenTime);
        date.setHint(getString(R.string.date));
        time.setHint(getString(R.string.time));
        // In the isCConnect mode the schedule row is hidden and no picker listeners are attached,
        // so dateAndTime stays null and requests carry no date.
        if(isCConnect()){
            label.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            dateClear.setVisibility(View.GONE);
        }else{
            date.setHint(getString(R.string.please_select));
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EngineeringRequestActivity.this.popupDatePickDialog();
                }
            });

            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EngineeringRequestActivity.this.popupTimePickDialog();
                }
            });
        }
        //QR CODE
        Button btnQRCode = (Button) findViewById(R.id.btn_qrcode);
        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan comes back to onActivityResult as the "result" string extra under
                // SCANNIN_GROUP_LOCATION.
                Intent qrCodeScanIntent = new Intent(EngineeringRequestActivity.this,  MCNQRScanActivity.class);
                qrCodeScanIntent.putExtra("type", 6);
                startActivityForResult(qrCodeScanIntent, SCANNIN_GROUP_LOCATION);
            }
        });

        serviceItemLv = (ListView) findViewById(R.id.service_item_list);

        serviceItemAdapter = new ItemRoundAdapter(this);
        serviceItemLv.setAdapter(serviceItemAdapter);
        footBar = (BottomBar) findViewById(R.id.footBarView);
        // The left, middle and right footer labels act as Add, Submit and Cancel.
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
        footBar.getRightTv().setClickable(true);
        footBar.getRightTv().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancelButtonClick();
            }
        });
        ivMic = (ImageView) findViewById(R.id.btn_mic);
        ivMic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent voiceIntent = new Intent(EngineeringRequestActivity.this, VoiceTagActivy.class);
                startActivityForResult(voiceIntent, RQ_RECORD_VOICE);
            }
        });
        // The mic starts hidden, and GetMediaLibraryConfig leaves it hidden.
        ivMic.setVisibility(View.GONE);

        ivCam = (ImageView) findViewById(R.id.camera);
        ivCam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(EngineeringRequestActivity.this, ImageCaptureActivity.class);
                startActivityForResult(cameraIntent, RQ_CAPTURE_IMAGE);
            }
        });
        // INVISIBLE keeps the camera's space in the layout; GetMediaLibraryConfig makes it visible
        // when the media config enables image capture.
        ivCam.setVisibility(View.INVISIBLE);

        // Started after ivCam and ivMic are found, because its onPostExecute changes their
        // visibility.
        new GetMediaLibraryConfig(this).exec();
        headBar = (HomeTopBar) findViewById(R.id.top_bar);
        headBar.getTitleTv().setText(R.string.engineering_request);

        mGroupLocation = (ComboBox) findViewById(R.id.et_group_location);


        String[] suggestions = new String[] {  };
        mLocation = (ComboBox) findViewById(R.id.et_location);
        mLocation.setSuggestionSource(suggestions);
        mLocation.setOnItemComboboxClickListener(comboboxClickListener);

        mGroupLocation.setSuggestionSource(suggestions);
        mGroupLocation.setOnItemComboboxClickListener(comboboxClickListener);

        mTopItem = (Spinner) findViewById(R.id.et_item_top);
        mGroupItem = (Spinner) findViewById(R.id.et_item_group);
        mItemName = (ComboBox) findViewById(R.id.et_item_name);
        mItemName.setSuggestionSource(suggestions);
        mItemName.setOnItemComboboxClickListener(comboboxClickListener);

        mWho = (EditText) findViewById(R.id.commonWhoEtId);
        mQty = (Spinner) findViewById(R.id.commonQuantitySpId);
        // Spinner position p stands for quantity p + 1, so position 0 is 1 and position 98 is 99;
        // addServiceItem relies on that offset.
        ArrayAdapter<String> quantities = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        quantities.setDropDownViewResource( R.layout.spinnerstyle ) ;
        for (int i = 1; i < 100; i++) {
            quantities.add("" + i);
        }
        mQty.setAdapter(quantities);
        // Position 0 of each item spinner is a placeholder; the listeners do no lookup for it and
        // subtract one from any other position to index the loaded list.
        adapterTop = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterTop.setDropDownViewResource( R.layout.spinnerstyle ) ;
        adapterTop.add(getString(R.string.request_item_top1));

        mTopItem.setAdapter(adapterTop);
        mTopItem.setOnItemSelectedListener(itemTopClickListener);

        adapterGroup = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterGroup.setDropDownViewResource( R.layout.spinnerstyle ) ;
        adapterGroup.add(getString(R.string.request_item_group1));
        mGroupItem.setAdapter(adapterGroup);
        mGroupItem.setOnItemSelectedListener(itemGroupClickListener);

        // Starts each visit with an empty item list and a fresh current item in the singleton,
        // which onDestroy tears down again.
        ServiceRequest.getInstance().setItems(new ArrayList<ServiceRequestItem>());
        ServiceRequest.getInstance().setItem(new ServiceRequestItem());


        ImageView ivTranslate = (ImageView) findViewById(R.id.iv_translate);
        ivTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remarks field is assigned further down in onCreate, hence the null check;
                // the translated text comes back under RQ_TRANSLATE.
                Intent translateIntent = new Intent(EngineeringRequestActivity.this, TranslateActivity.class);
                if (remarks != null && remarks.getText().toString().length() > 0) {
                    translateIntent.putExtra("TEXT_TRANSLATE", remarks.getText().toString().trim());
                }
                startActivityForResult(translateIntent, RQ_TRANSLATE);
            }
        });

        remarks = (EditText) findViewById(R.id.commonRemarkEtId);
        // Enforces a 255-character limit on every edit. validateLength's own setText fires this
        // watcher again, but the shortened text is within the limit, so the second pass changes
        // nothing.
        remarks.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateLength(remarks, 255);
            }

        });

        // Loads groups for whatever text the combo holds, without opening the dropdown, so
        // suggestions are ready before the first tap.
        getGroupLocation(mGroupLocation.getText(),false);
    }


    /**
     * One listener serves all three combos and branches on which combo called; mItemName reacts
     * only to picks and to the search button.
     */
    ComboBox.OnItemComboboxClickListener comboboxClickListener = new ComboBox.OnItemComboboxClickListener() {

        @Override
        public void clickDropdown(ComboBox comboBox) {

            if (comboBox == mGroupLocation) {
                // Opening the group dropdown reloads groups with an empty search term and shows
                // the list when it arrives.
                EngineeringRequestActivity.this.getGroupLocation("", true);

            } else if (comboBox == mLocation) {

                // For the location combo the typed text is stored as the location value and used
                // as the search term.
                mCurrentLocationCode = comboBox.getText();
                getListLocation(mCurrentGroupLocationCode, mCurrentLocationCode);

            }
        }

        // Re-derives the group from the group combo's text before searching: a case-insensitive
        // name match against the loaded groups (the last match wins) sets
        // mCurrentGroupLocationCode and clears the location text, list and QR value. The search
        // term was read before that clear, so it still reaches getLocation. Example: with a loaded
        // group named "Tower A" and the combo reading "tower a", that group's code becomes the
        // filter.
        public  void getListLocation(String groupCode, String locationCode)
        {
            GroupLocationInfo groupLocationInfo = null;
            String groupValue = mGroupLocation.getText();
            if (groupLocationInfoList != null) for (GroupLocationInfo groupInfo : groupLocationInfoList) {
                if (groupInfo.getName().equalsIgnoreCase(groupValue)) {
                    groupLocationInfo = groupInfo;
                }
            }
            if (groupLocationInfo != null) {
                mCurrentGroupLocationCode = groupLocationInfo.getCode();
                mLocation.setText("");
                locationInfoList = null;
                qrCode="";
            }

            getLocation(mCurrentGroupLocationCode, locationCode);

        }

        // position indexes the suggestion array of the combo that fired, which each loader builds
        // in the same order as its list.
        @Override
        public void selectedItem(ComboBox comboBox, int position) {
            // Group picks are matched by name rather than by position, and only a match resets the
            // location side.
            if (comboBox == mGroupLocation) {
                if (groupLocationInfoList != null) {
                    GroupLocationInfo groupLocationInfo = null;
                    String groupValue = mGroupLocation.getText();
                    for (GroupLocationInfo groupInfo : groupLocationInfoList) {
                        if (groupInfo.getName().equalsIgnoreCase(groupValue)) {
                            groupLocationInfo = groupInfo;
                        }
                    }
                    if (groupLocationInfo != null) {
                        mCurrentGroupLocationCode = groupLocationInfo
                                .getCode();

                        mLocation.setText("");
                        locationInfoList = null;
                        qrCode="";
                    }
                }
            } else if (comboBox == mLocation) {

                // Choosing a location also sets the group combo and code from that row, loads its
                // top items and groups, records the room number in the singleton, and empties the
                // item-name side so no item from the previous location stays selected.
                if (locationInfoList != null) {
                    LocationInfo locationInfo = locationInfoList
                            .get(position);

                    mCurrentLocationCode = locationInfo
                            .getLocationCodeCode();
                    mGroupLocation.setText(locationInfo
                            .getGroupName());
                    mCurrentGroupLocationCode = locationInfo
                            .getGroupCode();
                    getItemTopGroup(mCurrentLocationCode);
                    ServiceRequest.getInstance().setRoomNo(mCurrentLocationCode);
                    mGroupItem.setSelection(0);
                    mItemName.setText("");
                    String[] suggestions = new String[] {  };
                    mItemName.setSuggestionSource(suggestions);
                }

            } else if (comboBox == mItemName) {
                // Flagged so the top-item listener skips this reset instead of clearing the
                // item-name text just picked.
                if(mTopItem.getSelectedItemPosition() != 0) {
                    isOnlySetDataTop = true;
                    mTopItem.setSelection(0);
                }
                // Picks the name at the tapped position, then moves the item-group spinner to that
                // name's group; the +1 skips the placeholder, so a group at list index 2 lands on
                // spinner position 3.
                if (itemNameInfos != null && itemNameInfos.size() > 0 ) {

                    mCurrentItemName = itemNameInfos.get(position);
                    int positionGroupItem = -1;
                    for (int i =0 ; i < itemGroupInfoList.size(); ++i)
                    {
                        if(itemGroupInfoList.get(i).getID().equalsIgnoreCase(mCurrentItemName.getItemGroupID()))
                        {
                            positionGroupItem = i;
                            break;
                        }
                    }
                    if(positionGroupItem != -1)
                    {
                        positionGroupItem++;
                        mGroupItem.setSelection(positionGroupItem);
                    }
                }
            }
        }

        @Override
        public void beginEdit(ComboBox comboBox) {
            // Typing in the group combo searches groups with the typed text and opens the results.
            if (comboBox == mGroupLocation) {
                EngineeringRequestActivity.this.getGroupLocation(mGroupLocation.getText(), true);

            } else if (comboBox == mLocation) {

                // Typing a location drops the group filter first; getListLocation then restores it
                // only if the group combo's text names a loaded group.
                mCurrentGroupLocationCode = "";
                mCurrentLocationCode = comboBox.getText();
                getListLocation(mCurrentGroupLocationCode, mCurrentLocationCode);

            }
        }

        @Override
        public void searchButton(ComboBox comboBox) {
            // The item-name search button behaves like picking the first suggestion.
            if (comboBox == mGroupLocation) {
                EngineeringRequestActivity.this.getGroupLocation(mGroupLocation.getText(), true);
            } else if (comboBox == mLocation) {
                getListLocation("", mLocation.getText());

            } else if (comboBox == mItemName){
                selectedItem(comboBox, 0);
            }
        }
    };

    /**
     * Each get method below keeps its loader here and starts a new one only when the previous one
     * is not RUNNING, so a request made while one is in flight is dropped rather than queued.
     */
    private LocationLoader locationLoader;
    private ItemLoader itemLoader;
    private GroupLocationLoader groupLocationLoader;
    private ItemNameLoader itemNameLoader;
    private EngineeringRequestLoader engineeringRequestLoader;

    /**
     * Maps spinner positions to itemNameInfos with the same placeholder offset as the item
     * spinners.
     */
    AdapterView.OnItemSelectedListener itemNameClickListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (itemNameInfos != null && itemNameInfos.size() > 0  && position > 0) {

                mCurrentItemName = itemNameInfos.get(position-1);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };
    ArrayAdapter<String> adapterTop;
    ArrayAdapter<String> adapterGroup;
    /**
     * Choosing a top item makes it the current item, built from just its ID and name; with top
     * items X and Y, position 2 selects Y. The item-group spinner is reset under a flag and the
     * item-name combo is emptied, so neither shows an item other than the current one.
     */
    AdapterView.OnItemSelectedListener itemTopClickListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Skips callbacks caused by code resetting this spinner; the flag is used once and
            // cleared.
            if(isOnlySetDataTop){
                isOnlySetDataTop = false;
                return;
            }
            if (itemTopInfoList != null && itemTopInfoList.size() > 0  && position > 0) {

               ItemTopInfo itemTopInfo = itemTopInfoList.get(position-1);
               mCurrentItemName = new ItemNameInfo();
               mCurrentItemName.setItemID(itemTopInfo.getItemID());
              mCurrentItemName.setItemName(itemTopInfo.getItemName());
            }
            if(mGroupItem.getSelectedItemPosition() != 0) {
                isOnlySetDataGroup = true;
                mGroupItem.setSelection(0);
            }
            mItemName.setText("");
            String[] suggestions = new String[] {  };
            mItemName.setSuggestionSource(suggestions);


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Choosing an item group loads that group's names for the current location; they reach the
     * item-name combo through ItemNameLoader.
     */
    AdapterView.OnItemSelectedListener itemGroupClickListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Skips callbacks caused by the top-item listener resetting this spinner.
            if(isOnlySetDataGroup){
                isOnlySetDataGroup = false;
                return;
            }
            if (itemGroupInfoList != null && itemGroupInfoList.size() > 0  && position > 0) {

                ItemGroupInfo itemGroupInfo = itemGroupInfoList.get(position-1);
                mItemName.setText("");
                getItemName(mCurrentLocationCode, itemGroupInfo.getID());
            }
            if(mTopItem.getSelectedItemPosition() != 0) {
                isOnlySetDataTop = true;
                mTopItem.setSelection(0);
                // the top item picked goes with it
                mCurrentItemName = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

	/**
	 * Three is the cap, matching the three item slots that the response handling and
	 * getListItemCorrect read. The remark typed so far travels with the new item.
	 */
	protected void onAddButtonClick() {
		if (ServiceRequest.getInstance().getItems().size() == 3) {
			toast(getString(R.string.max_3_items));
        } else {
			addServiceItem(remarks.getText().toString().trim());
		}
	}

	/**
	 * Asks for confirmation only when items would be lost; either way the screen closes with
	 * RESULT_OK. The keyboard is hidden right away, even while the dialog is still open.
	 */
	private void onCancelButtonClick() {
		if (ServiceRequest.getInstance().getItems().size() > 0) {
			DialogHelper.showYesNoDialog(
					getCurrentContext(),
					R.string.confirm_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							EngineeringRequestActivity.this.setResult(RESULT_OK);
							EngineeringRequestActivity.this.finish();
						}
					});
		} else {
			this.setResult(RESULT_OK);
			this.finish();
		}
		hideSoftInput(remarks);
	}

	/**
	 * Checks run in order: at least one item, a location value, and, when a date label is set, a
	 * schedule in the future. Only updateLabel writes a non-empty date label, and it needs
	 * dateAndTime, so getTime below is reached only with a calendar.
	 */
	protected void onSubmitButtonClick() {
		if (ServiceRequest.getInstance().getItems().size() == 0) {
			toast(getString(R.string.please_select_serviceitem));
			return;
		}

		if (mCurrentLocationCode == null
				|| mCurrentLocationCode.length() == 0) {
			toast(getString(R.string.please_select_location));
			return;
		}


		if (!McUtils.isNullOrEmpty(date.getEditableText().toString())) {
			Date currentDate = DateTimeHelper.getDateByTimeZone(new Date());
			// Example: at 10:00 a schedule of 09:30 the same day is rejected with the future-time
			// toast, while 10:30 passes.
			if (currentDate.after(dateAndTime.getTime())) {
				toast(getString(R.string.please_select_future_time));
				return;
			}

		}

		submitEngineeringRequest();

	}

	/**
	 * Ignored while a previous submission is still RUNNING, which keeps a double tap from sending
	 * twice.
	 */
	private void submitEngineeringRequest() {

		if (engineeringRequestLoader == null || !AsyncTask.Status.RUNNING.equals(engineeringRequestLoader.getStatus())) {
			engineeringRequestLoader = new EngineeringRequestLoader(getCurrentContext());
			engineeringRequestLoader.exec();
		}

	}

	/**
	 * Fills the singleton's current item from the picks and adds it unless an item with the same
	 * ID is already listed; either way the form is cleared. Items with an empty ID never count as
	 * matches. Example: with an item of ID "17" listed, adding "17" again shows item_has_added and
	 * leaves the list unchanged.
	 */
	private void addServiceItem(String remarkText) {

		if (mCurrentItemName == null) {
			toast(getString(R.string.please_select_serviceitem));
			return;
		}
		boolean isAlreadyExisted = false;

		// The current item may already hold media from the camera screen, so it is reused rather
		// than replaced; a fresh one is made only if it is missing.
		ServiceRequestItem newItem = ServiceRequest.getInstance().getItem();
		if (newItem == null) {
			newItem = new ServiceRequestItem();
			ServiceRequest.getInstance().setItem(newItem);
		}

		if (mCurrentItemName != null) {
			newItem.setItemId(mCurrentItemName.getItemID());
			newItem.setItemCode(mCurrentItemName.getItemCode());
		}

		// getSelectedItemPosition returns -1 when nothing is selected, giving 0, which the check
		// below raises to 1.
		newItem.setQuantity( mQty.getSelectedItemPosition() + 1);
        newItem.setName(mCurrentItemName.getItemName());

		if (capturedImageFile != null)
			newItem.setCapturedImage(capturedImageFile);

		for (ServiceRequestItem i : ServiceRequest.getInstance().getItems()) {
			if (!McUtils.isNullOrEmpty(i.getItemId())) {
				if (i.getItemId().equals(newItem.getItemId())) {
					isAlreadyExisted = true;
					break;
				}
			}
		}

		if (!isAlreadyExisted) {

            if(newItem.getQuantity() == 0) newItem.setQuantity(1);
            newItem.setRemarks(remarkText);
			ServiceRequest.getInstance().getItems().add(newItem);
			// The adapter gets the singleton's list itself, and the list view is resized to the
			// new row count.
			serviceItemAdapter.setItemList(ServiceRequest.getInstance().getItems());
			serviceItemAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(serviceItemLv);
			// clearStatus has to run after the add: it replaces the singleton's current item, and
			// otherwise the next add would modify the object already in the list.
			clearStatus();
			toast(R.string.add_item_successfully);
		} else {
			toast(R.string.item_has_added);
			clearStatus();
		}
	}

	/**
	 * Resets every picker and puts a new empty current item in the singleton, so the next add
	 * starts from scratch.
	 */
	private void clearStatus() {
		ServiceRequest.getInstance().setItem(new ServiceRequestItem());
		mTopItem.setSelection(0);
		mGroupItem.setSelection(0);
		mItemName.setText("");
		mQty.setSelection(0);
		remarks.setText("");
		capturedImageFile = null;
		mCurrentItemName = null;
	}

	/**
	 * Request codes that onActivityResult uses to tell the returning screens apart.
	 */
	private static final int RQ_RECORD_VOICE = 1005;
	private static final int RQ_CAPTURE_IMAGE = 1006;
    private static final int SCANNIN_GROUP_LOCATION = 1010;

    /**
     * Minutes added to each picked minute value; zero leaves the time as picked.
     */
    private static final int DELAY = 0;

	@Override
	protected void onDestroy() {
		// Discards the shared request together with the screen, before super.onDestroy runs.
		ServiceRequest.destroyInstance();
		super.onDestroy();
	}

	/**
	 * Guarded so repeated taps do not stack dialogs. The dialog opens on the current schedule, or
	 * on now when none is set.
	 */
	private synchronized void popupDatePickDialog() {

		if (datePickerDialog == null || !datePickerDialog.isShowing()) {
			Date selectedDate = null;

			if (dateAndTime == null) {
				selectedDate = DateTimeHelper
						.getDateByTimeZone(new Date());

			} else {
				selectedDate = dateAndTime.getTime();

			}
			datePickerDialog = new McDatePickerDialog(this, selectedDate);
			datePickerDialog.setPermanentTitle(getString(R.string.set_date));

			datePickerDialog.setOnClickDone(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The schedule is made only when a date is picked: a cancelled dialog leaves none.
					if (dateAndTime == null) {
						initDateAndTime();
					}
					DatePicker dp = datePickerDialog.getDatePicker();
					dateAndTime.set(Calendar.YEAR, dp.getYear());
					dateAndTime.set(Calendar.MONTH, dp.getMonth());
					dateAndTime.set(Calendar.DAY_OF_MONTH,
							dp.getDayOfMonth());

					// Picking a date also replaces hour and minute with the current time plus
					// DELAY, so a time of 14:30 chosen earlier becomes, say, 09:12 if the date is
					// picked at 09:12.
					dateAndTime.set(Calendar.HOUR_OF_DAY,
							DateTimeHelper
									.getDateByTimeZone(new Date())
									.getHours());
					dateAndTime.set(Calendar.MINUTE,
							DateTimeHelper
									.getDateByTimeZone(new Date())
									.getMinutes() + DELAY);

					datePickerDialog.dismiss();
					updateLabel();
				}
			});

			datePickerDialog.show();

		}
	}

	/**
	 * Calendar at the current moment in the default locale; the Done handlers then overwrite the
	 * fields they pick.
	 */
	private void initDateAndTime() {

		dateAndTime = Calendar.getInstance(Locale.getDefault());
	}

	/**
	 * Same guard as the date dialog. Done sets only hour and minute, so without a prior date the
	 * schedule falls on today from initDateAndTime; updateLabel then fills the date label too,
	 * which turns on submit's future-time check.
	 */
	private synchronized void popupTimePickDialog() {

		if (timePickerDialog == null || !timePickerDialog.isShowing()) {
			Date selectedDate = dateAndTime == null ? DateTimeHelper
					.getDateByTimeZone(new Date()) : dateAndTime.getTime();
			timePickerDialog = new McTimePickerDialog(this, selectedDate, true);

			timePickerDialog.setOnClickDone(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dateAndTime == null) {
						initDateAndTime();
					}

					TimePicker tp = timePickerDialog.getTimePicker();
					// clearFocus commits a value still being typed into the picker before it is
					// read.
					tp.clearFocus();

					dateAndTime.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					dateAndTime.set(Calendar.MINUTE, tp.getCurrentMinute()+DELAY);

					timePickerDialog.dismiss();
					updateLabel();
				}
			});

			timePickerDialog.show();
		}
	}

	/**
	 * Keeps both labels and the singleton's scheduled date in step with dateAndTime; the request
	 * loaders send dateAndTime itself.
	 */
	private void updateLabel() {
		date.setText(DateTimeHelper.DATE_FORMATTER4.format(dateAndTime.getTime()));
		time.setText(DateTimeHelper.TIME_FORMATTER.format(dateAndTime.getTime()));

		// Add to service request
		ServiceRequest.getInstance().setScheduledDate(dateAndTime.getTime());
	}

	private static final int RQ_SEARCH_ITEMS = 1000;
	private static final int RQ_SEARCH_LOCATIONS = 1001;

	/**
	 * Only RESULT_OK results are handled. The QR branch is a separate if ahead of the else-if
	 * chain, and its code matches none of the later cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCANNIN_GROUP_LOCATION) {
                // Clears the old list and searches with empty group and location terms plus the
                // scanned value, letting LocationLoader pick the matching row; the item pickers
                // are reset because they belonged to the previous location.
                qrCode = data.getStringExtra("result");
                locationInfoList = null;
                getLocation("","");
                mTopItem.setSelection(0);
                mGroupItem.setSelection(0);
                mItemName.setText("");
                String[] suggestions = new String[0];
                mItemName.setSuggestionSource(suggestions);
            }
			if (requestCode == RQ_SEARCH_LOCATIONS) {
				Location location = (Location) data
						.getSerializableExtra("Location");
				if (location != null) {
					onLocationSelected(location);
				}
			} else if (requestCode == RQ_CAPTURE_IMAGE) {
				// ImageTagActivity returns no data: the photo is the last one it left on the item
				List<ServiceRequestItem.MediaObject> media = ServiceRequest.getInstance().getItem().getMediaList();
				this.capturedImageFile = media.isEmpty() ? null : media.get(media.size() - 1).capturedImage;
			} else if (requestCode == RQ_TRANSLATE) {
				// Merge mode, the default when the extra is missing, appends the translation on a
				// new line after the existing remark; otherwise the translation replaces it.
				// Setting the text also triggers the length limit.
				String message = remarks.getText().toString();
				String translatedText = data
						.getStringExtra("extra_translated_text");
				if (translatedText != null && translatedText.length() > 0) {
					boolean isMerge = data
							.getBooleanExtra(
									"extra_translated_text_is_merge",
									true);

					if (isMerge) {
						message = message + "\n" + translatedText;
					} else {
						message = translatedText;
					}
				}
				remarks.setText(message);
			}

		}
	}

	/**
	 * Empty here; being protected, it can be overridden to handle RQ_SEARCH_LOCATIONS results.
	 */
	protected void onLocationSelected(Location location) {

	}

	protected static final int RQ_TRANSLATE = 1009;

	/**
	 * Cuts text longer than length and restores the cursor. The text is trimmed before cutting, so
	 * leading and trailing spaces go as well. Example: 260 characters with the cursor at 260 and
	 * length 255 keep the first 255 and put the cursor at 255, while a cursor at 100 stays at 100.
	 */
	protected void validateLength(EditText editText, int length) {
		Editable editable = editText.getText();
		if (editable.length() > length) {
			int cutoff = Selection.getSelectionEnd(editable);
			String description = editText.getText().toString().trim();
			description = description.substring(0, Math.min(length, description.length()));
			editText.setText(description);
			editable = editText.getText();
			int cursorPosition = cutoff > editable.length() ? editable.length()
					: cutoff;
			Selection.setSelection(editable, cursorPosition);
		}
	}

	/**
	 * While a name search is RUNNING, a second item-group choice is dropped and its names are not
	 * fetched.
	 */
	protected void getItemName(String locationID, String itemGroupID) {

		if (itemNameLoader == null || !AsyncTask.Status.RUNNING.equals(itemNameLoader.getStatus())) {
			itemNameLoader = new ItemNameLoader(getCurrentContext(),locationID,itemGroupID);
			itemNameLoader.exec();
		}
	}
	/**
	 * Top items and groups for a location; the response also sets the requestor.
	 */
	protected void getItemTopGroup(String locationID) {
		if (itemLoader == null || !AsyncTask.Status.RUNNING.equals(itemLoader.getStatus())) {
			itemLoader = new ItemLoader(getCurrentContext(), locationID);
			itemLoader.exec();
		}
	}

    /**
     * The qrCode field is copied into the loader when it is built, so a later change does not
     * affect a search already started.
     */
    protected void getLocation(String groupLocation, String location) {

        if (locationLoader == null || !AsyncTask.Status.RUNNING.equals(locationLoader.getStatus())) {
		locationLoader = new LocationLoader(getCurrentContext(), groupLocation,
				location, qrCode);

		locationLoader.exec();
		}

	}

	/**
	 * isShowDropDown is carried to onPostExecute, which opens the dropdown only when asked;
	 * onCreate passes false.
	 */
	protected void getGroupLocation(String txt, boolean isShowDropDown) {

		if (groupLocationLoader == null || !AsyncTask.Status.RUNNING.equals(groupLocationLoader.getStatus())) {
			groupLocationLoader = new GroupLocationLoader(getCurrentContext(), txt,
					isShowDropDown);
			groupLocationLoader.exec();
		}

	}



	// Guest Request Task declaration
	GuestRequestSender guestRequestSender;

	  /**
	   * Creates the jobs for whatever the singleton's list holds at call time;
	   * EngineeringRequestLoader narrows that list first in three of its four calls.
	   */
	  protected void submitGuestRequest(){

	        if (guestRequestSender == null
					|| !AsyncTask.Status.RUNNING.equals(guestRequestSender
							.getStatus())) {
	        	guestRequestSender = new GuestRequestSender(
						getCurrentContext());
	        	guestRequestSender.exec();
	        }

	    }


	/**
	 * Joins the created job numbers, the current time and the per-item failures. Example: jobs
	 * "J3, J1" and failures "E2 - Sink" give the job and created strings around "J3, J1", a line
	 * with the time, then "E2 - Sink" on its own line; with no jobs the text starts with the
	 * failure line.
	 */
	protected String getSuccessMessage(String jobNos, String error) {

		 String currentTime = McUtils.formatDateTime(DateTimeHelper
				    .getDateByTimeZone(new Date()));
		 String messageText ="";
		 if(jobNos != null && jobNos.length() > 0)
		 {
		  
		 messageText = getString(R.string.job)
		 +" " + jobNos +" "+ getString(R.string.created)
		 + " \n" + currentTime;
		 }
		 messageText =  messageText+" \n"  + error;
		 
		return messageText;
	}

	/**
	 * Message for a fully successful request: the job numbers, then the current time on the next
	 * line.
	 */
	protected String getSuccessMessage(String jobNos) {

		 String currentTime = McUtils.formatDateTime(DateTimeHelper
				    .getDateByTimeZone(new Date()));
		 return getString(R.string.job)
		 +" " + jobNos +" "+ getString(R.string.created)
		 + " \n" + currentTime;
	}

    /**
     * Returns the items whose return code is "0", or "3" when duplicates are allowed.
     */
	protected ArrayList<ServiceRequestItem> getListItemCorrect(String errorCode1, String errorCode2, String errorCode3, boolean isAllowDuplicate) {
		// Keeps surviving items in their original order. Example: codes "0", "3", "1" keep items 0
		// and 1 when duplicates are allowed and only item 0 when not; slots beyond the list size
		// are skipped.
		ArrayList<ServiceRequestItem> itemList = new ArrayList<ServiceRequestItem>();
		ArrayList<ServiceRequestItem> allItemList = ServiceRequest.getInstance().getItems();
		if (allItemList.size() > 0) {
			if (errorCode1.equalsIgnoreCase("0") || (errorCode1.equalsIgnoreCase("3") && isAllowDuplicate)) {
				itemList.add(allItemList.get(0));
			}
		}
		if (allItemList.size() > 1) {
			if (errorCode2.equalsIgnoreCase("0") || (errorCode2.equalsIgnoreCase("3") && isAllowDuplicate)) {
				itemList.add(allItemList.get(1));
			}
		}
		if (allItemList.size() > 2) {
			if (errorCode3.equalsIgnoreCase("0") || (errorCode3.equalsIgnoreCase("3") && isAllowDuplicate)) {
				itemList.add(allItemList.get(2));
			}
		}

		return itemList;
	}


	/**
	 * Needs a non-empty locationInfoList, which LocationLoader checks first. Suggestions follow
	 * the list's order so dropdown positions map to rows, and the first row's group becomes the
	 * current group. The dropdown opens only for typed searches; a QR search picks its row itself.
	 */
	private void initDataIntoLocationBox() {

        String[] suggestions = new String[locationInfoList.size()];
        for (int i = 0; i < locationInfoList.size(); ++i)
        {
            suggestions[i] = locationInfoList.get(i).getLocationCodeName();
        }
		mLocation.setSuggestionSource(suggestions);

		mCurrentGroupLocationCode = locationInfoList.get(0)
				.getGroupCode();

		if (qrCode.length() == 0)
			mLocation.showDropdown();

	}

	/**
	 * Searches locations by group code, name term and QR value, and fills the location combo with
	 * the result.
	 */
	protected class LocationLoader extends McProgressAsyncTask {
		private FindLocationResponse res;
		private String termGroup;
		private String termName;
		/**
		 * Copy of the activity's qrCode at construction; it decides both caching and
		 * auto-selection in onPostExecute.
		 */
		private String qrCode;
		Context mContext;

		public LocationLoader(Context context, String groupCode,
				String searchTerm, String qrCode) {
			super(context);
			this.termGroup = groupCode;
			this.termName = searchTerm;
			this.qrCode = qrCode;
			this.mContext = context;
		}

		@Override
		public void doInBackground() {

			// The guest radio chooses between the two values sent as the first search argument
			// after the context.
			res = ECService.getInstance().getLocationListing(
					getCurrentContext(),
					mRBGuestRequest.isChecked() ? 1 : 2,
					termGroup, termName, qrCode);
		}

		@Override
		public void onPostExecute() {
			// A null response changes nothing on screen; a null or empty list shows
			// no_location_found.
			if (this.res != null) {
				locationInfoList = this.res.getLocationInfoList();

				if (locationInfoList != null && locationInfoList.size() > 0) {

					// Only typed searches are cached, keyed by the group code in force when the
					// results arrive, before initDataIntoLocationBox replaces it with the first
					// row's group.
					if (qrCode.length() == 0) {
						listDataOfLocation.put(mCurrentGroupLocationCode,
								locationInfoList);
					}
					initDataIntoLocationBox();

					// QR match: the first row whose QR value equals the scan, ignoring case, is
					// applied like a dropdown pick and also written into the location combo. With
					// no match the dropdown opens for a manual choice.
					if (qrCode.length() > 0) {
						int locationPosition = -1;
						for (int i = 0; i < locationInfoList.size(); ++i) {
							if (locationInfoList.get(i).getLocationCodeQrCode()
									.equalsIgnoreCase(qrCode)) {
								locationPosition = i;
								break;
							}
						}

						if (locationPosition != -1) {
							LocationInfo locationInfo = locationInfoList
									.get(locationPosition);

							mCurrentLocationCode = locationInfo
									.getLocationCodeCode();
							mGroupLocation.setText(locationInfo
									.getGroupName());
							mCurrentGroupLocationCode = locationInfo
									.getGroupCode();
							getItemTopGroup(mCurrentLocationCode);
                            ServiceRequest.getInstance().setRoomNo(mCurrentLocationCode);
							mLocation.setText(locationInfo
									.getLocationCodeName());

						} else {
							mLocation.showDropdown();
						}

					}

				} else {

					mLocation.showToast(getString(R.string.no_location_found));
				}
			}
		}
	}

	/**
	 * Loads the top items and item groups for a location, and the requestor that comes with them.
	 */
	protected class ItemLoader extends McProgressAsyncTask {
		private FindItemResponse res;
		private String locationID;

		public ItemLoader(Context context, String locationID) {
			super(context);
			this.locationID = locationID;
		}
		@Override
		public void doInBackground() {
			// Here the guest radio picks 0 or 1, unlike the location and name searches.
			res = ECService.getInstance().getItemListing(
					getCurrentContext(),
					mRBGuestRequest.isChecked() ? 0 :1,
					locationID);

		}

		@Override
		public void onPostExecute() {
			if (this.res != null) {
				itemGroupInfoList = this.res.getItemGroupInfoList();
				itemTopInfoList = this.res.getItemTopInfoList();
				// Both spinners are rebuilt from scratch with their placeholder first, so list
				// index i sits at spinner position i + 1.
				adapterTop.clear();
				adapterTop.add(getString(R.string.request_item_top1));
				adapterGroup.clear();
				adapterGroup.add(getString(R.string.request_item_group1));
				int i = 0;

				if (itemTopInfoList.size() > 0) {
					for (i = 0; i < itemTopInfoList.size(); ++i) {

                        ItemTopInfo itemTopInfo = itemTopInfoList.get(i);
                        StringBuilder itemGroupTop = new StringBuilder();
                        // Top rows read "group - item", for example "Plumbing - Tap".
                        itemGroupTop.append(itemTopInfo.getItemGroupName());
                        itemGroupTop.append(" - ");
                        itemGroupTop.append(itemTopInfo.getItemName());

						adapterTop.add(itemGroupTop.toString());
					}
					adapterTop.notifyDataSetChanged();
					// Selecting position 1 fires the top listener and makes the first top item the
					// current item. For example, with top items A and B, A becomes
					// mCurrentItemName without a user tap.
					mTopItem.setSelection(1);
				}
				if (itemGroupInfoList.size() > 0) {
					for (i = 0; i < itemGroupInfoList.size(); ++i) {

						ItemGroupInfo itemGroupInfo = itemGroupInfoList.get(i);

						adapterGroup.add(itemGroupInfo.getName());
					}
					adapterGroup.notifyDataSetChanged();
					mTopItem.setSelection(1);
				}

				mRequestor = res.getRequestor();
				// Inter-department requests always allow editing the who field; guest requests
				// allow it only when no requestor came back. Either way the field and the
				// singleton's guest name receive the returned requestor.
				if (mRBInterRequest.isChecked()) {
					mWho.setEnabled(true);
				} else {
					if (mRequestor == null || mRequestor.length() == 0) {
						mWho.setEnabled(true);
					} else {
						mWho.setEnabled(false);
					}
				}

				mWho.setText(mRequestor);
				ServiceRequest.getInstance().setGuestName(mRequestor);
			}
		}
	}

	/**
	 * Creates the jobs for the singleton's items, uploads their media, and reports which items
	 * succeeded.
	 */
	protected class GuestRequestSender extends McProgressAsyncTask {
		private GuestRequestResponse res;

		public GuestRequestSender(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			ECService service = ECService.getInstance();
			// A null schedule is sent when no date was picked; the guest radio state is passed as
			// a boolean.
			res = service
					.createGuestLocationRequest(
							getCurrentContext(),
							mCurrentLocationCode,
							ServiceRequest.getInstance().getItems(),
							dateAndTime == null
									|| dateAndTime.getTime() == null ? null
									: dateAndTime.getTime(),
							mRequestor,
                            mRBGuestRequest.isChecked());

			// [START - Send voice and image to media library]
			if (res != null && res.getReturnCode().equals("0")) {
				// After overall success, each slot's getErrorMessage value is used as that item's
				// job number, and the item's image and its voice are posted separately under it.
				int itemSize = ServiceRequest.getInstance().getItems().size();
				if (itemSize >= 1) {
					ServiceRequestItem item0 = ServiceRequest.getInstance()
							.getItems().get(0);
					String jobNo1 = res.getErrorMessage1();
					service.postMediaLibraryContent(getCurrentContext(),
							item0.getImageTag(), item0.getCapturedImage(),
							2,
							1, jobNo1);
					service.postMediaLibraryContent(getCurrentContext(),
							item0.getVoiceTag(), item0.getRecordedVoice(),
							2,
							2, jobNo1);

				}
				if (itemSize >= 2) {
					ServiceRequestItem item1 = ServiceRequest.getInstance()
							.getItems().get(1);
					String jobNo2 = res.getErrorMessage2();
					service.postMediaLibraryContent(getCurrentContext(),
							item1.getImageTag(), item1.getCapturedImage(),
							2,
							1, jobNo2);
					service.postMediaLibraryContent(getCurrentContext(),
							item1.getVoiceTag(), item1.getRecordedVoice(),
							2,
							2, jobNo2);
				}
				if (itemSize >= 3) {
					ServiceRequestItem item2 = ServiceRequest.getInstance()
							.getItems().get(2);
					String jobNo3 = res.getErrorMessage3();
					service.postMediaLibraryContent(getCurrentContext(),
							item2.getImageTag(), item2.getCapturedImage(),
							2,
							1, jobNo3);
					service.postMediaLibraryContent(getCurrentContext(),
							item2.getVoiceTag(), item2.getRecordedVoice(),
							2,
							2, jobNo3);
				}
			}
			// [END - Send voice and image to media library]
		}

		/**
		 * A null response shows nothing.
		 */
		@Override
		public void onPostExecute() {
            if (res != null) {
                // isCConnect mode: job numbers are joined with " ,", so ["A", "B"] gives "A ,B",
                // and the screen closes; an empty list shows nothing and a missing one shows
                // request_create_error.
                if (isCConnect()) {
                    if (res.getJobNos() != null) {
                        if (res.getJobNos().size() > 0) {
                            StringBuilder jobNos = new StringBuilder();
                            for (int i = 0; i < res.getJobNos().size(); i++) {

                                jobNos.append(res.getJobNos().get(i));
                                if (i != res.getJobNos().size() - 1) {
                                    jobNos.append(" ,");
                                }
                            }
                            toast(getSuccessMessage(jobNos.toString()));
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        toast(R.string.request_create_error);
                    }
                } else {
                    // Other mode: with overall code "0", each slot is checked for a job number
                    // with return code "0"; succeeded items are removed from the list and failed
                    // ones are described by message and name.
                    if (res.getReturnCode().equals("0")) {

                        StringBuffer jobNumbers = new StringBuffer();
                        StringBuffer failedItems = new StringBuffer();
                        ServiceRequest serviceRequest = ServiceRequest
                                .getInstance();
                        // Slots run from 3 down to 1 so that removing a succeeded item never
                        // shifts an index still to be read. Example: items a, b, c with only slot
                        // 2 succeeding: c's failure reads index 2, b is removed at index 1, and
                        // a's failure still reads index 0.
                        if (!res.getErrorMessage3().equals("") && res.getReturnCode3().equals("0")) {

                            jobNumbers.append(res.getErrorMessage3());
                            serviceRequest.removeItemAtIndex(2);
                        } else {

                            if (serviceRequest.getItems().size() >= 3) {
                                if (!res.getErrorMessage3().equals("") && !res.getReturnCode3().equals("0")) {

                                    ServiceRequestItem requestItem = serviceRequest
                                            .getItems().get(2);

                                    failedItems.append(res.getErrorMessage3()
                                            + " - " + requestItem.getName());
                                }
                            }
                        }
                        // Job numbers collect in slot order 3, 2, 1, each after a ", " separator
                        // once the text is non-empty.
                        if (!res.getErrorMessage2().equals("") && res.getReturnCode2().equals("0")) {

                            jobNumbers
                                    .append(jobNumbers.toString().length() > 0 ? ", "
                                            : "");
                            jobNumbers.append(res.getErrorMessage2());
                            serviceRequest.removeItemAtIndex(1);

                        } else {
                            if (serviceRequest.getItems().size() >= 2) {
                                if (!res.getErrorMessage2().equals("") && !res.getReturnCode2().equals("0")) {

                                    ServiceRequestItem requestItem = serviceRequest
                                            .getItems().get(1);

                                    failedItems.append((failedItems.toString().length() > 0 ? " \n" : "") + res.getErrorMessage2()
                                            + " - " + requestItem.getName());
                                }
                            }

                        }
                        if (!res.getErrorMessage1().equals("") && res.getReturnCode1().equals("0")) {

                            jobNumbers
                                    .append(jobNumbers.toString().length() > 0 ? ", "
                                            : "");
                            jobNumbers.append(res.getErrorMessage1());
                            serviceRequest.removeItemAtIndex(0);


                        } else {

                            if (serviceRequest.getItems().size() >= 1) {
                                if (!res.getErrorMessage1().equals("") && !res.getReturnCode1().equals("0")) {

                                    ServiceRequestItem requestItem = serviceRequest
                                            .getItems().get(0);

                                    failedItems.append((failedItems.toString().length() > 0 ? " \n" : "") + res.getErrorMessage1()
                                            + " - " + requestItem.getName());
                                }
                            }

                        }

                        // An empty list means every slot produced a job, so the screen closes;
                        // otherwise the failed items stay listed for another submit and the toast
                        // shows the partial result.
                        if (serviceRequest.getItems().size() == 0) {
                            toast(getSuccessMessage(jobNumbers.toString()));

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Update all item
                            toast(getSuccessMessage(jobNumbers.toString(),
                                    failedItems.toString()));
                            serviceItemAdapter.setItemList(serviceRequest.getItems());
                            serviceItemAdapter.notifyDataSetChanged();
                        }


                    } else {
                        StringBuffer errorMessage = new StringBuffer();
                        if (!res.getErrorMessage1().equals("")) {
                            errorMessage.append(res.getErrorMessage1());
                        }

                        if (!res.getErrorMessage2().equals("")) {
                            errorMessage.append("," + res.getErrorMessage2());
                        }

                        if (!res.getErrorMessage3().equals("")) {
                            errorMessage.append("," + res.getErrorMessage3());
                        }
                        // A failed overall code shows the generic request_create_error and keeps
                        // the item list.
                        toast(R.string.request_create_error);
                    }
                }
            }
		}

	}
	/**
	 * Engineering Task Loader
	 */
	protected class EngineeringRequestLoader extends McProgressAsyncTask {
		/**
		 * Submits the items as an engineering request; its response decides whether
		 * GuestRequestSender runs and with which items.
		 */
		private EngineeringRequestResponse res;

		public EngineeringRequestLoader(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// Sends the items, the optional schedule, the requestor and the location, with a
			// constant last argument.
			res = ECService.getInstance().createEngineeringRequest(
					getCurrentContext(),
					ServiceRequest.getInstance().getItems(),
					dateAndTime == null || dateAndTime.getTime() == null ? null
							: dateAndTime.getTime(), mRequestor,
					mCurrentLocationCode,
					2
			);

		}

		@Override
		public void onPostExecute() {
			if(res != null)
            {
                // Per-item codes are checked in a fixed order: any "1", then any "4", then any
                // "3"; the first kind found decides the branch, and only the "3" branch and the
                // final branch can reach submitGuestRequest.
                if (this.res.getReturnCode().equalsIgnoreCase("0")) {
                    String returnCode1 = this.res.getReturnCode1();
                    String returnCode2 = this.res.getReturnCode2();
                    String returnCode3 = this.res.getReturnCode3();
                    if (returnCode1.equalsIgnoreCase("1")
                            || returnCode2.equalsIgnoreCase("1")
                            || returnCode3.equalsIgnoreCase("1")) {
                        // Names of items with that code follow the message, each after ", ": codes
                        // "1", "0", "1" with items Tap, Sink, Pipe give ", Tap, Pipe". The items
                        // stay listed and nothing is submitted.
                        StringBuffer error = new StringBuffer();
                        if (returnCode1.equalsIgnoreCase("1")) {
                            error.append(", "
                                    + ServiceRequest.getInstance().getItems()
                                    .get(0).getName());
                        }
                        if (returnCode2.equalsIgnoreCase("1")) {
                            error.append(", "
                                    + ServiceRequest.getInstance().getItems()
                                    .get(1).getName());
                        }
                        if (returnCode3.equalsIgnoreCase("1")) {
                            error.append(", "
                                    + ServiceRequest.getInstance().getItems()
                                    .get(2).getName());
                        }

                        toast(getString(R.string.engineering_error_1)
                                + error.toString());
                    } else if (returnCode1.equalsIgnoreCase("4")
                            || returnCode2.equalsIgnoreCase("4")
                            || returnCode3.equalsIgnoreCase("4")) {
                        StringBuffer error = new StringBuffer();
                        if (returnCode1.equalsIgnoreCase("4")) {
                            error.append(", "
                                    + ServiceRequest.getInstance().getItems()
                                    .get(0).getName());
                        }
                        if (returnCode2.equalsIgnoreCase("4")) {
                            error.append(", "
                                    + ServiceRequest.getInstance().getItems()
                                    .get(1).getName());
                        }
                        if (returnCode3.equalsIgnoreCase("4")) {
                            error.append(", "
                                    + ServiceRequest.getInstance().getItems()
                                    .get(2).getName());
                        }

                        toast(getString(R.string.engineering_error_4)
                                + error.toString());

                    }else if (returnCode1.equalsIgnoreCase("3")
                            || returnCode2.equalsIgnoreCase("3")
                            || returnCode3.equalsIgnoreCase("3")) {

                        // Yes keeps items with code "0" or "3"; No keeps only "0" items and
                        // submits nothing if none remain. The singleton's list is replaced before
                        // submitting, so GuestRequestSender's slot indexes refer to the narrowed
                        // list.
                        AlertDialog.Builder builder = new AlertDialog.Builder(EngineeringRequestActivity.this);
                        builder.setMessage(getString(R.string.engineering_request_duplicate));

                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ArrayList<ServiceRequestItem> serviceRequestItems = getListItemCorrect(returnCode1, returnCode2, returnCode3, true);
                                ServiceRequest.getInstance().setItems(serviceRequestItems);
                                submitGuestRequest();

                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ArrayList<ServiceRequestItem> serviceRequestItems = getListItemCorrect(returnCode1, returnCode2, returnCode3, false);
                                if (serviceRequestItems.size() > 0) {

                                    ServiceRequest.getInstance().setItems(serviceRequestItems);
                                    submitGuestRequest();

                                }

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        // No item reported "1", "4" or "3": only "0" items are kept and submitted.
                        ArrayList<ServiceRequestItem> serviceRequestItems = getListItemCorrect(returnCode1, returnCode2, returnCode3, false);
                        ServiceRequest.getInstance().setItems(serviceRequestItems);
                        submitGuestRequest();

                    }
                }else if (this.res.getReturnCode().equalsIgnoreCase("3")) {

                    // Overall code "3": Yes submits the whole list unchanged, and No leaves the
                    // screen as it is.
                    AlertDialog.Builder builder = new AlertDialog.Builder(EngineeringRequestActivity.this);
                    builder.setMessage(getString(R.string.engineering_request_duplicate));

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            submitGuestRequest();

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else if (this.res.getErrorMessage() != null
                        && this.res.getErrorMessage().length() > 0) {
                    // A server message takes precedence over the code-specific strings below.
                    toast(this.res.getErrorMessage());
                } else if (this.res.getReturnCode().equalsIgnoreCase("1")) {
                    toast(getString(R.string.engineering_error_1));
                } else if (this.res.getReturnCode().equalsIgnoreCase("2")) {
                    toast(getString(R.string.engineering_error_2));

                } else if (this.res.getReturnCode().equalsIgnoreCase("4")) {
                    toast(getString(R.string.engineering_error_4));

                } else {
                    toast(getString(R.string.engineering_error_all));
                }
            }

		}
	}

	/**
	 * Searches group locations by term and loads their names into the group combo.
	 */
	protected class GroupLocationLoader extends McProgressAsyncTask {
		private FindGroupLocationResponse res;
		private String term;
		private boolean isShowDropDown;

		public GroupLocationLoader(Context context, String term,
				boolean isShowDropDown) {
			super(context);
			this.term = term;
			this.isShowDropDown = isShowDropDown;

		}

		@Override
		public void doInBackground() {
			res = ECService.getInstance().getGroupLocationListing(
					getCurrentContext(), term);
		}

		@Override
		public void onPostExecute() {
			// Suggestions follow the list's order. The dropdown opens only when asked, even for an
			// empty list, and an empty or null result shows no_groups_found.
			if (this.res != null) {
				groupLocationInfoList = this.res.getGroupLocationInfoList();
				String[] suggestions = new String[groupLocationInfoList.size()];
				for (int i = 0; i < groupLocationInfoList.size(); ++i) {
					suggestions[i] = groupLocationInfoList.get(i).getName();
				}
				mGroupLocation.setSuggestionSource(suggestions);
				if (isShowDropDown) {
					mGroupLocation.showDropdown();
				}
				if (groupLocationInfoList.size() == 0) {
					mGroupLocation
							.showToast(getString(R.string.no_groups_found));
				}

			} else {
				mGroupLocation.showToast(getString(R.string.no_groups_found));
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
	/**
	 * Index-aligned with mItemName's suggestions, which selectedItem relies on.
	 */
	List<ItemNameInfo> itemNameInfos;
	/**
	 * Loads the item names for a location and an item group.
	 */
	protected class ItemNameLoader extends McProgressAsyncTask {
		private FindItemNameResponse res;

		private String locationID;
		private String itemGroupID;
		public ItemNameLoader(Context context, String locationID, String itemGroupID) {
			super(context);
			this.locationID = locationID;
			this.itemGroupID = itemGroupID;
		}

		@Override
		public void doInBackground() {
			res = ECService.getInstance().getItemNameListing(
					getCurrentContext(),
					mRBGuestRequest.isChecked() ? 1 : 2,
									locationID,
										 itemGroupID
					);
		}

		@Override
		public void onPostExecute() {
			// Non-empty results open the name dropdown, and a single name becomes the current item
			// at once, so Add works without a pick. An empty list shows no_item_found and a null
			// response no_item_added.
			if (res != null) {
				itemNameInfos = this.res.getItemNameInfos();
				if (itemNameInfos.size() > 0 ) {

					String[] itemNameValues = new String[itemNameInfos.size()];
					for (int i = 0 ; i < itemNameInfos.size(); ++i){
						itemNameValues[i] = itemNameInfos.get(i).getItemName();
					}

                    mItemName.setSuggestionSource(itemNameValues);
                    mItemName.showDropdown();
					if (itemNameInfos.size() ==1){

                        mCurrentItemName = itemNameInfos.get(0);

					}

				} else {
					mItemName
							.showToast(getString(R.string.no_item_found));
				}
			} else {
				mItemName.showToast(getString(R.string.no_item_added));
			}
		}
	}

	/**
	 * Fetches the media settings into the static MediaLibraryConfig.config and shows the camera
	 * button when image capture is enabled; a null config leaves the buttons as onCreate set them.
	 */
	private class GetMediaLibraryConfig extends McBackgroundAsyncTask {

		public GetMediaLibraryConfig(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			MediaLibraryConfig.config = ECService.getInstance()
					.getMediaLibraryConfig(getCurrentContext());
		}

		@Override
		public void onPostExecute() {
			if (MediaLibraryConfig.config != null) {
				if (MediaLibraryConfig.config.isEnableCaptureImage()) {
					ivCam.setVisibility(View.VISIBLE);
				} else {
					ivCam.setVisibility(View.INVISIBLE);
				}

				if (MediaLibraryConfig.config.isEnableVoiceImage()) {
					ivMic.setVisibility(View.GONE);
				} else {
					ivMic.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Rows show "name X quantity", for example "Tap X 2", with a delete icon and a tap that opens
	 * the item's detail screen.
	 */
	public static class ItemRoundAdapter extends
			RoundCornerListAdapter<ServiceRequestItem> {

		private Activity activity;

		public ItemRoundAdapter(Activity activity) {
			super(activity, new ArrayList<ServiceRequestItem>(),
					R.layout.common_service_item);
			this.activity = activity;
		}

		/**
		 * View holder stored on each row by newView so onBindView avoids repeated findViewById.
		 */
		static class Tag {
			TextView name;
			ImageView delete;
		}

		@Override
		public void onBindView(View v, Context context, final int position,
				final ServiceRequestItem model) {
			Tag tag = (Tag) v.getTag();
			ServiceRequestItem item = getItem(position);
			String text = String.format("%s X %s", item.getName(),
					item.getQuantity());
			tag.name.setText(text);
			// Delete removes the bound item from the singleton's list and points mList at that
			// same list before refreshing.
			tag.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceRequest.getInstance().getItems().remove(model);
					mList = ServiceRequest.getInstance().getItems();
					notifyDataSetChanged();
				}
			});

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity,
							NewRequestItemDetailActivity.class);
					// The index is looked up at tap time, so it reflects deletions made since the
					// row was bound.
					i.putExtra("index", ServiceRequest.getInstance().getItems()
							.indexOf(item));
					activity.startActivity(i);
				}
			});
		}

		@Override
		public View newView(Context context, int position, ViewGroup parent) {
			// Attaches a Tag to each new row; onBindView casts the tag back and needs it present.
			View v = super.newView(context, position, parent);
			Tag tag = new Tag();
			tag.name = (TextView) v.findViewById(R.id.name);
			tag.delete = (ImageView) v.findViewById(R.id.delete);
			v.setTag(tag);
			return v;
		}
	}
}
