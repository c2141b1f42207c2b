/*
 * Shared intent extra keys, request and result codes for new pages, and the image selection limit
 * of nine.
 */
package com.calneno.common;

public interface Constants {
    String PARAM_URL = "param_url";
    String PARAM_DATA = "param_data";
    String PARAM_LOAD_JS = "param_load_js";

    int REQUEST_CODE_NEW_PAGE = 1010;
    int RESULT_CODE_NEW_PAGE = 1011;
    int RESULT_CODE_LOAD_JS = 1012;

    int SELECT_IMAGE_MAXIMUM = 9;
}
