/*
 * Adapts a list of strings to list rows. Each row inflates the layout resource given to the
 * constructor, and its menuTextView gets the string and a font loaded from assets.
 */
package com.selsario.basemarkgpu.launcher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsario.basemarkgpu.R;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private int id;
    private List<String> items;

    // Constructor
    public MenuListAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        id = textViewResourceId;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the layout is inflated only when the list supplies no old view;
        // the resource id passed in must therefore contain a menuTextView.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(id, null);
        }

        TextView textView = convertView.findViewById(R.id.menuTextView);
        // A null entry leaves a recycled row's old text and font unchanged; otherwise the font is
        // loaded from assets again on every bind.
        if(items.get(position) != null) {
            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"font/univia_pro_regular.otf"));
            textView.setText(items.get(position));
        }

        return convertView;
    }
}
