/*
 * Supplies the wizard pager with three fragments that are created once in the constructor and
 * reused: mobile security, theft protection and sign-in. getItem attaches a one-based
 * "current_page" argument before returning a fragment, and getPageTitle gives a fixed title for
 * each position.
 */
package com.velratro.android.security.setup_wizard;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SetupWizardFragmentPagerAdapter extends FragmentPagerAdapter {
	
	final int pageCount = 3;

    SetupFragmentMobileSecurity mobileSecurityFragment = null;
    SetupFragmentTheftProtection theftProtectionFragment = null;
    SetupFragmentSignin signinFragment = null;
    
    public SetupWizardFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mobileSecurityFragment = new SetupFragmentMobileSecurity();
        theftProtectionFragment = new SetupFragmentTheftProtection();
        signinFragment = new SetupFragmentSignin();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int pageNo) {
    	
    	Fragment fragment = null;
    	
        Bundle args = new Bundle();
        // One-based, so pageNo 0 becomes current_page 1 and pageNo 2 becomes 3.
        args.putInt("current_page", pageNo + 1);
        
        switch (pageNo) {
        case 0:
        	fragment = mobileSecurityFragment;
        	break;
        case 1:
        	fragment = theftProtectionFragment;
        	break;
        case 2:
        	fragment = signinFragment;
        	break;
        // Any position beyond 2 falls back to the sign-in fragment, while getCount keeps the pager
        // within 0–2.
        default:
        	fragment = signinFragment;
        	break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int pageNo) {	
    	String rtString = "";
    	
        switch (pageNo) {
        case 0:
        	rtString = "Mobile Security";
        	break;
        case 1:
        	rtString = "Device Tracker";
        	break;
        case 2:
        	rtString = "Sign in";
        	break;
        }
        // Positions outside 0–2 get an empty title.
        return rtString;
    }
}
