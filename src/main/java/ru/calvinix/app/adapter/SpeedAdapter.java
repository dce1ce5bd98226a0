/*
 * Shows each element of values as the text of one row inflated from R.layout.speed, using the row
 * position as its id.
 */
package ru.calvinix.app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import ru.calvinix.app.R;

public class SpeedAdapter extends BaseAdapter {

    public final ArrayList values;
    public final LayoutInflater songInf;


    public SpeedAdapter(FragmentActivity activity, ArrayList values) {
        this.values = values;
        songInf = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        //map to speed layout
        LinearLayout songLay = null;
        // No convertView reuse: a new row is inflated on every call.
        if (songInf != null) {
            songLay = (LinearLayout) songInf.inflate(R.layout.speed, parent, false);

            TextView songView = songLay.findViewById(R.id.sic_title);
            // If the element is not a String or the position is out of range, the exception is
            // swallowed and the row shows an empty string; a null element passes the cast and is
            // handed to setText as null.
            String value = "";
            try {
                value = (String) values.get(position);
            } catch (Exception ignored) {
            }
            songView.setText(value);
        }
        return songLay;
    }
}
