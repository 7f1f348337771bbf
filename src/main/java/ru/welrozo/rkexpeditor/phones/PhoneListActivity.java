/*
 * Lists the strings passed in KEY_PHONES and, in type 1 mode, returns the tapped one to the
 * caller. The caller sets KEY_TYPE. Type 1, the default, is the phone picker; any other value
 * retitles the screen as a comment list whose rows do nothing when tapped. The chosen number comes
 * back through setResult with RESULT_OK under KEY_PHONE_TO_DIAL, so the caller must start this
 * activity for a result.
 */
package ru.welrozo.rkexpeditor.phones;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.welrozo.rkexpeditor.R;

public class PhoneListActivity extends Activity {

    public static final String KEY_PHONES = "KEY_PHONES";
    public static final String KEY_PHONE_TO_DIAL = "KEY_PHONE_TO_DIAL";
    public static final String KEY_TYPE = "KEY_TYPE";
    private ArrayAdapter<String> _phonesAdapter;

    private ArrayList<String> _phones;
    /**
     * Mode read from the intent in onCreate: 1 selects a number, and other values only display the
     * list.
     */
    private int _type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_list);
        Intent intent = getIntent();
        _phones = intent.getStringArrayListExtra(KEY_PHONES);
        _type = intent.getIntExtra(KEY_TYPE, 1);
        if(_type != 1)  setTitle(R.string.comment_list_title);

        // An ArrayAdapter given a single layout id needs phone_list_row to be a TextView, and the
        // click handler relies on this when it casts the row.
        _phonesAdapter = new ArrayAdapter<String>(this, R.layout.phone_list_row);
        // Items are copied one by one; KEY_PHONES must be present, since the list is iterated
        // without a null check.
        for(String p : _phones)
            _phonesAdapter.add(p);
        ListView lvPhones = (ListView) findViewById(R.id.lvPhones);
        lvPhones.setAdapter(_phonesAdapter);
        lvPhones.setOnItemClickListener(lvPhonesClickListener);
    }

    private AdapterView.OnItemClickListener lvPhonesClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if(_type == 1) {
                // Возвращаем выбранный телефон вызвавшей активити и закрываемся

                String phone = ((TextView) v).getText().toString();
                Intent intent = new Intent();
                intent.putExtra(KEY_PHONE_TO_DIAL, phone);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };
}
