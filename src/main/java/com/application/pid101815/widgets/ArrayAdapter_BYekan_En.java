package com.application.pid101815.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A string ArrayAdapter (spinners) whose rows, and drop down rows, are written in the BYekan font
 * (assets/fonts/BYekan.ttf). The row layout's root must be a TextView.
 */
public class ArrayAdapter_BYekan_En extends ArrayAdapter<String> {

    /**
     * Static, so the font file is read once per process and shared by every adapter, instead of
     * being read again for each new adapter.
     */
    private static Typeface font;

    public ArrayAdapter_BYekan_En(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        if (font == null)
            font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/BYekan.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast throws ClassCastException unless the row layout's root is a TextView; the same
        // holds for the drop down row.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(font);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(font);
        return view;
    }
}
