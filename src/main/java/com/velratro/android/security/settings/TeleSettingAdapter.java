package com.velratro.android.security.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velratro.android.security.R;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.TeleFieldsList;

import java.util.List;

/**
 * Lists telemetry fields, each with a checkbox. Toggling one writes the new state to the database
 * and to the in-memory list.
 */
public class TeleSettingAdapter extends RecyclerView.Adapter<TeleSettingAdapter.ViewHolder> {

    private List<TeleFieldsList> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    // data is passed into the constructor
    TeleSettingAdapter(Context context, List<TeleFieldsList> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tele_set_recy, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TeleFieldsList field = mData.get(position);
        holder.nameTextView.setText(field.getFieldName());
        // setChecked does not fire the click listener, so binding never writes to the database.
        holder.statusCheckBox.setChecked(field.getFieldStatus());
        // Replaced on every bind, so a recycled holder never keeps the previous row's listener.
        holder.statusCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row views are CheckBox widgets, so the cast holds. By the time onClick runs,
                // isChecked already holds the new state.
                CheckBox checkBox = (CheckBox) v;
                DatabaseHelper db = new DatabaseHelper(mContext);
                // The database row is keyed by the field name.
                db.updateFieldStatus(field.getFieldName(), checkBox.isChecked());
                mData.get(position).setFieldStatus(checkBox.isChecked());
                // Rebinds every row so all checkboxes match mData.
                notifyDataSetChanged();
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView catStatus;
        CheckBox statusCheckBox;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.tvAnimalName);
            statusCheckBox = itemView.findViewById(R.id.switch1);
        }

    }

    // convenience method for getting data at click position
    TeleFieldsList getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
