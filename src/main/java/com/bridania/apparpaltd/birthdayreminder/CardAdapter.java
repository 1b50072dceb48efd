/*
 * Binds a list of UpcomingAndAllDto rows to card views in a RecyclerView. A row named
 * "Month_Addition" becomes a bare month heading, and every other row becomes an event card with an
 * icon and a date. Birthday and anniversary cards also show the age reached at the next
 * occurrence. onBindViewHolder stores the chosen icon's resource id as a tag on the image, and the
 * ViewHolder's click handler reads that tag back to choose the occasion it passes to the detail
 * screen. filterList swaps in a new list and redraws every row.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * The constructor and filterList both assign the caller's list itself, so no copy is made.
     */
    List<UpcomingAndAllDto> list = new ArrayList<UpcomingAndAllDto>();
    CardView cardView;
    Context context;
    /**
     * Key under which each card image keeps its icon resource id as a decimal string, which
     * ViewHolder.onClick reads back.
     */
    private static int ID_TAG=R.integer.key;
    /**
     * Being static, the counter is shared by every adapter instance and keeps counting across
     * binds, so card colours follow bind order, not position.
     */
    public static int i=1;


    /**
     * Taken once when the adapter is built, so every age is computed against that moment, not
     * against the time of each bind.
     */
    Calendar cal = Calendar.getInstance(); // creates calendar

    public CardAdapter(List<UpcomingAndAllDto> list, Context context) {
        this.list = list;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The heading branch hides the image, date and age views and changes layout params, and
        // the event branch never restores them. Keeping holders out of reuse stops a heading's
        // styling from appearing on an event card.
        holder.setIsRecyclable(false);

        holder.dto = getItem(position);

        String title = list.get(position).name;
        String occasion = list.get(position).occasion;
        String date = list.get(position).date;


        // For heading rows the occasion must hold a month number. Trimmed " 3 " gives 3; text that
        // is not a number makes Integer.parseInt throw NumberFormatException.
        if ("Month_Addition".equalsIgnoreCase(title)) {
            holder.cardtitle.setText(Common.getMonthFullName(Integer.parseInt(occasion.trim())));
            holder.cardtitle.setGravity(Gravity.LEFT);
            holder.cardtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams textview_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textview_Params.setMargins(0, 0, 0, 0);
            holder.cardtitle.setLayoutParams(textview_Params);


            holder.customEvent.setVisibility(View.GONE);
            holder.cardimage.setVisibility(View.GONE);
            holder.cardDate.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.mainbcg));
            // The card and its title share one wrap-content params object with zero margins, so
            // the heading shrinks to its text.
            holder.cardView.setLayoutParams(textview_Params);

            holder.textTurnsUp.setVisibility(View.GONE);
            holder.textTurnsDown.setVisibility(View.GONE);

        } else {

            holder.cardtitle.setText(title);



            int resource = R.drawable.custom;
            String textTurn="";
            boolean turns=false;

            // A placeholder row gets the add icon and no age; customEvent's visibility is left as
            // the layout set it.
            if ("No event added".equalsIgnoreCase(occasion)) {
                resource = R.drawable.add;
                turns=false;

            } else if ("Birthday".equalsIgnoreCase(occasion)) {
                resource = R.drawable.birthday;
                turns=true;
                textTurn="turns";
                holder.customEvent.setVisibility(View.GONE);

            } else if ("Anniversary".equalsIgnoreCase(occasion)) {
                resource = R.drawable.anniversary;
                turns=true;
                textTurn="completes";
                holder.customEvent.setVisibility(View.GONE);
            }else {
                holder.customEvent.setVisibility(View.VISIBLE);
                holder.customEvent.setText(occasion);

            }
            holder.cardimage.setImageResource(resource);
            holder.cardDate.setText(date);




            String turnUp = "";
             String turnDown = "";
            // An age is shown only when the date splits into three parts: day number, month text
            // and year.
            String[] dateArray = date.split("-");
            if(turns) {
                if (dateArray.length <= 2) {
                    turnUp = "";
                    turnDown = "";
                } else {
                    turnUp =textTurn;
                    Common common = new Common();

                    System.out.println("Year : "+dateArray[2]+" | "+(cal.get(Calendar.MONTH)+1)+" | "+cal.get(Calendar.DAY_OF_MONTH));
                    // The age is the year difference plus 1 if this year's date has already
                    // passed. With a 30-year gap: birth month 2 and current month 5 gives 31, and
                    // birth month 8 gives 30. In the same month, birth day 3 against today 10
                    // gives 31, while today's own date gives 30.
                    int ageCount = cal.get(Calendar.YEAR)- Integer.parseInt(dateArray[2]);
                    if((cal.get(Calendar.MONTH)+1) - common.getMonthInInt(dateArray[1]) > 0){
                        ageCount=ageCount+1;
                    }else if((cal.get(Calendar.MONTH)+1) - common.getMonthInInt(dateArray[1]) == 0 &&
                            Integer.parseInt(dateArray[0]) - cal.get(Calendar.DAY_OF_MONTH) < 0){
                        ageCount=ageCount+1;
                    }

                    turnDown =ageCount+"";

                }

            }else{
                turnUp ="";
                turnDown = "";
            }


            holder.textTurnsUp.setText(turnUp);
            holder.textTurnsDown.setText(turnDown);

            // Stored as text with "%d"; onClick turns it back into an int with Integer.parseInt.
            String strResid1 = String.format("%d",resource);
            // Remember ID
            holder.cardimage.setTag(ID_TAG, strResid1);

            // Even counts get the tab1 colour and odd counts white, and each bind advances the
            // shared counter by one.
            if (i % 2 == 0) {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.tab1));
                i++;
            } else {
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.White));
                i++;
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public UpcomingAndAllDto getItem(int i) {
        return list.get(i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cardimage;
        TextView cardtitle, cardDate;
        UpcomingAndAllDto dto;
        CardView cardView;
        TextView customEvent, textTurnsUp, textTurnsDown;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            cardimage = (ImageView) view.findViewById(R.id.cardimage);
            cardtitle = (TextView) view.findViewById(R.id.cardtitle);
            cardDate = (TextView) view.findViewById(R.id.cardDate);
            cardView = (CardView) view.findViewById(R.id.card_view);
            customEvent = (TextView) view.findViewById(R.id.cardCustomEvent);
            textTurnsUp = (TextView) view.findViewById(R.id.textTurnsUp);
            textTurnsDown = (TextView) view.findViewById(R.id.textTurnsDown);

        }

        @Override
        public void onClick(View view) {

            String occasion = "";

            // Heading cards hide their image, so a click on them does nothing.
            if (cardimage.getVisibility() == View.GONE) {
                return;
            }

            // Placeholders are recognised by the title text, and they reopen MainActivity with
            // CLEAR_TOP and AddNewItemFlag 0.
            if ("No upcoming Event".equalsIgnoreCase(cardtitle.getText().toString()) || "No event added".equalsIgnoreCase(cardtitle.getText().toString())) {
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("AddNewItemFlag", 0);
                context.startActivity(i);
                return;
            } else {
                // The tag set in onBindViewHolder tells birthday and anniversary cards apart;
                // every other card passes its customEvent text as the occasion.
                String strResIdRead=cardimage.getTag(ID_TAG).toString();
                int resId=Integer.parseInt(strResIdRead);
                if(resId==R.drawable.birthday){
                    occasion="Birthday";
                }else if(resId==R.drawable.anniversary){
                    occasion="Anniversary";
                }else{
                    occasion= customEvent.getText().toString();
                }
                // Started through an implicit action string, carrying occasion, name and date as
                // shown on the card.
                Intent intent = new Intent("com.bridania.apparpaltd.birthdayreminder.Detail");
                intent.putExtra("occasion", occasion);
                intent.putExtra("name", cardtitle.getText().toString());
                intent.putExtra("date", cardDate.getText().toString());

                context.startActivity(intent);

            }
        }
    }

    /**
     * Replaces the list reference and redraws every row, so the caller owns the filtered list it
     * passes in.
     */
    public void filterList(List<UpcomingAndAllDto> filterdList) {
        list = filterdList;
        notifyDataSetChanged();
    }
}
