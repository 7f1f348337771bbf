package ru.welrozo.rkexpeditor.maps.yandex;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class YandexJSInterface {
    YMapsActivity mContext;

    /** Instantiate the interface and set the context */
    YandexJSInterface(Context c) {
        // Only a YMapsActivity is accepted; any other context fails the cast.
        mContext = (YMapsActivity) c;
    }

    @JavascriptInterface
    public void getDeviceInfo() {
    }
}
