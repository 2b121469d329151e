package com.brivavel.dian.listenner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivavel.dian.utils.Prefs;

/**
 * The "remind later" alarm of the update dialog: clears the stored flag so the dialog shows again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Prefs.setValueString(context, "update", "");
    }
}
