/*
 * Shows a swipeable pager of image files, one fragment per file, with left and right arrows that
 * page through it and hide at the ends. The view starts hidden. It is shown by setImageFiles with
 * a non-empty array or by setDemoImage, each of which installs a new ImageFragmentPagerAdapter.
 * Each SwipeFragment loads its file from its arguments, rotates it by the EXIF orientation and
 * reports taps through the static onClickListener, which every instance of this layout shares.
 * Arrow state is set when an adapter is installed and updated in onPageSelected.
 */
package com.zenbero.android.mconnectv3.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.util.McUtils;

import java.io.File;

public class ImagePagerLayout extends LinearLayout {
	private static final String TAG = ImagePagerLayout.class.getSimpleName();

	private View view;
	private ViewPager viewPager;
	private Context context;

	/**
	 * Static so the static SwipeFragment can reach it; setting it on any instance replaces it for
	 * all of them.
	 */
	public static OnClickImageListener onClickListener;

	public ImagePagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.common_image_pager_layout, this);

		// In the layout editor the view stays visible and gets no listeners.
		if (!isInEditMode()) {
			view.setVisibility(View.GONE);

			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int position) {

					// number of pages, not of the pager's currently attached child views
					int count = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : viewPager.getChildCount();
					// For 3 pages, position 0 shows only the right arrow, 1 shows both and 2 shows
					// only the left; with a single page neither arrow shows.
					if (position == 0 && count == 1) {
						enableArrow(false, false);
					} else if (position == 0 && count > 1) {
						enableArrow(false, true);
					} else if (position > 0 && position < count - 1) {
						enableArrow(true, true);
					} else {
						enableArrow(true, false);
					}
				}
			});

			view.findViewById(R.id.arrowLeft).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On the first page this arrow is hidden and disabled, so taps never push the
					// index below 0.
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				}
			});

			view.findViewById(R.id.arrowRight).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);					
				}
			});
		}
	}
	
	public void setCurrentItem(final int item, final boolean smoothScroll) {		
		try {
			// Posting defers the change until the pager has handled pending work, such as an
			// adapter that was just set.
			viewPager.post(new Runnable() {
				
				@Override
				public void run() {
					viewPager.setCurrentItem(item, smoothScroll);					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setDemoImage(FragmentManager fm) {
		view.setVisibility(View.VISIBLE);
		enableArrow(false, false);
		ImageFragmentPagerAdapter adapter = new ImageFragmentPagerAdapter(fm);
		viewPager.setAdapter(adapter);
	}

	public void setImageFiles(FragmentManager fm, String[] files) {

		if (files != null && files.length > 0) {
			view.setVisibility(View.VISIBLE);
			// A new adapter starts at page 0, so the arrows match what onPageSelected gives for
			// position 0.
			if (files.length == 1) {
				enableArrow(false, false);
			} else {
				enableArrow(false, true);
			}
			ImageFragmentPagerAdapter adapter = new ImageFragmentPagerAdapter(fm, files);
			viewPager.setAdapter(adapter);
		} else {
			// A null or empty array keeps the old adapter but hides the whole view.
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps each arrow's space, so the pager does not shift when the
	 * arrows toggle.
	 */
	private void enableArrow(boolean left, boolean right) {

		view.findViewById(R.id.arrowLeft).setEnabled(left);
		view.findViewById(R.id.arrowLeft).setVisibility(left ? View.VISIBLE : View.INVISIBLE);

		view.findViewById(R.id.arrowRight).setEnabled(right);
		view.findViewById(R.id.arrowRight).setVisibility(right ? View.VISIBLE : View.INVISIBLE);
	}

	public static class SwipeFragment extends Fragment {

		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View swipeView = inflater.inflate(R.layout.common_image_simple_layout, container, false);
			ImageView imageView = (ImageView) swipeView.findViewById(R.id.image);

			try {
				Bundle args = getArguments();
				// Demo fragments have empty arguments and take the else branch, which shows the
				// placeholder drawable and reports a null file and 0 degrees.
				if (args.containsKey("POSITION") && args.containsKey("FILES")) {
					int position = args.getInt("POSITION");
					final String imageFile = args.getStringArray("FILES")[position];

					// Decoded through McUtils with 1000 and 1000 passed as the target size.
					Bitmap bitmap = McUtils.decodeSampledBitmapFromResource(new File(imageFile), 1000, 1000);
					ExifInterface exif = new ExifInterface(imageFile);
					// A file with no orientation tag reads as ORIENTATION_NORMAL and gets 0
					// degrees.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);					
					final int rotationInDegrees = exifToDegrees(orientation);					
					imageView.setImageBitmap(McUtils.rotateImage(bitmap, rotationInDegrees));
					
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							
							if(onClickListener != null) {
								onClickListener.onClick(v, imageFile, rotationInDegrees);
							}
						}
					});
				} else {
					imageView.setImageResource(R.drawable.captureimagedemo);
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							if(onClickListener != null) {
								onClickListener.onClick(v, null, 0);
							}
						}
					});
				}
			} catch (Exception e) {
				// Any failure while loading leaves the ImageView empty, but the view is still
				// returned.
				e.printStackTrace();
			}

			return swipeView;
		}

		static SwipeFragment newInstance() {
			SwipeFragment swipeFragment = new SwipeFragment();
			Bundle args = new Bundle();
			swipeFragment.setArguments(args);
			return swipeFragment;
		}

		static SwipeFragment newInstance(String[] files, int position) {
			SwipeFragment swipeFragment = new SwipeFragment();
			Bundle args = new Bundle();
			args.putStringArray("FILES", files);
			args.putInt("POSITION", position);
			swipeFragment.setArguments(args);
			return swipeFragment;
		}
		
		/**
		 * Only the three pure rotation values are mapped; mirrored and all other orientations give
		 * 0.
		 */
		private static int exifToDegrees(int exifOrientation) {
			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}

			return 0;
		}
	}

	/**
	 * In demo mode there is one page with no file; otherwise there is one page per file.
	 */
	private class ImageFragmentPagerAdapter extends FragmentPagerAdapter {

		private String[] files;
		private boolean isDemo;

		public ImageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			isDemo = true;
		}

		public ImageFragmentPagerAdapter(FragmentManager fm, String[] files) {
			super(fm);
			this.files = files;
			isDemo = false;
		}

		@Override
		public int getCount() {
			if (isDemo) {
				return 1;
			} else {
				return files != null ? files.length : 0;
			}
		}

		@Override
		public Fragment getItem(int position) {
			if (isDemo) {
				return SwipeFragment.newInstance();
			} else {
				return SwipeFragment.newInstance(files, position);
			}
		}
	}
	
	public void setOnClickImage(OnClickImageListener onClickListener) {
		ImagePagerLayout.onClickListener = onClickListener;
	}
	
	public interface OnClickImageListener {
		public void onClick(View view, String imageFile, int rotationInDegrees);		
	}
}
