/*
 * Displays the help page; onCreateView inflates fragment_help without attaching it, leaving that
 * to the fragment manager.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A static page that only inflates fragment_help.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
