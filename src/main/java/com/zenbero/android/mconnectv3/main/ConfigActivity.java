/*
 * Builds a settings screen that loads the stored connection configuration into form fields and
 * saves edits through a background validation task. The form covers the server URL, property and
 * hotel IDs, push transport, notification sound, vibration, debug mode and the new-version check.
 * The save task reads the form, checks the URL format, the property ID and whether the chosen
 * service can be reached, then writes to the shared ConfigContext singleton and to preferences. On
 * success it starts language and status-color loads and opens LoadingActivity; on failure it rolls
 * back the service type and URL. A QR scan can fill the URL field, a connectivity receiver swaps
 * the top-right icon, and a second task zips the newest log file and opens an email chooser with
 * app and device details. The saveTask and emailTask fields keep at most one running task per
 * button.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.CheckNetworkConnectivityReceiver;
import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.common.util.VibrateUtils;
import com.zenbero.android.mconnectv3.manager.model.Language;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.zenbero.android.mconnectv3.ws.cconnect.SecurityService;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigActivity extends BaseActivity {

    public static McEnums.ServiceType DEFAULT_SERVICE_TYPE = McEnums.ServiceType.ECONNECT;
    LinearLayout hotelLayout;
    private Spinner mNotificationSpn;
    private ArrayList<String> mNotificationValues;
    private Spinner checkVersionSpn;
    private EditText contextUrlEt;
    private EditText etPropId;
    private LinearLayout llProp;
    private TextView btnSubmit;
    private TextView btnCancel;
    private Button email;
    private EditText etHotelId;
    private EditText etPhoneNumber;
    private EditText etMQTTUrl;
    private CheckBox cbEnableWifiCheck;
    private CheckBox cbVibrate;
    private CheckBox cbDebugMode;
    private RadioGroup rgPushService;
    private RadioGroup rgServiceType;
    private ImageView qrButton;
    private Button topRightBtn;
    private TextView addBtn;
    /**
     * Mirrors the service-type radio selection. It is set by the initial check in onCreate and by
     * that group's listener, and the save task reads it to choose both the service type it stores
     * and the reachability check it runs.
     */
    private boolean useCconnect = false;
    /**
     * Starts false so that the call Spinner makes for the initial setSelection stores the value
     * but plays no preview; it becomes true after that first callback.
     */
    private boolean mCheckFirstTime = false;
    private Button mPttSettingBtn;

    /**
     * Keeps the last started task so a tap while it is still RUNNING is ignored instead of
     * starting a second one.
     */
    protected ConfigProgressTask saveTask;
    protected SendEmailTask emailTask;
    /**
     * Request code passed to startActivityForResult for the QR scanner and matched again in
     * onActivityResult.
     */
    private static final int QR_CODE = 1001;

    /**
     * Receives connectivity changes after onResume registers it and swaps the top-right icon; the
     * null check covers a callback arriving before the button has been looked up.
     */
    private CheckNetworkConnectivityReceiver.CheckConnectivity checking = new CheckNetworkConnectivityReceiver.CheckConnectivity() {

        @Override
        public void hasConnection(boolean hasConnection) {
            if (topRightBtn != null) {
                setIcon(hasConnection);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config);

        // Fills the singleton from stored state before any field reads it, so the form opens
        // showing the persisted values.
        ConfigContext configContext = ConfigContext.getInstance();
        configContext.populate(getCurrentContext());
        etMQTTUrl = (EditText) findViewById(R.id.et_mqtt_url);
        addBtn = (TextView) findViewById(R.id.btn_add_msg_group);
        addBtn.setVisibility(View.GONE);
        etMQTTUrl.setText(SmartPush.getConfigMQTTURLPrefs(this));
        topRightBtn = (Button) findViewById(R.id.btn_top_menu);
        // The top-right button only shows network status, so taps on it are disabled.
        topRightBtn.setClickable(false);
        mPttSettingBtn = (Button) findViewById(R.id.ptt_setting);
        mPttSettingBtn.setVisibility(View.GONE);
        // Sets the starting icon from the current network state; later changes arrive through the
        // checking callback.
        setIcon(!McUtils.isNetworkOff(this));
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.configuration);
        contextUrlEt = (EditText) findViewById(R.id.et_context_url);
        contextUrlEt.setText(configContext.getServiceUrl());

        llProp = (LinearLayout) findViewById(R.id.ll_prop);
        etPropId = (EditText) findViewById(R.id.et_prop_id);

        // A property ID of zero or below is shown as an empty field. For example, a stored -1
        // appears blank, and the user must enter a positive number before save succeeds.
        etPropId.setText(configContext.getPropertyId() > 0 ? configContext.getPropertyId() + "" : "");
        etHotelId = (EditText) findViewById(R.id.et_hotel_id);
        etHotelId.setText(configContext.gethotelId());

        qrButton = (ImageView) findViewById(R.id.qr_camera);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigActivity.this, MCNQRScanActivity.class);
                // Tells the scanner to treat the code as a configuration URL; the text it returns
                // is parsed in onActivityResult.
                intent.putExtra("type", QRCodeParserFactory.CONFIG_URL_REQUEST);
                startActivityForResult(intent, QR_CODE);
            }
        });


        rgPushService = (RadioGroup) findViewById(R.id.rg_service_push);
        // Only the MQTT choice shows the broker URL field; the GCM and FCM choices hide it because
        // their saved push URL is empty.
        rgPushService.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_gcm) {
                    etMQTTUrl.setVisibility(View.GONE);
                    rgPushService.check(R.id.rb_gcm);
                } else if (checkedId == R.id.rb_mqtt) {
                    etMQTTUrl.setVisibility(View.VISIBLE);
                    rgPushService.check(R.id.rb_mqtt);
                } else if (checkedId == R.id.rb_fcm) {
                    etMQTTUrl.setVisibility(View.GONE);
                    rgPushService.check(R.id.rb_fcm);
                }
            }
        });
        // The GCM button is hidden, but a stored GCM type still checks it below, so a saved GCM
        // setting stays selected.
        findViewById(R.id.rb_gcm).setVisibility(View.GONE);
        // Preselects the stored push type. If the stored value matches none of the three
        // constants, nothing is checked, and save then writes no push preferences because no
        // branch there matches.
        int typePush = SmartPush.getConfigPushTypePrefs(ConfigActivity.this);
        if (typePush == SmartPush.PUSH_TYPE_GCM) {
            rgPushService.check(R.id.rb_gcm);
            etMQTTUrl.setVisibility(View.GONE);
        } else if (typePush == SmartPush.PUSH_TYPE_MQTT) {
            rgPushService.check(R.id.rb_mqtt);
            etMQTTUrl.setVisibility(View.VISIBLE);
        } else if (typePush == SmartPush.PUSH_TYPE_FCM) {
            rgPushService.check(R.id.rb_fcm);
            etMQTTUrl.setVisibility(View.GONE);
        }

        hotelLayout = (LinearLayout) findViewById(R.id.ll_hotelID);
        rgServiceType = (RadioGroup) findViewById(R.id.rg_service_type);
        // For this compilation product the two service-type buttons are relabelled and the
        // push-service choice is hidden.
        if (McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.PERCIPIA) {
            ((RadioButton) rgServiceType.getChildAt(0)).setText(" ");
            ((RadioButton) rgServiceType.getChildAt(1)).setText("Northwind Server");
            rgPushService.setVisibility(View.GONE);
        }
        // Writes the service type to preferences as soon as the selection changes, not only on
        // save; the save task's hotel ID check and the failure rollback both read this preference.
        // Both branches keep the property row visible; only the hotel row differs.
        rgServiceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb_cconnect) {
                    llProp.setVisibility(View.VISIBLE);
                    PrefsUtil.setSettingServiceType(ConfigActivity.this, McEnums.ServiceType.CCONNECT);
                    hotelLayout.setVisibility(View.VISIBLE);
                    qrButton.setVisibility(View.VISIBLE);
                    useCconnect = true;
                } else {
                    llProp.setVisibility(View.VISIBLE);
                    PrefsUtil.setSettingServiceType(ConfigActivity.this, McEnums.ServiceType.ECONNECT);
                    hotelLayout.setVisibility(View.GONE);
                    qrButton.setVisibility(View.VISIBLE);
                    useCconnect = false;
                }
            }
        });

        // Checking a button here fires the listener above, which writes the same type back to
        // preferences and sets the hotel row's visibility, so the form's visibility matches the
        // stored type from the start.
        if (PrefsUtil.getSettingServiceType(this) == McEnums.ServiceType.ECONNECT) {
            useCconnect = false;
            llProp.setVisibility(View.VISIBLE);
            rgServiceType.check(R.id.rb_econnect);
        } else {
            useCconnect = true;
            llProp.setVisibility(View.VISIBLE);
            rgServiceType.check(R.id.rb_cconnect);
        }

        // event for save button
        btnSubmit = (TextView) findViewById(R.id.btn_send_msg);
        btnSubmit.setText(getString(R.string.save));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An AsyncTask runs only once, so each save after the previous one has finished
                // needs a fresh ConfigProgressTask.
                if ((saveTask == null) || (!AsyncTask.Status.RUNNING.equals(saveTask.getStatus()))) {
                    saveTask = new ConfigProgressTask(getCurrentContext());
                    saveTask.exec();
                }

            }
        });

        // event for cancel button
        btnCancel = (TextView) findViewById(R.id.btn_cancel_msg);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // event for email button
        email = (Button) findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((emailTask == null) || (!AsyncTask.Status.RUNNING.equals(emailTask.getStatus()))) {
                    emailTask = new SendEmailTask(getCurrentContext());
                    emailTask.exec();
                }

            }
        });

        // find vibrate checkbox
        cbVibrate = (CheckBox) findViewById(R.id.vibrate);
        // The stored vibration flag is only loaded here; the checkbox state is written back only
        // when a save succeeds.
        cbVibrate.setChecked(PrefsUtil.isEnableVibration(ConfigActivity.this));
        cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking the box gives an immediate vibration as a preview.
                    VibrateUtils.vibrate(getCurrentContext());
                }

            }
        });

        cbDebugMode = (CheckBox) findViewById(R.id.debug_mode);
        // The debug flag is also written back only on a successful save.
        if (PrefsUtil.isDebugMode(ConfigActivity.this)) {
            cbDebugMode.setChecked(true);
        } else {
            cbDebugMode.setChecked(false);
        }

        // add notification source combo box
        String[] notificationValues = getResources().getStringArray(R.array.notifycation_source);
        mNotificationValues = new ArrayList<String>(Arrays.asList(notificationValues));
        mNotificationSpn = (Spinner) findViewById(R.id.notifySpn);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mNotificationValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mNotificationSpn.setAdapter(adapter);
        // The stored index becomes the starting selection. The listener below writes the index
        // back on every selection, including the first call that this setSelection causes.
        int selectionIndex = PrefsUtil.getNotificationSound(this);
        mNotificationSpn.setSelection(selectionIndex);
        mNotificationSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The sound choice is saved immediately, whether or not the user later presses
                // Save.
                PrefsUtil.setNotificationSound(ConfigActivity.this, position);
                // play a preview only for user changes, not for the initial selection
                if (mCheckFirstTime) {
                    // Position 0 plays the system default notification sound. Positions 1 to 4
                    // play bundled raw resources through an android.resource URI, and any other
                    // position plays nothing.
                    if (position == 0) {
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // MediaPlayer.create returns null when it cannot prepare the sound; in
                            // this branch the resulting exception is caught and only printed.
                            final MediaPlayer mpintro = MediaPlayer.create(ConfigActivity.this, notification);
                            mpintro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Each preview player releases itself when playback ends, so
                                    // repeated previews do not keep players open.
                                    mpintro.release();
                                }
                            });
                            mpintro.start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Uri notification = null;
                        if (position == 1)
                            notification = Uri.parse("android.resource://" + getCurrentContext().getPackageName() + "/" + R.raw.mconnect_tune);
                        else if (position == 2)
                            notification = Uri.parse("android.resource://" + getCurrentContext().getPackageName() + "/" + R.raw.simonchime);
                        else if (position == 3)
                            notification = Uri.parse("android.resource://" + getCurrentContext().getPackageName() + "/" + R.raw.simonlovethis);
                        else if (position == 4)
                            notification = Uri.parse("android.resource://" + getCurrentContext().getPackageName() + "/" + R.raw.simonnote);

                        if (notification != null) {
                            final MediaPlayer mpintro = MediaPlayer.create(ConfigActivity.this, notification);
                            mpintro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mpintro.release();
                                }
                            });
                            mpintro.start();
                        }
                    }
                }
                // Set after the first call, so only later selections play a preview.
                mCheckFirstTime = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // combo box for the new-version check setting
        checkVersionSpn = (Spinner) findViewById(R.id.checkVersionSpn);
        ArrayAdapter<String> checkVersionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, McConstants.CHECK_NEW_VERSION_CONFIG_TEXT);
        checkVersionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        checkVersionSpn.setAdapter(checkVersionAdapter);
        // Starts from the stored position, or the default when nothing is stored; the value is
        // written back only on a successful save.
        int checkVersionPosition = PrefsUtil.getConfigValue(ConfigActivity.this, PrefsUtil.CHECK_NEW_VERSION_CONFIG, McConstants.CHECK_NEW_VERSION_CONFIG_DEFAULT);
        checkVersionSpn.setSelection(checkVersionPosition);

        cbEnableWifiCheck = (CheckBox) findViewById(R.id.enable_sound_wifi);
        // The checkbox controls whether the sound spinner can be changed; its listener stores the
        // flag immediately and enables or disables the spinner to match.
        if (PrefsUtil.isEnableSoundWifiCheck(ConfigActivity.this)) {
            cbEnableWifiCheck.setChecked(true);
            mNotificationSpn.setEnabled(true);
        } else {
            cbEnableWifiCheck.setChecked(false);
            mNotificationSpn.setEnabled(false);
        }
        cbEnableWifiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.setEnableSoundWifiCheck(ConfigActivity.this, isChecked);
                mNotificationSpn.setEnabled(isChecked);
            }

        });

        // Fills the read-only device and app information labels.
        initialDeviceInfo();

        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);

        // A missing phone number is shown as an empty field.
        if (configContext.getPhoneNumber() == null) {
            etPhoneNumber.setText("");
        } else {
            etPhoneNumber.setText(configContext.getPhoneNumber());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the connectivity callback on the application context every time the screen
        // resumes.
        CheckNetworkConnectivityReceiver.register(getApplicationContext(), checking);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for the QR request code is handled. The URL field changes only when the
        // parser accepts the scanned text, and the parser's url field then holds the value to
        // show.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == QR_CODE) {
                    QRCodeParserFactory.ConfigUrlQRCodeParser configUrlQRCodeParser = new QRCodeParserFactory.ConfigUrlQRCodeParser();
                    String stringResult = data.getStringExtra("result");
                    boolean isValid = configUrlQRCodeParser.isCorrectFormat(ConfigActivity.this, stringResult);
                    if (isValid) {
                        contextUrlEt.setText(configUrlQRCodeParser.url);
                    }
                }

        }


    }

    /**
     * Chooses the connected or disconnected drawable for the top-right button.
     */
    private void setIcon(boolean connected) {
        if (connected) {
            topRightBtn.setBackgroundResource(R.drawable.icon_connected);
        } else {
            topRightBtn.setBackgroundResource(R.drawable.icon_disconnected);
        }
    }

    @Override
    public boolean isHomeActivity() {
        return false;
    }

    @Override
    public boolean isLoginActivity() {
        return false;
    }

    /**
     * Fills the labels shown on this screen. The last-login label reads "username (dd-MM-yyyy
     * HH:mm:ss)" when a login time is stored and a username exists, shows only the username when
     * no time is stored, and stays empty whenever the username is null.
     */
    private void initialDeviceInfo() {

        String OSversion = McUtils.getAndroidOSVersion();
        ((TextView) findViewById(R.id.osversionasw)).setText(OSversion);
        String googleAccount = McUtils.getGoogleAccountUsername(getCurrentContext());
        ((TextView) findViewById(R.id.rgaasw)).setText(googleAccount);
        // Resolution is written height first, for example 1920x1080.
        String screen = McUtils.getScreenResolutionHeight(ConfigActivity.this) + "x" + McUtils.getScreenResolutionWidth(ConfigActivity.this);
        ((TextView) findViewById(R.id.screenrasw)).setText(screen);
        TextView lastEt = (TextView) findViewById(R.id.lastrasw);
        String username = SessionContext.getInstance().getUsername();
        long lastTime = PrefsUtil.getTimeLogin(ConfigActivity.this);
        if (lastTime != 0) {
            Date date = new Date(lastTime);
            lastEt.setText(username != null ? (username + " " +
                    "(" + McUtils.formatDateTime(date, "dd-MM-yyyy HH:mm:ss") + ")") : "");
        } else {

            lastEt.setText(username == null ? "" : username);
        }
        // The version label is a fixed literal; collectMconnectInfo uses the same literal for the
        // email.
        String m_ConnectVersion = "V4.1.57";
        ((TextView) findViewById(R.id.verionasw)).setText(m_ConnectVersion);


    }

    /**
     * A TreeMap is used so the email lists entries sorted by their localized labels; two labels
     * with the same text would keep only the later value. Null values, such as an unknown
     * username, are written into the body as the text "null".
     */
    private Map<String, String> collectMconnectInfo(String serviceUrl, String webserviceVersion) {
        Map<String, String> infoMap = new TreeMap<String, String>();

        String OSversion = McUtils.getAndroidOSVersion();
        String googleAccount = McUtils.getGoogleAccountUsername(getCurrentContext());
        String screen = McUtils.getScreenResolutionHeight(ConfigActivity.this) + "x" + McUtils.getScreenResolutionWidth(ConfigActivity.this);
        String username = SessionContext.getInstance().getUsername();
        String m_ConnectVersion = "V4.1.57";

        infoMap.put(getString(R.string.os_version), OSversion);
        infoMap.put(getString(R.string.google_account), googleAccount);
        infoMap.put(getString(R.string.screen_resolution), screen);
        infoMap.put(getString(R.string.last_runner_login), username);
        infoMap.put(getString(R.string.m_connect_version), m_ConnectVersion);
        infoMap.put(getString(R.string.web_service_url), serviceUrl);
        infoMap.put(getString(R.string.web_service_version), webserviceVersion);

        return infoMap;

    }

    /**
     * Validates the form off the UI thread. isValid and error pass the result to onPostExecute,
     * and lastServiceUrl keeps the URL that was in place before the save so it can be put back.
     */
    private class ConfigProgressTask extends McProgressAsyncTask {
        private boolean isValid = false;
        private String error = "";
        private String lastServiceUrl;

        private ConfigProgressTask(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            ConfigContext configContext = ConfigContext.getInstance();
            // Captured before setServiceUrl overwrites the singleton, so the failure path can
            // restore it.
            lastServiceUrl = configContext.getServiceUrl();
            if (McUtils.isNullOrEmpty(contextUrlEt.getText().toString())) {
                error = getString(R.string.msg_url_empty);
                // Focus can only be requested on the UI thread, so the call is posted to the
                // field.
                contextUrlEt.post(new Runnable() { // a view is focused on the UI thread
                    @Override
                    public void run() {
                        contextUrlEt.requestFocus();
                    }
                });
                isValid = false;
                return;
            }
            // Type and URL go into the singleton before validation. Any failure from here on
            // reaches onPostExecute, which resets both from preferences and lastServiceUrl.
            configContext.setServiceType(useCconnect ? McEnums.ServiceType.CCONNECT : McEnums.ServiceType.ECONNECT);
            String serviceUrl = contextUrlEt.getText().toString().trim();

            configContext.setServiceUrl(serviceUrl);

            // check correct format of url
            try {
                // The URL is built only to check its format. For example, "example.com/ws" has no
                // protocol and is rejected.
                new URL(serviceUrl);
            } catch (MalformedURLException e) {
                error = getString(R.string.msg_url_format_wrong);
                isValid = false;
                return;
            }

            // A blank ID gives the "required" message, while text that does not parse or a value
            // of zero or below gives the integer message. For example, "12a" and "0" fail, and "
            // 42 " is stored as 42.
            Long propId = Long.valueOf(-1);

            String strPropId = etPropId.getText().toString();
            if ("".equals(strPropId.trim())) {
                error = getString(R.string.prop_id_required);
                isValid = false;
                return;
            }

            try {

                propId = Long.valueOf(strPropId.trim());
                if (propId <= 0) {
                    error = getString(R.string.prop_id_integer);
                    isValid = false;
                    return;
                }
            } catch (Exception e) {
                error = getString(R.string.prop_id_integer);
                isValid = false;
                return;
            }

            // hotel Id
            String strHotelId = etHotelId.getText().toString();
            // The hotel ID is required only when the stored service type is CCONNECT.
            if (PrefsUtil.getSettingServiceType(McApplication.application) == McEnums.ServiceType.CCONNECT && "".equals(strHotelId.trim())) {
                error = getString(R.string.hotel_id_required);
                isValid = false;
                return;
            }

            // check that the service can be reached
            if (useCconnect) {
                if (serviceUrl.endsWith(".wsdl")) {
                    serviceUrl = serviceUrl.substring(0, serviceUrl.lastIndexOf("/"));
                    serviceUrl = serviceUrl.substring(0, serviceUrl.lastIndexOf("/"));
                }

                if (!serviceUrl.endsWith("/")) {
                    serviceUrl += "/";
                }
                if (!SecurityService.getInstanceNonUI().connect(ConfigActivity.this,
                        serviceUrl)) {
                    error = getString(R.string.url_not_be_connected);
                    isValid = false;
                    return;
                }
            } else {
                // An empty version string is treated as an unreachable service.
                String version = ECService.getInstance().getWebserviceVersion(ConfigActivity.this);
                if (version.length() == 0) {
                    error = getString(R.string.url_not_be_connected);
                    isValid = false;
                    return;
                }
            }

            // These values are persisted only after every check above has passed.
            configContext.setPropertyId(propId);
            configContext.sethotelId(strHotelId);
            configContext.setPhoneNumber(etPhoneNumber.getText().toString().trim());
            configContext.persist(ConfigActivity.this);

            PrefsUtil.setDebugMode(getCurrentContext(), cbDebugMode.isChecked());

            // store vibrate
            PrefsUtil.setEnableVibration(getCurrentContext(), cbVibrate.isChecked());

            // Drops the cached property language so it is fetched again for the new configuration.
            getSessionCache().remove(LoadingActivity.PROPERTY_LANGUAGE);

            // Only MQTT stores a broker URL; GCM and FCM store an empty one.
            if (rgPushService.getCheckedRadioButtonId() == R.id.rb_gcm) {
                SmartPush.saveConfigPushPrefs(ConfigActivity.this, "", SmartPush.PUSH_TYPE_GCM);
            } else if (rgPushService.getCheckedRadioButtonId() == R.id.rb_mqtt) {
                SmartPush.saveConfigPushPrefs(ConfigActivity.this, etMQTTUrl.getText().toString().trim(), SmartPush.PUSH_TYPE_MQTT);
            } else if (rgPushService.getCheckedRadioButtonId() == R.id.rb_fcm) {
                SmartPush.saveConfigPushPrefs(ConfigActivity.this, "", SmartPush.PUSH_TYPE_FCM);
            }

            PrefsUtil.setConfigValue(getCurrentContext(), PrefsUtil.CHECK_NEW_VERSION_CONFIG,
                    checkVersionSpn.getSelectedItemPosition());
            // Set last, so every early return above leaves isValid false.
            isValid = true;
        }

        @Override
        public void onPostExecute() {
            // On success, both loads are started and LoadingActivity opens without waiting for
            // them to finish.
            if (isValid) {
                new LoadStatusColorTask(ConfigActivity.this).exec();
                new LoadLanguageTask(ConfigActivity.this).exec();
                Intent intent = new Intent(ConfigActivity.this, LoadingActivity.class);
                startActivity(intent);
            } else {
                // restore original settings
                ConfigContext configContext = ConfigContext.getInstance();
                // Rolls the in-memory type and URL back and persists them, so a failed attempt
                // does not leave the edited URL stored.
                configContext.setServiceType(PrefsUtil.getSettingServiceType(ConfigActivity.this));
                configContext.setServiceUrl(lastServiceUrl);
                configContext.persist(ConfigActivity.this);
                toast(error);
            }
        }

    }

    /**
     * Fetches language resource files, rebuilds the string map, and picks the language whose
     * locale equals the device locale. The list, the chosen index and the chosen locale are put in
     * the app cache under LoadingActivity's keys.
     */
    private class LoadLanguageTask extends McProgressAsyncTask {

        public LoadLanguageTask(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            ECService.getInstance().getLanguageResourceFiles(getCurrentContext());
            McUtils.updateResourceStringMap(getCurrentContext());
            List<Language> languages = McUtils.getLanguageList(getCurrentContext());
            int selectedIndex = 0;
            Locale locale = Locale.US;
            Locale deviceLocale = PrefsUtil.getLocale();
            // Example: with a list of [en_US, fr_FR] and device locale fr_FR, the result is index
            // 1 and fr_FR; with device locale de_DE, it is index 0 with Locale.US, even when the
            // first entry is not US English.
            for (int i = 0; i < languages.size(); i++) {
                Locale language = languages.get(i).getLocale();
                if (deviceLocale.equals(language)) {
                    selectedIndex = i;
                    locale = language;
                    break;
                }
            }
            ConfigActivity.this.getAppCache().put(LoadingActivity.LANGUAGE_INDEX, selectedIndex);
            ConfigActivity.this.getAppCache().put(LoadingActivity.LANGUAGE_LOCALE, locale);
            ConfigActivity.this.getAppCache().put(LoadingActivity.LANGUAGE_LIST, languages);
        }

        @Override
        public void onPostExecute() {
        }
    }

    /**
     * Only triggers the status-color fetch; nothing happens after it finishes.
     */
    private class LoadStatusColorTask extends McProgressAsyncTask {

        public LoadStatusColorTask(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            ECService.getInstance().getStatusColor(getCurrentContext());
        }

        @Override
        public void onPostExecute() {
        }
    }

    /**
     * Chunk size for copying log bytes into the zip.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Connects to the URL currently in the field, fetches the support addresses and web service
     * version, and zips the newest log file. The fields carry these results to onPostExecute,
     * which builds the email.
     */
    private class SendEmailTask extends McProgressAsyncTask {
        private List<String> supportEmails;
        private String serviceUrl;
        private String version;
        private File output;
        private String error = null;

        public SendEmailTask(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            // Uses what is typed in the field, not the saved configuration.
            serviceUrl = contextUrlEt.getText().toString().trim();
            // When the connection fails, the error is set and no log is collected; onPostExecute
            // then only shows the error.
            if (!ECService.getInstance().connect(ConfigActivity.this, serviceUrl)) {
                error = getString(R.string.url_not_be_connected);
                return;
            }
            supportEmails = ECService.getInstance().getSupportEmailList(getCurrentContext());
            version = ECService.getInstance().getWebserviceVersion(getCurrentContext());
            //   Check to see if external memory available
            if (McUtils.isSDCardExist()) {
                //   Path for storing log files
                File logFolder = new File(McConstants.LOG_OUTPUT_LOCATION);
                output = new File(logFolder, "logfiles.zip");
                //   Delete zip file if it's already exist
                if (output.exists()) {
                    // The old zip lives in the same folder, so it is deleted before listing;
                    // otherwise it could be picked as the newest file.
                    output.delete();
                }
                File theNewestFile = null;
                File[] logFiles = logFolder.listFiles();
                //   Find out the newest file
                if (logFiles != null) {
                    // Picks the file with the latest lastModified; on a tie, the one listed first
                    // wins.
                    for (File file : logFiles) {
                        if (theNewestFile == null) {
                            theNewestFile = file;
                        } else if (file.lastModified() > theNewestFile.lastModified()) {
                            theNewestFile = file;
                        }
                    }
                }
                //   Zip the file
                if (theNewestFile != null) {
                    // zip returns null on any failure, which removes the attachment.
                    output = zip(new File[]{theNewestFile}, output);
                }
            }
        }

        @Override
        public void onPostExecute() {
            if (error != null) {
                toast(error);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("plain/text");
            ArrayList<Uri> uris = new ArrayList<Uri>();
            if (output != null) {
                // FileProvider turns the file into a content URI under the app's provider
                // authority so the receiving mail app can read it.
                for (String file : new String[]{output.getAbsolutePath()}) {
                    File fileIn = new File(file);
                    Uri u = FileProvider.getUriForFile(contextUrlEt.getContext(), "com.zenbero.android.mconnectv3.provider", fileIn);
                    uris.add(u);
                }
            }

            // Recipients are added only when the service returned at least one address.
            if (supportEmails != null && supportEmails.size() > 0) {
                String recipients[] = new String[supportEmails.size()];
                supportEmails.toArray(recipients);
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            }

            StringBuffer stringBuffer = new StringBuffer();
            // The body has a header, then the sorted app details as "label value" lines, then the
            // device details as "key=value" lines.
            stringBuffer.append("Acme Engineering Info\n");
            Map<String, String> infoMap = collectMconnectInfo(serviceUrl, version);
            Iterator<Entry<String, String>> iterator = infoMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> next = iterator.next();
                stringBuffer.append(next.getKey()).append(" ").append(next.getValue()).append("\n");
            }

            //Add mobile device info
            stringBuffer.append("\n");
            stringBuffer.append("Device Info\n");
            Map<String, String> deviceInfo = McUtils.collectDeviceInfo(getCurrentContext());
            Iterator<Entry<String, String>> iterator2 = deviceInfo.entrySet().iterator();
            while (iterator2.hasNext()) {
                Entry<String, String> next = iterator2.next();
                stringBuffer.append(next.getKey()).append("=").append(next.getValue()).append("\n");
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The chooser lets the user pick which app sends the message.
            startActivity(Intent.createChooser(intent, getCurrentContext().getString(R.string.send_email)));
        }
    }

    //   Compresses the given files into a zip file
    private static File zip(File[] files, File zipFile) {
        BufferedInputStream origin = null;

        ZipOutputStream out = null;

        try {

            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);

                try {
                    // For example, /sdcard/logs/app.log becomes an entry named app.log.
                    ZipEntry entry = new ZipEntry(files[i].getAbsolutePath().substring(files[i].getAbsolutePath().lastIndexOf("/") + 1));

                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
        return zipFile;
    }
}
