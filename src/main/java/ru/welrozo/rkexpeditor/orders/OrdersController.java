/*
 * Builds GET request paths for the order lists from global settings and returns each new
 * RkHttpClient's Response as is.
 */
package ru.welrozo.rkexpeditor.orders;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.RkHttpClient;
import ru.welrozo.rkexpeditor.models.Response;

public class OrdersController {

    public Response LoadOrders() {
        // Restricts the list by the branch id, appended as the restid query value.
        String path = String.format("%s?restid=%s", Globals.BASE_URL + Globals.LOAD_ORDERS_URL, Globals.ExpFilialId);
        return new RkHttpClient().get(path, null);
    }

    /**
     * orders goes into the query as given, so the caller formats the id list; ExpId is formatted
     * with %d and must be an integer type.
     */
    public Response LoadMyOrders(String orders) {
        String path = String.format("%s?expid=%d&orderids=%s&restid=%s",
                Globals.BASE_URL + Globals.LOAD_MYORDERS_URL, Globals.ExpId, orders, Globals.ExpFilialId);
        return new RkHttpClient().get(path, null);
    }

}
