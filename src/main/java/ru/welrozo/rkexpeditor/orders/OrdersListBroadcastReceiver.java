/*
 * Starts a new loader task for each matching broadcast: the order list for SEND_ORDERS_REQUEST and
 * the courier's own orders for SEND_MYORDERS_REQUEST. Other actions are ignored.
 */
package ru.welrozo.rkexpeditor.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OrdersListBroadcastReceiver extends BroadcastReceiver {

    public static final String SEND_ORDERS_REQUEST = "ru.welrozo.rkexpeditor.SEND_ORDERS_REQUEST";
    public static final String SEND_MYORDERS_REQUEST = "ru.welrozo.rkexpeditor.SEND_MYORDERS_REQUEST";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent must carry an action, since equals is called on it. A new task is created
        // each time because an AsyncTask instance can run only once.
        if (action.equals(SEND_ORDERS_REQUEST)) {
            new OrderListLoader().execute();
        } else if (action.equals(SEND_MYORDERS_REQUEST)) {
            new MyOrderListLoader().execute();
        }
    }
}
