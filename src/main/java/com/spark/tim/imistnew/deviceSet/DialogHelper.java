/*
 * Builds two kinds of dialog on the Context given at construction: a yes/no alert that reports
 * only a yes press through CallBack, and a spinner progress dialog that is returned unshown, so
 * the caller decides when to show and dismiss it.
 */
package com.spark.tim.imistnew.deviceSet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * DialogHelper
 */
public class DialogHelper {
    //CallBack
        public interface CallBack{
            /**
             * Receives true when the positive button is pressed; the code here never passes false.
             */
            void click(boolean isClickYes);
        }

    private Context context;
    // constructor
    public DialogHelper(Context context){
        this.context = context;
    }

    //Normal dialog
    public void createNormalDia(String title, String msg, final CallBack callback){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.click(true);
            }
        });
        // With a null listener, "no" just dismisses the dialog and the callback is not invoked.
        dialog.setNegativeButton(android.R.string.no, null);
        dialog.show();
    }

    //Progress Dialog,which can cancel
    public ProgressDialog createProgressDialog(String title,String msg){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
