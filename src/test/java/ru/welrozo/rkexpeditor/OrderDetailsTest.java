package ru.welrozo.rkexpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.welrozo.rkexpeditor.maps.yandex.YMapsActivity;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.orders.OrderDetailsActivity;
import ru.welrozo.rkexpeditor.phones.PhoneListActivity;

public class OrderDetailsTest extends JobTestBase {
    private static final double LAT_101 = 55.7636, LON_101 = 37.6074;

    private static OrderDetailsActivity openDetails(MainActivity main, long orderId) {
        ListView myOrders = (ListView) main.findViewById(R.id.lvMyOrders);
        for (int i = 0; i < myOrders.getAdapter().getCount(); i++)
            if (MyOrders.getInstance().getList().get(i).OrderId == orderId)
                myOrders.performItemClick(null, i, i);
        return startedActivity(main, OrderDetailsActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheOrder() {
        MainActivity main = launchMain();
        takeIntoWork(main, 101);
        OrderDetailsActivity details = openDetails(main, 101);

        assertEquals("Заказ №A-101", details.getTitle().toString());
        assertEquals("1520.00", text(details, R.id.tvSum));
        assertEquals("Отправлено", text(details, R.id.tvStatus));
        assertEquals("Иванов Сергей Петрович", text(details, R.id.tvFio));
        assertEquals("Москва, ул. Тверская, д. 12, кв. 45", text(details, R.id.tvAddress));
        assertEquals("+7 (916) 123-45-67", text(details, R.id.tvPhones));
        assertEquals("Нарезать пиццу на 8 кусков\nПодъезд 3, домофон 45К, этаж 5\nПозвонить за 10 минут до приезда",
                text(details, R.id.tvComment));
        assertEquals(3, ((ListView) details.findViewById(R.id.lvExtData)).getAdapter().getCount());
        assertEquals(app.getResources().getColor(R.color.order_status_3),
                ((ColorDrawable) details.findViewById(R.id.llStatusLine).getBackground()).getColor());
    }

    @Test
    public void aClientCommentAloneIsShown() {
        Globals.IS_DEBUG = true;
        MainActivity main = launchMain();
        tapOrder(main, 106);
        OrderDetailsActivity details = openDetails(main, 106);

        assertEquals(View.VISIBLE, details.findViewById(R.id.llComments).getVisibility());
        assertEquals("Сдача с 2000 рублей", text(details, R.id.tvComment));
    }

    @Test
    public void callDialsTheOnlyPhoneOrThePickedOne() {
        MainActivity main = launchMain();
        takeIntoWork(main, 101, 102);

        OrderDetailsActivity details = openDetails(main, 101);
        details.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+7 (916) 123-45-67", call.getDataString());

        details = openDetails(main, 102);
        assertEquals(2, text(details, R.id.tvPhones).split("\n").length);
        details.findViewById(R.id.btnCall).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        PhoneListActivity phones = Robolectric.buildActivity(PhoneListActivity.class, pick.intent).setup().get();
        ListView list = (ListView) phones.findViewById(R.id.lvPhones);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals(Activity.RESULT_OK, shadowOf(phones).getResultCode());
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(phones).getResultIntent());
        call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + list.getAdapter().getItem(2), call.getDataString());
    }

    @Test
    public void mapPageDrawsTheRouteFromTheCurrentPosition() throws Exception {
        MainActivity main = launchMain();
        takeIntoWork(main, 101);
        OrderDetailsActivity details = openDetails(main, 101);

        details.findViewById(R.id.btnMap).performClick();
        YMapsActivity map = startedActivity(details, YMapsActivity.class);
        WebView webView = (WebView) map.findViewById(R.id.ymaps_webview);
        String page = "file:///android_asset/www/yandex/ymap_index.html";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("www/yandex/ymap_index.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function drawPath20(points)"));
        }

        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertEquals("javascript:drawPath20([[" + HostApp.START_LAT + ", " + HostApp.START_LON
                + "],'Москва, ул. Тверская, д. 12, кв. 45'])", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void completedAtTheAddressSetsStatus4AndSendsEvent24() {
        MainActivity main = launchMain();
        takeIntoWork(main, 101);
        OrderDetailsActivity details = openDetails(main, 101);
        moveTo(LAT_101, LON_101);

        shadowOf(details).clickMenuItem(R.id.set_order_completed);

        assertEquals("Статус заказа изменен", ShadowToast.getTextOfLatestToast());
        assertEquals("Выполнено", text(details, R.id.tvStatus));
        waitUntil(() -> HostApp.server.status(101) == 4);
        assertTrue(HostApp.server.log().stream().anyMatch(l -> l.contains("status=24&orderid=101&")));
    }

    @Test
    public void aRecentTrackPointAtTheAddressCounts() {
        MainActivity main = launchMain();
        takeIntoWork(main, 101);
        moveTo(LAT_101, LON_101);
        moveTo(55.70, 37.50);
        OrderDetailsActivity details = openDetails(main, 101);

        shadowOf(details).clickMenuItem(R.id.set_order_completed);

        assertEquals(4, MyOrders.getInstance().getByOrderId(101).Status);
        waitUntil(() -> HostApp.server.status(101) == 4);
    }

    @Test
    public void farFromTheAddressShowsTheDistanceAndKeepsTheStatus() {
        MainActivity main = launchMain();
        takeIntoWork(main, 101);
        moveTo(55.70, 37.50);
        OrderDetailsActivity details = openDetails(main, 101);

        shadowOf(details).clickMenuItem(R.id.set_order_completed);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Вы находитесь не по адресу заказа."));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Distance: "));
        assertEquals(3, MyOrders.getInstance().getByOrderId(101).Status);
    }

    @Test
    public void anOrderNotInWorkIsNotYours() {
        MainActivity main = launchMain();
        tapOrder(main, 104);
        ListView myOrders = (ListView) main.findViewById(R.id.lvMyOrders);
        waitUntil(() -> myOrders.getAdapter().getCount() == 1);
        OrderDetailsActivity details = openDetails(main, 104);

        shadowOf(details).clickMenuItem(R.id.set_order_completed);

        assertEquals("Это не ваш заказ: он не взят в работу", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MyOrders.getInstance().getByOrderId(104).Status);
    }
}
