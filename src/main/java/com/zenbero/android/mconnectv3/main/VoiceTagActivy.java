/*
 * Whether a recording runs is tracked only by recorder being non-null, and the one current file
 * only by record; the record button starts or stops depending on the first, and deleteRecord
 * clears the second. A Handler advances the counter once a second while recording. Because finish
 * deletes the file whenever isUsed is still false, every exit path except Use discards the
 * recording.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.RecordPlayLayout;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig.Tag;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a voice note with the microphone, plays it back or deletes it, and tags it with a voice
 * tag of the media configuration. Use returns RESULT_OK with "record" (the file) and leaves the note
 * and its tag in MessageWrapper (message screens) or the tag on the ServiceRequest item (request
 * screens). Any other exit deletes the recording.
 */
public class VoiceTagActivy extends BaseActivity {
	private static final String TAG = VoiceTagActivy.class.getSimpleName();

	private TextView tvCounter;
	private TextView btnRecord;
	private RecordPlayLayout playLayout;
	private Spinner spinner;
	private ArrayAdapter<Tag> adapter;
	/**
	 * Non-null while recording; a failed start and stopRecording both reset it to null.
	 */
	private MediaRecorder recorder;
	/**
	 * The current recording, or null when there is none; each new recording deletes the previous
	 * file first.
	 */
	private File record;
	/**
	 * Set only by Use; finish keeps the file only when it is true.
	 */
	private boolean isUsed;
	private int seconds;
	private final Handler handler = new Handler();
	/**
	 * Adds one second, shows it and reposts itself, so after 3 seconds the counter shows
	 * formatCounter(3); only the removeCallbacks in stopRecording ends the chain.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			tvCounter.setText(McUtils.formatCounter(++seconds));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_tag_layout);
		findViewById(R.id.btn_top_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvCounter = (TextView) findViewById(R.id.tv_counter);

		// The placeholder tag (id -1) sits at position 0, and the voice tags follow it.
		adapter = new ArrayAdapter<Tag>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The placeholder keeps position 0; Use rejects position 0, not id -1.
		Tag initTag = new Tag();
		initTag.setId(-1L);
		initTag.setDescription(getString(R.string.attachment_tag));
		adapter.add(initTag);
		// Without a configuration or voice tag list only the placeholder is offered, and Use can
		// never pass the tag check.
		if (MediaLibraryConfig.config != null && MediaLibraryConfig.config.getVoiceTagList() != null) {
			adapter.addAll(MediaLibraryConfig.config.getVoiceTagList());
		}
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setAdapter(adapter);

		playLayout = (RecordPlayLayout) findViewById(R.id.record_play_layout);
		// Play and pause callbacks do nothing here; deleting from the player removes the file and
		// resets the counter label.
		playLayout.setListener(new RecordPlayLayout.OnClickRecordPlay() {
			public void clickPlay(RecordPlayLayout r) {
			}

			public void clickPause(RecordPlayLayout r) {
			}

			public void clickDelete(RecordPlayLayout r) {
				deleteRecord();
			}
		});

		btnRecord = (TextView) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recorder == null) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});

		findViewById(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Use during recording stops it first, so the sound up to now is kept, or dropped
				// if the stop fails.
				if (recorder != null) {
					stopRecording();
				}
				if (record == null) {
					toast(R.string.record_voice_first);
				} else if (spinner.getSelectedItemPosition() == 0) {
					toast(R.string.selected_tag_required);
				} else {
					Tag tag = adapter.getItem(spinner.getSelectedItemPosition());
					// Both shared models get the tag when both are available and the request has a
					// current item; the file itself goes only to MessageWrapper and reaches any
					// other caller through the "record" extra.
					if (ServiceRequest.isAvailable() && ServiceRequest.getInstance().getItem() != null) {
						ServiceRequest.getInstance().getItem().setVoiceTag(tag);
					}
					if (MessageWrapper.isAvailable()) {
						MessageWrapper.getInstance().setRecordedVoice(record);
						MessageWrapper.getInstance().setVoiceTag(tag);
					}
					// Must be set before finish, which otherwise deletes the file just handed
					// over.
					isUsed = true;
					setResult(RESULT_OK, new Intent().putExtra("record", record));
					finish();
				}
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** A new recording replaces the one before. */
	private void startRecording() {
		deleteRecord();
		File dir = new File(McApplication.DATA_DIRECTORY, "voice");
		dir.mkdirs();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Named after the time-zone-adjusted start time to the second, in the yyyyMMddHHmmss
		// pattern with a .3gp extension.
		record = new File(dir, String.format("%s.3gp", sdf.format(DateTimeHelper.getDateByTimeZone(new Date()))));
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start; a call out of order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(record.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.w(TAG, "recording can not start", e);
			// A failed start releases the recorder and clears both fields, so the button still
			// reads Record and the next tap tries again.
			recorder.release();
			recorder = null;
			record = null;
			return;
		}
		seconds = 0;
		tvCounter.setText(McUtils.formatCounter(0));
		handler.postDelayed(tick, 1000);
		btnRecord.setText(R.string.stop_record);
	}

	private void stopRecording() {
		handler.removeCallbacks(tick);
		btnRecord.setText(R.string.record);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was recorded
			record.delete();
			record = null;
		}
		recorder.release();
		recorder = null;
		if (record != null) {
			playLayout.setRecordFile(record);
			playLayout.setAllowDelete(true);
		}
	}

	private void deleteRecord() {
		playLayout.stopAndHideLayout();
		if (record != null) {
			record.delete();
			record = null;
		}
		tvCounter.setText(R.string.voice_note);
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops recording and playback but keeps the file, so it can still be
		// used afterwards.
		if (recorder != null) {
			stopRecording();
		}
		playLayout.stopRecordPlay();
		super.onPause();
	}

	@Override
	public void finish() {
		// An unused recording is deleted on every exit, back and cancel included.
		if (recorder != null) {
			stopRecording();
		}
		if (!isUsed) {
			deleteRecord();
		}
		super.finish();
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
