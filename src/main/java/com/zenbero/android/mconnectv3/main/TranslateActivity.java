/*
 * Lets the user pick a source and a target language, translates the text in the source field and
 * hands the result back to the calling activity through setResult. onCreate loads the saved
 * target-language record, or creates one, wires up the bottom bar buttons and starts
 * GetLanguageListTask. That task fills both spinners from the service. When the device language
 * and the saved target are both found at different positions, it runs GetTranslatedTextTask to
 * preview a translation. The spinner listeners and both tasks share selectedFrom, selectedTo,
 * mCurrentTranslate and the two isLoadData flags, while offline mode swaps in a fixed
 * three-language list and fixed result strings instead of service calls.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.ui.BottomBar;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.manager.model.LanguageDetail;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers read EXTRA_TRANSLATED_TEXT and EXTRA_TRANSLATED_TEXT_IS_MERGE from the result intent
 * when the result code is RESULT_OK; on cancel no intent data is set.
 */
public class TranslateActivity extends BaseActivity {

    protected EditText etFrom;
    /**
     * Source and target languages used for translation, set by the spinner listeners or by
     * GetLanguageListTask after loading; while either is null, GetTranslatedTextTask cancels
     * itself and offlineTranslate cannot run.
     */
    protected LanguageDetail selectedFrom;
    protected LanguageDetail selectedTo;
    private Spinner spFrom;
    private Spinner spTo;
    private EditText etTo;
    private BottomBar footBar;
    /**
     * One-shot flags raised just before a programmatic setSelection so the resulting
     * onItemSelected callback is swallowed instead of overwriting the selection already assigned
     * in code; the listener lowers the flag again on that callback.
     */
    boolean isLoadDataFrom = false;
    boolean isLoadDataTo = false;
    public static final String EXTRA_TRANSLATED_TEXT = "extra_translated_text";
    /**
     * Boolean result extra, true on the Translate button path and false on the Confirm path.
     */
    public static final String EXTRA_TRANSLATED_TEXT_IS_MERGE = "extra_translated_text_is_merge";
    private Locale currentLocale;
    private ImageButton infoMsgFrom;
    private ImageButton infoMsgTo;

    /**
     * Saved record of the chosen target language with the keys languageCode and languageName; it
     * is replaced and written through PrefsUtil whenever the user picks a different target.
     */
    private JSONObject mCurrentTranslate;
    private static final String languageCode = "languageCode";
    private static final String languageName = "languageName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.translation_layout);

        currentLocale = PrefsUtil.getLocale();
        // A JSONException while reading the stored record leaves mCurrentTranslate null, so the
        // block below creates a new one just as on a first launch.
        try {
            mCurrentTranslate = PrefsUtil.getCurrentTranslate(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no stored record, the target defaults to the device locale's language code and
        // display name, and is saved at once so later launches find it.
        if (mCurrentTranslate == null) {
            mCurrentTranslate = new JSONObject();
            try {
                mCurrentTranslate.put(languageCode, currentLocale.getLanguage());
                mCurrentTranslate.put(languageName, currentLocale.getDisplayLanguage());
                PrefsUtil.setCurrentTranslate(this, mCurrentTranslate);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        etFrom = (EditText) this.findViewById(R.id.et_from);
        etFrom.setClickable(true);
        spFrom = (Spinner) this.findViewById(R.id.sp_from);
        spTo = (Spinner) this.findViewById(R.id.sp_to);
        infoMsgFrom = (ImageButton) this.findViewById(R.id.info_msg_from);
        infoMsgTo = (ImageButton) this.findViewById(R.id.info_msg_to);
        // Both info buttons show the same toast message.
        infoMsgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast(R.string.info_message);
            }
        });
        infoMsgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast(R.string.info_message);
            }
        });
        etTo = (EditText) this.findViewById(R.id.et_to);
        etTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        footBar = (BottomBar) this.findViewById(R.id.footBarView);
        footBar.getLeftTv().setText(R.string.translate);
        footBar.getLeftTv().setClickable(true);
        // Translate button: online it runs GetTranslatedTextTask with isTranslate and isFinish
        // true, so a non-empty result closes the activity with the merge flag set; offline it
        // calls offlineTranslate(true), which closes it without the service.
        footBar.getLeftTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (McConstants.OFFLINE_MODE) {
                    offlineTranslate(true);
                    return;
                }
                new GetTranslatedTextTask(getCurrentContext(), true, true).exec();
            }
        });
        footBar.getMiddleTv().setText(R.string.confirm);
        footBar.getMiddleTv().setClickable(true);
        // Confirm follows the same path as Translate but reports the merge flag as false.
        footBar.getMiddleTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (McConstants.OFFLINE_MODE) {
                    offlineTranslate(false);
                    return;
                }
                new GetTranslatedTextTask(getCurrentContext(), false, true).exec();
            }
        });
        footBar.getRightTv().setText(R.string.cancel);
        footBar.getRightTv().setClickable(true);
        footBar.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns RESULT_CANCELED with no result intent.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

        });
        // Loads the language list and may then start a preview translation that reads the source
        // text set just below.
        new GetLanguageListTask(this).exec();

        // Prefill the source text passed in by the caller
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey("TEXT_TRANSLATE")) {
            etFrom.setText(data.getString("TEXT_TRANSLATE"));
        }

        // In offline mode the spinners get a fixed language list, and the two translation buttons
        // use offlineTranslate instead of the service.
        if (McConstants.OFFLINE_MODE) {
            initOfflineMode();
        }
    }

    /**
     * Sets a fixed sample string for the target codes cht, chs and eng (compared ignoring case)
     * and returns the field's text as the result. selectedTo must already be set by the target
     * spinner listener. For any other code, etTo keeps whatever it held and that text is returned.
     */
    private void offlineTranslate(boolean isMerge) {
        if (selectedTo.getCode().equalsIgnoreCase("cht")) {
            etTo.setText("測試");
        } else if (selectedTo.getCode().equalsIgnoreCase("chs")) {
            etTo.setText("测试");
        } else if (selectedTo.getCode().equalsIgnoreCase("eng")) {
            etTo.setText("Test");
        }
        String text = etTo.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TRANSLATED_TEXT, text);
        intent.putExtra(EXTRA_TRANSLATED_TEXT_IS_MERGE, isMerge);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Both spinners share one adapter, so the two lists always show the same three entries in the
     * order eng, cht, chs. The listeners mirror those in GetLanguageListTask: the source listener
     * only records selectedFrom, while the target listener also saves a changed target.
     */
    private void initOfflineMode() {
        final ArrayAdapter<LanguageDetail> adapterFrom = new ArrayAdapter<LanguageDetail>(getCurrentContext(), android.R.layout.simple_spinner_item);
        adapterFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        LanguageDetail ld = new LanguageDetail();
        ld.setDescription("English");
        ld.setCode("eng");
        adapterFrom.add(ld);

        ld = new LanguageDetail();
        ld.setDescription("繁体中文 (Traditional Chinese)");
        ld.setCode("cht");
        adapterFrom.add(ld);

        ld = new LanguageDetail();
        ld.setDescription("简体中文 (Simplified Chinese)");
        ld.setCode("chs");
        adapterFrom.add(ld);

        spFrom.setAdapter(adapterFrom);
        spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isLoadDataFrom) {
                    isLoadDataFrom = false;
                } else {
                    selectedFrom = adapterFrom.getItem(position);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spTo.setAdapter(adapterFrom);
        spTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isLoadDataTo) {
                    isLoadDataTo = false;
                } else {
                    LanguageDetail detail = adapterFrom.getItem(position);
                    selectedTo = detail;
                    try {
                        // Rewrites the stored record only when the code differs: switching from
                        // eng to chs saves chs with its description, while reselecting eng writes
                        // nothing. A record without languageCode makes get throw, which is caught
                        // and leaves the record unchanged.
                        if (!mCurrentTranslate.get(languageCode).equals(detail.getCode())) {
                            mCurrentTranslate = new JSONObject();
                            mCurrentTranslate.put(languageCode, selectedTo.getCode());
                            mCurrentTranslate.put(languageName, selectedTo.getDescription());
                            PrefsUtil.setCurrentTranslate(TranslateActivity.this, mCurrentTranslate);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * onPreExecute shows a one-entry list in each spinner (device language as source, stored
     * target as target), doInBackground fetches the language list and the resource files, and
     * onPostExecute replaces those entries and selects the defaults.
     */
    protected class GetLanguageListTask extends McProgressAsyncTask {

        private List<LanguageDetail> languageList;
        private ArrayAdapter<LanguageDetail> adapterFrom;
        private ArrayAdapter<LanguageDetail> adapterTo;

        public GetLanguageListTask(Context mCurrentContext) {
            super(mCurrentContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adapterFrom = new ArrayAdapter<LanguageDetail>(getCurrentContext(),
                    android.R.layout.simple_spinner_item);
            adapterFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            LanguageDetail ld = new LanguageDetail();
            // The first source entry is the device locale, built the same way as the default
            // target record in onCreate.
            ld.setDescription(currentLocale.getDisplayLanguage());
            ld.setCode(currentLocale.getLanguage());
            adapterFrom.add(ld);
            spFrom.setAdapter(adapterFrom);
            spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (isLoadDataFrom) {
                        isLoadDataFrom = false;
                    } else {
                        selectedFrom = adapterFrom.getItem(position);
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            adapterTo = new ArrayAdapter<LanguageDetail>(getCurrentContext(),
                    android.R.layout.simple_spinner_item);
            adapterTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ld = new LanguageDetail();
            // If the stored record lacks a key, the entry keeps only the fields set before the
            // exception.
            try {
                ld.setDescription(mCurrentTranslate.getString(languageName));
                ld.setCode(mCurrentTranslate.getString(languageCode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapterTo.add(ld);
            spTo.setAdapter(adapterTo);
            spTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (isLoadDataTo) {
                        isLoadDataTo = false;
                    } else {
                        LanguageDetail detail = adapterTo.getItem(position);
                        selectedTo = detail;
                        try {
                            if (!mCurrentTranslate.get(languageCode).equals(detail.getCode())) {
                                mCurrentTranslate = new JSONObject();
                                mCurrentTranslate.put(languageCode, selectedTo.getCode());
                                mCurrentTranslate.put(languageName, selectedTo.getDescription());
                                PrefsUtil.setCurrentTranslate(TranslateActivity.this, mCurrentTranslate);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        @Override
        public void doInBackground() {
            // Both service calls run in the background; only the language list is kept, and the
            // resource-file call's return value is not stored.
            languageList = ECService.getInstance().getLanguageList(
                    getCurrentContext());
            ECService.getInstance().getLanguageResourceFiles(
                    getCurrentContext());
        }

        @Override
        public void onPostExecute() {
            // A null or empty list leaves the one-entry lists in place and starts no translation.
            if (languageList != null && languageList.size() > 0) {
                adapterFrom.clear();
                adapterTo.clear();
                int indexFrom = -1;
                // The loop has no break, so if several entries match the device language the last
                // one wins: matches at 1 and 4 give indexFrom 4.
                for (int i = 0; i < languageList.size(); i++) {
                    LanguageDetail d = languageList.get(i);
                    adapterFrom.add(d);
                    if (d.getCode().equalsIgnoreCase(currentLocale.getLanguage())) {
                        indexFrom = i;
                    }
                }
                adapterFrom.notifyDataSetChanged();
                // The flag goes up before setSelection so the listener skips that callback, and
                // selectedFrom is assigned directly instead.
                if (indexFrom != -1) {
                    isLoadDataFrom = true;
                    spFrom.setSelection(indexFrom);
                    selectedFrom = languageList.get(indexFrom);
                }
                // The target code comes from the saved record; on any failure it falls back to an
                // empty string before the search.
                String defTo;
                try {
                    defTo = mCurrentTranslate.getString(languageCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    defTo = "";
                }

                int indexTo = -1;
                for (int i = 0; i < languageList.size(); i++) {
                    LanguageDetail d = languageList.get(i);
                    adapterTo.add(d);
                    if (d.getCode().equalsIgnoreCase(defTo)) {
                        indexTo = i;
                    }
                }
                adapterTo.notifyDataSetChanged();
                if (indexTo != -1) {
                    isLoadDataTo = true;
                    spTo.setSelection(indexTo);
                    selectedTo = languageList.get(indexTo);
                }
                // Preview translation: indexFrom 0 and indexTo 3 run a task with isTranslate and
                // isFinish false, which replaces etTo with the result and keeps the activity open.
                // Equal indices mean source and target are the same entry, so nothing runs.
                if (indexFrom != -1 && indexTo != -1 && indexFrom != indexTo) {
                    new GetTranslatedTextTask(getCurrentContext(), false, false).exec();// else do nothing
                }
            }
        }

    }

    /**
     * isFinish decides whether a result closes the activity. isTranslate is reported as the merge
     * extra and, when the activity stays open, chooses between appending and replacing.
     */
    protected class GetTranslatedTextTask extends McProgressAsyncTask {
        private boolean cancel;
        private String text;
        private boolean isTranslate;
        private boolean isFinish;

        public GetTranslatedTextTask(Context mCurrentContext, boolean isTranslate, boolean isFinish) {
            super(mCurrentContext);
            // check isTranslate : Translate/Merge
            this.isTranslate = isTranslate;
            this.isFinish = isFinish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Missing selections or empty codes set cancel, so doInBackground skips the service
            // call and text stays null.
            if (selectedFrom == null || selectedTo == null) {
                cancel = true;
            } else if (McUtils.isNullOrEmpty(selectedFrom.getCode()) || McUtils.isNullOrEmpty(selectedTo.getCode())) {
                cancel = true;
            }
        }

        @Override
        public void doInBackground() {
            // Sends the source code, the target code and the current source text; the returned
            // string is handled in onPostExecute.
            if (!cancel)
                text = ECService.getInstance().getTranslatedText(getCurrentContext(), selectedFrom.getCode(), selectedTo.getCode(), etFrom.getText().toString());
        }

        @Override
        public void onPostExecute() {
            // A null or empty result clears etTo and leaves the activity open, even after the
            // Translate or Confirm button.
            if (!McUtils.isNullOrEmpty(text)) {
                if (isFinish) {
                    // etTo is filled first and then read back, so the returned extra matches what
                    // the field shows.
                    etTo.setText(text);
                    String str = etTo.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_TRANSLATED_TEXT, str);
                    intent.putExtra(EXTRA_TRANSLATED_TEXT_IS_MERGE, isTranslate);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    String str = etTo.getText().toString();
                    // With isTranslate true, the result is appended after a newline: an existing
                    // "Hello" and a result "Hola" give "Hello\nHola". Otherwise the field is
                    // replaced, which is the only case GetLanguageListTask triggers.
                    if (text.length() > 0) {
                        //In Case of Merge: Merge with \n between two sentences
                        if(isTranslate){
                            str = str + "\n" + text;
                        }else{
                            //In Case of Translation Only replace the text
                            str = text;
                        }
                    }
                    etTo.setText(str);
                }
            } else {
                etTo.setText("");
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
