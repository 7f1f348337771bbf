/*
 * Shows a map from a bundled HTML page in a WebView and, once the page has loaded, hands it the
 * points passed in the intent. MAP_TYPE chooses between plain marks (initMarks) and a path
 * (drawPath20) that starts at the current best location. Loading order matters: the javascript:
 * URLs are issued from onPageFinished, because the page's functions exist only after it loads.
 * Page scripts can reach YandexJSInterface under the name "android".
 */
package ru.welrozo.rkexpeditor.maps.yandex;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;
import java.util.ArrayList;

import ru.welrozo.rkexpeditor.R;
import ru.welrozo.rkexpeditor.gps.GpsTracker;
import ru.welrozo.rkexpeditor.maps.MyWebChromeClient;
import ru.welrozo.rkexpeditor.utils.Utils;

public class YMapsActivity extends Activity implements LocationListener {
    /**
     * MARK and PATH are the values of the MAP_TYPE extra.
     */
    public static final int MARK = 0;
    public static final int PATH = 1;

    /**
     * Intent key for the points, which are read as an ArrayList of strings that are joined into a
     * JavaScript array.
     */
    public static final String PATH_POINTS = "PATH_POINTS";
    public static final String PATH_DESCS = "PATH_DESCS";
    public static final String MAP_TYPE = "MAP_TYPE";

    private WebView _webView;
    private Serializable _pathPoints;
    private Serializable _pathDescs;

    /**
     * Start of a drawn path; it is set from GpsTracker in onCreate and overwritten whenever
     * onLocationChanged is called.
     */
    private Location _mostRecentLocation;

    public Handler interfaceHandler;

    private int _mapType = MARK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ymaps);

        Intent intent = getIntent();
        _pathPoints = intent.getSerializableExtra(PATH_POINTS);
        // If the extra is missing, the map type falls back to MARK.
        _mapType = intent.getIntExtra(MAP_TYPE, MARK);

        _mostRecentLocation = GpsTracker.getBestLocation();

        setupWebView();
    }

    private void setupWebView() {
        _webView = (WebView) findViewById(R.id.ymaps_webview);
        _webView.setWebChromeClient(new MyWebChromeClient());
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = _webView.getSettings();

        // JavaScript must be on both for the map page and for the javascript: URLs that pass it
        // data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setGeolocationEnabled(true);

        YandexJSInterface myJavaScriptInterface = new YandexJSInterface(this);
        _webView.addJavascriptInterface(myJavaScriptInterface, "android");

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any map type other than MARK or PATH loads the page but draws nothing.
                switch (_mapType) {
                    case MARK:
                        initPlacemarks();
                        break;
                    case PATH:
                        initPath();
                        break;
                }
            }
        });

        // The page is loaded last, so the client with onPageFinished is already in place.
        _webView.loadUrl("file:///android_asset/www/yandex/ymap_index.html");
    }

    public void initPlacemarks() {
        // The list is turned into a string by Utils.arrayListToString and placed inside square
        // brackets, so initMarks gets a single array argument.
        String json = Utils.arrayListToString((ArrayList<String>) _pathPoints, "", ",");
        String pathUrl = String.format("javascript:initMarks([%s])", json);

        _webView.loadUrl(pathUrl);
    }

    public void initPath() {
        // With no known location there is no start point for the path, so only marks are shown.
        if (_mostRecentLocation == null) {
            initPlacemarks();
        } else {
            // The %s format prints each double with a dot decimal, so latitude 55.75 and longitude
            // 37.62 become "[55.75, 37.62]", which is then placed before the path points.
            String loc = String.format("[%s, %s]", _mostRecentLocation.getLatitude(), _mostRecentLocation.getLongitude());
            String json = loc + "," +
                    Utils.arrayListToString((ArrayList<String>) _pathPoints, ",");
            String pathUrl = String.format("javascript:drawPath20([%s])", json);

            _webView.loadUrl(pathUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action, and the home button acts like back.
        switch (id) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationChanged(Location location) {
        _mostRecentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
