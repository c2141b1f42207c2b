/*
 * Shows the device's photo albums in a vertical list and passes a tapped album's id and name to
 * the listener given to newInstance. The view is returned empty at once. Albums are loaded on
 * ImageCompressExecutor, and the adapter and layout manager are attached to the RecyclerView only
 * afterwards, on the UI thread. The listener is kept in a fragment field, handed to each adapter
 * when it is built, and cleared in onDestroy.
 */
package com.calneno.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.album.model.Album;
import com.calneno.album.model.ImageStore;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.util.ActivityUtils;

import java.util.List;

public class FolderPhotoFragment extends Fragment {
    private FolderPhotoAdapter.OnItemOnClick onItemOnClick;
    RecyclerView cameraRv;
    private FolderPhotoAdapter folderPhotoAdapter;
    private List<Album> albums;
    public static FolderPhotoFragment newInstance(FolderPhotoAdapter.OnItemOnClick onItemOnClick) {
        FolderPhotoFragment fragment = new FolderPhotoFragment();
        fragment.setOnItemOnClick(onItemOnClick);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        cameraRv = view.findViewById(R.id.camera_rv);

        // The album query runs off the main thread. getActivity can already be null or finishing
        // by then, so the task stops when ActivityUtils.isAvailable rejects the activity, and no
        // adapter is set.
        ImageCompressExecutor.getInstance().execute(()->{
            FragmentActivity activity = getActivity();
            if (!ActivityUtils.isAvailable(activity)) {
                return;
            }
            albums = ImageStore.getAlbum(activity);
            activity.runOnUiThread(() -> {
                // The adapter takes the listener value that is current when this task runs. A
                // later setOnItemOnClick call does not reach an adapter that is already attached.
                folderPhotoAdapter = new FolderPhotoAdapter(getActivity(),albums);
                folderPhotoAdapter.setOnItemOnClick(onItemOnClick);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                cameraRv.setLayoutManager(linearLayoutManager);
                cameraRv.setAdapter(folderPhotoAdapter);
            });
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener releases whatever it captured. It is dropped with the fragment, not
        // its view, so a view rebuilt from the back stack still passes folder clicks on.
        onItemOnClick = null;
    }

    public void setOnItemOnClick(FolderPhotoAdapter.OnItemOnClick onItemOnClick) {
        this.onItemOnClick = onItemOnClick;
    }
}
