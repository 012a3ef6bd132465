/*
 * Keeps one shared message draft: the recipients, the text, and an optional image and voice
 * recording, each with its tag. getInstance creates the draft on first use, destroyInstance drops
 * it so the next getInstance starts empty, and isAvailable tells whether a draft exists without
 * creating one.
 */
package com.zenbero.android.mconnectv3.manager.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad-hoc message being composed: its recipients, text and media.
 */
public class MessageWrapper {

	/**
	 * Starts empty and has no setter; getRunners returns this list itself, so recipients are added
	 * and removed through it.
	 */
	private List<RunnerModel> runners = new ArrayList<RunnerModel>();
	private String content;
	private MediaLibraryConfig.Tag imageTag;
	private File capturedImage;
	private MediaLibraryConfig.Tag voiceTag;
	private File recordedVoice;

	/**
	 * Static, so the draft outlives any single screen until destroyInstance clears it.
	 */
	private static MessageWrapper instance;

	public static MessageWrapper getInstance() {
		if (instance == null) {
			instance = new MessageWrapper();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public static boolean isAvailable() {
		return instance != null;
	}

	public List<RunnerModel> getRunners() {
		return runners;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MediaLibraryConfig.Tag getImageTag() {
		return imageTag;
	}

	public void setImageTag(MediaLibraryConfig.Tag imageTag) {
		this.imageTag = imageTag;
	}

	public File getCapturedImage() {
		return capturedImage;
	}

	public void setCapturedImage(File capturedImage) {
		this.capturedImage = capturedImage;
	}

	public MediaLibraryConfig.Tag getVoiceTag() {
		return voiceTag;
	}

	public void setVoiceTag(MediaLibraryConfig.Tag voiceTag) {
		this.voiceTag = voiceTag;
	}

	public File getRecordedVoice() {
		return recordedVoice;
	}

	public void setRecordedVoice(File recordedVoice) {
		this.recordedVoice = recordedVoice;
	}
}
