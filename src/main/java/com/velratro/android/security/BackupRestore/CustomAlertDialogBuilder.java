/*
 * Extends the platform AlertDialog.Builder with one extra option. The outside-touch flag set on
 * the builder is stored and then applied to every dialog that create builds.
 */
package com.velratro.android.security.BackupRestore;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog.Builder that can also say whether a touch outside the dialog closes it.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Defaults to true, so a dialog closes on an outside touch unless
     * setCanceledOnTouchOutside(false) is called before create.
     */
    private boolean canceledOnTouchOutside = true;

    public CustomAlertDialogBuilder(Context context) {
        super(context);
    }

    public CustomAlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
