package com.calneno.common.ui;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the module's fragments: keeps the host activity in {@link #mActivity} while attached and
 * names its layout through {@link #getLayoutId()}.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    /**
     * The fragment's layout; 0 or less for none.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set only between onAttach and onDetach, so callbacks that can run after detach must
        // check it for null.
        mActivity = requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
