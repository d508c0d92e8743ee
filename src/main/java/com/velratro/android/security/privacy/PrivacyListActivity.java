package com.velratro.android.security.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtils;

/**
 * Base of the number list screens: the layout with the list, the number field and the add button
 * (onAddButtonClicked); each row's delete button calls onDeleteButtonClicked. A screen made with a
 * PrivacyDBHelper table keeps that list; a screen made without one (AddTrustedNumbersActivity)
 * fills the list and handles the buttons itself.
 */
public class PrivacyListActivity extends K7Activity {
    private final String mTable;
    private final int mPageTitle, mListTitle, mListIcon;
    protected PrivacyDBHelper mDBHelper;
    protected PhoneFilterListAdapter mListAdapter;

    public PrivacyListActivity() {
        this(null, 0, 0, 0);
    }

    protected PrivacyListActivity(String table, int pageTitle, int listTitle, int listIcon) {
        mTable = table;
        mPageTitle = pageTitle;
        mListTitle = listTitle;
        mListIcon = listIcon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_list);
        if (mTable == null) {
            return;
        }
        ((TextView) findViewById(R.id.privacy_page_title)).setText(mPageTitle);
        ((TextView) findViewById(R.id.privacy_list_title)).setText(mListTitle);
        ((ImageView) findViewById(R.id.privacy_list_icon)).setImageResource(mListIcon);

        mDBHelper = new PrivacyDBHelper(this);
        mListAdapter = new PhoneFilterListAdapter(this);
        mListAdapter.addItems(mDBHelper.getAll(mTable));
        ((ListView) findViewById(R.id.phone_filter_list_view)).setAdapter(mListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHelpDialogTexts(R.string.help_dlg_privacy_title, R.string.help_dlg_privacy_message);
    }

    /** Adds the typed number to the list unless it is already there, then clears the field. */
    public void onAddButtonClicked(View v) {
        EditText numberInputView = (EditText) findViewById(R.id.privacy_phone_no_to_filter);
        String number = BFUtils.getStringFromEditText(numberInputView).trim();
        if (number.equals("")) {
            return;
        }
        if (mListAdapter.getItems().contains(number)) {
            Toast.makeText(this, R.string.privacy_number_already_exists, Toast.LENGTH_SHORT).show();
        } else {
            mDBHelper.addNumber(mTable, number);
            mListAdapter.addItem(number);
        }
        numberInputView.setText("");
    }

    /** Removes the number the row's delete button is tagged with. */
    public void onDeleteButtonClicked(View v) {
        String number = (String) v.getTag();
        if (number != null) {
            mDBHelper.deleteNumber(mTable, number);
            mListAdapter.deleteItem(number);
        }
    }
}
