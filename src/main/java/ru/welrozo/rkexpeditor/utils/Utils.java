/*
 * Static helpers shared across the app: placing a phone call, joining lists into strings, filling
 * text views, building a stable device GUID, formatting dates, money and MD5 hashes, and
 * normalizing URLs. Between calls the methods share only the CRC32 used by GuidFromString, which
 * is reset after each use.
 */
package ru.welrozo.rkexpeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

import ru.welrozo.rkexpeditor.App;

public class Utils {

    public Utils() {
    }

    public static void dialNumber(Activity activity, String number) {
        // Null or empty numbers are ignored. Otherwise ACTION_CALL starts the call directly
        // instead of opening the dialer.
        if(number == null || number.length() == 0)  return;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    public static String arrayListToString(ArrayList arrayList, String delimiter) {
        return arrayListToString(arrayList, "'", delimiter);
    }

    /**
     * Each item is wrapped in pref on both sides, and items are separated by delimiter. For
     * example, ["a","b"] with "'" and "," gives "'a','b'"; an empty list gives "".
     */
    public static String arrayListToString(ArrayList arrayList, String pref, String delimiter) {
        StringBuilder str = new StringBuilder();
        if (arrayList.size() > 0) {
            str.append(pref + arrayList.get(0) + pref);
            for (int i = 1; i < arrayList.size(); i++) {
                str.append(delimiter);
                str.append(pref + arrayList.get(i) + pref);
            }
        }
        return str.toString();
    }

    public static String arrayListToString(ArrayList arrayList, String pref, String delimiter, int maxCount) {
        // Zero means no limit. Otherwise n caps the loop, so three items with maxCount 2 and
        // delimiter "|" give "a|b". The first item is appended even when maxCount is negative, so
        // a non-empty list always yields at least that item.
        if(maxCount == 0)   return arrayListToString(arrayList, pref, delimiter);
        int n = Math.min(maxCount, arrayList.size());
        StringBuilder str = new StringBuilder();
        if (arrayList.size() > 0) {
            str.append(pref + arrayList.get(0) + pref);
            for (int i = 1; i < n; i++) {
                str.append(delimiter);
                str.append(pref + arrayList.get(i) + pref);
            }
        }
        return str.toString();
    }

    public static void initTextView(View view, int resource, String value, String defValue) {
        TextView tv = (TextView) view.findViewById(resource);
        if (tv != null) {
            // A null value shows defValue, and a layout without that id is left alone.
            tv.setText(value == null ? defValue : value);
        }
    }

    public static boolean stringNullOrEmpty(String s) {
        if (s == null || s.length() == 0)
            return true;
        else
            return false;
    }

    public static String getEditTextOrHint(EditText ed) {
        // Returns the typed text, or the hint when nothing is typed, or "" when there is no hint
        // either.
        String res = ed.getText().toString();
        if (res.length() == 0)
            res = ed.getHint() == null ? "" : ed.getHint().toString();
        return res;
    }

    // IMEI
    public static String GuidFromImei() {
        Context ctx = App.getAppContext();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Both identifiers feed GuidFromString, so the result stays the same for a device as long
        // as they do.
        String imeiString = tm.getDeviceId();
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return GuidFromString(imeiString, androidId);
    }

    // Builds a reproducible version-4 style UUID string from CRC32 checksums of the two strings
    private static CRC32 localCRC32Generator = new CRC32();

    public static String GuidFromString(String imei, String androidId) {
        // The CRC is cumulative: the second value covers imei followed by androidId, not androidId
        // alone.
        localCRC32Generator.update(imei.getBytes());
        Long imeiChecksum = localCRC32Generator.getValue();
        localCRC32Generator.update(androidId.getBytes());
        Long imeiAndAndroidIdChecksum = localCRC32Generator.getValue();
        // Reset so the next call starts from an empty checksum; the field is static and shared by
        // all calls.
        localCRC32Generator.reset();

        // CRC32 values use up to 32 bits, so these 64-bit products can pass Long.MAX_VALUE and
        // wrap around. UUID takes the bits as they are.
        Long mostSigBits = imeiChecksum * imeiAndAndroidIdChecksum;
        Long leastSigBits = imeiAndAndroidIdChecksum * imeiAndAndroidIdChecksum;
        StringBuffer uuid = new StringBuffer(new UUID(mostSigBits, leastSigBits).toString());

        // Index 14 is the first digit of the third group and is set to the version digit 4.
        uuid.replace(14, 15, "4");
        // Index 19 is the first digit of the fourth group and is forced into the variant range 8,
        // 9, a or b.
        uuid.replace(19, 20, convertSecondReservedCharacter(uuid.substring(19, 20)));

        return uuid.toString();
    }

    private static String convertSecondReservedCharacter(String aString) {
        String[] stringArray = {"8", "9", "a", "b"};

        // Uses the character code modulo 4: for example '0' (48) gives index 0, which is "8", and
        // 'f' (102) gives index 2, which is "a".
        int firstCharacter = aString.charAt(0);
        firstCharacter %= 4;
        aString = stringArray[firstCharacter];
        return aString;
    }

    public static String isoDateTime(long time) {
        Date date = new Date(time);
        // The trailing Z is a literal; the time zone set below is what makes the output actually
        // UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }


    public static String toDateTimeString(String dt) {
        if (TextUtils.isEmpty(dt))    return "";
        String s = "";
        try {
            // Parses from the start of the string, so extra trailing text such as fractional
            // seconds is ignored. Input that does not match returns "".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date newDate = sdf.parse(dt);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            s = sdf1.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String Md5(String s) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Bytes use the platform default charset. Each digest byte becomes two lowercase hex
            // digits, giving a 32-character string, or "" if MD5 is unavailable.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            result = hexString.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String moneyFormat(double number){
        final float epsilon = 0.004f;
        // Values within 0.004 of a whole number print without decimals, right-aligned in 10
        // characters. So 12.003 gives "        12" and 12.5 gives "     12.50", using the default
        // locale's decimal separator.
        if (Math.abs(Math.round(number) - number) < epsilon) {
            return String.format("%10.0f", number);
        } else {
            return String.format("%10.2f", number);
        }
    }

    public static String getResourceText(int resId) {
        return App.getAppContext().getResources().getText(resId).toString();
    }

    public static String addLastSlash(String str) {
        // Null or empty input becomes "/"; otherwise a slash is appended only when the last
        // character is not one.
        if (TextUtils.isEmpty(str))  str = "/";
        else  if (str.lastIndexOf("/") != str.length() - 1)    str += "/";
        return str;
    }

    public static String normalizeHttpUrl(String str) {
        if (TextUtils.isEmpty(str))  str = "http://";
        else {
            if(str.indexOf("http://") < 0 && str.indexOf("https://") < 0)   str = "http://" + str;
            if (str.lastIndexOf("/") != str.length() - 1)    str += "/";
        }
        return str;
    }

    public static String normalizeString(String str) {
        // Only spaces are replaced; other whitespace stays.
        return str.replace(" ", "_");
    }

}
