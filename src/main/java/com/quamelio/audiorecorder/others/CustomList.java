/*
 * Adapts two parallel string arrays to a list whose rows use the platform's two-line item layout.
 * Row i shows title[i] in text1 and subTitle[i] in text2.
 */
package com.quamelio.audiorecorder.others;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One row a question: the title above its answer.
 */
public class CustomList extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] title;
    private final String[] subTitle;

    /**
     * The row count comes from title, which is passed to super, so subTitle needs at least as many
     * entries. Otherwise getView throws ArrayIndexOutOfBoundsException on the later rows.
     */
    public CustomList(Activity context, String[] title, String[] subTitle) {
        super(context, android.R.layout.simple_list_item_2, title);
        this.context = context;
        this.title = title;
        this.subTitle = subTitle;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when the list hands one in and inflates a new one only when view
        // is null. Either way both texts are overwritten, so no stale text carries over.
        View rowView = view != null ? view
                : context.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(title[position]);
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(subTitle[position]);
        return rowView;
    }
}
