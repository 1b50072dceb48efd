/*
 * Lists every stored event as cards, adding a header entry whenever the month parsed from an
 * event's date differs from the one before it. onCreateView opens the database helper and Common.
 * onViewCreated sets up the RecyclerView, fills the list through viewAllData and passes it to
 * CardAdapter. filter narrows the shown rows by name.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.util.List;

public class ViewAllEventsFragment extends Fragment {

    List<UpcomingAndAllDto> list;
    RecyclerView recyclerView;
    CardAdapter adapter;
    static  public int i=1;
    Context context;

    Common common;




    DataBaseHelper myDbh;
    TableRow tr;

    TextView src1,src2,src3;
    TableLayout t1,tHeader;

    private AdView mAdView;
    private Button btnFullscreenAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_all_events, container, false);

        myDbh = new DataBaseHelper(getActivity());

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

        // viewAllData replaces this list in both of its branches, so the adapter gets the list
        // that method leaves behind.
        list = new ArrayList<>();
        viewAllData();
        adapter = new CardAdapter(list,context);

        recyclerView.setAdapter(adapter);
    }


    public void viewAllData(){
        Cursor cursor = myDbh.viewdata();
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, Color.BLACK);

        // An empty table yields a single placeholder row instead of any events.
        if(cursor.getCount()==0){
            list = new ArrayList<>();
            list.add(new UpcomingAndAllDto("No event added", "Click to add new events", "No event added"));
        }else {
            list = new ArrayList<>();

            // Tracks the month of the last header; it starts at 0 so the first event whose parsed
            // month differs from 0 gets a header.
            int month = 0;

            while (cursor.moveToNext()) {
                String occasion = cursor.getString(0);
                String name = cursor.getString(1);

                String date = cursor.getString(2);

                // A date with no "-" gives a single element, so the index read below throws inside
                // the try; no header is added, but the event itself is still listed.
                String dateArray[] = date.split("-");

                // Insert a month header entry whenever the month changes
                try{

                    int eMonth = common.getMonthInInt(dateArray[1]);

                    // Only consecutive rows are grouped: for months 1, 1, 3, 1 the rows become
                    // header 1, event, event, header 3, event, header 1, event.
                    if(month!=eMonth){
                        month = eMonth;
                        // The header row carries the marker name "Month_Addition" and the month
                        // number as its occasion text, for example "3".
                        list.add(new UpcomingAndAllDto("Month_Addition", date, ""+eMonth));
                    }
                }catch (Exception e){

                }


                // The event is added whether or not its header parse succeeded.
                list.add(new UpcomingAndAllDto(name, date, occasion));

            }
        }
        cursor.close();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Header rows are named "Month_Addition", so a filter text drops them unless it matches that
     * name; empty text keeps every row.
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
