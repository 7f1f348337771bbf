package ru.welrozo.rkexpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.welrozo.rkexpeditor.events.EventCreator;
import ru.welrozo.rkexpeditor.gps.GpxGlobals;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.orders.OrderDetailsActivity;

public class MyOrdersTest extends JobTestBase {

    @Test
    public void takenOrdersComeBackInWorkAreListedAndOpen() {
        MainActivity main = launchMain();
        takeIntoWork(main, 101, 102);

        for (long id : new long[]{101, 102}) {
            assertTrue(HostApp.server.log().stream().anyMatch(l -> l.contains("status=23&orderid=" + id + "&")));
            assertEquals(3, HostApp.server.status(id));
            assertEquals(HostApp.EXP_ID, HostApp.server.expeditor(id));
            Order order = MyOrders.getInstance().getByOrderId(id);
            assertTrue(order.IsSent);
            assertEquals(3, order.Status);
            assertFalse(GpxGlobals.TRACK_GUID.isEmpty());
            assertEquals(GpxGlobals.TRACK_GUID, order.Route);
        }

        ListView myOrders = (ListView) main.findViewById(R.id.lvMyOrders);
        assertEquals(2, myOrders.getAdapter().getCount());
        myOrders.performItemClick(null, 1, 1);
        OrderDetailsActivity details = startedActivity(main, OrderDetailsActivity.class);
        assertEquals("Заказ №A-102", details.getTitle().toString());
    }

    @Test
    public void orderUnselectedWhileItsLoadIsOnItsWayStaysOut() {
        MainActivity main = launchMain();
        long me = Thread.currentThread().getId();
        synchronized (HostApp.server) {
            clickOrder(main, 101);
            // The server's handler for the load that this tap started waits for this lock.
            waitUntil(() -> Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(false, false))
                    .anyMatch(t -> t.getLockOwnerId() == me));
            clickOrder(main, 101);
        }
        settle();

        assertNull(MyOrders.getInstance().getByOrderId(101));
        assertEquals(0, ((ListView) main.findViewById(R.id.lvMyOrders)).getAdapter().getCount());
    }

    @Test
    public void failedEventLeavesTheOrderUnsentAndShowsTheError() {
        MainActivity main = launchMain();
        tapOrder(main, 101);
        HostApp.server.stop();

        shadowOf(main).clickMenuItem(R.id.action_take_orders);
        waitUntil(() -> !errors.isEmpty());

        assertTrue(errors.get(0).getSender() instanceof EventCreator);
        assertFalse(MyOrders.getInstance().getByOrderId(101).IsSent);
        assertEquals("Error: [EXP-007] Error connection to server", ShadowToast.getTextOfLatestToast());
    }
}
