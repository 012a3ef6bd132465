/*
 * Checks the media attachment screens against the server the ServerTest base class provides.
 * ImageCaptureActivity takes a photo or picks one from the gallery, then hands over to
 * ImageTagActivity, which puts it into the current ServiceRequest item's media list.
 * VoiceTagActivy records a note and stores it, with its tag, in the MessageWrapper. Each test
 * builds fresh singletons and a registered back camera in mediaConfig. The media library
 * configuration is fetched once from the service, because the screens read their tag lists from
 * that static field.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.BuildConfig;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Photos and voice notes taken for the request item or the message being written, with their tags. */
@RunWith(RobolectricTestRunner.class)
public class MediaTagTest extends ServerTest {

	/**
	 * The ServiceRequest and MessageWrapper singletons outlive each test, so they are dropped here
	 * and recreated on demand. This keeps one test's media list and recorded voice from leaking
	 * into the next.
	 */
	@Before
	public void mediaConfig() {
		ServiceRequest.destroyInstance();
		MessageWrapper.destroyInstance();
		ConfigContext.getInstance().setServiceUrl(BuildConfig.BUILTIN_SERVICE_URL);
		ConfigContext.getInstance().setPropertyId(1);
		// the request and message screens load it before they show their camera and mic icons
		MediaLibraryConfig.config = ECService.getInstance().getMediaLibraryConfig(RuntimeEnvironment.getApplication());
		// A back-facing camera with orientation 90 is registered at index 0, so the capture screen
		// finds a camera to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void photoTakenForTheRequestItemIsTaggedAndKept() {
		ServiceRequestItem item = new ServiceRequestItem();
		ServiceRequest.getInstance().setItem(item);
		ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
		SurfaceView surface = capture.findViewById(R.id.camera);
		// Robolectric gives the SurfaceView no real surface, so the surface callbacks are driven
		// by hand, with a 480x640 portrait size.
		capture.surfaceCreated(surface.getHolder());
		capture.surfaceChanged(surface.getHolder(), 0, 480, 640);
		capture.findViewById(R.id.retake).performClick(); // Take
		capture.findViewById(R.id.use_photo).performClick();
		capture.surfaceDestroyed(surface.getHolder()); // as the screen's surface goes when it finishes
		// The media entry already exists once the tag screen opens, so index 0 is the photo just
		// taken.
		ImageTagActivity tag = next(capture, ImageTagActivity.class);
		File photo = item.getMediaList().get(0).capturedImage;
		assertTrue(photo.exists());

		((Spinner) tag.findViewById(R.id.spinner)).setSelection(2); // "Before"
		// Using the photo with the "Before" tag must not add a second media entry: the size check
		// below stays at 1.
		tag.findViewById(R.id.btn_use).performClick();
		assertTrue(tag.isFinishing());
		assertEquals(1, item.getMediaList().size());
		assertEquals("Before", item.getImageTag().getDescription());
		// the photo carries the chosen tag; the tags of the configuration stay as they were
		assertEquals(2, item.getMediaList().get(0).imageTag.getId());
		assertEquals("Damage", MediaLibraryConfig.config.getImageTagList().get(0).getDescription());
		assertTrue(photo.exists());
	}

	@Test
	public void photoPickedFromTheGalleryAndCancelledIsDetached() {
		ServiceRequestItem item = new ServiceRequestItem();
		ServiceRequest.getInstance().setItem(item);
		ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
		capture.findViewById(R.id.use_photo).performClick(); // Gallery
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://gallery/photos/7");
		// The gallery URI serves exactly two bytes, so the copied file's length of 2 below proves
		// the content was copied into a local file.
		shadowOf(capture.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2}));
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		ImageTagActivity tag = next(capture, ImageTagActivity.class);
		File photo = item.getMediaList().get(0).capturedImage;
		assertEquals(2, photo.length());

		// Cancelling detaches the entry from the item but leaves the file on disk, because it did
		// not come from the camera.
		tag.findViewById(R.id.btn_cancel).performClick();
		assertTrue(item.getMediaList().isEmpty());
		assertTrue(photo.exists()); // only a photo the camera took is deleted
	}

	@Test
	public void photoTakenBeforeTheTagsAreLoadedCanBeCancelled() throws Exception {
		// With the static configuration cleared, the tag screen has no tag list and has to fetch
		// one itself.
		MediaLibraryConfig.config = null; // the request screen's load of it failed
		ServiceRequestItem item = new ServiceRequestItem();
		ServiceRequest.getInstance().setItem(item);
		File photo = File.createTempFile("photo", ".jpeg");
		ImageTagActivity tag;
		// Holding the server's monitor keeps the screen's tag request unanswered while it opens,
		// so cancel is exercised before any tags exist.
		synchronized (server) { // the screen's own load of the tags is answered after it opens
			tag = Robolectric.buildActivity(ImageTagActivity.class, new Intent().putExtra("image", photo)).setup().get();
		}
		// The photo is attached as soon as the screen opens, even before the tags arrive, so
		// cancel has an entry to remove.
		assertEquals(1, item.getMediaList().size());
		tag.findViewById(R.id.btn_cancel).performClick();
		assertTrue(item.getMediaList().isEmpty());
	}

	/** A camera another app holds. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		/**
		 * Replacing Camera.open with a throwing version makes every camera open in this test fail,
		 * as it does when another app holds the camera.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void aCameraInUseLeavesTheGallery() {
		ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
		SurfaceView surface = capture.findViewById(R.id.camera);
		capture.surfaceCreated(surface.getHolder());
		capture.surfaceChanged(surface.getHolder(), 0, 480, 640);
		// With the camera unavailable, the same button starts an ACTION_PICK gallery intent for a
		// result.
		capture.findViewById(R.id.use_photo).performClick(); // Gallery
		assertEquals(Intent.ACTION_PICK, shadowOf(capture).getNextStartedActivityForResult().intent.getAction());
		// Teardown also runs while no camera was ever opened.
		capture.surfaceDestroyed(surface.getHolder());
	}

	/** Records a note (the test writes what the microphone would) and stops. */
	static File record(VoiceTagActivy voice) throws Exception {
		// The first click starts the recorder and the second one stops it. The shadow recorder
		// writes nothing, so three bytes are put at its output path before the stop.
		voice.findViewById(R.id.btn_record).performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(voice, "recorder");
		File file = new File(shadowOf(recorder).getOutputPath());
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		voice.findViewById(R.id.btn_record).performClick();
		return file;
	}

	@Test
	public void voiceNoteForAMessageIsTaggedAndLeftInTheMessage() throws Exception {
		// Creating the MessageWrapper first gives the voice screen a message being written to
		// store the note in.
		MessageWrapper.getInstance();
		// Every source reports a duration of 3000 ms, which the screen shows as "0:03".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		VoiceTagActivy voice = Robolectric.buildActivity(VoiceTagActivy.class).setup().get();
		File note = record(voice);
		// it can be played back: the player shows its length
		assertEquals("0:03", ((TextView) voice.findViewById(R.id.record_time)).getText().toString());
		voice.findViewById(R.id.btn_use).performClick();
		// Use is refused until a tag is chosen, and the result is not set.
		assertEquals("Select a tag first", ShadowToast.getTextOfLatestToast());

		((Spinner) voice.findViewById(R.id.spinner)).setSelection(1); // "Instructions"
		voice.findViewById(R.id.btn_use).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
		assertEquals(note, shadowOf(voice).getResultIntent().getSerializableExtra("record"));
		assertEquals(note, MessageWrapper.getInstance().getRecordedVoice());
		assertEquals(4, MessageWrapper.getInstance().getVoiceTag().getId());
		assertTrue(note.exists());
	}

	@Test
	public void deletedOrUnusedVoiceNoteIsRemoved() throws Exception {
		// No MessageWrapper is created here, so only the file handling and the result code are
		// checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		VoiceTagActivy voice = Robolectric.buildActivity(VoiceTagActivy.class).setup().get();
		File note = record(voice);
		// Deleting removes the file from disk, so Use then asks for a new recording.
		voice.findViewById(R.id.delete).performClick();
		assertFalse(note.exists());
		voice.findViewById(R.id.btn_use).performClick();
		assertEquals("Record a voice note first", ShadowToast.getTextOfLatestToast());

		// A provider that returns null leaves the player with no media info. The play controls
		// stay hidden for that recording.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null); // a note the player can't read is not offered
		record(voice);
		assertEquals(View.GONE, voice.findViewById(R.id.record_play_layout).getVisibility());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		note = record(voice);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.record_play_layout).getVisibility());
		// Cancel deletes the current note and finishes with RESULT_CANCELED.
		voice.findViewById(R.id.btn_cancel).performClick();
		assertTrue(voice.isFinishing());
		assertFalse(note.exists());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(voice).getResultCode());
	}
}
