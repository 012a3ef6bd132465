/*
 * Shows a picked or captured image, together with earlier images of the current service request,
 * in a pager, and makes the user choose a tag from a spinner before accepting. Tags come from the
 * static MediaLibraryConfig.config. Spinner choices are written by onItemSelected either to the
 * current ServiceRequest item or, when there is none, to MessageWrapper. Use sets isUsed and
 * finishes. When isUsed is false, finish removes the media object added here, clears
 * MessageWrapper and deletes a captured file.
 */
package com.zenbero.android.mconnectv3.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.ui.ImagePagerLayout;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig.Tag;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequest;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem.MediaObject;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.ECService.MediaWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageTagActivity extends BaseActivity {
    private static final String TAG = ImageTagActivity.class.getSimpleName();

    private Button back;
    private ImagePagerLayout llImagePager;
    private ServiceRequestItem serviceRequestItem;
    /**
     * Image paths for the pager: the item's earlier media that still exist on disk, then the new
     * file last.
     */
    private List<String> images = new ArrayList<>();
    public MediaWrapper wrapper;
    private Spinner spinner;
    /**
     * The tag last chosen while a ServiceRequest is available; Use copies it onto the item's
     * tagged media.
     */
    private MediaLibraryConfig.Tag tag;
    private ArrayAdapter<Tag> adapter;
    private boolean isCapture;
    private File file;
    /**
     * Set only when Use succeeds; finish reads it to decide whether to roll back.
     */
    private boolean isUsed;
    private int width;
    private int height;
    private int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_tag_layout);
        ImageView imageView = findViewById(R.id.image);
        llImagePager = findViewById(R.id.ll_image_preview);
        if (ServiceRequest.isAvailable()) {
            serviceRequestItem = ServiceRequest.getInstance().getItem();
        }
        spinner = findViewById(R.id.spinner);
        back = findViewById(R.id.btn_top_home);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A placeholder with id -1 sits at position 0, and Use refuses while it is selected.
        Tag initTag = new Tag();
        // Runs in the background and refreshes only the static config. This adapter is filled from
        // the config already loaded when onCreate reaches the check below.
        new GetMediaLibraryConfig(this).exec();
        initTag.setId(-1L);
        initTag.setDescription(getString(R.string.attachment_tag));
        adapter.add(initTag);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Tag itemTag = adapter.getItem(position);
                // Position 0 is the placeholder, so the first real tag, if any is loaded, is
                // stored in its place.
                if (position == 0) {
                    itemTag = adapter.getCount() > 1 ? adapter.getItem(1) : null;
                }
                ImageTagActivity.this.onItemSelected(position, itemTag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Real tags follow the placeholder, so the first real tag is always at position 1.
        if (MediaLibraryConfig.config != null) {
            List<Tag> tags = MediaLibraryConfig.config.getImageTagList();
            for (Tag tag : tags) {
                adapter.add(tag);
            }
            adapter.notifyDataSetChanged();
        }
        // Preselecting position 1 lets the listener store a tag, so Use is accepted without the
        // user opening the spinner.
        if (adapter.getCount() > 1) {
            spinner.setSelection(1); // the first real tag
        }


        // Extras set by ImageCaptureActivity; width and height default to 800 when they are
        // absent.
        isCapture = getIntent().getBooleanExtra("isCapture", false);
        file = (File) getIntent().getSerializableExtra("image");
        width = getIntent().getIntExtra("width", 800);
        height = getIntent().getIntExtra("height", 800);
        orientation = getIntent().getIntExtra("orientation", 0);

        if (serviceRequestItem != null) {
            ArrayList<MediaObject> mediaObjects = serviceRequestItem.getMediaList();
            for (MediaObject mediaObject: mediaObjects) {
                if (mediaObject.capturedImage != null && mediaObject.capturedImage.exists()) {
                    images.add(mediaObject.capturedImage.getAbsolutePath());
                }
            }
        }
        if (file != null && file.exists()) {
            Log.d(TAG, String.format("file path=%s size=%dk", file.getAbsolutePath(), file.length() / 1024));

            // Appends the new image with the first real tag, or null when no tags are loaded.
            // finish removes it again only while it is still the last entry.
            if (serviceRequestItem != null) {
                MediaObject mediaObject = new MediaObject();
                mediaObject.capturedImage = file;
                mediaObject.imageTag = adapter.getCount() > 1 ? adapter.getItem(1) : null;
                serviceRequestItem.addMediaObject(mediaObject);
            }
            images.add(file.getAbsolutePath());
            if (MessageWrapper.isAvailable()) {
                MessageWrapper.getInstance().setCapturedImage(file);
            }
            String[] imageFiles = images.toArray(new String[images.size()]);
            llImagePager.setImageFiles(getSupportFragmentManager(), imageFiles);
            // Jumps to the last page, which holds the new image.
            if (images.size() > 0) {
            	llImagePager.setCurrentItem(images.size() - 1, false);
            }
            // Use is wired only when the file exists; otherwise the button does nothing.
            final TextView use = (TextView) findViewById(R.id.btn_use);
            use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the placeholder, so nothing is accepted until a real tag is
                    // chosen.
                    if (spinner.getSelectedItemPosition() == 0) {
                        toast(R.string.selected_tag_required);
                    } else {
                        isCapture = false;
                        if (ServiceRequest.isAvailable()) {
                            if (serviceRequestItem != null) {
                                // Stops at the first untagged media and shows it, but still
                                // finishes. Earlier entries take the selected
                                // tag.
                                for (MediaObject media : serviceRequestItem.getMediaList()) {
                                    if (media.imageTag == null) {
                                    	llImagePager.setCurrentItem(serviceRequestItem.getMediaList().indexOf(media), true);
                                        break;
                                    } else {
                                        media.imageTag = tag;
                                    }
                                }
                                // Finishes even when the loop stopped at an untagged entry.
                                isUsed = true;
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        }
                        // Without a ServiceRequest, Use finishes only once MessageWrapper holds a
                        // tag and a file was passed in.
                        if (MessageWrapper.isAvailable()) {
                            if (MessageWrapper.getInstance().getImageTag() != null && file != null) {
                                isUsed = true;
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        }
                    }
                }
            });
        }
        TextView cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        // Example: with media [a, b, file] the trailing file entry is removed; if the file is not
        // last, the list is left unchanged.
        if (!isUsed) {
            if (serviceRequestItem != null) {
                int size = serviceRequestItem.getMediaList().size();
                // Remove the captured image again if it was not used
                if (size > 0) {
                    MediaObject lastObject = serviceRequestItem.getMediaList().get(size - 1);
                    if (file != null && file.equals(lastObject.capturedImage)) {
                        serviceRequestItem.getMediaList().remove(lastObject);
                    }
                }
            }
            if (MessageWrapper.isAvailable()) {
                MessageWrapper.getInstance().setImageTag(null);
                MessageWrapper.getInstance().setCapturedImage(null);
            }
            // Only a camera picture is deleted; a gallery file is kept.
            if (isCapture) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This replaces any result set by Use, so every finish reports RESULT_OK without data.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * ServiceRequest takes priority; MessageWrapper gets the tag only when no service request is
     * available.
     */
    private void onItemSelected(int position, Tag itemTag) {
        if (ServiceRequest.isAvailable()) {
            tag = itemTag;
            ServiceRequest.getInstance().getItem().setImageTag(tag);
        } else if (MessageWrapper.isAvailable()) {
            MessageWrapper.getInstance().setImageTag(itemTag);
        }
    }

    /**
     * Stores the fetched config in the static field for later screens; onPostExecute does nothing,
     * so this spinner is not refilled.
     */
    private class GetMediaLibraryConfig extends McBackgroundAsyncTask {

        public GetMediaLibraryConfig(Context context) {
            super(context);
        }

        @Override
        public void doInBackground() {
            MediaLibraryConfig.config =  ECService.getInstance().getMediaLibraryConfig(getCurrentContext());
        }

        @Override
        public void onPostExecute() {

        }
    }




    @Override
    public boolean isHomeActivity() {
        return false;
    }

    @Override
    public boolean isLoginActivity() {
        return false;
    }
}
