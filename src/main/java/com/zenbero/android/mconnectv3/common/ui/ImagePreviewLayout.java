/*
 * Shows one image thumbnail with an optional delete icon and stays hidden until there is something
 * to show. setImageFile loads the file through Picasso, resized to fit 400 by 400, and shows the
 * view only when the load succeeds. A missing or empty file, or a failed load, hides it.
 * setDemoImage shows a placeholder drawable instead, and the setters attach click listeners to the
 * image and the delete icon.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbero.android.mconnectv3.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ImagePreviewLayout extends LinearLayout {
	private static final String TAG = ImagePreviewLayout.class.getSimpleName();

	private View view;
	private ImageView ivImage;
	private ImageView ivDelete;

	private Context context;

	private OnClickListener deleteListener;
	private OnClickListener imageListener;

	private int screenWidth;
	private int screenHeight;

	public ImagePreviewLayout(Context context) {
		super(context);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.common_image_preview_layout, this);

		if (!isInEditMode()) {
			ivImage = (ImageView) findViewById(R.id.image);
			ivDelete = (ImageView) findViewById(R.id.delete);
			// The delete icon stays hidden until setAllowDelete(true) is called.
			ivDelete.setVisibility(View.GONE);

			view.setVisibility(View.GONE);
			ivImage.setImageBitmap(null);
		}
	}

	public void setImageFile(File file) {
		// A zero-length file counts as missing, so no load is started and the view is hidden.
		if (file != null && file.exists() && file.length() > 0) {
			getPicasso(getContext(), file).resize(400, 400).centerInside().into(ivImage, new Callback() {
				
				@Override
				public void onSuccess() {
					view.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onError(Exception e) {
					view.setVisibility(View.GONE);
				}
			});
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Substitutes a blank File for null, so load is never passed null.
	 */
	public static RequestCreator getPicasso(Context context, File imageFile) {		
		if (imageFile ==  null) {
			imageFile = new File("");
		}
		return Picasso.get().load(imageFile);
	}

	public void setDemoImage() {
		ivImage.setImageResource(R.drawable.captureimagedemo);
		view.setVisibility(View.VISIBLE);
	}

	public void setAllowDelete(boolean isAllowed) {
		if (isAllowed) {
			ivDelete.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.GONE);
		}
	}

	public void setOnClickDelete(OnClickListener deleteListener) {
		this.deleteListener = deleteListener;
		ivDelete.setOnClickListener(this.deleteListener);
	}

	public void setOnClickImage(OnClickListener listener) {
		this.imageListener = listener;
		ivImage.setOnClickListener(this.imageListener);
	}
}
