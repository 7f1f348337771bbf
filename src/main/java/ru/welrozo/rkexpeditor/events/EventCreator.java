/*
 * Sends order status events to the server on a background thread and then announces the outcome.
 * The constructor fixes the event type. doInBackground then either reports each pending order in
 * MyOrders or reports the one executed order passed to execute. A failed Response is kept in resp,
 * which onPostExecute reads on the UI thread to post either an error notification carrying it or a
 * change notification.
 */
package ru.welrozo.rkexpeditor.events;

import android.os.AsyncTask;
import android.util.Log;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.RkHttpClient;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.models.Response;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;
import ru.welrozo.rkexpeditor.utils.Utils;

public class EventCreator extends AsyncTask {

    public static final int EV_MYORDER = 23;
    public static final int EV_ORDEREXECUTED = 24;
    
    private int eventType =  0;
    private Response resp = new Response();

    public EventCreator (int type) {
        eventType = type;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (eventType == EV_MYORDER) {
            initMyOrderList();
        }
        else if (eventType == EV_ORDEREXECUTED) {
            // Only this branch reads the execute arguments, so an EV_ORDEREXECUTED task must be
            // executed with the Order as its first argument.
            initOrderCompleted((Order)objects[0]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // An empty order list or debug mode never replaces resp, so the state of the initially
        // constructed Response decides which notification goes out.
        if(resp.hasError()) {
            NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_ERROR", resp);
        }else
            NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_MYORDERS_CHANGED");
    }

    private void initMyOrderList(){
        try{
            MyOrders ml = MyOrders.getInstance();

            if (ml.size() == 0) return;

            for (Order order: ml.getList()) {
                int stat = order.getStatus();
                // Orders already sent or in work are skipped, as are statuses 3 and 4; status 4 is
                // what initOrderCompleted sets after a successful executed event.
                if (order.IsSent || order.IsWork || stat == 3 || stat == 4)
                    continue;

                RkHttpClient client = new RkHttpClient();

                // принимаем заказ
                long expId = Globals.ExpId;
                String expName = Globals.ExpName;

                long oId = order.OrderId;
                long rId = order.RestaurantId;

                if(Globals.IS_DEBUG)
                    order.IsSent = true;
                else {
                    String fmt = "%s?status=%d&orderid=%d&restid=%d&expid=%d&expname=%s";
                    // Example: status 23, order 5, restaurant 7 and expid 2 give
                    // ?status=23&orderid=5&restid=7&expid=2&expname= followed by the normalized
                    // name.
                    String url = String.format(fmt, Globals.BASE_URL + Globals.CREATE_EVENT_URL, EV_MYORDER, oId, rId, expId, Utils.normalizeString(expName));

                    Response sent = client.post(url, null);
                    // A failed post is kept for the error notification even when a later order
                    // is sent.
                    if (sent.hasError()) resp = sent;
                    order.IsSent = !sent.hasError();
                }
            }

        }catch (Exception ex) { Log.d("EVENT", ex.getMessage()); }
    }

    private void initOrderCompleted(Order order){
        try{
            RkHttpClient client = new RkHttpClient();

            long expId = Globals.ExpId;
            String expName = Globals.ExpName;

            long oId = order.OrderId;
            long rId = order.RestaurantId;
            if(!Globals.IS_DEBUG) {
                String fmt = "%s?status=%d&orderid=%d&restid=%d&expid=%d&expname=%s";
                String url = String.format(fmt, Globals.BASE_URL + Globals.CREATE_EVENT_URL, EV_ORDEREXECUTED, oId, rId, expId, Utils.normalizeString(expName));

                resp = client.post(url, null);
                if (!resp.hasError())
                    order.Status = 4;
            }

            // This line is also reached after a failed post, so the order is still marked sent; an
            // exception thrown earlier skips it.
            order.IsSent = true;

        } catch (Exception ex) { Log.d("EVENT", ex.getMessage()); }
    }
}
