package com.calneno.common.idcardcamera.cropper;

import android.graphics.Bitmap;

/**
 * Interface for cropping events.
 *
 */
public interface CropListener {

  /**
   * Receives the cropped result once cropping completes.
   */
  void onFinish(Bitmap bitmap);
}
