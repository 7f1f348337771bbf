/*
 * Uploads GPS track points that are not yet sent, as one GPX document posted to a server in the
 * background, then marks those points as sent. doInBackground reads unsent rows through
 * TracksDbAdapter, formats each row as a trkpt element, and wraps them in a gpx/trk envelope
 * carrying the device, expedition and track guids. post sends the XML, records either the reply
 * body or an error code in a Response, and posts one notification through NotificationCenter.
 * setSended runs on the collected ids only when that Response has no error. Nothing happens unless
 * both ExpGuid and TRACK_GUID are set.
 */
package ru.welrozo.rkexpeditor.gps.gpxsender;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.gps.GpxGlobals;
import ru.welrozo.rkexpeditor.gps.TracksDbAdapter;
import ru.welrozo.rkexpeditor.models.Response;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;
import ru.welrozo.rkexpeditor.utils.Utils;

public class GpxSender extends AsyncTask {

    /**
     * Notification name for the success message, which has the form "Sent: N".
     */
    public static final String NOTIFICATION_MESSAGE = "ru.welrozo.rkexpeditor.gps.gpxsende.NOTIFICATION_MESSAGE";
    private static final String LOG = "GpxSender";
    /**
     * Format for one track point, filled with lat, lon, ISO time, fix and sat in that order.
     */
    private static final String TRACK_XML = "<trkpt lat=\"%s\" lon=\"%s\"><time>%s</time><fix>%s</fix><sat>%s</sat></trkpt>";
    /**
     * Sent as the User-Agent header on every POST.
     */
    private static final String GPX_HEADER_USER_AGENT = "VUNTR1BYO2JkZjU2YmJlLTVmYWQtNDQzNi1iZjQ3LTk4OTk4NDc3OTRkMDsyMDJDQjk2MkFDNTkwNzVCOTY0QjA3MTUyRDIzNEI3MA==";
    private Context _ctx;
    /**
     * Holds the Response of the latest post call and is replaced at the start of each call.
     */
    private Response _result;

    public GpxSender(Context ctx) {
        this._ctx = ctx;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        // In debug builds the task returns before touching the database, so no points are sent or
        // marked.
        if (Globals.IS_DEBUG) {
            return null;
        }

        // Both guids must be non-empty, otherwise no database is opened and no request is made.
        if (!TextUtils.isEmpty(Globals.ExpGuid) && !TextUtils.isEmpty(GpxGlobals.TRACK_GUID)) {
            String url = GpxGlobals.GPX_BASE_URL + GpxGlobals.GPX_ADDTRACK_URL;

            TracksDbAdapter tracks = new TracksDbAdapter(_ctx);
            tracks.open();

            Cursor cursor = tracks.fetchNoSendTracks();

            // With no unsent rows there is no request and no notification.
            if (cursor.getCount() > 0) {
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> trackPoints = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Ids are collected in the same order as the points, so that after a
                    // successful send exactly these rows are marked.
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    ids.add(id);

                    String lat = Double.toString(cursor.getDouble(cursor.getColumnIndex("lat")));
                    String lon = Double.toString(cursor.getDouble(cursor.getColumnIndex("lon")));
                    String time = Utils.isoDateTime(cursor.getLong(cursor.getColumnIndex("time")));
                    // Fix and sat are the constants "1d" and "1" for every point and are not read
                    // from the cursor.
                    String fix = "1d";
                    String sat = "1";

                    trackPoints.add(String.format(TRACK_XML, lat, lon, time, fix, sat));
                    cursor.moveToNext();
                }

                // The document time is the moment of sending, not the time of any point.
                String time = Utils.isoDateTime(System.currentTimeMillis());
                // The name is free text, so it is escaped before going into the XML
                String expName = Globals.ExpName == null ? null : TextUtils.htmlEncode(Globals.ExpName);
                String xml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx creator=\"%s\" author=\"%s\" ><time>%s</time><trk guid=\"%s\"><name>%s</name><trkseg>%s</trkseg></trk></gpx>",
                        Globals.DeviceGuid,
                        Globals.ExpGuid,
                        time,
                        GpxGlobals.TRACK_GUID,
                        expName,
                        TextUtils.join("", trackPoints));

                // The row count goes into the success notification, so three unsent rows give
                // "Sent: 3".
                Response resp = post(url, xml, cursor.getCount());
                if (!resp.hasError()) {
                    // Ids are joined as, for example, "4,7,9"; on error the rows stay unsent and
                    // are picked up again on the next run.
                    String idsStr = TextUtils.join(",", ids);
                    tracks.setSended(idsStr);
                }
            }
            cursor.close();
            tracks.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
    }

    private Response post(String url, String xmlData, int count) {
        _result = new Response();

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("User-Agent", GPX_HEADER_USER_AGENT);


            // A null or empty body sends the POST with no entity.
            if (xmlData != null && xmlData.length() > 0) {
                HttpEntity entity = new ByteArrayEntity(xmlData.getBytes("UTF-8"));
                httpPost.setEntity(entity);
            }

            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            // Only status 200 counts as success; any other code, such as 404, records EXP-006 with
            // the reason phrase.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                response.getEntity().writeTo(out);
                _result.setResponse(out.toString());
                out.close();
            } else {
                _result.setError("EXP-006", statusLine.getReasonPhrase());

                //Closes the connection.
                response.getEntity().getContent().close();
            }

        } catch (IOException e) {
            // Network and IO failures become EXP-008 and are not rethrown, so the caller just
            // skips marking rows.
            _result.setError("EXP-008", "Error connection to GPX server");
            e.printStackTrace();
        }

        // Each call posts exactly one notification: the Response under "NOTIFICATION_ERROR", or
        // the count message under NOTIFICATION_MESSAGE.
        if (_result.hasError()) {
            // Send error notification
            NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_ERROR", _result);
        } else {
            NotificationCenter.getInstance().postNotification(this, NOTIFICATION_MESSAGE, "Sent: " + count);
        }

        return _result;
    }
}
