/*
 * Shows the shared Orders list grouped into sections and lets the user pick orders into MyOrders.
 * onCreateView wraps Orders in an OrdersListAdapter, wraps that in a SimpleSectionAdapter driven
 * by OrderSectionizer, and installs the result as the list adapter. onNotification builds the same
 * chain again when NOTIFICATION_ORDERS_CHANGED arrives. A swipe starts an OrderListLoader, and the
 * refresh spinner is stopped by NOTIFICATION_TASKENDED. Observers are added in onActivityCreated
 * and removed in onDestroy.
 */
package ru.welrozo.rkexpeditor.orders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.IOException;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.R;
import ru.welrozo.rkexpeditor.adapters.SimpleSectionAdapter;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.models.Orders;
import ru.welrozo.rkexpeditor.notification.Notifiable;
import ru.welrozo.rkexpeditor.notification.Notification;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;

public class OrdersSectionFragment extends ListFragment implements Notifiable  {

    /**
     * Set in onCreateView; onNotification calls it directly to stop the refresh spinner.
     */
    private SwipeRefreshLayout _swipeRefreshLayout;
    private OrdersListAdapter _adapter;
    /**
     * Activity captured in onCreateView; onNotification reuses it to build adapters, so a rebuild
     * relies on onCreateView having run first.
     */
    private Context _context;
    /**
     * Current list adapter, replaced wholesale on each orders-changed notification.
     */
    private SimpleSectionAdapter<Order> sectionAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(
                R.layout.fragment_section_orders, container, false);
        _swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        if(_swipeRefreshLayout != null){
            // Four color resources that the refresh spinner cycles through.
            _swipeRefreshLayout.setColorScheme(R.color.order_status_4, R.color.order_status_2, R.color.order_status_1, R.color.order_status_3);
            _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    // Loads orders in the background; the end of the task is reported through
                    // NOTIFICATION_TASKENDED, which clears the spinner.
                    new OrderListLoader().execute();
                }
            });
        }

        final Orders orders = Orders.getInstance();

        _context = getActivity();

        OrdersListAdapter orderAdapter = new OrdersListAdapter(_context, R.layout.orders_list_row, orders);

        final OrderSectionizer sectionizer = new OrderSectionizer();
        // Section headers use orders_list_section with its separator view, and OrderSectionizer
        // decides which header each order falls under.
        sectionAdapter = new SimpleSectionAdapter<Order>(_context, orderAdapter, R.layout.orders_list_section, R.id.separator, sectionizer);

        setListAdapter(sectionAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here, once the activity exists, and paired with the removals in onDestroy.
        NotificationCenter.getInstance().addObserver("NOTIFICATION_TASKENDED", this);
        NotificationCenter.getInstance().addObserver("NOTIFICATION_ORDERS_CHANGED", this);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver("NOTIFICATION_TASKENDED", this);
        NotificationCenter.getInstance().removeObserver("NOTIFICATION_ORDERS_CHANGED", this);
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        SimpleSectionAdapter sectionAdapter = (SimpleSectionAdapter) getListAdapter();
        // The item is read from the adapter currently installed, which may be a newer one built by
        // onNotification.
        Order order = (Order)sectionAdapter.getItem(position);

        MyOrders myOrders = MyOrders.getInstance();
        // Looks up the clicked order in MyOrders by OrderId, so that entry's work and sent flags
        // decide whether it may change.
        Order myOrder = myOrders.getByOrderId(order.OrderId);

        // Orders already in work or sent can't be toggled
        if (myOrder != null && (myOrder.IsWork || myOrder.IsSent))    return;

        CheckBox chk = (CheckBox) view.findViewById(R.id.chk);
        if (chk != null) {
            // Only orders whose ExpeditorId differs from the current Globals.ExpId can be toggled;
            // for the others the click does nothing.
            if(order.ExpeditorId != Globals.ExpId) {
                boolean wasChecked = chk.isChecked();
                chk.setChecked(!wasChecked);
                // The new checkbox state drives MyOrders: going from unchecked to checked adds the
                // order, and going from checked to unchecked removes it. Listeners are then told
                // through NOTIFICATION_MYORDERS_CHANGED.
                if (!wasChecked)
                    myOrders.set(order);
                else
                    myOrders.remove(order);
                NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_MYORDERS_CHANGED");
            }
        }
    }

    @Override
    public void onNotification(Notification notify) throws IOException {
        // Matching is by notification id string; ids other than these two are ignored.
        if(notify.getId().equals("NOTIFICATION_TASKENDED"))
        {
            _swipeRefreshLayout.setRefreshing(false);
        }
        else if(notify.getId().equals("NOTIFICATION_ORDERS_CHANGED"))
        {
            final Orders orders = Orders.getInstance();

            OrdersListAdapter orderAdapter = new OrdersListAdapter(_context, R.layout.orders_list_row, orders);

            final OrderSectionizer sectionizer = new OrderSectionizer();
            sectionAdapter = new SimpleSectionAdapter<Order>(_context, orderAdapter, R.layout.orders_list_section, R.id.separator, sectionizer);

            // Mirrors onCreateView, so the sectionizer regroups whatever Orders now holds.
            setListAdapter(sectionAdapter);
        }
    }
}
