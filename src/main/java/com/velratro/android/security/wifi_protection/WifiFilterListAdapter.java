/*
 * Backs a list view of strings, drawing each row from wifi_filter_list_item with a text label and
 * a delete button. Callers change the contents through addItem, addItems and deleteItem, and each
 * of these calls notifyDataSetChanged so the view redraws. getView reuses row views through a
 * ViewHolder tag and picks a top, bottom or middle background by position.
 */
package com.velratro.android.security.wifi_protection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velratro.android.security.R;

import java.util.ArrayList;
import java.util.List;

public class WifiFilterListAdapter extends BaseAdapter {
    /**
     * Records which background a reused row already has, so getView calls setBackgroundResource
     * only when the needed one differs.
     */
    enum CellPosition {
        TOP, BOTTOM, NORMAL
    }

    private Context context;
    /**
     * getItems returns this same list, not a copy, so changes made through it reach the view only
     * after the adapter is told the data changed.
     */
    List<String> wifiDetailsList = null;

    public WifiFilterListAdapter(Context context) {
        wifiDetailsList = new ArrayList<String>();
        this.context = context;
    }

    public void addItem(String item) {
        wifiDetailsList.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<String> items) {
        if (items != null) {
            wifiDetailsList.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void deleteItem(String item) {
        // Removes only the first equal string. A missing item leaves the list as it was but still
        // triggers a redraw.
        wifiDetailsList.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wifiDetailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiDetailsList.get(position);
    }

    public List<String> getItems() {
        return wifiDetailsList;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when an earlier item is deleted.
        return position;
    }

      /**
      * ViewHolder to hold reference of all UI element
      * of single post list cell.
      */
    public class ViewHolder {
        TextView wifiName;
        Button deleteButton;
        CellPosition position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_filter_list_item, viewGroup, false);

            // Create a new view holder to hold UI elements
            viewHolder = new ViewHolder();
            // Create link to all the child view of the post cell

            viewHolder.wifiName = convertView.findViewById(R.id.phone_filter_list_item_phone_number);
            viewHolder.deleteButton = convertView.findViewById(R.id.phone_filter_list_item_delete);
            // Save view holder as tag
            convertView.setTag(viewHolder);
        }

        // Retrieve ViewHolder which represent each post list cell
        viewHolder = (ViewHolder) convertView.getTag();

        // The position-0 test comes first, so a one-item list uses the top background. With 3
        // items, rows 0, 1 and 2 get top, normal and bottom.
        if (position == 0) {
            if (viewHolder.position != CellPosition.TOP) {
                convertView.setBackgroundResource(R.drawable.phone_filter_list_cell_bg_top);
                viewHolder.position = CellPosition.TOP;
            }
        } else if (position == getCount() - 1) {
            if (viewHolder.position != CellPosition.BOTTOM) {
                convertView.setBackgroundResource(R.drawable.phone_filter_list_cell_bg_bottom);
                viewHolder.position = CellPosition.BOTTOM;
            }
        } else {
            if (viewHolder.position != CellPosition.NORMAL) {
                convertView.setBackgroundResource(R.drawable.phone_filter_list_cell_bg);
                viewHolder.position = CellPosition.NORMAL;
            }
        }
        String item = (String) getItem(position);
        if (null != item) {
            viewHolder.wifiName.setText(item);
            // The delete button carries the item text as its tag, so a click handler can tell
            // which entry it belongs to.
            viewHolder.deleteButton.setTag(item);
        }
        convertView.setTag(viewHolder);
        return convertView;
    }
}
