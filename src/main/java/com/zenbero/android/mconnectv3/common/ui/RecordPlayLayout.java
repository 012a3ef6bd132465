/*
 * A compound view that plays back a voice recording, either a file or the bundled demo audio. It
 * shows the clip length, a play/stop toggle and an optional delete button. setRecordFile and
 * setDemoRecordFile measure the length with a short-lived MediaPlayer and wire up the play button.
 * The tag "play" on ivPlay marks that playback is running. While playing, a Timer sends a message
 * to mPlayHandler every second. The handler counts the label down and stops playback once the
 * count runs out. The listener is told about play, pause and delete before each action happens.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.util.McUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordPlayLayout extends LinearLayout {
	private final static String TAG = RecordPlayLayout.class.getSimpleName();
	private OnClickRecordPlay listener;
	private View playbackView, view;
	private TextView tvTime;
	private ImageView ivDelete, ivPlay;
	/**
	 * This is the clip length in whole seconds. The label is reset to it when playback stops.
	 */
	private int counter;
	private Context context;

	// play voice
	private MediaPlayer mediaPlayer;
	private Timer playTimer;
	/**
	 * This is the number of seconds left during playback, counted down by mPlayHandler.
	 */
	private int playCounter;
	
	public RecordPlayLayout(Context context) {
		this(context, null);
	}

	public RecordPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// init view
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a root is passed, inflate returns this layout itself. Hiding view therefore
		// hides the whole component.
		view = inflater.inflate(R.layout.common_record_play_layout, this);

		// In the layout editor, the child lookups are skipped, so these fields stay null there.
		if (!this.isInEditMode()) {

			playbackView = findViewById(R.id.playback);
			tvTime = (TextView) findViewById(R.id.record_time);
			ivPlay = (ImageView) findViewById(R.id.record_play);
			ivDelete = (ImageView) findViewById(R.id.delete);

			playbackView.setVisibility(View.GONE);
			ivDelete.setVisibility(View.GONE);
		}
	}
	

	public void setListener(OnClickRecordPlay listener){
		this.listener = listener;
	}

	public void stopRecordPlay(){
		// Playback is stopped only when the toggle shows it is running.
		if("play".equals(ivPlay.getTag())){
			stopMediaPlayer();
		}
	}
	
	public void stopAndHideLayout(){
		stopRecordPlay();
		view.setVisibility(View.GONE);
	}
	
	public void setRecordFile(final File voice){
		if(voice == null || !voice.exists() || voice.length() <= 0){
			view.setVisibility(View.GONE);
		}else{
			Log.d(TAG, String.format("record file=%s, size=%dk", voice.getAbsolutePath(), (int)voice.length() / 1024));
			
			MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(voice));
			// Milliseconds are truncated to whole seconds: 2500 ms gives 2. Clips shorter than one
			// second, or a file the player can't read, give 0, and the layout is hidden.
			counter = mp == null ? 0 : mp.getDuration() / 1000;
			if(mp != null) mp.release();
			if(counter > 0){
				view.setVisibility(View.VISIBLE);
				playbackView.setVisibility(View.VISIBLE);
				tvTime.setText(McUtils.formatCounter(counter));
				ivPlay.setClickable(true);
				ivPlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if("play".equals(ivPlay.getTag())){
							if(listener != null){
								listener.clickPause(RecordPlayLayout.this);
							}
							stopMediaPlayer();
						}else{
							if(listener != null){
								listener.clickPlay(RecordPlayLayout.this);
							}
							playMedia(voice);
						}
					}
				});
				
			}else{
				view.setVisibility(View.GONE);
			}
		}
	}

	public void setDemoRecordFile(){
		MediaPlayer mp = MediaPlayer.create(context, R.raw.demo_audio);
		// Unlike setRecordFile, this does not make the whole view visible, and it does not hide it
		// when the length is 0.
		counter = mp.getDuration() / 1000;
		mp.release();
		if(counter > 0){
			playbackView.setVisibility(View.VISIBLE);
			tvTime.setText(McUtils.formatCounter(counter));
			ivPlay.setClickable(true);
			ivPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if("play".equals(ivPlay.getTag())){
						if(listener != null){
							listener.clickPause(RecordPlayLayout.this);
						}
						stopMediaPlayer();
					}else{
						if(listener != null){
							listener.clickPlay(RecordPlayLayout.this);
						}
						playMediaDemo();
					}
				}
			});
			
		}
	}
	
	public void setAllowDelete(boolean allow){
		if(allow){
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.clickDelete(RecordPlayLayout.this);
					}
				}
			});
		}else{
			ivDelete.setVisibility(View.GONE);
		}
	}
	
	private void playMediaDemo(){
		try{
			mediaPlayer = MediaPlayer.create(context, R.raw.demo_audio);
			mediaPlayer.start();
			ivPlay.setTag("play");
			ivPlay.setImageResource(R.drawable.record_stop);

			playCounter = counter;
			playTimer = new Timer();
			// The first tick fires at once, then one fires each second. The ticks run on the
			// Timer's own thread.
			playTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The handler carries each tick onto the thread whose looper it was built
					// with, so the label is only changed there.
					mPlayHandler.obtainMessage(1).sendToTarget();
				}
			}, 0, 1000);

		}catch(Exception e){
			e.printStackTrace();
		}

	}
	private void playMedia(File voice){
		try{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(voice.getAbsolutePath());
			// prepare() blocks until the file is ready. If it throws, the catch leaves the tag
			// unset and no timer is started.
			mediaPlayer.prepare();
			mediaPlayer.start();
			ivPlay.setTag("play");
			ivPlay.setImageResource(R.drawable.record_stop);

			playCounter = counter;
			playTimer = new Timer();
			playTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mPlayHandler.obtainMessage(1).sendToTarget();
				}
			}, 0, 1000);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The timer is cancelled and the player is released. The toggle and the label are then reset
	 * even if stopping threw.
	 */
	private void stopMediaPlayer(){
		try{
			if(playTimer != null){
				playTimer.cancel();
			}
			
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ivPlay.setTag("");
		ivPlay.setImageResource(R.drawable.record_play);
		// For example, counter 75 gives "01:15".
		int seconds = counter % 60;
		int minutes = counter / 60;
		tvTime.setText(String.format("%02d:%02d", minutes, seconds));
	}
	
	public Handler mPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With counter 3, ticks at 0, 1 and 2 s show 2, 1 and 0. At 3 s the count reaches -1
			// and shows nothing. At 4 s playback stops and the count becomes -2, so any later
			// ticks do nothing. The player's own completion is not used.
			if (playCounter >=0) {
				playCounter--;
				if(playCounter != -1){
					tvTime.setText(String.format("-%s", McUtils.formatCounter(playCounter)));
				}
			} else if(playCounter == -1){
				stopMediaPlayer();
				playCounter--;
			}
		}
	};
		
	public interface OnClickRecordPlay{
		public void clickPlay(RecordPlayLayout r);
		public void clickPause(RecordPlayLayout r);
		public void clickDelete(RecordPlayLayout r);
	}
}
