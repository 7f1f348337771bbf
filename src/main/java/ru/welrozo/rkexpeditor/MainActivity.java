/*
 * Main screen. On creation it makes the shared GpsTracker if none exists, fills the my-orders list
 * from the MyOrders singleton, registers for three notification ids and broadcasts the orders
 * request to OrdersListBroadcastReceiver. Results come back as notifications: an error shows a
 * long centred alert, a change of selected orders sends a my-orders request, and MYORDERS_CHANGED
 * rebuilds the list adapter. Observers are removed in onDestroy, so the process-wide
 * NotificationCenter keeps no destroyed activity.
 */
package ru.welrozo.rkexpeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.welrozo.rkexpeditor.dialogs.Alert;
import ru.welrozo.rkexpeditor.events.EventCreator;
import ru.welrozo.rkexpeditor.gps.GpsTracker;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.models.Response;
import ru.welrozo.rkexpeditor.notification.Notifiable;
import ru.welrozo.rkexpeditor.notification.Notification;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;
import ru.welrozo.rkexpeditor.orders.OrderDetailsActivity;
import ru.welrozo.rkexpeditor.orders.OrdersListBroadcastReceiver;
import ru.welrozo.rkexpeditor.orders.OrdersUtils;
import ru.welrozo.rkexpeditor.settings.SettingsActivity;

/**
 * The launcher: the orders list above this device's active orders. It starts the GPS tracker,
 * asks for the orders and shows load errors.
 */
public class MainActivity extends FragmentActivity implements Notifiable {
    private ListView _lvMyOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The tracker is held in App, so a recreated activity reuses the one already made instead
        // of creating a second.
        if (App._gpsTracker == null)
            App._gpsTracker = new GpsTracker(this);

        _lvMyOrders = (ListView) findViewById(R.id.lvMyOrders);
        _lvMyOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Order objects, so the clicked row's item is cast back and its
                // OrderId is passed to the details screen.
                Order order = (Order) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, OrderDetailsActivity.class);
                intent.putExtra(OrderDetailsActivity.KEY_VISIT_ID, order.OrderId);
                startActivity(intent);
            }
        });
        // The list is filled from whatever MyOrders already holds before any request goes out, so
        // it shows without waiting for the server.
        showMyOrders();

        NotificationCenter center = NotificationCenter.getInstance();
        center.addObserver("NOTIFICATION_ERROR", this);
        center.addObserver("NOTIFICATION_MYORDERS_CHANGED", this);
        center.addObserver(MyOrders.MYORDERS_CHANGED, this);

        // The request is sent only after the observers are added, so a result posted in reply
        // finds this activity registered.
        sendRequest(OrdersListBroadcastReceiver.SEND_ORDERS_REQUEST);
    }

    @Override
    protected void onDestroy() {
        NotificationCenter center = NotificationCenter.getInstance();
        center.removeObserver("NOTIFICATION_ERROR", this);
        center.removeObserver("NOTIFICATION_MYORDERS_CHANGED", this);
        center.removeObserver(MyOrders.MYORDERS_CHANGED, this);
        super.onDestroy();
    }

    private void sendRequest(String action) {
        sendBroadcast(new Intent(this, OrdersListBroadcastReceiver.class).setAction(action));
    }

    private void showMyOrders() {
        ArrayList<Order> orders = MyOrders.getInstance().getList();
        // A null list from MyOrders becomes an empty one. The adapter is replaced on every call,
        // not updated in place.
        _lvMyOrders.setAdapter(new ArrayAdapter<Order>(this, R.layout.orders_list_row,
                orders == null ? new ArrayList<Order>() : orders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.orders_list_row, parent, false);
                // The shared row layout has a checkbox, which is hidden here because a tap on a
                // row opens the order rather than selecting it.
                convertView.findViewById(R.id.chk).setVisibility(View.GONE);
                OrdersUtils.initOrderListRow(convertView, getItem(position));
                return convertView;
            }
        });
    }

    @Override
    public void onNotification(Notification notify) {
        // The error payload is expected to be a Response, because errorToString is called on the
        // cast object.
        if (notify.getId().equals("NOTIFICATION_ERROR"))
            Alert.showInCenter(this, ((Response) notify.getObject()).errorToString(), Alert.LENGTH_LONG);
        else if (notify.getId().equals("NOTIFICATION_MYORDERS_CHANGED"))
            sendRequest(OrdersListBroadcastReceiver.SEND_MYORDERS_REQUEST);
        else if (notify.getId().equals(MyOrders.MYORDERS_CHANGED))
            showMyOrders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_take_orders:
                // Runs the EV_MYORDER event task. Nothing is done with its result here.
                new EventCreator(EventCreator.EV_MYORDER).execute();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
