package com.velratro.android.security.antitheft;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.security.R;
import com.velratro.android.security.privacy.PhoneFilterListAdapter;
import com.velratro.android.security.privacy.PrivacyListActivity;
import com.velratro.android.security.util.BFUtils;

/**
 * Activity class which will display list of trusted numbers and
 * add or delete from it.
 *
 */
public class AddTrustedNumbersActivity extends PrivacyListActivity {
	private Context mContext;
	private AntiTheftConfig mConfig;
	private PhoneFilterListAdapter mAdapter;
	private ListView mFilterList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// load returns one shared instance, so edits made here are seen at once by any other
		// screen holding the config, even before save.
		mConfig = AntiTheftConfig.load(this);

		mAdapter = new PhoneFilterListAdapter(mContext);

		mFilterList = findViewById(R.id.phone_filter_list_view);

		if (mFilterList != null && mAdapter != null) {
			mFilterList.setAdapter(mAdapter);
			if (mConfig != null) {
				// The list is filled from the config only once. Later adds and deletes update the
				// config and the adapter separately, so both must be kept in step.
				mAdapter.addItems(mConfig.getTrustedNumbers());
			}
		}

		initTexts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setHelpDialogTexts(R.string.help_dlg_trusted_number_title, R.string.help_dlg_trusted_number_message);
	}

	/**
	 * Set title and content text for list.
	 */
	private void initTexts() {
		TextView title = findViewById(R.id.privacy_page_title);
		if(title != null) {
			title.setText(R.string.trusted_numbers);
		}
		
		TextView listTitle = findViewById(R.id.privacy_list_title);
		if (listTitle != null) {
			listTitle.setText(R.string.trusted_list);
		}

		ImageView listIcon = findViewById(R.id.privacy_list_icon);
		if (listIcon != null) {
			listIcon.setImageResource(R.drawable.whitelist_icon);
		}
	}

	/**
	 * Called when user press plus button.
	 * Will add number from edit text to list.
	 * @param v plus button
	 */
	public void onAddButtonClicked(View v) {
		final EditText numberInputView = findViewById(R.id.privacy_phone_no_to_filter);
		String number = BFUtils.getStringFromEditText(numberInputView);
		if (number != null && !number.equals("")) {
			// Duplicates are caught only by exact text match. isTrustedNumber instead matches
			// numbers with PhoneNumberUtils.compare.
			if (mConfig.getTrustedNumbers().contains(number)) {
				Toast.makeText(mContext, BFUtils.findStringById(mContext, R.string.anti_theft_trusted_number_already_exists), Toast.LENGTH_SHORT).show();
			} else {
				if (mConfig != null) {
					mConfig.addTrustedNumber(number);
				}
				if (mAdapter != null) {
					mAdapter.addItem(number);
				}
			}
			// The input is cleared whether the number was added or rejected as a duplicate. Empty
			// input leaves the field as it is.
			numberInputView.setText("");
		}
	}

	/**
	 * Called when delete button on each list row pressed.
	 * Will delete number from list.
	 * @param v delete button on each row in list
	 */
	public void onDeleteButtonClicked(View v) {
		// Each row's delete button carries its number as the view tag.
		String number = (String) v.getTag();
		if (number != null) {
			if (mConfig != null) {
				mConfig.removeFromTrustedNumber(number);
				if (mAdapter != null) {
					mAdapter.deleteItem(number);
				}
				// Removing the last trusted number also switches SMS commands off.
				if (mConfig.getTrustedNumbers().size() == 0) {
					mConfig.setSMSCommandsStatus(false);
					Log.v("K7Activity", "Trusted number list is empty. SMS commands turned OFF.");
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mConfig != null) {
			// Changes are written to storage only here, so adds and deletes stay in memory until
			// the activity stops.
			mConfig.save(mContext);
		}
	}
}
