/*
 * Shows one folder's images in a grid, optionally led by a camera tile, and lets the user toggle
 * images into a list of checked paths capped by a maximum. onBindViewHolder wires each tile. A
 * photo tap adds or removes its path in mCheckedPaths and reports the whole list through
 * onItemCheck. The scale icon and the camera tile report through onPreviewClick with the full item
 * list and the position. The checked list is the caller's own object and is changed in place, so
 * the caller sees every toggle. mCheckedNum counts earlier picks, which share the same cap.
 */
package com.calneno.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calneno.album.model.ImageStore;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.ValidateUtils;

import java.util.List;

public class AllPhotoAdapter extends RecyclerView.Adapter<AllPhotoAdapter.CameraViewHolder> {
    private List<ImageStore.ImageInfo> mImageInfos;
    private List<String> mCheckedPaths;
    private OnItemCheckListener mListener;
    /**
     * Cap on mCheckedPaths.size() + mCheckedNum; an add is allowed only while that sum is below
     * it.
     */
    private int maximum;
    private Context mContext;
    /**
     * Images already chosen before this screen; they use up part of maximum without showing in
     * mCheckedPaths.
     */
    private int mCheckedNum;


    public AllPhotoAdapter(Context context, List<ImageStore.ImageInfo> imageInfos,
                           List<String> checkedPaths, int maximum) {
        // Passes 0 earlier picks, so the whole maximum is free for this grid.
        this(context, imageInfos, checkedPaths, maximum, 0);

    }

    public AllPhotoAdapter(Context context, List<ImageStore.ImageInfo> imageInfos,
                           List<String> checkedPaths, int maximum, int checkedNum) {
        this.mContext = context;
        this.mImageInfos = imageInfos;
        this.mCheckedPaths = checkedPaths;
        this.maximum = maximum;
        this.mCheckedNum = checkedNum;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type when there is one; with an empty list or a null item it
        // falls back to the default view type.
        if(mImageInfos != null && !mImageInfos.isEmpty()){
            ImageStore.ImageInfo imageInfo = mImageInfos.get(position);
            if(imageInfo != null){
                return imageInfo.type;
            }
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_all_photo, parent, false);
        return new CameraViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Reports zero items when ValidateUtils.isValid rejects the list, so a null list draws an
        // empty grid.
        if(ValidateUtils.isValid(mImageInfos)){
            return mImageInfos.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull CameraViewHolder holder, int position) {
        // The camera tile reuses the same layout. Its check mark is never set here, and scaleImg
        // is hidden only on the camera branch. getItemViewType returns the type, so RecyclerView
        // rebinds a holder only to an item of the type it last showed.
        ImageStore.ImageInfo imageInfo = mImageInfos.get(position);
        if(imageInfo.type == ImageStore.ImageInfo.TYPE_CAMERA){
            // 展示相机 holder.photo
            holder.scaleImg.setVisibility(View.GONE);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.photo.setImageResource(R.drawable.icon_camera);
            holder.photo.setBackgroundResource(R.color.line_color);
            holder.photo.setOnClickListener(v -> {
                // 直接跳 相机弹层 ，并且相机需要的权限都需要申请
                if(null != mListener) {
                    // Sends the camera tile's own position; the listener tells it apart by its
                    // TYPE_CAMERA type, not by the index.
                    mListener.onPreviewClick(mImageInfos, position);
                }
            });

        } else {
            final String image = imageInfo.getImage();
            ImageView photo = holder.photo;
            photo.setOnClickListener(v->{
                if (mCheckedPaths != null) {
                    if (mCheckedPaths.contains(image)) {
                        mCheckedPaths.remove(image);
                        holder.checkImg.setVisibility(View.GONE);
                    } else {
                        // Example: maximum 9, mCheckedNum 3 and 6 paths checked gives 6 + 3 = 9,
                        // which is not below 9, so the add is refused and the toast shows 9 - 3 =
                        // 6 as the limit.
                        if ((mCheckedPaths.size() + mCheckedNum) < maximum) {
                            mCheckedPaths.add(image);
                            holder.checkImg.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showShort(mContext.getString(R.string.common_select_up_image, String.valueOf(maximum - mCheckedNum)));
                        }
                    }

                    if (null != mListener) {
                        // Fires after every tap, including a refused add, always with the same
                        // list object, so the listener can read its size directly.
                        mListener.onItemCheck(mCheckedPaths);
                    }
                }
            });
            //加载图片
            Glide.with(mContext).load(image).into(photo);
            // Sets the mark from the list on every bind, because recycled holders keep whatever
            // mark the previous item left.
            if (mCheckedPaths != null && mCheckedPaths.contains(image)) {
                // checked
                holder.checkImg.setVisibility(View.VISIBLE);
            } else {
                // unchecked
                holder.checkImg.setVisibility(View.GONE);
            }
            // Preview opens only from the scale icon; a tap on the photo itself only toggles
            // selection.
            holder.scaleImg.setOnClickListener(view -> {
                if (null != mListener) {
                    mListener.onPreviewClick(mImageInfos, position);
                }
            });

        }



    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mListener = listener;
    }



    /**
     * Looks up the three views once per holder so binding only sets their state.
     */
    static class CameraViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView checkImg;
        ImageView scaleImg;

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            checkImg = itemView.findViewById(R.id.check_img);
            scaleImg = itemView.findViewById(R.id.scale_img);
        }
    }

    public interface OnItemCheckListener {
        void onItemCheck(List<String> checkedList);

        void onPreviewClick(List<ImageStore.ImageInfo> imageInfos, int position);
    }

    /**
     * Replaces the checked list and rebinds every item, since any tile's check mark may have
     * changed.
     */
    public void setCheckList(List<String> checkList) {
        mCheckedPaths = checkList;
        notifyDataSetChanged();
    }


}
