/*
 * Contract for starting a picker that reports to a Uri-array callback and for passing on the
 * activity result that completes it.
 */
package com.calneno.common.tool.filesys;

import android.content.Intent;
import android.net.Uri;

import com.calneno.common.framework.concurrent.IResultCallback;

public interface IFileChooser {
    void openPickFile(String mimeType, boolean multipleChoice, IResultCallback<Uri[]> callback);
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
