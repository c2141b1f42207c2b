package com.calneno.common.idcardcamera.cropper;

/**
 * The 4 points of crop window.
 *
 */
public enum CropPosition {
  /**
   * Corner handles of the crop window, one per corner.
   */
  TOP_LEFT,
  TOP_RIGHT,
  BOTTOM_LEFT,
  BOTTOM_RIGHT
}
