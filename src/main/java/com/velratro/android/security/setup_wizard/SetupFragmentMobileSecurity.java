/*
 * Inflates the page's layout and sets its title in the bold condensed Roboto face from BFUtils,
 * obtained with the host activity as context.
 */
package com.velratro.android.security.setup_wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velratro.android.security.R;
import com.velratro.android.security.util.BFUtils;

/**
 * First wizard page: what the mobile-security part of the app does.
 */
public class SetupFragmentMobileSecurity extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.setup_wizard_mobile_security, container, false);
		TextView titleTextView = view.findViewById(R.id.setup_wizard_mobile_security_title);
		titleTextView.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(getActivity()));
		return view;
	}
}
