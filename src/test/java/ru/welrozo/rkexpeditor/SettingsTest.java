package ru.welrozo.rkexpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.welrozo.rkexpeditor.settings.SettingsActivity;
import ru.welrozo.rkexpeditor.settings.SettingsManager;
import stubs.DeliveryServer;

public class SettingsTest extends JobTestBase {

    @Test
    public void savedAddressIsUsedAtOnceAndAfterARestart() throws Exception {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = startedActivity(main, SettingsActivity.class);
        EditText url = (EditText) settings.findViewById(R.id.edUrl);
        assertEquals(Globals.BASE_URL, url.getText().toString());
        assertFalse(Globals.DeviceGuid.isEmpty());
        assertEquals(Globals.DeviceGuid, ((TextView) settings.findViewById(R.id.tvDevGuid)).getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tvAppVersion)).getText().toString());

        DeliveryServer other = DeliveryServer.start(0, Paths.get("src/main/assets/demo/demo_order_list.xml"));
        try {
            String saved = "http://127.0.0.1:" + other.port() + "/";
            url.setText("127.0.0.1:" + other.port());
            LinearLayout form = (LinearLayout) url.getParent();
            form.getChildAt(form.getChildCount() - 1).performClick();
            assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast());
            assertEquals(saved, new SettingsManager(app).getSetting(SettingsManager.SETTINGS_KEY_BASEURL));

            launchMain();
            assertEquals(1, other.log().size());

            Globals.BASE_URL = "http://stale.example/";
            app.onCreate();
            observe();
            launchMain();
            assertEquals(saved, Globals.BASE_URL);
            assertEquals(2, other.log().size());
        } finally {
            other.stop();
        }

        LinearLayout form = (LinearLayout) url.getParent();
        url.setText("https://delivery.example/");
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals("https://delivery.example/", new SettingsManager(app).getSetting(SettingsManager.SETTINGS_KEY_BASEURL));

        url.setText("");
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals("http://delivery.server.example/", Globals.BASE_URL);
    }
}
