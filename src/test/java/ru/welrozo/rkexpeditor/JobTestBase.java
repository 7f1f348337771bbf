package ru.welrozo.rkexpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.models.Response;
import ru.welrozo.rkexpeditor.notification.Notification;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;

/**
 * Runs the app from its start (HostApp, then MainActivity) and drives it as its user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected Application app;
    protected int tasksEnded;
    protected final List<Notification> errors = new ArrayList<>();

    @Before
    public void observe() {
        app = RuntimeEnvironment.getApplication();
        NotificationCenter.getInstance().addObserver("NOTIFICATION_TASKENDED", n -> tasksEnded++);
        NotificationCenter.getInstance().addObserver("NOTIFICATION_ERROR", errors::add);
    }

    protected Response error(int index) {
        return (Response) errors.get(index).getObject();
    }

    /** Lets the tasks started so far, and those they start, end; also after each test, while its app is alive. */
    @After
    public void settle() {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper run until done holds; background tasks run on real threads. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new fix from the GPS provider, a minute after the last one. */
    protected void moveTo(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(HostApp.fix(lat, lon));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher screen and waits until its orders request has ended. */
    protected MainActivity launchMain() {
        int before = tasksEnded;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> tasksEnded > before);
        return main;
    }

    protected static ListView ordersList(MainActivity main) {
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.ordersFragment)).getListView();
    }

    /** Taps the row of that order in the orders list, lets the my-orders load end, and returns the row. */
    protected View tapOrder(MainActivity main, long orderId) {
        View row = clickOrder(main, orderId);
        settle();
        return row;
    }

    /** Taps the row of that order in the orders list and returns the row, leaving the load it starts running. */
    protected static View clickOrder(MainActivity main, long orderId) {
        ListView list = ordersList(main);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Order && ((Order) item).OrderId == orderId) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, adapter.getItemId(i));
                return row;
            }
        }
        throw new AssertionError("no row for order " + orderId);
    }

    /** Selects the orders, takes them with the menu and waits until the server has put them in work. */
    protected void takeIntoWork(MainActivity main, long... orderIds) {
        for (long id : orderIds)
            tapOrder(main, id);
        shadowOf(main).clickMenuItem(R.id.action_take_orders);
        ListView myOrders = (ListView) main.findViewById(R.id.lvMyOrders);
        waitUntil(() -> {
            if (myOrders.getAdapter().getCount() < orderIds.length) return false;
            for (long id : orderIds) {
                Order order = MyOrders.getInstance().getByOrderId(id);
                if (order == null || !order.IsWork) return false;
            }
            return true;
        });
    }

    /** Builds the activity that from asked to start, after checking its class. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
