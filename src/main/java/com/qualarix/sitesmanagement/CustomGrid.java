/*
 * Supplies grid cells that each show a heading, a subheading and an image, taken from three
 * parallel arrays at the same index. getView inflates the cell layout only when there is no view
 * to recycle, then rebinds all three children on every call, so a reused cell never keeps another
 * position's content. getItem and getItemId return placeholders, so callers work from the position
 * and their own arrays.
 */
package com.qualarix.sitesmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A grid adapter with a heading, a text and an image per cell. subheads sets the count, so
 * texthead and Imageid must be at least as long as subheads.
 */
public class CustomGrid extends BaseAdapter{
    private Context mContext;
    private final String[] texthead;
    private final String[] subheads;
    private final int[] Imageid;

    public CustomGrid(Context c,String[] texthead ,String[] subheads, int[] Imageid) {
        mContext = c;
        this.texthead=texthead;
        this.Imageid = Imageid;
        this.subheads = subheads;
    }
    @Override
    public int getCount() {
        return subheads.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            // With a null parent, the layout parameters on grid_single's root are not applied.
            convertView = inflater.inflate(R.layout.grid_single, null);
        }

        TextView textView = convertView.findViewById(R.id.grid_text);
        TextView texthead = convertView.findViewById(R.id.grid_head);
        ImageView imageView = convertView.findViewById(R.id.grid_image);

        textView.setText(subheads[position]);
        texthead.setText(this.texthead[position]);
        imageView.setImageResource(Imageid[position]);

        return convertView;
    }
}
