/*
 * Hosts the photo grid for one album bucket. The bucket id and camera flag travel in the arguments
 * bundle, while the listener, selected list, cap and earlier count are plain fields set by
 * newInstance. onCreateView inflates the layout and queues an image query on
 * ImageCompressExecutor. When it finishes, it optionally puts a camera item first, then posts back
 * to the UI thread to build an AllPhotoAdapter and attach it to cameraRv in a four-column grid.
 * cameraRv is found in onViewCreated.
 */
package com.calneno.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.album.model.ImageStore;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.util.ActivityUtils;

import java.util.List;

public class AllPhotoFragment extends Fragment  {
    RecyclerView cameraRv;
    private AllPhotoAdapter.OnItemCheckListener onItemCheckListener;
    private AllPhotoAdapter allPhotoAdapter;

    private List<String> imgs;
    /**
     * Count of images picked before the picker opened; passed to the adapter so they count against
     * maximum.
     */
    private int hasChooseNum = 0;
    private int maximum = Constants.SELECT_IMAGE_MAXIMUM;
    private List<ImageStore.ImageInfo> imageInfos;

    public static AllPhotoFragment newInstance(AllPhotoAdapter.OnItemCheckListener listener, String bucketId, List<String> imgs) {
        // Uses the default limit of 9, no earlier picks and no camera tile.
        return newInstance(listener, bucketId, imgs, Constants.SELECT_IMAGE_MAXIMUM, 0);
    }

    public static AllPhotoFragment newInstance(AllPhotoAdapter.OnItemCheckListener listener, String bucketId, List<String> imgs, int maximum, int checkedNum) {
        return newInstance(listener, bucketId, imgs, maximum, checkedNum, false);
    }

    /**
     * Puts only bucketId and the camera flag into the arguments; the other values are held in
     * fields through the setters.
     */
    public static AllPhotoFragment newInstance(AllPhotoAdapter.OnItemCheckListener listener, String bucketId, List<String> imgs, int maximum, int checkedNum, boolean needCamera) {

        Bundle bundle = new Bundle();
        bundle.putString("bucketId", bucketId);
        bundle.putBoolean(ChoosePhotoActivity.PARAM_NEED_CAMERA, needCamera);
        AllPhotoFragment allPhotoFragment = new AllPhotoFragment();
        allPhotoFragment.setOnItemCheckListener(listener);
        allPhotoFragment.setImags(imgs);
        allPhotoFragment.setMaximum(maximum);
        allPhotoFragment.setChooseNum(checkedNum);
        allPhotoFragment.setArguments(bundle);
        return allPhotoFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        // The query runs on ImageCompressExecutor so the image lookup stays off the UI thread; the
        // grid appears only once the query completes.
        ImageCompressExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // The fragment may have been detached while the task waited, leaving no activity to
                // query with or post back to.
                if (!ActivityUtils.isAvailable(activity)) {
                    return;
                }
                Bundle bundle = getArguments();
                try {
                    // Any exception from the query is folded into a null result and handled below.
                    imageInfos = ImageStore.getImages(activity, bundle.getString("bucketId"));
                } catch (Exception e) {
                    imageInfos = null;
                }
                if(imageInfos == null){
                    // No image list closes the whole host activity, not just this fragment.
                    activity.runOnUiThread(() -> activity.finish());
                    return;
                }
                boolean needCamera = bundle.getBoolean(ChoosePhotoActivity.PARAM_NEED_CAMERA, false);
                if(needCamera){
                    ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
                    imageInfo.type = ImageStore.ImageInfo.TYPE_CAMERA;
                    // Putting the camera item at index 0 makes it the first tile, and every
                    // position handed to the listener counts it.
                    imageInfos.add(0, imageInfo);
                }
                activity.runOnUiThread(() -> {
                    // Both branches give the same adapter state for zero, since the shorter
                    // constructor passes 0 as the earlier count.
                    if (hasChooseNum > 0) {
                        allPhotoAdapter = new AllPhotoAdapter(activity, imageInfos, imgs, maximum, hasChooseNum);
                    } else {
                        allPhotoAdapter = new AllPhotoAdapter(activity, imageInfos, imgs, maximum);
                    }
                    allPhotoAdapter.setOnItemCheckListener(onItemCheckListener);
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
                    cameraRv.setLayoutManager(layoutManager);
                    // Runs on the UI thread after the query, by which point onViewCreated has
                    // already set cameraRv.
                    cameraRv.setAdapter(allPhotoAdapter);
                });
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // cameraRv is set here, after onCreateView returns; the background task only touches it
        // from its UI-thread post.
        cameraRv = view.findViewById(R.id.camera_rv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is dropped with the fragment, not its view, so a view rebuilt from the back
        // stack still gets it. An adapter already created keeps its own reference.
        onItemCheckListener = null;
    }




    public void setOnItemCheckListener(AllPhotoAdapter.OnItemCheckListener listener) {
        this.onItemCheckListener = listener;
    }

    public void setImags(List<String> imgs) {
        this.imgs = imgs;
    }

    /**
     * Read when the background task builds the adapter, so it must be set before the view is
     * created, as newInstance does.
     */
    public void setChooseNum(int hasChoosedNum) {
        this.hasChooseNum = hasChoosedNum;
    }

    /**
     * Same timing as setChooseNum: the adapter takes this value at creation and does not see later
     * changes.
     */
    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }
}
