/*
 * Declares two callbacks, onForceResume and onForcePause, without bodies.
 */
package com.calneno.common.ui;

/**
 * 强制生命周期
 */
public interface IFragmentForceLifecycle {
    void onForceResume();
    void onForcePause();
}
