package com.zentafen.m.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Activity that hosts one fragment in a container of its layout.
 * <p>
 * The fragment is created in onCreate (or taken back from the FragmentManager after a recreation)
 * and added with a plain commit. The commit runs at onStart, so a subclass may call setContentView
 * after super.onCreate.
 */
public abstract class BaseSingleFragmentActivity<F extends Fragment> extends AppCompatActivity {

    protected F mFragment;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        // After recreation, the FragmentManager has already restored the fragment under this tag.
        // Adding a new one would show two.
        Fragment fragment = manager.findFragmentByTag(getFragmentTag());
        if (fragment != null) {
            mFragment = (F) fragment;
        } else {
            // getFragment runs only when no restored fragment exists.
            mFragment = getFragment(getIntent());
            manager.beginTransaction()
                    .add(getFragmentContainerId(), mFragment, getFragmentTag())
                    .commit();
        }
    }

    /**
     * The fragment to show, built from the starting intent.
     */
    protected abstract F getFragment(Intent intent);

    /**
     * Id of the container view in the activity's layout.
     */
    protected abstract int getFragmentContainerId();

    /**
     * Must stay the same across recreations, or the restored fragment is not found and a second
     * one is added.
     */
    protected abstract String getFragmentTag();
}
