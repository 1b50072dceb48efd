/*
 * Shows upcoming events as a sorted card list. onCreateView opens the database helper and records
 * today's day and 1-based month. onViewCreated then sets up the RecyclerView, loads the list
 * through viewAllUpcomingData and hands that list to CardAdapterUpcoming. filter narrows what the
 * adapter shows by name, and the floating button adds a TabFragment to the main container.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class UpcomingEventsFragment extends Fragment {

    List<UpcomingAndAllDto> list;
    RecyclerView recyclerView;
    CardAdapterUpcoming adapter;
    static  public int i=1;
    Context context;
    Common common;
    DataBaseHelper myDbh;
    TableRow tr;
    /**
     * Both values are set in onCreateView, which runs before onViewCreated, so they are ready when
     * the upcoming-event query runs.
     */
    int month_x,day_x;
    FloatingActionButton fab;
    FragmentTransaction fragmentTransaction;



    TextView src1,src2,src3;
    TableLayout t1;

    private AdView mAdView;
    private Button btnFullscreenAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming_events, container, false);

        myDbh = new DataBaseHelper(getActivity());

        Calendar cal = Calendar.getInstance();
        month_x = cal.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so January becomes 1 here.
        month_x=month_x+1;
        day_x = cal.get(Calendar.DAY_OF_MONTH);




        common = new Common();


        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(0, Color.WHITE);



        context = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        recyclerView = (RecyclerView)view.findViewById(R.id.cardList);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        // This lookup has to come before viewAllUpcomingData, because that method calls
        // setVisibility on the button when nothing is upcoming.
        fab = (FloatingActionButton) view.findViewById (R.id.fab1);
        // A transaction can be committed only once, so each FAB click also begins a fresh one
        // before it adds TabFragment and commits.
        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        // The list must be filled first, because the adapter is built around this list reference.
        viewAllUpcomingData();
        adapter = new CardAdapterUpcoming(list,context);

        recyclerView.setAdapter(adapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.main_container, new TabFragment(0));
                fragmentTransaction.commit();
            }
        });


    }


    public void viewAllUpcomingData(){
        // The query is filtered by today's day and month, so what counts as upcoming depends on
        // those two values.
        Cursor cursor = myDbh.viewUpcomingdata(day_x,month_x);
        // When nothing is upcoming, a second query over all events decides which single
        // placeholder row to show: one for an empty database, another when events exist but none
        // are upcoming.
        if(cursor.getCount()==0){
            fab.setVisibility(View.VISIBLE);
            Cursor cursor1 = myDbh.viewdata();
            list = new ArrayList<>();
            if(cursor1.getCount()==0) {
                list.add(new UpcomingAndAllDto("No event added", "Click to add new events","No event added"));
            }else{
                list.add(new UpcomingAndAllDto("No upcoming Event", "Keep Tracking","No upcoming Event"));
            }
            cursor1.close();

        }else {
                list = new ArrayList<>();
                // Columns are read by position (0 occasion, 1 name, 2 date, 3 day, 4 month, 9
                // contact, 11 SMS), so the query's column order must stay fixed.
                while (cursor.moveToNext()) {
                    String occasion = cursor.getString(0);
                    String name = cursor.getString(1);
                    int day = cursor.getInt(3);
                    int mnth = cursor.getInt(4);
                    String contactNo = cursor.getString(9);
                    String smsData = cursor.getString(11);

                    // The day count comes from common.noOfDays for the event's day and month, and
                    // it is the sort key below.
                    int noOfDays = common.noOfDays(day, mnth);


                    String strMonth = common.getMonth(mnth);

                    String date = cursor.getString(2);
                    list.add(new UpcomingAndAllDto(name, date, occasion, noOfDays, contactNo,smsData));
                }
                // Sorting runs compareTo, so the nearest event comes first; Collections.sort is
                // stable, so events with equal counts keep their cursor order.
                Collections.sort(list);
            }
        // The first cursor is closed in both branches; the second one is closed inside the empty
        // branch.
        cursor.close();

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Matching is a case-insensitive substring test on the name, and empty text matches every row.
     * A new list is built and the full list is left untouched, so each call filters from all
     * entries; list and adapter must already be set by onViewCreated.
     */
    void filter(String text){
        List<UpcomingAndAllDto> filterdList = new ArrayList<>();
        for(UpcomingAndAllDto f : list){
            if(f.getName().toLowerCase().contains(text.toLowerCase())){
                filterdList.add(f);
            }
        }

        adapter.filterList(filterdList);

    }
}
