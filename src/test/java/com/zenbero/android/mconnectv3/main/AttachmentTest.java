/*
 * Logs in as alice before each test, then drives request and message screens through their photo,
 * voice and QR tools and checks what the test server stored. pickPhoto walks the capture and tag
 * screens, and scanned answers a screen's QR request; both hand results back to the asking screen
 * with receiveResult. Uploads are matched to their job by JobID: the WorkOrder of a request, or
 * the batch id of a message.
 */
package com.zenbero.android.mconnectv3.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Spinner;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.ServerTest;
import com.zenbero.android.mconnectv3.common.ui.BottomBar;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Photos and voice notes reach the server with the request or message they were taken for. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends ServerTest {
	/**
	 * The home screen the login reaches; the message test opens its compose screen from it.
	 */
	private HomeActivity home;

	@Before
	public void login() throws Exception {
		home = (HomeActivity) loginAs("alice");
	}

	/** The media the server holds for a job. */
	static List<Map<String, String>> media(Map<String, String> job) {
		// Keeps only the uploads whose JobID equals the job's WorkOrder, whatever other tests
		// uploaded.
		return server.media.stream().filter(m -> m.get("JobID").equals(job.get("WorkOrder"))).collect(Collectors.toList());
	}

	/** Opens the photo tool of screen a, picks a gallery image of bytes and tags it with the tag at position. */
	static void pickPhoto(Activity a, View camera, byte[] bytes, int tag) {
		camera.performClick();
		ImageCaptureActivity capture = next(a, ImageCaptureActivity.class);
		capture.findViewById(R.id.use_photo).performClick(); // Gallery
		// Gallery asks for a result, and the intent it sent is needed to answer it.
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://gallery/photos/" + tag);
		// The content URI is backed by the given bytes, so the image the app reads is exactly
		// them.
		shadowOf(capture.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		ImageTagActivity tagger = next(capture, ImageTagActivity.class);
		((Spinner) tagger.findViewById(R.id.spinner)).setSelection(tag);
		tagger.findViewById(R.id.btn_use).performClick();
		// ImageTagActivity's result goes to the screen (FLAG_ACTIVITY_FORWARD_RESULT)
		shadowOf(a).receiveResult(capture.getIntent(), shadowOf(tagger).getResultCode(), shadowOf(tagger).getResultIntent());
	}

	@Test
	public void photoPickedForAGuestRequestComesBackInTheJobsMedia() throws Exception {
		GuestRequestActivity2 a = Robolectric.buildActivity(GuestRequestActivity2.class).setup().get();
		NewRequestTest.enter(a, R.id.commonWhereEtId, "1002");
		// The room lookup runs in the background, and the item search waits for it to finish.
		await(() -> "1002".equals(a.request.getRoomNo()));
		NewRequestTest.enter(a, R.id.commonSearchServiceEtId, "towel");
		await(() -> a.request.isItemSelected());
		View camera = a.findViewById(R.id.camera);
		await(() -> camera.getVisibility() == View.VISIBLE);
		pickPhoto(a, camera, new byte[] {7, 8, 9}, 2);
		((BottomBar) a.findViewById(R.id.footBarView)).getLeftTv().performClick();
		Map<String, String> job = NewRequestTest.submit(a, 1)[0];

		// The server recorded the tag at spinner position 2.
		assertEquals("2", media(job).get(0).get("TagID"));
		// Reads the job's media back through the app's service; the downloaded file holds the
		// three bytes picked.
		ECService.MediaWrapper back = ECService.getInstance().getMediaLibraryContent(a, job.get("WorkOrder"), 2);
		assertEquals(1, back.imageList.size());
		assertEquals("[7, 8, 9]", java.util.Arrays.toString(Files.readAllBytes(back.image.toPath())));
	}

	@Test
	public void photoAndVoiceNoteForAMessageAreUploadedWithIt() throws Exception {
		ServiceRequest.destroyInstance(); // left by the request screens of other tests
		// Every clip the media player opens reports a 3000 ms duration and is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		IndividualMessageActivity compose = open(home, IndividualMessageActivity.class);
		MessagesTest.pick(compose, "Bob", "Bob Lim");
		View mic = compose.findViewById(R.id.btn_mic);
		await(() -> mic.getVisibility() == View.VISIBLE);
		mic.performClick();
		VoiceTagActivy voice = next(compose, VoiceTagActivy.class);
		java.io.File note = MediaTagTest.record(voice);
		((Spinner) voice.findViewById(R.id.spinner)).setSelection(1);
		voice.findViewById(R.id.btn_use).performClick();
		MessagesTest.back(compose, voice);
		pickPhoto(compose, compose.findViewById(R.id.camera), new byte[] {6}, 1);
		MessagesTest.compose(compose, "Listen to this");
		MessagesTest.send(compose);

		// The newest message and the last two uploads belong to this test, and both uploads carry
		// the message's batch id as JobID.
		Map<String, String> sent = server.messages.get(server.messages.size() - 1);
		List<Map<String, String>> media = server.media.subList(server.media.size() - 2, server.media.size());
		for (Map<String, String> m : media) assertEquals(sent.get("_batch"), m.get("JobID"));
		// The photo was uploaded first, with content type 1, tag 1 and its single byte 6 in
		// Base64.
		assertEquals("1 1 Bg==", media.get(0).get("ContentType") + " " + media.get(0).get("TagID") + " " + media.get(0).get("Content"));
		assertEquals("2 4", media.get(1).get("ContentType") + " " + media.get(1).get("TagID"));
		// The voice note's content decodes to exactly as many bytes as the recorded file.
		assertEquals(note.length(), java.util.Base64.getDecoder().decode(media.get(1).get("Content")).length);
	}

	@Test
	public void photoTakenForAnEngineeringRequestIsUploadedWithIt() {
		EngineeringRequestActivity a = Robolectric.buildActivity(EngineeringRequestActivity.class).setup().get();
		a.mLocation.setText("1003");
		// The search action starts the location lookup; the first match is then picked through the
		// combobox listener.
		a.mLocation._text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> a.locationInfoList != null);
		a.comboboxClickListener.selectedItem(a.mLocation, 0);
		await(() -> a.mCurrentItemName != null);
		View camera = a.findViewById(R.id.camera);
		await(() -> camera.getVisibility() == View.VISIBLE);
		pickPhoto(a, camera, new byte[] {4, 5}, 1);
		BottomBar bar = a.findViewById(R.id.footBarView);
		// The bottom bar's left and then middle button are tapped, and the newest job is read only
		// once the screen finishes.
		bar.getLeftTv().performClick();
		bar.getMiddleTv().performClick();
		await(a::isFinishing);
		List<Map<String, String>> media = media(server.jobs.get(server.jobs.size() - 1));
		assertEquals(1, media.size());
		assertEquals("1", media.get(0).get("TagID"));
		// The two bytes picked reach the server in Base64.
		assertEquals("BAU=", media.get(0).get("Content"));
	}

	@Test
	public void scannedRoomCodeFillsTheGuestRequestForm() throws Exception {
		GuestRequestActivity2 a = Robolectric.buildActivity(GuestRequestActivity2.class).setup().get();
		a.qrButton.performClick();
		MCNQRScanActivity scanner = next(a, MCNQRScanActivity.class);
		// The preview surface is reported by hand so the scanner starts, and idling lets that
		// setup run before a code is shown.
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		MCNQRScanActivityTest.show(scanner, "guestrequest|LOC1002");
		await(scanner::isFinishing);
		// The scanner's result is handed back to the request screen, which then looks the room up.
		shadowOf(a).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		await(() -> "1002".equals(a.request.getRoomNo()));
		// The room's guest, as held by the server, fills the who field.
		assertEquals("Ms. Ana Silva", a.<EditText>findViewById(R.id.commonWhoEtId).getText().toString());
		assertEquals("1002", a.<EditText>findViewById(R.id.commonWhereEtId).getText().toString());
	}

	/** Taps a screen's QR button and hands it the code as the scanner returns it. */
	static void scanned(Activity a, View button, String code) {
		button.performClick();
		// The scan request is answered at once with the code under the extra result, without
		// opening the scanner.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	@Test
	public void scannedCodesGiveTheMinibarItsRoomAndTheInterDepartmentRequestItsLocation() {
		ItemizedMinbarActivity minibar = Robolectric.buildActivity(ItemizedMinbarActivity.class).setup().get();
		scanned(minibar, minibar.findViewById(R.id.qr_camera), "minibar|LOC1002");
		TextView who = minibar.findViewById(R.id.itemized_minibar_guestName);
		// The guest name is filled only when the room lookup returns; the room field keeps the
		// number from the code.
		await(() -> who.length() > 0);
		assertEquals("1002", minibar.<EditText>findViewById(R.id.itemized_minibar_room_num).getText().toString());
		InterDepartmentRequestActivity2 a = Robolectric.buildActivity(InterDepartmentRequestActivity2.class).setup().get();
		scanned(a, a.qrButton, "nonguestrequest|LOCKIT3");
		// For the inter-department screen, the LOC segment is a location code, KIT3, not a room.
		await(() -> "KIT3".equals(a.request.getLocationCode()));
	}
}
