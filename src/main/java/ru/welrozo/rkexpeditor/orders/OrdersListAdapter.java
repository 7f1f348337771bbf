/*
 * Adapts the Orders singleton's list to list rows. A row's checkbox is ticked when MyOrders has
 * the order or its ExpeditorId equals this courier's id. OrdersUtils.initOrderListRow fills the
 * rest of the row.
 */
package ru.welrozo.rkexpeditor.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.R;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.models.Orders;

public class OrdersListAdapter extends ArrayAdapter<Order> {

    private Context _context;
    private Orders _orders;
    private ArrayList<Order> _orderItems = new ArrayList<>();

    public OrdersListAdapter(Context aContext, int textViewResourceId, Orders orders) {
        // The orders argument only gives the superclass its list; the adapter's own fields come
        // from the Orders singleton.
        super(aContext, textViewResourceId, orders.getList());
        _context = aContext;
        _orders = Orders.getInstance();
        _orderItems = _orders.getList();
    }

    @Override
    public int getCount() {
        // The row count comes from Orders.getCommonSize, not from the list size, and is 0 when the
        // list is null.
        return _orderItems != null ? _orders.getCommonSize() : 0;
    }

    @Override
    public Order getItem(int position) {
        return _orderItems != null ? _orderItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void remove(Order object) {
        // Removes from the list taken from Orders.getList instead of calling ArrayAdapter's
        // remove, and sends no change notification here.
        _orderItems.remove(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Order order = getItem(position);

        // Если мы передали вьюху для повторного использования, то переиспользуем ее
        // check if we were passed a reusable View
        if (convertView == null) {
            // A row is inflated, with no parent, only when no recycled view is passed.
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = li.inflate(R.layout.orders_list_row, null);
        }

        if (order != null) {
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chk);
            if (checkBox != null) {
                checkBox.setChecked(MyOrders.getInstance().hasExist(order) || order.ExpeditorId == Globals.ExpId);
            }

            OrdersUtils.initOrderListRow(convertView, order);
        }

        return convertView;
    }
}
