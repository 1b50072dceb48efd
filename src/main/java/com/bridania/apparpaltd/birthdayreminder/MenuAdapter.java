/*
 * Supplies the drawer's rows from a list of MenuItemDto, each shown as its icon and title in
 * drawer_list_item.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer.
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the caller's list is the one read; changes to it show once the adapter
     * is told to refresh.
     */
    private ArrayList<MenuItemDto> items;

    public MenuAdapter(Context context, ArrayList<MenuItemDto> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays with its row only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its icon and title are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.menuIcon)).setImageResource(items.get(position).getIcon());
        ((TextView) convertView.findViewById(R.id.menuTitle)).setText(items.get(position).getTitle());
        return convertView;
    }
}
