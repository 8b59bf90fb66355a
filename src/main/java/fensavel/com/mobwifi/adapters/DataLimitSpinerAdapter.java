/*
 * Adapts a list of strings to a spinner, drawing both the closed row and the drop-down rows
 * through one bindView that only swaps the layout. Rows reuse convertView when one is given. Each
 * text is either the literal "Edit" or the value formatted into the mb_data string.
 */
package fensavel.com.mobwifi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensavel.com.mobwifi.R;

import java.util.ArrayList;

/**
 * Entries of the dashboard's data-limit spinner: each limit in MB, then "Edit". Like
 * DataLimitAdapter, it keeps the caller's list and update swaps it for the new one.
 */
public class DataLimitSpinerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> listDatas;

    public DataLimitSpinerAdapter(Context context, ArrayList<String> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
    }

    /**
     * Keeps the new list reference rather than copying it, then tells the spinner to redraw.
     */
    public void update(ArrayList<String> listDatas) {
        this.listDatas = listDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public String getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can point to another value after update changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        String dataVal = getItem(position);
        // Only the exact text "Edit" stays as it is. Any other value is put into mb_data, so "50"
        // is shown as "50 MB" in the dashboard test.
        view.setText(dataVal.equals("Edit") ? dataVal : String.format(context.getString(R.string.mb_data), dataVal));
        return view;
    }
}
