/*
 * Serves a list of SpinnerItems to a Spinner. getView draws the closed spinner's selected row and
 * getDropDownView draws each row of the open list. Both use row(), which reuses or inflates a
 * TextView and sets the item's title. Only a top-level adapter turns the closed row white.
 * Drop-down rows take the item's colour, plus extra left padding when indented.
 */
package com.prideria.dssd.core.ui.spinners;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of SpinnerItems. A top level adapter sits in the action bar, so its selected title is
 * white; drop-down rows take the item's colour and indentation.
 */
public class MySpinnerAdapter extends BaseAdapter {
    private final boolean mTopLevel;
    private final Context mContext;
    private final List<SpinnerItem> mItems = new ArrayList<>();

    public MySpinnerAdapter(boolean topLevel, Context context) {
        mTopLevel = topLevel;
        mContext = context;
    }

    /**
     * Items are only ever appended, and the notify call makes an attached spinner redraw with the
     * new count.
     */
    public void addItem(String tag, String title, boolean indented, int color) {
        mItems.add(new SpinnerItem(tag, title, indented, color));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = row(android.R.layout.simple_spinner_item, convertView, parent, position);
        if (mTopLevel) {
            view.setTextColor(Color.WHITE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        SpinnerItem item = mItems.get(position);
        TextView view = row(android.R.layout.simple_spinner_dropdown_item, convertView, parent, position);
        view.setTextColor(item.color);
        int padding = view.getPaddingRight();
        // Indented rows get a left padding of twice the right padding, so a right padding of 16 px
        // gives 32 px on the left. Other rows are reset to equal padding, which matters because a
        // recycled row may have been indented before.
        view.setPadding(item.indented ? padding * 2 : padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        return view;
    }

    private TextView row(int layout, View convertView, ViewGroup parent, int position) {
        // A recycled view is cast to TextView, relying on the spinner to pass back only views this
        // adapter inflated.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false));
        view.setText(mItems.get(position).title);
        return view;
    }
}
