// Stand-in for EasyImage's pl.aprilapps.easyphotopicker.EasyImage (2.x static API), written from this app's callers.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * openGallery asks the system for an image (ACTION_PICK, image/*); handleActivityResult copies the
 * picked content into the cache dir (EasyImage/) and hands that file to the callback.
 */
public final class EasyImage {
	public enum ImageSource { GALLERY }

	private static final int PICK_PICTURE_FROM_GALLERY = 0b1101101100 + (1 << 12);
	private static final String PREFERENCES = "pl.aprilapps.easyphotopicker";
	private static final String KEY_TYPE = "type";

	private EasyImage() {
	}

	/** type comes back to the callback; it is kept in preferences in case the activity is recreated. */
	public static void openGallery(Activity activity, int type) {
		activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, type).apply();
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PICTURE_FROM_GALLERY);
	}

	/** Results for other request codes are left alone. */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
		if (requestCode != PICK_PICTURE_FROM_GALLERY)
			return;
		int type = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_TYPE, 0);
		if (resultCode != Activity.RESULT_OK) {
			callback.onCanceled(ImageSource.GALLERY, type);
			return;
		}
		try {
			Uri uri = data.getData();
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
			File dir = new File(activity.getCacheDir(), "EasyImage");
			dir.mkdirs();
			File file = new File(dir, UUID.randomUUID() + "." + (ext != null ? ext : "jpg"));
			try (InputStream in = activity.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
			}
			callback.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, type);
		} catch (Exception e) {
			callback.onImagePickerError(e, ImageSource.GALLERY, type);
		}
	}
}
