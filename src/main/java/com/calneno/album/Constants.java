/*
 * Shared keys and the default limit of nine selectable images.
 */
package com.calneno.album;

import java.io.File;

public interface Constants {
    String DIR_APP = File.separator + "albumapp";
    String PARAM_DATA = "param_data";
    int SELECT_IMAGE_MAXIMUM = 9;
}
