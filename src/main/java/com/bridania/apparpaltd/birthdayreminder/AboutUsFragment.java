/*
 * Shows a screen of four buttons and wires each to an action. onCreateView inflates the layout and
 * looks up the buttons, and onViewCreated then attaches the listeners, so that order must hold or
 * the button fields are still null. Sign-up and in-app billing open their activities directly.
 * Backup and restore read a stored user id and, only when it is non-empty, start BackgroundService
 * with an action naming the job; otherwise they show a toast.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class AboutUsFragment extends Fragment {
    /**
     * Assigned in onCreateView and read in onViewCreated; they stay null until the layout is
     * inflated.
     */
    Button signUp,onlineBackup, onlineResButton, btnaboutOpenInAPP;
    private SharedPreferences mPreferences;
    public AboutUsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_about_us, container, false);
        signUp = (Button) view.findViewById(R.id.btnaboutSignUp);
        onlineBackup = (Button) view.findViewById(R.id.btnaboutOnlineBackup);
        onlineResButton = (Button) view.findViewById(R.id.btnaboutOnlineRestore);
        btnaboutOpenInAPP= (Button) view.findViewById(R.id.btnaboutOpenInAPP);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The id is read from this store on every click rather than cached here, so a login that
        // happens after the view is created is still picked up.
        mPreferences = this.getActivity().getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);
        //Manually starts the registration process from the fragment
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(getContext(), SignUp.class);
                //Clearing activities above the target
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            }
        });

        //OnlineBackup
        onlineBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = mPreferences.getString("userId", null);
                // A missing key yields the null default; an empty string is treated the same way,
                // so both cases fall through to the "Not logged in" toast.
                if (userId != null && !userId.equals("")) {
                    Toast.makeText(getActivity(), "Online Export Started ..", Toast.LENGTH_LONG).show();
                    Intent launchMainIntent = new Intent(getActivity(), BackgroundService.class);
                    // Backup and restore send the same kind of intent to the same service, and
                    // this action string is the only thing that tells them apart ("onlineBackup"
                    // here, "onlineRestore" below).
                    launchMainIntent.setAction("onlineBackup");
                    launchMainIntent.putExtra("userId", userId);
                    getActivity().startService(launchMainIntent);

                } else {
                    Toast.makeText(getActivity(), "Not logged in", Toast.LENGTH_LONG).show();
                }

            }
        });

        //OnlineRestore
        onlineResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = mPreferences.getString("userId", null);
                // Same login check as backup, so a stored id of "" is rejected here too.
                if (userId != null && !userId.equals("")) {
                    Toast.makeText(getActivity(), "Online Restore Started ..", Toast.LENGTH_LONG).show();
                    Intent launchMainIntent = new Intent(getActivity(), BackgroundService.class);
                    launchMainIntent.setAction("onlineRestore");
                    launchMainIntent.putExtra("userId", userId);
                    getActivity().startService(launchMainIntent);
                } else {
                    Toast.makeText(getActivity(), "Not logged in", Toast.LENGTH_LONG).show();
                }

            }
        });

        //Open in APP
        btnaboutOpenInAPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Unlike backup and restore, this button needs no stored user id.
                    Intent loginIntent = new Intent(getContext(), InAppBilling.class);
                    //Clearing activities above the target
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
            }
        });
    }
}
