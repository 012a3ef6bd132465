/*
 * Builds the home menu and keeps its counters current. onCreate fills two parallel lists through
 * addMenu, one of labels and one of screen classes, so a tap at position i opens screens.get(i);
 * subclasses add entries by overriding addMenu and calling super first. While the screen is in
 * front, each onResume and each counter broadcast from SmartPush run BadgeTask, which fetches the
 * job and message counts for eConnect logins. Log out first calls the server, then unregisters
 * push and ends the session locally.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.PullNotificationService;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetNotifyInfoResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: a menu of the app's screens, the job and message counters, the panic button
 * where enabled, and log out. Opening it starts the pulling service and registers push.
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Kept in step with screens by addEntry; the menu adapter reads this list directly.
	 */
	private final List<String> labels = new ArrayList<String>();
	private final List<Class<?>> screens = new ArrayList<Class<?>>();
	private TextView tvJobCount;
	private TextView tvMsgCount;

	/**
	 * Reloads the counters whenever SmartPush broadcasts a counter update.
	 */
	private final BroadcastReceiver counterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadBadge();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.home);
		((TextView) findViewById(R.id.tv_welcome)).setText(getString(R.string.welcome, getSessionCtx().getUsername()));
		tvJobCount = (TextView) findViewById(R.id.tv_job_count);
		tvMsgCount = (TextView) findViewById(R.id.tv_msg_count);

		// Runs before the adapter is built, so the first draw shows every entry that was added.
		addMenu();
		ListView menu = (ListView) findViewById(R.id.listview);
		menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes screens, which lines up with labels.
				startActivity(new Intent(HomeActivity.this, screens.get(position)));
			}
		});
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LogoutTask(HomeActivity.this).exec();
			}
		});
		PanicTask.bind(this, findViewById(R.id.btn_panic), getConfigCtx().isEnableOnMainPage());

		// Each creation of the home screen registers with the pulling service, starts it and
		// registers push again.
		PullNotificationService.register(this);
		startService(new Intent(this, PullNotificationService.class));
		SmartPush.getInstance().registerPush(getApplicationContext());
	}

	/** The menu entries: each screen whose module the login licenses, by its label. */
	protected void addMenu() {
		ModuleLicense m = SessionContext.getInstance().getModule();
		addEntry(m.isMyJob(), R.string.my_job, MyJobsActivity.class);
		addEntry(m.isJobSearch(), R.string.job_search, JobSearchActivity.class);
		addEntry(m.isMyMessage(), R.string.message_summary, MyMessageActivity.class);
		addEntry(m.isSendMessage(), R.string.individual_message, IndividualMessageActivity.class);
		addEntry(m.isSendMessage(), R.string.group_message, GroupMessageActivity.class);
		addEntry(m.isJobRequest(), R.string.new_request, NewRequestActivity.class);
		addEntry(m.isGuestDetail(), R.string.guest_detail, GuestDetailActivity.class);
		addEntry(m.isMinibar(), R.string.minibar, MinibarActivity.class);
		addEntry(m.isRoomStatus(), R.string.room_status, RoomStatusActivity.class);
		addEntry(m.isFavorite(), R.string.favorites, FavoritesActivity.class);
		addEntry(true, R.string.configuration, ConfigActivity.class);
	}

	/** Adds the entry where it is licensed. */
	protected void addEntry(boolean licensed, int label, Class<?> screen) {
		if (licensed) {
			labels.add(getString(label));
			screens.add(screen);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the receiver only fires while the screen is
		// in front and each register has a matching unregister.
		registerReceiver(counterReceiver, new IntentFilter(SmartPush.ACTION_UPDATE_COUNTER));
		// The counters are refreshed on every return to this screen.
		loadBadge();
	}

	@Override
	protected void onPause() {
		// Undoes the registration made in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(counterReceiver);
		super.onPause();
	}

	private void loadBadge() {
		// Only eConnect logins fetch counters; for other logins the counter views keep whatever
		// text they already have.
		if (isEconnect()) {
			new BadgeTask(this).exec();
		}
	}

	@Override
	public boolean isHomeActivity() {
		return true;
	}

	@Override
	public boolean isLoginActivity() {
		return true;
	}

	private class BadgeTask extends McBackgroundAsyncTask {
		private GetNotifyInfoResponse response;

		BadgeTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// Counts are fetched for the logged-in user, with the saved engineering setting sent
			// along.
			response = ECService.getInstance().getBadge(getCurrentContext(), getSessionCtx().getFcsUserId(),
					PrefsUtil.getEnableEng(getCurrentContext()));
		}

		@Override
		public void onPostExecute() {
			if (response == null) {
				return;
			}
			// Types other than JOB_COUNT and MSG_COUNT are skipped; if a type appears twice, the
			// later count is shown.
			for (GetNotifyInfoResponse.Notify n : response.getNotifyList()) {
				if ("JOB_COUNT".equals(n.getType())) {
					tvJobCount.setText(getString(R.string.badge_jobs, n.getCount()));
				} else if ("MSG_COUNT".equals(n.getType())) {
					tvMsgCount.setText(getString(R.string.badge_messages, n.getCount()));
				}
			}
		}
	}

	/** Logs out on the server, then ends the session here as a duplicate login does, and stops push. */
	private class LogoutTask extends McProgressAsyncTask {

		LogoutTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// The reply is not read.
			ECService.getInstance().getLogout(getCurrentContext(), "" + SessionContext.getInstance().getFcsUserId());
		}

		@Override
		public void onPostExecute() {
			// Push is unregistered before the session ends locally.
			SmartPush.getInstance().unRegisterPush();
			logoutLocally(HomeActivity.this);
		}
	}
}
