/*
 * Compresses a batch of images on an AsyncTask worker thread, taking a map from source path to
 * destination path and reporting the loaded or compressed bitmaps to a listener on the main
 * thread. The needBitmap flag travels inside the same map under a reserved key. compress adds that
 * key and doInBackground removes it before looping, so it never reaches the loop as a source path.
 */
package com.calneno.common.tool.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 用于批量压缩图片
 */
public class AsyncCompressMultiImageFilesTask extends
		AsyncTask<ArrayMap<String, String>, Void, List<Bitmap>> {

	/**
	 * Receives null when needBitmap was false, because the list is then never created.
	 */
	public interface OnCompressListener {
		void onGetBitmap(List<Bitmap> bitmaps);
	}

	private OnCompressListener mListener;

	/**
	 * 压缩文件。
	 *
	 * @param compressFileMap 要压缩的文件Map
	 */
	public void compress(ArrayMap<String, String> compressFileMap) {
		compress(compressFileMap, false);
	}

	/**
	 * 压缩文件。
	 *
	 * @param compressFileMap 要压缩的文件Map
	 * @param needBitmap      是否需要Bitmap
	 */
	public void compress(ArrayMap<String, String> compressFileMap,
                         boolean needBitmap) {
		// This changes the caller's map, and a caller entry whose source path is literally
		// needBitmap is overwritten here.
		compressFileMap.put("needBitmap", String.valueOf(needBitmap));
		this.execute(compressFileMap);
	}


	@Override
	protected List<Bitmap> doInBackground(
			ArrayMap<String, String>... arrayMaps) {

		ArrayMap<String, String> compressFileMap = arrayMaps[0];
		// Removing the key before the loop keeps size and indices limited to real path pairs. A
		// missing key parses as false.
		boolean needBitmap = Boolean.parseBoolean(compressFileMap.remove("needBitmap"));
		List<Bitmap> bitmaps = null;
		if (needBitmap) {
			bitmaps = new ArrayList<>();
		}
		/**
		 * 循环压缩
		 */
		for (int i = 0; i < compressFileMap.size(); i++) {
			String oldImagePath = compressFileMap.keyAt(i);
			String destPath = compressFileMap.valueAt(i);

			if (TextUtils.isEmpty(destPath)) {
				if (needBitmap) {
					//如果压缩后文件路径为空，则直接加载原图
					Bitmap bitmap = ImageUtils.decodeFile(oldImagePath);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmaps.add(bitmap);
					}
				}
			} else {
				File compressFile = new File(destPath);
				// Unlike the single-file task, an existing destination is reused without
				// recompressing, even when it equals the source path.
				if (compressFile.exists()) {
					if (needBitmap) {
						//如果压缩文件已存在，则直接加载
						Bitmap bitmap = ImageUtils.decodeFile(destPath, 0, 0,
								ImageUtils.isPNG(oldImagePath) ? Bitmap.CompressFormat.PNG
										: Bitmap.CompressFormat.JPEG);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmaps.add(bitmap);
						}
					}
				} else {
					/**
					 * 进行压缩动作
					 */
					Bitmap bitmap = ImageUtils.decodeFile(oldImagePath);

					Bitmap compressedBitmap = ImageUtils.compressByQuality(bitmap, destPath, ImageUtils.isPNG(oldImagePath)
							? Bitmap.CompressFormat.PNG
							: Bitmap.CompressFormat.JPEG, true, needBitmap);
					// With needBitmap true, a failed compression falls back to the decoded source
					// bitmap. Null or recycled bitmaps are skipped, so the list can be shorter
					// than the map.
					if (needBitmap) {
						if (compressedBitmap != null && !compressedBitmap.isRecycled()) {
							bitmaps.add(compressedBitmap);
						} else if (bitmap != null && !bitmap.isRecycled()) {
							bitmaps.add(bitmap);//如果图片压缩失败，则加入原图片
						}
					}
				}
			}
		}
		return bitmaps;
	}

	@Override
	protected void onPostExecute(List<Bitmap> bitmaps) {
		super.onPostExecute(bitmaps);
		if (mListener != null) {
			mListener.onGetBitmap(bitmaps);
		}
	}

	public void setOnCompressListener(OnCompressListener l) {
		mListener = l;
	}
}
