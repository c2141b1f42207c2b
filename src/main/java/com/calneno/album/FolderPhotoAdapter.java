/*
 * Binds a list of Album entries to rows that each show the album's cover image, loaded with Glide,
 * and its name. Tapping a row passes the album's id and name to the listener set with
 * setOnItemOnClick. With no listener set, a tap does nothing. The adapter reads the list it was
 * given directly, so getItemCount and binding follow whatever that list holds.
 */
package com.calneno.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calneno.album.model.Album;

import java.io.Serializable;
import java.util.List;

public class FolderPhotoAdapter extends RecyclerView.Adapter<FolderPhotoAdapter.CameraViewHolder>{
    private Context context;
    private List<Album> albums;
    private FolderPhotoAdapter.OnItemOnClick onItemOnClick;
    public FolderPhotoAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @NonNull
    @Override
    public FolderPhotoAdapter.CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder_photo,parent,false);
        return new FolderPhotoAdapter.CameraViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FolderPhotoAdapter.CameraViewHolder holder, int position) {
        // id and name are captured on each bind, but the listener field is read only when the row
        // is clicked, so a listener set after binding still receives taps.
        Album album = albums.get(position);
        String id = album.getId();
        String url = album.getCoverPath();
        String name = album.getName();
        Glide.with(context).load(url).into(holder.photo);
        holder.folderName.setText(name);


        holder.itemView.setOnClickListener(v->{
            if (onItemOnClick!=null){
                onItemOnClick.onItemClick(id,name);
            }
        });
    }


    public void setOnItemOnClick(FolderPhotoAdapter.OnItemOnClick onItemOnClick) {
        this.onItemOnClick = onItemOnClick;
    }


    /**
     * Holds the cover image and name views of one inflated item_folder_photo row, so binding does
     * not search the view tree again.
     */
    static class CameraViewHolder extends RecyclerView.ViewHolder{
        ImageView photo;
        TextView folderName;
        public CameraViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            folderName = itemView.findViewById(R.id.folder_name);
        }

    }


    public interface OnItemOnClick extends Serializable {
        void onItemClick(String id,String name);
    }
}
