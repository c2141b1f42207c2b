/*
 * Lets the user pick up to maxCount photos and keeps the picked ones in a single list that the
 * grid adapter, the preview page and the saved state all work from. Once the image permission is
 * granted, the gallery is read on a background executor and the grid adapter is built on the UI
 * thread with that list. Results from the preview page replace the list's contents: a send result
 * also presses the host's complete button, and a back result redraws the grid and the count. The
 * list and maxCount are carried across recreation in the saved-instance bundle.
 */
package com.zentafen.m;

import android.content.Intent;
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

import com.calneno.album.AllPhotoAdapter;
import com.calneno.album.ChoosePhotoActivity;
import com.calneno.album.Constants;
import com.calneno.album.PhotosBrowserPluginActivity;
import com.calneno.album.model.ImageStore;
import com.calneno.album.model.PhotosPluginInfo;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ActivityUtils;
import com.calneno.rce.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片选择: all photos of the device in a 4-column grid (the album's AllPhotoAdapter), checked up to
 * maxCount; the preview icon opens the album's browser in preview mode. The host
 * {@link PhotoSelectActivity} shows the count and returns {@link #getSelectList()}.
 */
public class ImageFileFragment extends Fragment implements AllPhotoAdapter.OnItemCheckListener {

    public static final String TAG = "ImageFileFragment";

    /**
     * Request code that onActivityResult matches to tell the preview page's answer apart from any
     * other result this fragment receives.
     */
    private static final int REQUEST_PREVIEW = 1;
    /**
     * Bundle keys under which onSaveInstanceState stores maxCount and the selection; onCreate
     * reads them back under the same keys.
     */
    private static final String KEY_MAX_COUNT = "maxCount";
    private static final String KEY_SELECT = "selectList";

    /**
     * 最多可选
     */
    public int maxCount = Constants.SELECT_IMAGE_MAXIMUM;

    /**
     * The selection. It is passed to the adapter and to the preview intent, and onActivityResult
     * clears and refills this same object instead of assigning a new list; only onCreate replaces
     * it, before any view or adapter exists.
     */
    private ArrayList<String> mSelectList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private AllPhotoAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key falls back to the current default, and a missing list keeps the fresh
            // empty one.
            maxCount = savedInstanceState.getInt(KEY_MAX_COUNT, maxCount);
            ArrayList<String> selected = savedInstanceState.getStringArrayList(KEY_SELECT);
            if (selected != null) {
                mSelectList = selected;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mRecyclerView = view.findViewById(R.id.camera_rv);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Images load only from the onGranted callback, so the grid gets an adapter only after the
        // image permission is granted.
        ZPermission.with(this)
                .permissionForImage()
                .onGranted(permissions -> loadImages())
                .request();
    }

    private void loadImages() {
        // The media query runs off the UI thread; the activity is read once and checked first
        // because the fragment may already be detached when the task starts.
        ImageCompressExecutor.getInstance().execute(() -> {
            FragmentActivity activity = getActivity();
            if (!ActivityUtils.isAvailable(activity)) {
                return;
            }
            ArrayList<ImageStore.ImageInfo> images = ImageStore.getImages(activity, "");
            activity.runOnUiThread(() -> {
                // The fragment may have been detached while the query ran, so the adapter is built
                // only while it is still added and its view exists.
                if (!isAdded() || mRecyclerView == null) {
                    return;
                }
                // A null result from the store is shown as an empty grid rather than failing.
                mAdapter = new AllPhotoAdapter(activity, images == null ? new ArrayList<>() : images, mSelectList, maxCount);
                mAdapter.setOnItemCheckListener(this);
                mRecyclerView.setAdapter(mAdapter);
                // No check event has happened yet, so the host's count is set here by hand, e.g.
                // to 2 for a restored selection of two paths.
                onItemCheck(mSelectList);
            });
        });
    }

    @Override
    public void onItemCheck(List<String> checkedList) {
        // Only a PhotoSelectActivity host shows the count; a null list counts as 0.
        if (getActivity() instanceof PhotoSelectActivity) {
            ((PhotoSelectActivity) getActivity()).setShowNum(checkedList == null ? 0 : checkedList.size());
        }
    }

    @Override
    public void onPreviewClick(List<ImageStore.ImageInfo> imageInfos, int position) {
        // The preview lists every image the adapter passes in, not just the checked ones, and
        // opens at position; title and descriptions are left empty.
        PhotosPluginInfo info = new PhotosPluginInfo();
        info.setTitle("");
        List<PhotosPluginInfo.PhotosEntity> photos = new ArrayList<>();
        for (ImageStore.ImageInfo imageInfo : imageInfos) {
            PhotosPluginInfo.PhotosEntity entity = new PhotosPluginInfo.PhotosEntity();
            entity.setUrl(imageInfo.getImage());
            entity.setDescription("");
            photos.add(entity);
        }
        info.setPhotos(photos);
        info.setShowIndex(position);
        // The preview page gets the current selection and maxCount; its answer comes back to
        // onActivityResult under REQUEST_PREVIEW.
        startActivityForResult(PhotosBrowserPluginActivity.getIntent(getActivity(), info, mSelectList, true, maxCount, 0),
                REQUEST_PREVIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, which leaves the selection unchanged.
        if (requestCode != REQUEST_PREVIEW || data == null) {
            return;
        }
        if (resultCode == FragmentActivity.RESULT_OK) {
            // 预览页直接发送: the sent photos are the selection, and the page completes with them
            String[] sent = data.getStringArrayExtra(Constants.PARAM_DATA);
            if (sent != null) {
                mSelectList.clear();
                mSelectList.addAll(Arrays.asList(sent));
                // requireActivity throws if the fragment is no longer attached; clicking the
                // host's right_fl view lets the host finish with the list just set.
                View complete = requireActivity().findViewById(R.id.right_fl);
                if (complete != null) {
                    complete.performClick();
                }
            }
        } else if (resultCode == ChoosePhotoActivity.KEY_RESULT_FOR_BACK) {
            ArrayList<String> back = data.getStringArrayListExtra(ChoosePhotoActivity.PARAM_BACK_IMG);
            if (back != null) {
                mSelectList.clear();
                mSelectList.addAll(back);
                // The adapter is still null if the images have not loaded yet; the count is
                // updated either way.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                onItemCheck(mSelectList);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MAX_COUNT, maxCount);
        outState.putStringArrayList(KEY_SELECT, mSelectList);
    }

    /**
     * 已选图片 (paths, or content Uri strings under scoped storage)
     */
    public ArrayList<String> getSelectList() {
        // Returns the live list, not a copy, so a caller that changes it changes this fragment's
        // selection.
        return mSelectList;
    }
}
