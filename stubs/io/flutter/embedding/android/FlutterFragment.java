// Stand-in for the Flutter embedding (not served): FlutterFragment, the fragment that shows the Flutter
// page in its host activity. No Dart runs, so it shows only the page's place: a plain white view.
package io.flutter.embedding.android;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class FlutterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.WHITE);
        return view;
    }
}
