/*
 * Holds one item of a service request: the chosen service item's id, code and name, the assigned
 * runner, quantity, remarks, and media. ServiceRequest keeps the item being built and the list of
 * added ones, and treats an item as picked only once itemId is non-empty. Media is held in two
 * ways: single image and voice fields with their tags, and a list of MediaObject pairs that grows
 * through addMediaObject.
 */
package com.zenbero.android.mconnectv3.manager.model;

import java.io.File;
import java.util.ArrayList;

public class ServiceRequestItem {

	private String itemId;
	private String itemCode;
	private String name;
	private String runnerFullName;
	/**
	 * quantity and runnerId are primitives, so they read 0 until they are set.
	 */
	private int quantity;
	private String remarks;
	private long runnerId;
	private MediaLibraryConfig.Tag imageTag;
	private File capturedImage;
	private MediaLibraryConfig.Tag voiceTag;
	private File recordedVoice;
	/**
	 * Created empty with each item, so addMediaObject and getMediaList never meet null;
	 * getMediaList returns the list itself.
	 */
	private ArrayList<MediaObject> mediaList = new ArrayList<MediaObject>();

	public void addMediaObject(MediaObject mediaObject) {
		mediaList.add(mediaObject);
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRunnerFullName() {
		return runnerFullName;
	}

	public void setRunnerFullName(String runnerFullName) {
		this.runnerFullName = runnerFullName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public long getRunnerId() {
		return runnerId;
	}

	public void setRunnerId(long runnerId) {
		this.runnerId = runnerId;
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

	public ArrayList<MediaObject> getMediaList() {
		return mediaList;
	}

	/**
	 * One captured image of the item with its tag.
	 */
	public static class MediaObject {
		/**
		 * Public fields with no constructor: both start null and are set directly by whoever
		 * builds the pair.
		 */
		public File capturedImage;
		public MediaLibraryConfig.Tag imageTag;
	}
}
