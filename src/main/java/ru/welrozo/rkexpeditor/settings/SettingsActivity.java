/*
 * Lets the user view and edit the main and GPX server addresses, and shows the device GUID and app
 * version. onCreate fills the fields from Globals and GpxGlobals. onClick normalizes both fields
 * and passes them to SettingsManager, which updates those globals and persists them.
 */
package ru.welrozo.rkexpeditor.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.welrozo.rkexpeditor.App;
import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.R;
import ru.welrozo.rkexpeditor.dialogs.Alert;
import ru.welrozo.rkexpeditor.gps.GpxGlobals;
import ru.welrozo.rkexpeditor.utils.Utils;

public class SettingsActivity extends Activity {
    private EditText edUrl;
    private EditText edGpxUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        edUrl = (EditText)findViewById(R.id.edUrl);
        if(edUrl != null)   edUrl.setText(Globals.BASE_URL);
        edGpxUrl = (EditText)findViewById(R.id.edGpxUrl);
        if(edGpxUrl != null)
            edGpxUrl.setText(GpxGlobals.GPX_BASE_URL);
        TextView tvDevGuid = (TextView)findViewById(R.id.tvDevGuid);
        if(tvDevGuid != null)   tvDevGuid.setText(Globals.DeviceGuid);
        TextView tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
        if(tvAppVersion != null)   tvAppVersion.setText(App.getAppVersion());
    }

    public void onClick(View v) {
        String url = Utils.normalizeHttpUrl(Utils.getEditTextOrHint(edUrl));
        String gpxurl = Utils.normalizeHttpUrl(Utils.getEditTextOrHint(edGpxUrl));

        SettingsManager manager = new SettingsManager(this);
        manager.setSettings(url, gpxurl);

        Alert.showInCenter(this, R.string.saved, Alert.LENGTH_SHORT);
    }

}
