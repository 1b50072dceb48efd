/*
 * Binds UpcomingAndAllDto rows to upcoming-event cards in a RecyclerView. Each card shows an icon,
 * the date, a countdown ("Today", "Tomorrow" or "N Days / To Go") and, for birthdays and
 * anniversaries, the age reached. Two placeholder occasions, "No event added" and "No upcoming
 * Event", hide the wish buttons and push the content down with margins. Every bind copies the
 * row's contact number and SMS text into hidden TextViews. The call, WhatsApp and SMS listeners
 * are created once per holder, so they read those views to act on whichever row is currently
 * bound. Clicking the card body opens the detail screen or, for the empty placeholder,
 * MainActivity.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardAdapterUpcoming extends RecyclerView.Adapter<CardAdapterUpcoming.ViewHolder> {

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
     * Being static, the counter is shared by all instances and keeps counting across binds, so
     * card colours follow bind order, not position.
     */
    public static int i=1;
    /**
     * Request code handed to ActivityCompat.requestPermissions; the activity's permission-result
     * callback receives it back to recognise the CALL_PHONE request.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 14;

    public CardAdapterUpcoming(List<UpcomingAndAllDto> list, Context context) {
        this.list = list;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_upcoming, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Holders here stay recyclable, so every visual property a branch below changes must be
        // set again on each bind.
        holder.dto = getItem(position);

        String title = list.get(position).name;
        holder.cardtitle.setText(title);
        // The hidden views are the only way the button listeners, built once in the constructor,
        // learn the current row's contact number and message.
        holder.textHiddenContact.setText(list.get(position).contactNo);
        holder.textHiddenSmsData.setText(list.get(position).smsData);
        String occasion = list.get(position).occasion;
        String date = list.get(position).date;


            // These defaults hold for custom occasions until the branches below override them.
            int resource = R.drawable.custom;
            String textUpCal="";
            String textDownCal="";
            String textTurn="";

            boolean turns=false;

            // A holder that showed a placeholder before gets the wish buttons and plain margins back.
            holder.wishLinearLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) holder.linearLayoutAllContent.getLayoutParams();
            contentParams.setMargins(0,0,0,0);
            holder.linearLayoutAllContent.setLayoutParams(contentParams);

            // The empty-list placeholder uses the add icon and has no countdown or age.
            if ("No event added".equalsIgnoreCase(occasion)) {
                resource = R.drawable.add;
                textUpCal="";
                textDownCal="";
                turns=false;
                //This code used to move event content down when there is no event
                holder.wishLinearLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.linearLayoutAllContent.getLayoutParams();
                // Sets the new margin
                params.setMargins(8,8,8,20); // (left,top,rigth,bottom)
                holder.linearLayoutAllContent.setLayoutParams(params);

            }else if("No upcoming Event".equalsIgnoreCase(occasion)) {
                resource = R.drawable.traking;
                textUpCal="";
                textDownCal="";
                turns=false;
                //This code used to move event content down when it is No Upcomming event
                holder.wishLinearLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.linearLayoutAllContent.getLayoutParams();
                // Sets the new margin
                params.setMargins(8,8,8,20); // (left,top,rigth,bottom)
                holder.linearLayoutAllContent.setLayoutParams(params);


            }else if ("Birthday".equalsIgnoreCase(occasion)) {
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
                resource = R.drawable.custom;
                holder.customEvent.setVisibility(View.VISIBLE);
                holder.customEvent.setText(occasion);

            }
        // Only real events get a countdown. Placeholders keep the empty texts set in their
        // branches.
        if(!("No event added".equalsIgnoreCase(occasion)) && !("No upcoming Event".equalsIgnoreCase(occasion))) {
            int noOfDays=list.get(position).noOfDays;
            if (noOfDays == 0) {
                textUpCal = "Today";
                textDownCal = "";
            } else if (1 == noOfDays) {
                textUpCal = "Tomorrow";
                textDownCal = "";
            } else {
                // For example, a noOfDays of 5 shows "5 Days" on top and "To Go" below.
                textUpCal = noOfDays + " Days";
                textDownCal = "To Go";
            }
        }
            holder.cardimage.setImageResource(resource);
            holder.cardDate.setText(date);


        String turnTextCal="";
            // A fresh calendar on each bind, so every age uses the current date.
            Calendar cal = Calendar.getInstance(); // creates calendar

            // An age needs three parts after splitting on "-": day number, month text and year.
            // Shorter dates give no age text.
            String[] dateArray = date.split("-");
            if(turns) {
                if (dateArray.length <= 2) {
                    turnTextCal="";
                } else {
                    Common common = new Common();
                    // Year difference plus 1 when this year's date has already passed. With a
                    // 30-year gap: birth month 2 and current month 5 gives 31, and birth month 8
                    // gives 30. In the same month, birth day 3 against today 10 gives 31; today's
                    // own date gives 30.
                    int ageCount = cal.get(Calendar.YEAR)- Integer.parseInt(dateArray[2]);
                    if((cal.get(Calendar.MONTH)+1) - common.getMonthInInt(dateArray[1]) > 0){
                        ageCount=ageCount+1;
                    }else if((cal.get(Calendar.MONTH)+1) - common.getMonthInInt(dateArray[1]) == 0 &&
                            Integer.parseInt(dateArray[0]) - cal.get(Calendar.DAY_OF_MONTH) < 0){
                        ageCount=ageCount+1;
                    }
                    turnTextCal=textTurn+" "+ageCount;

                }

            }else{
                turnTextCal="";
            }

        // An age string, such as "completes 5" for an anniversary, takes over customEvent. Without
        // one, customEvent keeps what the occasion branch set.
        if(!("".equalsIgnoreCase(turnTextCal))){
            holder.customEvent.setVisibility(View.VISIBLE);
            holder.customEvent.setText(turnTextCal);

        }



            holder.textUp.setText(textUpCal);
            holder.textDown.setText(textDownCal);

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
        TextView cardtitle, cardDate, textUp, textDown;
        UpcomingAndAllDto dto;
        CardView cardView;
        TextView customEvent;
        LinearLayout linearLayoutAllContent;
        LinearLayout wishLinearLayout;
        ImageButton btnCall, btnWhatsApp, btnSMS;
        TextView textHiddenContact, textHiddenSmsData;

        public ViewHolder(View view) {
            super(view);
            cardimage = (ImageView) view.findViewById(R.id.cardimage);
            cardtitle = (TextView) view.findViewById(R.id.cardtitle);
            cardDate = (TextView) view.findViewById(R.id.cardDate);
            textUp = (TextView) view.findViewById(R.id.textUp);
            textDown = (TextView) view.findViewById(R.id.textDown);
            cardView = (CardView) view.findViewById(R.id.card_view);
            customEvent = (TextView) view.findViewById(R.id.cardCustomEvent);
            linearLayoutAllContent = (LinearLayout) view.findViewById(R.id.linearLayoutAllContent);


            wishLinearLayout=(LinearLayout) view.findViewById(R.id.wishLinearLayout);
            btnCall=(ImageButton) view.findViewById(R.id.btnCall);
            btnWhatsApp=(ImageButton) view.findViewById(R.id.btnWhatsApp);
            btnSMS=(ImageButton) view.findViewById(R.id.btnSMS);

            textHiddenContact=(TextView) view.findViewById(R.id.textHiddenContact);
            textHiddenSmsData=(TextView) view.findViewById(R.id.textHiddenSmsData);


            // The holder's constructor reads the adapter's context, so that context must already
            // be set, which the adapter constructor does.
            btnCall.setColorFilter(context.getResources().getColor(R.color.blue));
            btnSMS.setColorFilter(context.getResources().getColor(R.color.blue));
            btnWhatsApp.setColorFilter(context.getResources().getColor(R.color.blue));

            // Only the content area opens details, so taps on the wish buttons go to their own
            // listeners.
            linearLayoutAllContent.setOnClickListener(this);


            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time from the hidden view, so the number is the one from the
                    // latest bind.
                    String phoneNo = textHiddenContact.getText().toString();
                    // With no saved number, the contacts app is opened by explicit component. If
                    // that start throws, a plain view of the contacts URI is tried instead. The
                    // toast is shown either way.
                    if("".equalsIgnoreCase(phoneNo) || phoneNo==null){
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setComponent(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"));
                            sendIntent.setAction(Intent.ACTION_MAIN);
                            sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            context.startActivity(sendIntent);
                        } catch (Exception e) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("content://contacts/people/"));
                            context.startActivity(i);
                        }
                        Toast.makeText(context, "Contact not saved, Please select and call", Toast.LENGTH_LONG).show();
                    }else {
                        // use runtime permission for android 6.0
                        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Without CALL_PHONE the user chooses between two paths. OK asks for
                            // the permission and requires context to be an Activity because of the
                            // cast; the user then has to tap again. CANCEL opens the dialer with
                            // the number filled in, which needs no permission.
                            final AlertDialog.Builder alert_builder=new AlertDialog.Builder(context);
                            alert_builder.setTitle("Call Permission");
                            alert_builder.setMessage("Please provide call permission and click again to call OR Cancel the request and use dialer to call."+"\n")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                                        }
                                    })
                                    .setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel:" + phoneNo));
                                            context.startActivity(intent);
                                        }
                                    });
                            AlertDialog alert=alert_builder.create();
                            alert.show();

                        } else {
                            // With the permission granted, ACTION_CALL places the call at once,
                            // with no dialer step.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + phoneNo));
                            context.startActivity(intent);


                        }
                    }


                }
            });

               btnWhatsApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String text = textHiddenSmsData.getText().toString();
                final String toNumber =textHiddenContact.getText().toString().replace("+", "").replace(" ", "") ;
                final PackageManager pm = context.getPackageManager();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_MAIN);
                    waIntent.putExtra("jid", toNumber + "@s.whatsapp.net");
                    waIntent.setType("text/plain");
                    // An empty message is sent as "." so the share always carries some text.
                    if (text != null && !"".equalsIgnoreCase(text)) {
                        waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    } else {
                        waIntent.putExtra(Intent.EXTRA_TEXT, ".");
                    }
                    // The MAIN action set at construction is replaced, so the intent goes out as a
                    // text/plain SEND.
                    waIntent.setAction(Intent.ACTION_SEND);
                    // throws NameNotFoundException when WhatsApp is missing
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    // Pinning the package means the share goes only to that app, and not to a
                    // chooser.
                    waIntent.setPackage("com.whatsapp");
                    context.startActivity(waIntent);

                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                            .show();

                }

            }
        });

            btnSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both values come from the hidden views filled by the latest bind.
                    String smsData = textHiddenSmsData.getText().toString();
                    String phoneNumber = textHiddenContact.getText().toString();
                    Uri uri = Uri.parse("sms:" + phoneNumber);
                    Intent it = new Intent();
                    it.setData(uri);
                    it.putExtra(Intent.EXTRA_TEXT, "extra text");
                    // The recipient also travels as the "address" extra, because on the older path
                    // setType clears the data URI that holds the number.
                    it.putExtra("sms_body", smsData);
                    it.putExtra("address", phoneNumber);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        it.setAction(Intent.ACTION_SENDTO);
                        // From KitKat on, SENDTO goes to the default SMS app when one is set. With
                        // none, any app that handles sms: can take it.
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                        if (defaultSmsPackageName != null) {

                            it.setPackage(defaultSmsPackageName);
                        }
                    } else {
                        it.setAction(Intent.ACTION_VIEW);
                        it.setType("vnd.android-dir/mms-sms");
                    }
                    context.startActivity(it);

                }
            });



        }

        @Override
        public void onClick(View view) {

            // Placeholder cards are recognised by their title text. "No upcoming Event" ends here
            // with no action, and "No event added" reopens MainActivity with CLEAR_TOP and
            // AddNewItemFlag 0.
            String occasion = "";

            if ("No upcoming Event".equalsIgnoreCase(cardtitle.getText().toString()) || "No event added".equalsIgnoreCase(cardtitle.getText().toString())) {
               if("No event added".equalsIgnoreCase(cardtitle.getText().toString())) {
                   Intent i = new Intent(context, MainActivity.class);
                   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   i.putExtra("AddNewItemFlag", 0);
                   context.startActivity(i);
                   return;
               }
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
