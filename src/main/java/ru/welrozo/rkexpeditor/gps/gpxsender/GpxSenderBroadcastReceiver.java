/*
 * Starts a new GpxSender upload for each broadcast whose action is SEND_GPX_REQUEST and ignores
 * all other actions.
 */
package ru.welrozo.rkexpeditor.gps.gpxsender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GpxSenderBroadcastReceiver extends BroadcastReceiver {
    public static final String SEND_GPX_REQUEST = "ru.welrozo.rkexpeditor.gpxsender.SEND_GPX_REQUEST";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();

        if (action.equals(SEND_GPX_REQUEST)) {
            GpxSender sender = new GpxSender(ctx);
            sender.execute();
        }
    }
}
