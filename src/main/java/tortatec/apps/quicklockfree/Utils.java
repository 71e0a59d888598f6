/*
 * Builds and shows SweetAlert dialogs on the context given at construction. Some dialogs only
 * display text. The tip, password-not-set and delete dialogs call back into the MainActivity
 * passed to them once they are dismissed or confirmed. The rate dialog opens a store listing and
 * records in the given preferences that the user confirmed.
 */
package tortatec.apps.quicklockfree;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class Utils {

    /**
     * Used to build every dialog and, in the rate dialog, to start the viewing intent.
     */
    Context mContext;

    public Utils(Context context) {
        mContext = context;
    }

    /* type can be:
     *  NORMAL_TYPE = 0;
       ERROR_TYPE = 1;
       SUCCESS_TYPE = 2;
       WARNING_TYPE = 3;
       CUSTOM_IMAGE_TYPE = 4;
       PROGRESS_TYPE = 5;
    */
    public void showSweetAlertDialog(int type, String pTitle, String pMessage) {
        new SweetAlertDialog(mContext, type)
                .setTitleText(pTitle)
                .setContentText(pMessage)
                .show();
    }

    /**
     * The password-change flow starts on any dismissal of the tip, whether by a button or by back,
     * so it always follows the tip.
     */
    public void showSweetTipDialog(final MainActivity mainActivity) {
        SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("TIP")
                .setContentText("Long click on a file to perform file operations.");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mainActivity.showPasswordChange();
            }
        });
        dialog.show();
    }

    /**
     * Only the confirm button reopens the password-change flow, and it closes this dialog first;
     * the cancel button just closes it.
     */
    public void showSweetPassNotSetDialog(final MainActivity mainActivity, String message) {
        new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Unsuccessful")
                .setContentText(message)
                .showCancelButton(true)
                .setCancelText("Try Later")
                .setConfirmText("Try Again")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        mainActivity.showPasswordChange();
                    }

                }).show();
    }

    public void showSweetRateDialog(final SharedPreferences pref) {
        new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Rate QuickLock")
                .setContentText("Please rate QuickLock if you like it.\nIt only takes a few seconds.")
                .showCancelButton(true)
                .setCancelText("Rate Later")
                .setConfirmText("Rate Now")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        // The market scheme is tried first; if no app handles it, the web listing
                        // is tried, and if that also has no handler the exception is ignored.
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyConstants.RATE_URL_MARKET));
                        try {
                            mContext.startActivity(rateIntent);
                        } catch (ActivityNotFoundException e) {
                            // no store app, fall back to the browser
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyConstants.RATE_URL_BROWSER));
                            try {
                                mContext.startActivity(browserIntent);
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }

                        // The "rated" flag is set whenever the confirm button is pressed, whether
                        // or not any activity could be opened.
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putBoolean("rated", true);
                        edit.apply();
                    }

                }).show();
    }
    /**
     * mFileCount is only shown in the message; the deletion itself is done by
     * MainActivity.deleteFiles after Yes closes this dialog.
     */
    public void showSweetDeleteDialog(final MainActivity mainActivity, final int mFileCount) {
        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete")
                .setContentText("Are you sure you want to delete "+ mFileCount+" file(s) ?")
                .showCancelButton(true)
                .setCancelText("No")
                .setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        mainActivity.deleteFiles();
                    }

                }).show();
    }

    public void showSweetEnterPassword(View dialoglayout) {
        SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);

        dialog.show();

        dialog.getLayoutInflater().inflate(R.layout.enter_password_layout, null);

    }

}
