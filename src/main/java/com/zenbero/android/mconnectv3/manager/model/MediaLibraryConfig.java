/*
 * Carries the media library settings: two capture flags and the image and voice tag lists, with
 * Tag as the entry type whose description fills spinners. The static config field is shared across
 * the app, so whatever sets it replaces the copy every reader sees.
 */
package com.zenbero.android.mconnectv3.manager.model;

import java.util.ArrayList;

/**
 * Image and voice tags of the media library. config holds the last one loaded.
 */
public class MediaLibraryConfig {

	private boolean enableCaptureImage;
	private boolean enableVoiceImage;
	/**
	 * Both lists stay null until their setter runs, and the getters return the stored list itself
	 * rather than a copy.
	 */
	private ArrayList<Tag> imageTagList;
	private ArrayList<Tag> voiceTagList;

	public static MediaLibraryConfig config;

	public boolean isEnableCaptureImage() {
		return enableCaptureImage;
	}

	public void setEnableCaptureImage(boolean enableCaptureImage) {
		this.enableCaptureImage = enableCaptureImage;
	}

	public boolean isEnableVoiceImage() {
		return enableVoiceImage;
	}

	public void setEnableVoiceImage(boolean enableVoiceImage) {
		this.enableVoiceImage = enableVoiceImage;
	}

	public ArrayList<Tag> getImageTagList() {
		return imageTagList;
	}

	public void setImageTagList(ArrayList<Tag> imageTagList) {
		this.imageTagList = imageTagList;
	}

	public ArrayList<Tag> getVoiceTagList() {
		return voiceTagList;
	}

	public void setVoiceTagList(ArrayList<Tag> voiceTagList) {
		this.voiceTagList = voiceTagList;
	}

	public static class Tag {
		/**
		 * Tag ids are plain longs, so an unset tag reads as 0.
		 */
		private long id;
		private String description;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * The description is what tag spinners show.
		 */
		@Override
		public String toString() {
			return description;
		}
	}
}
