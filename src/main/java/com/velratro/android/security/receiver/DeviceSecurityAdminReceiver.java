package com.velratro.android.security.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.velratro.android.security.antitheft.AntiTheftConfig;

/**
 * The device-admin component (policies in res/xml/device_admin.xml: force-lock and wipe-data). It
 * keeps the anti-theft config's admin-rights flag in step with the user's choice.
 */
public class DeviceSecurityAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        setAdminRights(context, true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        setAdminRights(context, false);
    }

    private void setAdminRights(Context context, boolean adminRights) {
        AntiTheftConfig config = AntiTheftConfig.load(context);
        config.setAdminRights(adminRights);
        config.save(context);
    }
}
