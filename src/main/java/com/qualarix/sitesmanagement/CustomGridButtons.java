/*
 * Supplies one grid cell per entry of texthead, each showing that label and the image at the same
 * index of Imageid, so Imageid must be at least as long. A cell is inflated only when there is no
 * view to recycle, and both children are rebound on every call, so reused cells show the current
 * position. getItem and getItemId return placeholders, leaving callers to work from the position.
 */
package com.qualarix.sitesmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomGridButtons extends BaseAdapter {
    private Context mContext;
    private final String[] texthead;
    private final int[] Imageid;

    public CustomGridButtons(Context c,String[] texthead ,int[] Imageid) {
        mContext = c;
        this.texthead=texthead;
        this.Imageid = Imageid;
    }
    @Override
    public int getCount() {
        return texthead.length;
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

            convertView = inflater.inflate(R.layout.grid_button, null);
        }

        TextView texthead = convertView.findViewById(R.id.buttonname);
        ImageView imageView = convertView.findViewById(R.id.imagesingle);

        texthead.setText(this.texthead[position]);
        imageView.setImageResource(Imageid[position]);

        return convertView;
    }
}
