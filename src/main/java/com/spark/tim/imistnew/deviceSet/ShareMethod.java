package com.spark.tim.imistnew.deviceSet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.spark.tim.imistnew.R;

/**
 * Opens the system share chooser for the app's share message.
 */
public class ShareMethod {

    /**
     * @param activityTitle the chooser's title
     * @param msgTitle      the message's subject
     * @param res           resources holding the message text
     * @param imgPath       unused: the app shares text alone (its one caller passes null)
     */
    public void shareMsg(Context context, String activityTitle, String msgTitle, Resources res, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_msg));
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }
}
