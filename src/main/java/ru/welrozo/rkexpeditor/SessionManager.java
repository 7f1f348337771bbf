package ru.welrozo.rkexpeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in expeditor, kept in the private preferences file "rkexpeditor_session" by the
 * sign-in, which is not part of this app.
 */
public class SessionManager {
    private static final String PREF_NAME = "rkexpeditor_session";

    public static final String KEY_EXP_ID = "exp_id";
    public static final String KEY_EXP_NAME = "exp_name";
    public static final String KEY_EXP_GUID = "exp_guid";
    public static final String KEY_EXP_FILIAL_ID = "exp_filial_id";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getExpId() {
        return pref.getInt(KEY_EXP_ID, 0);
    }

    public String getExpName() {
        return pref.getString(KEY_EXP_NAME, "");
    }

    public String getExpGuid() {
        return pref.getString(KEY_EXP_GUID, "");
    }

    public int getExpFilialId() {
        return pref.getInt(KEY_EXP_FILIAL_ID, 0);
    }
}
