/*
 * Shows one day's messages in a list and lets the user change the day, open a message, or
 * acknowledge every open message at once. The day buttons and the date picker change the shared
 * Calendar dateAndTime in place, then call doSearch, which starts MessageListLoader. Each loader
 * clears the shared models list in onPreExecute, refills it in onPostExecute, and then updates the
 * ack-all button. Tapping a row runs MessageLoader, which opens the detail screen for a result;
 * onActivityResult puts the returned message back into models, matched by msgDoneId.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McDatePickerDialog;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RoundCornerListAdapter;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.ws.cconnect.AdhocService;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetMsgResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.AckAdHocResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyMessageActivity extends BaseActivity {
  /**
   * Request code passed to startActivityForResult for the detail screen; onActivityResult acts on
   * this code alone.
   */
  private static final int RC_MESSAGE = 1;

  @Override
  public boolean isHomeActivity() {
    return false;
  }

  @Override
  public boolean isLoginActivity() {
    return true;
  }

  private HomeTopBar homeTopBar;

  private McDatePickerDialog datePickerDialog;
  private EditText dateEditText;
  private Button nextDay, lastDay;
  /**
   * Backing list shared by the adapter and every loader, so it is changed in place and never
   * reassigned; each change is followed by notifyDataSetChanged.
   */
  private List<MessageModel> models = new ArrayList<MessageModel>();
  private ListView lv;
  private MyMessageListAdapter adapter;
  private TextView pending_all;
  private MessageListLoader messageListLoader;
  protected PendingMessageLoader pendingLoader;
  private TextView ackAllBtn;
  private AckAllMessageTask ackAllMessageTask;
  /**
   * The selected day. It is changed in place by the buttons and the picker, and doSearch reads it,
   * so the last change before a search decides which day is fetched.
   */
  private Calendar dateAndTime = Calendar.getInstance(Locale.US);
  /**
   * True while the pending list is shown; any load of the day's list clears it. Back from the
   * pending view reloads the day's list.
   */
  private boolean isShowingPending = false;


  /**
   * Leaves the pending view, shows the selected date, and starts a load for that day. If a load is
   * still running, no new load starts, so a quick second day change is not fetched until the next
   * search.
   */
  private void doSearch() {
    isShowingPending = false;
    homeTopBar.getTitleTv().setText(getString(R.string.message_summary));
    // This text replaces the "yyyy-MM-dd" text that the day buttons set just before calling here.
    dateEditText.setText(DateTimeHelper.DATE_FORMATTER4.format(dateAndTime.getTime()));

    if (messageListLoader == null || !AsyncTask.Status.RUNNING.equals(messageListLoader.getStatus())) {
      messageListLoader = new MessageListLoader(getCurrentContext(), dateAndTime.getTime());
      messageListLoader.exec();
    }

  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_messages);

    homeTopBar = (HomeTopBar) findViewById(R.id.top_bar);
    homeTopBar.getTitleTv().setText(getString(R.string.message_summary));

    dateEditText = (EditText) findViewById(R.id.et_date);
    dateEditText.setClickable(true);
    dateEditText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        popupDatePickDialog();
      }
    });

    lastDay = (Button) findViewById(R.id.pre_day);
    lastDay.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Calendar.add carries into month and year, so Jan 1 minus one day gives Dec 31 of the
        // previous year.
        dateAndTime.add(Calendar.DAY_OF_YEAR, -1);
        dateEditText.setText(DateTimeHelper.formatDateToStr(dateAndTime.getTime(), "yyyy-MM-dd", ""));
        doSearch();

      }
    });

    nextDay = (Button) findViewById(R.id.nxt_day);
    nextDay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dateAndTime.add(Calendar.DAY_OF_YEAR, 1);
        dateEditText.setText(DateTimeHelper.formatDateToStr(dateAndTime.getTime(), "yyyy-MM-dd", ""));
        doSearch();
      }
    });

    lv = (ListView) findViewById(R.id.my_message_summ_gridview);
    adapter = new MyMessageListAdapter(this, models, R.layout.my_message_summary_list_item);
    lv.setAdapter(adapter);
    lv.setEmptyView(findViewById(R.id.tv_empty));

    TextView searchBtn = (TextView) findViewById(R.id.my_message_searchBtn);
    searchBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doSearch();
      }
    });

    ackAllBtn = (TextView) findViewById(R.id.ack_all);
    ackAllBtn.setText(R.string.ack_all);
    ackAllBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null == ackAllMessageTask || !AsyncTask.Status.RUNNING.equals(ackAllMessageTask.getStatus())) {
          ackAllMessageTask = new AckAllMessageTask(getCurrentContext());
          ackAllMessageTask.exec();

        }
      }
    });

    // The pending button is shown and wired only when isEconnect() reports true; otherwise it
    // keeps its layout visibility and has no listener.
    if (isEconnect()) {
      pending_all = (TextView) findViewById(R.id.pending_btn);
      pending_all.setVisibility(View.VISIBLE);
      pending_all.setText(R.string.pending);
      pending_all.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (null == pendingLoader || !AsyncTask.Status.RUNNING.equals(pendingLoader.getStatus())) {
            // The flag is set before the load starts, so that back from this view returns to the
            // day's list.
            isShowingPending = true;
            homeTopBar.getTitleTv().setText(getString(R.string.pending_messages));
            pendingLoader = new PendingMessageLoader(getCurrentContext(), 1);
            pendingLoader.exec();
          }
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including the return from the detail screen. onActivityResult runs
    // before this, so a replaced entry is then reloaded with the rest of the day and any pending
    // view is left.
    doSearch();
  }

  /**
   * Returns early while a picker is already open, so repeated taps on the date field do not stack
   * dialogs.
   */
  private synchronized void popupDatePickDialog() {
    if (null != datePickerDialog && datePickerDialog.isShowing()) {
      return;
    }
    DateTimeHelper.getDateByTimeZone(dateAndTime.getTime());
    datePickerDialog = new McDatePickerDialog(this, dateAndTime.getTime());
    datePickerDialog.setPermanentTitle(getString(R.string.set_date));
    datePickerDialog.setOnClickDone(new View.OnClickListener() {
      public void onClick(View v) {
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Only year, month and day are copied from the picker; the other fields of dateAndTime
        // keep their values.
        dateAndTime.set(Calendar.YEAR, datePicker.getYear());
        dateAndTime.set(Calendar.MONTH, datePicker.getMonth());
        dateAndTime.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        datePickerDialog.dismiss();
        doSearch();
      }
    });
    datePickerDialog.show();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back key: in the pending view it reloads the day's list and returns false; otherwise it sets
    // RESULT_CANCELED, finishes and consumes the event.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (isShowingPending) {
        isShowingPending = false;
        doSearch();
        return false;
      } else {
        setResult(RESULT_CANCELED);
        finish();
        return true;
      }

    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    // Same pending rule as onKeyDown, for back events that reach the default handling.
    if (isShowingPending) {
      isShowingPending = false;
      doSearch();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case RC_MESSAGE:
        // Acts only on RESULT_OK with an intent carrying a "msg" extra; anything else leaves the
        // list as it is.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("msg")) {
          MessageModel acked = (MessageModel) data.getSerializableExtra("msg");
          for (MessageModel msg : models) {
            // Only the first entry with the same msgDoneId is replaced, at the same index, so the
            // list keeps its order. With no match the list is unchanged, but the adapter is still
            // notified.
            if (msg.getMsgDoneId() == acked.getMsgDoneId()) {
              int p = models.indexOf(msg);
              models.remove(p);
              models.add(p, acked);
              break;
            }
          }
          adapter.notifyDataSetChanged();
        }
        break;

      default:
        break;
    }
  }

  // Ack-all is enabled only while some listed message is still unacknowledged.
  private void setBottomVisibility() {
    // Starts disabled, so an empty list or a list of acknowledged messages leaves ack-all
    // disabled.
    boolean visible = false;
    if (models != null && models.size() > 0) {
      for (MessageModel msg : models) {
        if (!msg.isAcknowledged()) {
          visible = true;
          break;
        }
      }
    }

    if (visible) {
      ackAllBtn.setEnabled(true);
    } else {
      ackAllBtn.setEnabled(false);
    }
  }

  /**
   * Loads the selected day's messages from AdhocService when isCConnect() is true, and from
   * ECService otherwise.
   */
  private class MessageListLoader extends McProgressAsyncTask {
    private Date createdDate;

    private MessageListLoader(Context context, Date cFrom) {
      super(context);
      this.createdDate = cFrom;
    }

    private FindMsgResponse response;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Clearing before the fetch means the old day's rows disappear at once, and the list stays
      // empty if the fetch returns null.
      models.clear();
      adapter.notifyDataSetChanged();
    }

    @Override
    public void doInBackground() {
      if (isCConnect()) {
        response = AdhocService.getInstance().findMsg(getCurrentContext(), createdDate, 0, 200);
      } else {
        response = ECService.getInstance().getAcHocList(getCurrentContext(), createdDate);

      }
    }

    @Override
    public void onPostExecute() {
      // With a null response the list stays empty, and setBottomVisibility then disables ack-all.
      if (response != null) {
        models.addAll(response.getMessageList());
        adapter.notifyDataSetChanged();
      }
      setBottomVisibility();
    }
  }

  /**
   * Loads the pending messages from ECService, with allNak passed straight through to
   * getAdhocLists.
   */
  private class PendingMessageLoader extends McProgressAsyncTask {
    private FindMsgResponse response;
    private int allNak;

    private PendingMessageLoader(Context context, int allNak) {
      super(context);
      this.allNak = allNak;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      models.clear();
      adapter.notifyDataSetChanged();
    }

    @Override
    public void doInBackground() {
      // Fetches only when isCConnect() is false. Otherwise response stays null and the cleared
      // list stays empty.
      if (!isCConnect()) {
        response = ECService.getInstance().getAdhocLists(getCurrentContext(), null, allNak);
      }
    }

    @Override
    public void onPostExecute() {
      if (response != null) {
        models.addAll(response.getMessageList());
        adapter.notifyDataSetChanged();
      }
      setBottomVisibility();
    }
  }

  /**
   * Binds each message row and starts a detail load when a row is tapped.
   */
  class MyMessageListAdapter extends RoundCornerListAdapter<MessageModel> {

    protected MessageLoader messageLoader;

    public MyMessageListAdapter(Context ctx, List<MessageModel> list, int resource) {
      super(ctx, list, resource);
    }

    @Override
    public void onBindView(View convertView, final Context context, final int position, final MessageModel item) {

      TextView sendUserNameTv = (TextView) convertView.findViewById(R.id.my_message_send_username);
      TextView receiveDateTv = (TextView) convertView.findViewById(R.id.my_message_receive_date);
      TextView messageDetail = (TextView) convertView.findViewById(R.id.my_message_detail);

      sendUserNameTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
      String sender = item.getFromUsername();
      // The ack label comes from a non-null ack date, while ack-all enablement uses
      // isAcknowledged().
      if (item.getAckDate() != null) {
        sender += "(" + MyMessageActivity.this.getCurrentContext().getString(R.string.ack)+")";
      } else {

        sender += "(" + MyMessageActivity.this.getCurrentContext().getString(R.string.not_ack)+")";
      }
      sendUserNameTv.setText(sender);
      messageDetail.setEllipsize(TextUtils.TruncateAt.MIDDLE);
      messageDetail.setText(item.getTitle());
      receiveDateTv.setText(McUtils.formatDateTime(item.getCreatedDate()));

      // The listener is set on every bind because row views are reused, and each one captures the
      // item for its current position.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only one detail load runs at a time; a tap during a running load is ignored.
          if (null == messageLoader || !AsyncTask.Status.RUNNING.equals(messageLoader.getStatus())) {
            messageLoader = new MessageLoader(MyMessageActivity.this.getCurrentContext(), item);
            messageLoader.exec();
          }
        }
      });
    }
  }

  /**
   * Gets a message's detail, then opens MyMessageDetailActivity for a result under RC_MESSAGE.
   */
  class MessageLoader extends McProgressAsyncTask {
    private MessageModel item;
    private GetMsgResponse response;

    public MessageLoader(Context context, MessageModel msg) {
      super(context);
      this.item = msg;
    }

    @Override
    public void doInBackground() {
      // Only the CConnect path fetches; on the other path the list item itself is passed to the
      // detail screen.
      if (isCConnect()) {
        response = AdhocService.getInstance().getMsg(getCurrentContext(), item.getMsgDoneId());
      }
    }

    @Override
    public void onPostExecute() {
      Intent intent = null;
      if (isCConnect()) {
        // On CConnect a null response shows no toast and opens nothing.
        if (response != null) {
          toast(getString(R.string.find_message_successfully));
          intent = MyMessageDetailActivity.createCConnectIntent(getCurrentContext(), response);
          MyMessageActivity.this.startActivityForResult(intent, RC_MESSAGE);
        }
      } else {
        intent = MyMessageDetailActivity.createEConnectIntent(getCurrentContext(), item);

        MyMessageActivity.this.startActivityForResult(intent, RC_MESSAGE);

      }
    }
  }

  /**
   * Acknowledges every unacknowledged message in a copy of the list taken when the task is built,
   * then reports the outcome.
   */
  class AckAllMessageTask extends McProgressAsyncTask {

    /**
     * Counts the messages whose acknowledgement call returned a successful response.
     */
    private int numAck = 0;
    // the messages listed when ack-all was tapped; a reload may refill models meanwhile
    private List<MessageModel> listed = new ArrayList<MessageModel>(models);

    public AckAllMessageTask(Context context) {
      super(context);
    }

    private AckAdHocResponse result;

    @Override
    public void doInBackground() {
      // Each unacknowledged message gets its own ackAdHoc call, with its msgDoneId as a string,
      // through ECService on either path. Failures are only left out of numAck, and the loop goes
      // on.
      if (models != null) {
        for (MessageModel msg : listed) {
          if (!msg.isAcknowledged()) {
            result = ECService.getInstance().ackAdHoc(getCurrentContext(), String.valueOf(msg.getMsgDoneId()));
            if (result != null && result.isSuccess()) {
              numAck++;
            }

          }

        }
      }
    }

    @Override
    public void onPostExecute() {
      // One success is enough: for example, 1 of 3 acknowledged shows the success toast and
      // finishes the activity, while 0 shows the failure toast and the screen stays.
      if (numAck > 0) {
        toast(R.string.acknowledge_message_successfully);
        finish();
      } else {
        toast(R.string.fail_to_acknowledge_message);
      }
      setBottomVisibility();
    }
  }

}
