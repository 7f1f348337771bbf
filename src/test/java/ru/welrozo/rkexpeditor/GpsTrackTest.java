/*
 * Checks the GPS track flow end to end against the replacement server. Points are stored only once
 * an order is in work, the upload alarm sends all unsent points in one request and marks them
 * sent, and a failed upload leaves every point unsent and reports EXP-008. JobTestBase helpers
 * launch the screen, move the device and wait for background work.
 */
package ru.welrozo.rkexpeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.welrozo.rkexpeditor.gps.GpxGlobals;
import ru.welrozo.rkexpeditor.gps.TracksDbAdapter;
import ru.welrozo.rkexpeditor.gps.gpxsender.GpxSender;

public class GpsTrackTest extends JobTestBase {

    /**
     * Closes the cursor after counting so that no database cursor is left open.
     */
    private int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void fireUploadAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires whichever alarm is scheduled next, which these tests take to be the upload alarm.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void pointsAreRecordedOnlyWhileAnOrderIsInWork() {
        MainActivity main = launchMain();
        TracksDbAdapter tracks = new TracksDbAdapter(app).open();
        moveTo(55.76, 37.61);
        // Moving before any order is in work must store nothing.
        assertEquals(0, count(tracks.fetchAllTracks()));

        takeIntoWork(main, 101);
        int taken = count(tracks.fetchAllTracks());
        // Taking an order may itself store points, so the later check is relative to this count
        // rather than a fixed total.
        assertTrue(taken > 0);
        moveTo(55.77, 37.62);

        assertEquals(taken + 1, count(tracks.fetchAllTracks()));
        Cursor cursor = tracks.fetchLastTracks(1);
        assertEquals(HostApp.EXP_NAME, cursor.getString(cursor.getColumnIndex("name")));
        assertEquals(55.77, cursor.getDouble(cursor.getColumnIndex("lat")), 1e-9);
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("send")));
        cursor.close();
    }

    @Test
    public void theAlarmUploadsUnsentPointsAsOneGpxDocument() throws Exception {
        MainActivity main = launchMain();
        takeIntoWork(main, 101);
        moveTo(55.77, 37.62);
        TracksDbAdapter tracks = new TracksDbAdapter(app).open();
        int stored = count(tracks.fetchAllTracks());

        fireUploadAlarm();
        waitUntil(() -> count(tracks.fetchNoSendTracks()) == 0);

        List<String[]> points = HostApp.server.points();
        assertEquals(stored, points.size());
        assertEquals(1, HostApp.server.log().stream().filter(l -> l.contains("/api/gpx/addgpx/")).count());
        // The last uploaded point is the one just moved to. It carries the track GUID, the
        // expeditor GUID and the latitude as text.
        String[] last = points.get(stored - 1);
        assertEquals(GpxGlobals.TRACK_GUID, last[0]);
        assertEquals(Globals.ExpGuid, last[1]);
        assertEquals("55.77", last[2]);
        // The expected user agent is read by reflection from GpxSender's private constant, so the
        // test follows whatever value it holds.
        Field agent = GpxSender.class.getDeclaredField("GPX_HEADER_USER_AGENT");
        agent.setAccessible(true);
        assertEquals(agent.get(null), HostApp.server.lastUserAgent());
    }

    @Test
    public void pointsStayUnsentWhenTheUploadFails() {
        MainActivity main = launchMain();
        takeIntoWork(main, 101);
        // Stopping the server makes the upload fail as a connection error.
        HostApp.server.stop();

        fireUploadAlarm();
        waitUntil(() -> !errors.isEmpty());

        assertEquals("EXP-008", error(0).getErrCode());
        TracksDbAdapter tracks = new TracksDbAdapter(app).open();
        assertEquals(count(tracks.fetchAllTracks()), count(tracks.fetchNoSendTracks()));
    }
}
