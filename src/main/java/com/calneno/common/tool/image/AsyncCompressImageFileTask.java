package com.calneno.common.tool.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calneno.common.util.image.ImageUtils;

import java.io.File;

/**
 * @desc 用于压缩图片
 */

public class AsyncCompressImageFileTask extends AsyncTask<String, Void, Bitmap> {

	public interface OnCompressListener {
		void onGetBitmap(Bitmap bitmap);//压缩后回调获取压缩后的Bitmap
	}

	private OnCompressListener mListener;

	/**
	 * 压缩文件。
	 *
	 * @param path 原文件路径
	 */
	public void compress(String path) {
		compress(path, false);
	}

	/**
	 * 压缩文件。
	 *
	 * @param path       原文件路径
	 * @param needBitmap 是否需要Bitmap
	 */
	public void compress(String path, boolean needBitmap) {
		compress(path, path, needBitmap);
	}

	/**
	 * 压缩文件。
	 *
	 * @param path     原文件路径
	 * @param destPath 压缩后文件路径
	 */
	public void compress(String path, String destPath) {
		compress(path, destPath, false);
	}

	/**
	 * 压缩文件。
	 *
	 * @param path       原文件路径
	 * @param destPath   压缩后文件路径
	 * @param needBitmap 是否需要Bitmap
	 */
	public void compress(String path, String destPath, boolean needBitmap) {
		// The flag travels as a string because AsyncTask takes one varargs type; doInBackground
		// parses it back. An AsyncTask instance can execute only once, so each compress call needs
		// a new task.
		this.execute(path, destPath, String.valueOf(needBitmap));
	}

	@Override
	protected Bitmap doInBackground(String... paths) {

		Bitmap bitmap = null;
		String path = paths[0];
		String destPath = paths[1];
		boolean needBitmap = Boolean.parseBoolean(paths[2]);

		// Empty destination means no output file: the original is only decoded, and only when a
		// Bitmap is wanted.
		if (TextUtils.isEmpty(destPath)) {
			if (needBitmap) {
				bitmap = ImageUtils.decodeFile(path);
			}
		} else {
			File file = new File(destPath);

			// An existing destination file other than the source is reused as-is, not recompressed;
			// the source itself is compressed in place. The format follows the source path's
			// extension, not the destination's.
			if (file.exists() && !destPath.equals(path)) {
				if (needBitmap) {
					bitmap = ImageUtils.decodeFile(destPath, 0, 0, ImageUtils.isPNG(path) ? Bitmap.CompressFormat.PNG
							: Bitmap.CompressFormat.JPEG);
				}
			} else {
				bitmap = ImageUtils.decodeFile(path);
				// The return value of compressByQuality is returned directly, so the result
				// depends on needBitmap as passed to it.
				return ImageUtils.compressByQuality(bitmap, destPath, ImageUtils.isPNG(path)
						? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, true, needBitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// Runs on the main thread; with no listener the decoded Bitmap is dropped.
		if (mListener != null) {
			mListener.onGetBitmap(bitmap);
		}
	}

	public void setOnCompressListener(OnCompressListener l) {
		mListener = l;
	}

}
