package ru.welrozo.rkexpeditor.orders;

import android.os.AsyncTask;

import java.util.ArrayList;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.models.Response;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;

/**
 * Background task that asks the server for the state of this device's orders and, back on the
 * main thread, hands each one that MyOrders still holds to MyOrders. Debug builds make no request.
 */
public class MyOrderListLoader extends AsyncTask {

    private Response resp = new Response();
    private ArrayList<Order> orders = new ArrayList<Order>();

    @Override
    protected Void doInBackground(Object[] params) {
        if (Globals.IS_DEBUG)
            return null;

        resp = new OrdersController().LoadMyOrders(MyOrders.getInstance().itemsToString());

        if (!resp.hasError()) {
            String responseString = resp.getResponse();
            if (responseString != null && (responseString.length() > 0))
                try {
                    orders = OrderListLoader.parseOrders(responseString);
                } catch (Exception pex) {
                    resp.setError("EXP-002", "Error parse response");
                }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // An order unselected while the request was on its way is not added back.
        for (Order order : orders)
            if (MyOrders.getInstance().hasExist(order))
                MyOrders.getInstance().set(order);

        if (resp.hasError())
            NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_ERROR", resp);
        else
            NotificationCenter.getInstance().postNotification(this, MyOrders.MYORDERS_CHANGED);

        NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_TASKENDED");
    }
}
