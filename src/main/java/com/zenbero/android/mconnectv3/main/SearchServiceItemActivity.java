/*
 * Lets the user search service items page by page, optionally filtered by a department service
 * code, and returns the tapped item to the caller as the activity result. onCreate reads the
 * starting term and page from the launch extras and wires three triggers: Enter in the search
 * field, a spinner pick, and a scroll stop at the last row. It then starts one task that loads
 * service codes into the spinner and one that fetches the first page. Each trigger builds a new
 * ItemAsyncTask only when no earlier one is running, and each finished fetch replaces the rows in
 * aryList that the adapter shows. The startLoading flag blocks spinner and scroll triggers until
 * the first fetch has returned.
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
import com.zenbero.android.mconnectv3.manager.model.ServiceCodeModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceItemActivity extends BaseActivity {
    private ItemListAdapter lvAdapter;
    protected ItemAsyncTask itemTask;
    private EditText searchField;
    private Toast toast;
    private Spinner departmentSp;
    private ListView listView;
    /**
     * Service codes in spinner order, set only when the code fetch returns a non-empty list;
     * spinner position p maps to index p - 1.
     */
    public List<ServiceCodeModel> serviceCodes;
    private ServiceCodeAsync serviceCodeTask;
    private String sTerm;
    private ServiceCodeModel curServiceCode;
    /**
     * Code of the selected department, or null for all departments; null is also what a search
     * sends when nothing was picked.
     */
    private String serviceCode = null;
    /**
     * True from onCreate until the first fetch finishes, so the spinner's automatic first
     * selection and early scroll stops start no fetch.
     */
    private boolean startLoading;
    /**
     * Backing list of the adapter; it holds the rows of the latest fetch only.
     */
    private ArrayList<ServiceItemViewModel> aryList = null;
    private String strToastMsg = "";
    private HomeTopBar headBar;
    private int intPageSize = 10;
    /**
     * Page sent with the next fetch. A new search resets it to 1 and each scroll-triggered load
     * adds one. The launch extras set it for the first load, and it stays 0 when that extra is
     * empty.
     */
    private int intPageIndex = 0;
    private int mLastFirstVisibleItem;
    private boolean blnIsScrollingUp;
    private int intCurrentVisibleItemCount;
    private boolean blnIsScrollAtTopMostPosition = false;
    private boolean blnIsScrollDown = false;
    private int intLastFirstVisibleItem;
    private boolean blnLoadingMore = false;
    private String strPassValuePageIndex;
    /**
     * List handed to every ItemAsyncTask and on to searchServiceItem; a new search or department
     * pick clears it, but paging does not.
     */
    private List<ServiceItemViewModel> vListItems = null;

    @Override
    public boolean isHomeActivity() {
        return false;
    }

    @Override
    public boolean isLoginActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_service_item);
        vListItems = new ArrayList<ServiceItemViewModel>();
        aryList = new ArrayList<ServiceItemViewModel>();
        headBar = (HomeTopBar) this.findViewById(R.id.top_bar);
        headBar.getTitleTv().setText(R.string.searchserviceitem);
        // The extras must carry both "searchTerm" and "searchPageIndex"; the page string is parsed
        // later as an int.
        Bundle b = this.getIntent().getExtras();
        sTerm = b.getString("searchTerm");
        strPassValuePageIndex = b.getString("searchPageIndex");
        startLoading = true;
        searchField = (EditText) findViewById(R.id.searchFiled);
        searchField.setText(sTerm);
        searchField.setHint(R.string.service_item);
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN starts a search, so one key press does not start two fetches
                // through its down and up events.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // A press while a fetch is running is consumed but dropped, not
                            // queued.
                            if (itemTask == null || !AsyncTask.Status.RUNNING.equals(itemTask.getStatus())) {
                                intPageIndex = 1;
                                vListItems.clear();
                                String s = "Term : '" + searchField.getText().toString()
                                        + "' Service Code : '" + serviceCode + "'";
                                // serviceCode is null for all departments, so the toast then reads
                                // "Service Code : 'null'".
                                Toast.makeText(getCurrentContext(), "" + s, Toast.LENGTH_SHORT).show();
                                // The term is read from the field here rather than from sTerm, so
                                // edits to the field take effect.
                                itemTask = new ItemAsyncTask(getCurrentContext(), vListItems, intPageIndex, searchField.getText().toString(), serviceCode);
                                itemTask.exec();
                            }
                            return true;
                    }
                }
                return false;
            }
        });
        departmentSp = (Spinner) findViewById(R.id.deptspinner);
        departmentSp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // the first entry is "all departments"
                int index = position - 1;
                // Example: position 0 gives index -1 and clears the filter; position 3 gives
                // serviceCodes.get(2). With no codes loaded, every position clears it.
                if (serviceCodes != null && index > -1 && index < serviceCodes.size()) {
                    curServiceCode = serviceCodes.get(index);
                    serviceCode = curServiceCode.getCode();
                } else {
                    curServiceCode = null;
                    serviceCode = null;
                }
                if (startLoading) {
                    //Do Nothing since when first show the Service Code combobox the listener will be called auto
                } else {
                    // Same single-fetch guard as the Enter key: a pick made while a fetch runs
                    // updates serviceCode but starts nothing until the next trigger.
                    if (itemTask == null || !AsyncTask.Status.RUNNING.equals(itemTask.getStatus())) {
                        intPageIndex = 1;
                        vListItems.clear();
                        if (curServiceCode != null) {
                            itemTask = new ItemAsyncTask(getCurrentContext(), vListItems, intPageIndex, searchField.getText().toString(), curServiceCode.getCode());
                        } else {
                            itemTask = new ItemAsyncTask(getCurrentContext(), vListItems, intPageIndex, searchField.getText().toString(), null);
                        }
                        itemTask.exec();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        int index = listView.getFirstVisiblePosition();
        lvAdapter = new ItemListAdapter(getCurrentContext(), aryList, R.layout.search_serviceitem_list_item);
        listView.setAdapter(lvAdapter);
        listView.setSelectionFromTop(index + 1, 0);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getId() == listView.getId()) {
                    final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                    // Equal positions leave the direction unchanged, so a stop that did not move
                    // the first row keeps the last known direction; it starts as false, meaning
                    // down.
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        blnIsScrollingUp = false;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        blnIsScrollingUp = true;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                    // load the next page once scrolling down stops at the last item
                    if (!blnIsScrollingUp) {
                        // The index of the last row: 10 rows give 9, so paging starts only when the
                        // last row is visible.
                        final int lastPosition = view.getCount() - 1;
                        if (view.getLastVisiblePosition() == lastPosition) {
                            // A page loads once per stop, not on every scroll frame.
                            if (scrollState == SCROLL_STATE_IDLE) {
                                if (!startLoading) {
                                    if (itemTask == null || !AsyncTask.Status.RUNNING.equals(itemTask.getStatus())) {
                                        // One page is added per stop at the bottom, e.g. 1 becomes
                                        // 2; since aryList is refilled by each fetch, page 2
                                        // replaces the page 1 rows rather than being appended.
                                        intPageIndex = intPageIndex + 1;
                                        if (curServiceCode != null) {
                                            itemTask = new ItemAsyncTask(getCurrentContext(), vListItems, intPageIndex, searchField.getText().toString(), curServiceCode.getCode());
                                        } else {
                                            itemTask = new ItemAsyncTask(getCurrentContext(), vListItems, intPageIndex, searchField.getText().toString(), null);
                                        }
                                        itemTask.exec();
                                    }
                                }
                            }
                        }
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                intCurrentVisibleItemCount = visibleItemCount;
            }
        });

        // Codes and items load side by side. If the item fetch finishes first, startLoading is
        // already false when the spinner gets its adapter, so its automatic first selection starts
        // another fetch of page 1.
        if (serviceCodeTask == null || !AsyncTask.Status.RUNNING.equals(serviceCodeTask.getStatus())) {
            serviceCodeTask = new ServiceCodeAsync(getCurrentContext());
            serviceCodeTask.exec();
        }
        listView.requestFocus();
        McUtils.hideIME(this);
        if (itemTask == null || !AsyncTask.Status.RUNNING.equals(itemTask.getStatus())) {
            // An empty page string keeps intPageIndex at 0; any other value must parse as an int.
            if (strPassValuePageIndex.length() > 0) {
                intPageIndex = Integer.parseInt(strPassValuePageIndex);
            }
            // The first fetch uses the launch term and no service code, whatever the spinner will
            // later hold.
            itemTask = new ItemAsyncTask(this, vListItems, intPageIndex, sTerm, null);
            itemTask.exec();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    class ServiceCodeAsync extends McProgressAsyncTask {
        private List<ServiceCodeModel> list;

        public ServiceCodeAsync(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            // A null or empty result is handled the same way in onPostExecute.
            list = ECService.getInstance().getServiceCodes(getCurrentContext());
        }

        @Override
        public void onPostExecute() {
            ArrayAdapter<String> serviceCodeAdapter = new ArrayAdapter<String>(getCurrentContext(), android.R.layout.simple_spinner_item);
            // With no codes the spinner holds only the all-departments entry, and serviceCodes
            // keeps its earlier value.
            if (list == null || list.size() == 0) {
                serviceCodeAdapter.add(getString(R.string.all_department));
            } else {
                serviceCodes = list;
                serviceCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The all-departments entry goes first so that adapter position p matches
                // serviceCodes index p - 1, the mapping the selection listener relies on.
                serviceCodeAdapter.add(getString(R.string.all_department));
                for (ServiceCodeModel sm : list) {
                    serviceCodeAdapter.add(sm.getName());
                }
            }
            // Setting the adapter selects position 0, which reaches the listener as an
            // all-departments pick.
            departmentSp.setAdapter(serviceCodeAdapter);
        }
    }

    class ItemListAdapter extends RoundCornerListAdapter<ServiceItemViewModel> {
        public ItemListAdapter(Context context, List<ServiceItemViewModel> list, int listItemLayoutResource) {
            super(context, list, listItemLayoutResource);
        }

        @Override
        public void onBindView(View v, Context context, int position, final ServiceItemViewModel model1) {
            // The tag is the holder that newView attached, so each bind skips findViewById.
            Tag tag = (Tag) v.getTag();
            // The label is built from getItem(position), not from the model1 parameter.
            final ServiceItemViewModel model = getItem(position);
            String s;
            if (isCConnect()) {
                // Example: name "Wash", department "Care", category "Basic" gives "Wash(Care,
                // Basic)"; otherwise only the name is shown.
                s = model.getName() + "(" + model.getDepartmentName() + ", " + model.getCategory() + ")";
            } else {
                s = model.getName();
            }
            tag.name.setText(s);
            tag.code.setText(model.getCode());

            // A new listener is set on every bind, so a recycled row returns the item it currently
            // shows.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The caller receives the tapped model under the "ServiceItemViewModel" extra
                    // with RESULT_OK, and the activity then closes.
                    intent.putExtra("ServiceItemViewModel", model);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            });
        }

        @Override
        public View newView(Context context, int position, ViewGroup viewgroup) {
            View view = super.newView(context, position, viewgroup);
            Tag tag = new Tag();
            tag.name = (TextView) view.findViewById(R.id.item_name);
            tag.code = (TextView) view.findViewById(R.id.item_code);
            view.setTag(tag);
            return view;
        }

        /**
         * Holder for the two text views of a row, created once per inflated view.
         */
        class Tag {
            TextView name;
            TextView code;
        }
    }

    /**
     * One search request whose page, term and code are fixed at construction, so later changes to
     * the activity's fields do not alter a fetch that is already built.
     */
    class ItemAsyncTask extends McProgressAsyncTask {
        private List<ServiceItemViewModel> list;
        private List<ServiceItemViewModel> vListPar;
        /**
         * Shadows the activity's intPageIndex; it holds the page captured when the task was made.
         */
        private int intPageIndex;
        private String term;
        private String serviceCode;

        public ItemAsyncTask(Context context, List<ServiceItemViewModel> vListItems, int PageIndex, String strTerm, String strServiceCode) {
            super(context);
            vListPar = vListItems;
            intPageIndex = PageIndex;
            term = strTerm;
            serviceCode = strServiceCode;
        }

        @Override
        public void doInBackground() {
            // vListPar is the activity's vListItems, passed with the page so the service gets the
            // list kept across pages.
            list = ECService.getInstance().searchServiceItem(getCurrentContext(), vListPar, intPageIndex, term, serviceCode);
        }

        @Override
        public void onPostExecute() {
            // aryList is emptied when every fetch returns, so it then holds only what this fetch
            // returned.
            aryList.clear();
            if (list == null || list.size() == 0) {
                // With an empty result, the toast is shown and the list stays empty.
                toast(R.string.no_item_found);
            } else {
                aryList.addAll(list);
            }
            // Runs on both branches, so an empty result also clears any rows already shown.
            lvAdapter.notifyDataSetChanged();
            hideSoftInput(searchField);
            // Any finished fetch, empty or not, lifts the startLoading block.
            startLoading = false;
        }
    }

}
