package com.bridania.apparpaltd.birthdayreminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A static page that only inflates fragment_features. It has no state or listeners.
 */
public class FeaturesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*inflating this fragment is replace of setContentView() in the activity class */
        return inflater.inflate(R.layout.fragment_features, container, false);
    }
}
