/*
 * Settings screen where the user switches call and SMS filtering on or off and picks a black-list
 * or white-list mode for each, with every change written back through PrivacyConfig.save. onCreate
 * inflates the layout and finds the title, icon and radio-group views, and onStart reloads the
 * shared mPrivacyConfig before wiring the toggles and groups to it, so onStart must run before any
 * listener fires. Each toggle and its radio group drive each other: choosing a mode checks the
 * toggle, and turning the toggle off clears the group, which reports -1 and leaves the toggle
 * unchecked. Turning call filtering on without BFUtilCommon.hasRequiredSettings opens a dialog
 * that asks the system for the call screening role or the default dialer, and onActivityResult
 * only reports the outcome with a toast.
 */
package com.velratro.android.security.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velratro.android.security.R;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;

public class PrivacySettingsActivity extends K7Activity {
	
	/// Private Data Member
	private Context mContext = null;
	private ToggleButton mSmsBlockingToggle;
	private PrivacyConfig mPrivacyConfig;
	private RadioGroup mCallBlockMode;
	private RadioGroup mSMSBlockMode;
	private ImageView mCallFilterIcon, mSMSFilterIcon;
	private TextView mCallFilterTitle, mSMSFilterTitle;
	private ToggleButton callBlocking;
	/**
	 * Tags the role or default dialer request so onActivityResult can pick its result out from any
	 * other.
	 */
	private static final int DEFAULT_DIALER_CHAGE_REQUEST_CODE = 1002;
	/// Processing Sms Toggle
	CompoundButton.OnCheckedChangeListener smsCheckChanged = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			
			// On any SDK above JELLY_BEAN_MR2, toggle() unchecks the button at once, which
			// re-enters this listener with false and disables, clears and saves before the toast
			// below is shown.
			if(isChecked) {
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					mSmsBlockingToggle.toggle();
					Toast.makeText(mContext, getResources().getString(R.string.sms_blocking_unavailable_in_kitkat), Toast.LENGTH_SHORT).show();
					if(mSMSBlockMode != null)
						mSMSBlockMode.clearCheck();
				} else {
					mPrivacyConfig.enableSMSFiltering();
					updateSMSTitleBar(true);
				}
			} else {
				mPrivacyConfig.disableSMSFiltering();
				updateSMSTitleBar(false);
				if(mSMSBlockMode != null) 
					mSMSBlockMode.clearCheck();
			}
			// Runs on every branch, so the reverted path saves twice: once in the nested call and
			// once here.
			mPrivacyConfig.save(mContext);
		}
	};
	
	/// Updating SMS TiTle Bar
	private void updateSMSTitleBar(boolean isEnabled) {
		// The layout may lack these views, in which case the title bar is simply left as it is.
		if(mSMSFilterIcon == null || mSMSFilterTitle == null)
			return;
		
		if(isEnabled) {
    		mSMSFilterIcon.setImageDrawable(BFUtils.findDrawableById(mContext, R.drawable.sms_filter_icon_active));
    		mSMSFilterTitle.setTextColor(BFUtils.findColorById(mContext, R.color.orange));
			
		} else {
			mSMSFilterIcon.setImageDrawable(BFUtils.findDrawableById(mContext, R.drawable.sms_filter_icon));
    		mSMSFilterTitle.setTextColor(BFUtils.findColorById(mContext, R.color.grey));
		}
	}

	/// Process Call Toggle
	CompoundButton.OnCheckedChangeListener callCheckChanged = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// setChecked(false) re-enters this listener with false, so filtering is disabled and
			// saved before the dialog appears. The user has to turn the toggle on again after
			// granting the request.
			if (BFUtils.isAtleastN() && isChecked && !BFUtilCommon.hasRequiredSettings(mContext)) {
				callBlocking.setChecked(false);
				requestDefaultDialerapp();
			} else {
				handleCallfilterToggle(isChecked);
			}
		}
	};

	/**
	 * Both branches save and then repaint the title bar. Clearing the group fires its listener
	 * with -1, whose default branch sets the toggle to false, a value it already has, so the
	 * toggle and the group do not keep calling each other.
	 */
	private void handleCallfilterToggle(boolean isChecked) {
		if (isChecked) {
			mPrivacyConfig.enableCallFiltering();
		} else {
			mPrivacyConfig.disableCallFiltering();
			if (mCallBlockMode != null) {
				mCallBlockMode.clearCheck();
			}
		}
		mPrivacyConfig.save(mContext);
		updateCallTitleBar(isChecked);
	}

	/// Update Call Title
	private void updateCallTitleBar(boolean isEnabled){
		if(mCallFilterIcon == null || mCallFilterTitle == null) 
			return;
		 
		 if(isEnabled) {
     		mCallFilterIcon.setImageDrawable(BFUtils.findDrawableById(mContext,R.drawable.call_filter_icon_active));
     		mCallFilterTitle.setTextColor(BFUtils.findColorById(mContext, R.color.orange));
		 } else {
	     		mCallFilterIcon.setImageDrawable(BFUtils.findDrawableById(mContext,R.drawable.call_filter_icon));
	     		mCallFilterTitle.setTextColor(BFUtils.findColorById(mContext, R.color.grey));
		 }
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.privacy_settings);
		 
		 changeDefaultFont ((ViewGroup)findViewById(R.id.privacy_settings_root_view), BFUtils.getTypeFaceRobotoLight(this));
		 
		 /// Check PIN
		 checkPIN();
		 
		 // Set after checkPIN, so mContext is null until this line, and the listeners and onStart
		 // depend on it being set here.
		 mContext = this;
		 

		mCallFilterTitle = (TextView) findViewById(R.id.call_filter_title);
		if (mCallFilterTitle != null) {
			mCallFilterTitle.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(this));
		}
		mSMSFilterTitle = (TextView) findViewById(R.id.sms_filter_title);
		if (mSMSFilterTitle != null) {
			mSMSFilterTitle.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(this));
		}

		mCallFilterIcon = (ImageView) findViewById(R.id.phone_filter_call_filter_icon);
		
		mSMSFilterIcon = (ImageView) findViewById(R.id.phone_filter_sms_filter_icon);

		mCallBlockMode = (RadioGroup) findViewById(R.id.call_filter_mode);
		mSMSBlockMode  = (RadioGroup) findViewById(R.id.sms_filter_mode);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		 
		 /// Load the Privacy config
		 mPrivacyConfig = PrivacyConfig.load(mContext);
		 
		 /// Check SMS ON/OFF Information
		 mSmsBlockingToggle = (ToggleButton)findViewById(R.id.phone_sms_filter_toggle);
		 
		   
		 // The listener is attached before setChecked. When the stored value differs from the
		 // toggle's current state, the listener runs, which applies the version check and saves
		 // the config again.
		 if(mSmsBlockingToggle != null){
		   mSmsBlockingToggle.setOnCheckedChangeListener(smsCheckChanged); 	
		   mSmsBlockingToggle.setChecked(mPrivacyConfig.isSmsFilteringEnabled());
		 }
		 
		 /// Check Initial sms filter mode
		 if(mSMSBlockMode != null){
			 // Only BlackList and WhiteList select a radio button. Any other mode leaves the group
			 // as it is. The group listener is attached afterwards, so restoring the mode saves
			 // nothing.
			 switch(mPrivacyConfig.getSmsFilteringMode()) {
			 case BlackList:
				 mSMSBlockMode.check(R.id.sms_filter_black_list);
				 break;
			
			 case WhiteList:
				 mSMSBlockMode.check(R.id.sms_filter_white_list);
				 break;
				 
			 default:
				 break;
			 }
			 
			 mSMSBlockMode.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
				
				 /// Sms Filter Listener
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					   // clearCheck reports checkedId -1, which lands in default and unchecks the
					   // toggle.
					   switch(checkedId) {   
					   case R.id.sms_filter_black_list:
						   mPrivacyConfig.setSmsFilteringMode(PrivacyMode.BlackList);
						   // Checking the toggle runs smsCheckChanged. On SDKs above
						   // JELLY_BEAN_MR2, that unchecks the toggle again and clears this group.
						   if(mSmsBlockingToggle != null)
							   mSmsBlockingToggle.setChecked(true);
						   break;
					   case R.id.sms_filter_white_list:
						   mPrivacyConfig.setSmsFilteringMode(PrivacyMode.WhiteList);
						   if(mSmsBlockingToggle != null)
							   mSmsBlockingToggle.setChecked(true);
						   break;
					   default:
						if (mSmsBlockingToggle != null) {
							mSmsBlockingToggle.setChecked(false);
						}
					}
					   // Saves even when the default branch only unchecked the toggle, which has
					   // already saved through its own listener.
					   mPrivacyConfig.save(mContext);
				}
			 });
		 }
		
		 
		
		 /// Check Call Filter ON/OFF 
		 callBlocking = (ToggleButton)findViewById(R.id.phone_call_filter_toggle);
		
		 if(callBlocking != null) {
		   callBlocking.setOnCheckedChangeListener(callCheckChanged); 
		   callBlocking.setChecked(mPrivacyConfig.isCallFilteringEnabled());
		 }
	
		 /// Check Initial call filter mode
		 if(mCallBlockMode != null){
			 // ContactOnly selects the black-list button, so the screen has no separate control
			 // for that mode.
			 switch(mPrivacyConfig.getCallFilteringMode()) {
			 case BlackList:
				 mCallBlockMode.check(R.id.call_filter_black_list);
				 break;
			
			 case WhiteList:
				 mCallBlockMode.check(R.id.call_filter_white_list);
				 break;	
			 case ContactOnly:
				  mCallBlockMode.check(R.id.call_filter_black_list);
				  break;
				  
			 default:
				 break;
			 }
			 
			 mCallBlockMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				 /// Processing Change of call filter
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId) {
					
					// Checking callBlocking runs callCheckChanged. Where the required settings are
					// missing, the toggle is reverted and the dialog opens, but the mode set here
					// is still saved below.
					case R.id.call_filter_black_list:
						mPrivacyConfig.setCallFilteringMode(PrivacyMode.BlackList);
						if(callBlocking != null)
							callBlocking.setChecked(true);
						break;
					case R.id.call_filter_white_list:
						mPrivacyConfig.setCallFilteringMode(PrivacyMode.WhiteList);
						if(callBlocking != null)
							callBlocking.setChecked(true);
						break;
					default:
						if(callBlocking != null)
							callBlocking.setChecked(false);
					}
						// Persists the mode chosen above along with any toggle change made through
						// callCheckChanged.
						mPrivacyConfig.save(mContext);
				}
			});
		 }
	}
	
	/// Open SMS Black List Activity
	public void onSmsBlackListClicked(View v){
		// Each of these click handlers, named from the layout, opens its list screen with an
		// explicit intent and waits for no result.
		Intent smsBlackListIntent = new Intent(this, SmsBlackListActivity.class);
		startActivity(smsBlackListIntent);
	}
	
	public void onSmsWhiteListClicked(View v){
		Intent smsWhiteListIntent = new Intent(this, SmsWhiteListActivity.class);
		startActivity(smsWhiteListIntent);
	}
	
	public void onCallBlackListClicked(View v){
		Intent callBlackListIntent = new Intent(this, CallBlackListActivity.class);
		startActivity(callBlackListIntent);
	}
	
	public void onCallWhiteListClicked(View v){
		Intent callWhiteListIntent = new Intent(this, CallWhiteListActivity.class);
		startActivity(callWhiteListIntent);
	}
	

	public void onBlockedHistoryClicked(View v){
		Intent blockedHistoryIntent = new Intent(this, BlockedHistoryActivity.class);
		startActivity(blockedHistoryIntent);
	}
	
	/**
	 * The help dialog texts are set again on every resume, so the help for this screen is what the
	 * framework shows while it is in front.
	 */
	protected void onResume() {
		super.onResume();
		setHelpDialogTexts(R.string.help_dlg_privacy_title, R.string.help_dlg_privacy_message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only reports the outcome with a toast and leaves the toggle off, so the user turns call
		// filtering on again by hand.
		if( DEFAULT_DIALER_CHAGE_REQUEST_CODE == requestCode) {
			if(resultCode == Activity.RESULT_OK)
				Toast.makeText(mContext, R.string.you_can_control_calls, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(mContext, getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
		}
	}

	private void requestDefaultDialerapp() {

       // Built on each blocked attempt to turn call filtering on.
       AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
       alertBox.setTitle(R.string.need_special_permission);
       alertBox.setMessage(R.string.please_make_your_app_default);
       alertBox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
			  				
              dialog.cancel();
    			// From Q on, the app asks RoleManager for the call screening role. Before Q, it
    			// asks TelecomManager to make this package the default dialer. Both requests use
    			// the same request code, so onActivityResult handles them alike.
    			if(BFUtils.isAtleastQ()) {
    				RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
    	              Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
       			   startActivityForResult(intent,DEFAULT_DIALER_CHAGE_REQUEST_CODE );
    			}else {
    				Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        			intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
        					mContext.getPackageName());
        			startActivityForResult(intent, DEFAULT_DIALER_CHAGE_REQUEST_CODE);

    			}



          
           }
       });
       alertBox.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {
        	   // The toggle was already unchecked in callCheckChanged, so cancelling only shows
        	   // this toast.
        	   Toast.makeText(mContext, R.string.you_are_not_able_to_use_this_feature, Toast.LENGTH_LONG).show();
               dialog.cancel();
           }
       });
       alertBox.show();
   }

}
