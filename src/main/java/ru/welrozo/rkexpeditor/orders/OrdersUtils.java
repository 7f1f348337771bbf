/*
 * Helpers that turn an order status index into a color and fill an order list row's text views
 * from an Order. Both read resources through App.getAppContext(), so they need no activity.
 */
package ru.welrozo.rkexpeditor.orders;

import android.content.res.Resources;
import android.view.View;

import ru.welrozo.rkexpeditor.App;
import ru.welrozo.rkexpeditor.R;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.utils.Utils;

public class OrdersUtils  {
    /**
     * Index 0 to 6 maps to order_status_1 to order_status_7; any other index makes
     * orderStatusColor throw ArrayIndexOutOfBoundsException.
     */
    public static int[] STATUS_COLOR = {
            R.color.order_status_1,
            R.color.order_status_2,
            R.color.order_status_3,
            R.color.order_status_4,
            R.color.order_status_5,
            R.color.order_status_6,
            R.color.order_status_7
    };
    public static int orderStatusColor(int index)
    {
        Resources res = App.getAppContext().getResources();
        return res.getColor(STATUS_COLOR[index]);
    }
    public static void initOrderListRow(View view, Order order) {
        // Shows the localized title and the order number as "title: number". A missing view id is
        // skipped, and a null field shows as blank.
        Utils.initTextView(view, R.id.tvOrderName, String.format("%s: %s",
                App.getAppContext().getResources().getString(R.string.tvordername_title),
                order.OrderNum), "");
        Utils.initTextView(view, R.id.tvRestName, order.RestaurantName, "");
        Utils.initTextView(view, R.id.tvSum, order.Summ, "");
        Utils.initTextView(view, R.id.tvGuest, order.Fio, "");
        Utils.initTextView(view, R.id.tvAddress, order.Address, "");
        Utils.initTextView(view, R.id.tvDeliveryDate, order.getDeliveryTime(), "");
        Utils.initTextView(view, R.id.tvStatus, order.getStatusString(), "");
        // Shows at most the first two phones, one per line, with no quoting.
        Utils.initTextView(view, R.id.tvPhone, Utils.arrayListToString(order.Phones, "", "\n", 2), "");
    }
}
