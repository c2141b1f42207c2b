// Small replacement for EasyFloat (com.lzf.easyfloat, not served): called with the float's view
// once it is inflated, so the caller can bind it (e.g. set its click listener).
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
