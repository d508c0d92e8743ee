/*
 * Builds an about screen from stored registration data. initViews, run once from onCreate, decides
 * what the validity and product key fields show from three inputs: premium activation,
 * subscription type, and whether the license type maps to the ISP value. It also fills in the
 * product version and makes three text views open bundled HTML pages in PrivacyPolicy. The virus
 * definition view is looked up during onCreate and kept in a field, so onResume, which relies on
 * initViews having run first, can refresh its text each time the screen returns to the foreground.
 */
package com.velratro.android.security;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.registration.RegistrationStatus;
import com.velratro.android.security.registration.SubscriptionStatus;
import com.velratro.android.security.registration.SubscriptionType;
import com.velratro.android.security.util.BFUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends K7Activity {
	/**
	 * Assigned in initViews and read in onResume; if the layout lacks the view it stays null and
	 * onResume skips the refresh.
	 */
	private TextView virusDefVersion;
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);

		mContext = this;
		initViews();
	}
	private void initViews() {
		TextView validity = findViewById(R.id.about_page_validity);
		TextView validitytitle = findViewById(R.id.about_page_validity_title);
		if(validity != null){
			RegistrationStatus rStatus  = RegistrationStatus.load(this);
			// b is true only when the stored license type converts to ISP_LICENSE_TYPE; in both
			// branches below it selects the ISP active or inactive text instead of the date or
			// trial text.
			boolean b =SubscriptionStatus.fromInteger(rStatus.getlT()) == SubscriptionStatus.ISP_LICENSE_TYPE;
			String val = "";
			if (rStatus != null && rStatus.isPremiumActivated()) {
				// For affiliate subscriptions the validity title is blanked and val is still
				// empty, so no expiry is shown at all.
				if(rStatus.getSubscriptionType() != SubscriptionType.AFFILIATE) {
					// getExpires_On is treated as epoch milliseconds; the pattern yields a
					// four-digit year, then two-digit month and day, separated by slashes.
					Date date = new Date(rStatus.getExpires_On());
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
					if(b==false){
						val = dateFormat.format(date);
						validity.setText(val);
					}else {
						val = BFUtils.findStringById(mContext, R.string.isp_active);
						validity.setText(val);
					}
				}else{
					validitytitle.setText("");
					validity.setText(val);
				}
				TextView textview = findViewById(R.id.about_page_product_key_title);
				if (textview != null) {
					textview.setVisibility(View.VISIBLE);
				}
				TextView productKey = findViewById(R.id.about_page_product_key);
				// Paid and affiliate subscriptions show the hyphenated key, or a blank field when
				// no key is stored; any other premium subscription type gets the free-trial label
				// instead.
				if (productKey != null && (rStatus.getSubscriptionType() == SubscriptionType.PAID || rStatus.getSubscriptionType() == SubscriptionType.AFFILIATE)) {
					val = "";
					if (rStatus.getKey() != null && !rStatus.getKey().equals(""))
						val = rStatus.getKeyWithHyphen();

					productKey.setText(val);
					productKey.setVisibility(View.VISIBLE);
				}else
				{
					productKey.setText(getResources().getString(R.string.setup_wizard_free_trial));
					productKey.setVisibility(View.VISIBLE);
				}

			} else {
				// Not premium: non-affiliate users see the trial text or the ISP-inactive text
				// depending on b, while affiliates get a blank title and value.
				if(rStatus.getSubscriptionType() != SubscriptionType.AFFILIATE) {
					if(b==false){
					val = getString(R.string.trial);
					validity.setText(val);
				}else {
					val = getString(R.string.isp_inactive);
					validity.setText(val);
				}
				}else{
					validitytitle.setText("");
					validity.setText(val);
				}
			}
		}
		TextView productVersion = findViewById(R.id.about_page_product_version);
		if (productVersion != null) {
			String val = BFUtils.getProductVersion(this);
			productVersion.setText(val);
		}
		// Not filled here; onResume sets its text so a definition update made while the screen was
		// away is shown on return.
		virusDefVersion = findViewById(R.id.about_page_virus_def_version);

		
		TextView privacyPolicy = findViewById(R.id.about_page_privacy_policy);   
		// Returning false leaves the touch event unconsumed, so the view's own touch handling
		// still runs after the activity is started.
		privacyPolicy.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        //open the html page for privacy policy.
		    	Intent intent = new Intent(AboutActivity.this, PrivacyPolicy.class);
				// All three documents use the same PrivacyPolicy activity; only the asset URL
				// passed under the PageUrl key differs.
				intent.putExtra("PageUrl", "file:///android_asset/mobileprivacy.html");
				startActivity(intent);

		        return false;
		    }
		});
		TextView about_page_Terms_Use = findViewById(R.id.about_page_Terms_Use);
		about_page_Terms_Use.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				//open the html page for Terms Of Use.
				Intent intent = new Intent(AboutActivity.this, PrivacyPolicy.class);
				intent.putExtra("PageUrl", "file:///android_asset/terms.html");
				startActivity(intent);

				return false;
			}
		});
		TextView eula_of_use = findViewById(R.id.about_page_eula);
		eula_of_use.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				//open the html page for the EULA.
				Intent intent = new Intent(AboutActivity.this, PrivacyPolicy.class);
				intent.putExtra("PageUrl", "file:///android_asset/enduser.html");
				startActivity(intent);

				return false;
			}
		});
	}
	
	/**
	 * Public with a single View parameter, the shape an onClick handler declared in layout XML
	 * needs; ACTION_VIEW lets the system choose which app opens the support link.
	 */
	public void onSupportLinkClicked(View v){
		String k7URL = this.getResources().getString(R.string.k7_support_link);
		if( k7URL != null){
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(k7URL));
			startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		setHelpDialogTexts(R.string.help_dlg_about_title, R.string.help_dlg_about_message);
		if(virusDefVersion != null){
			final String version = BFUtils.getVirusDefinitionVersion(this); 

			// Only a non-empty version replaces the text, so a null or empty result leaves
			// whatever the view already showed.
			if (version != null && version.length() > 0)
			{
				virusDefVersion.setText(version);
			}
		}
	}
	
}
