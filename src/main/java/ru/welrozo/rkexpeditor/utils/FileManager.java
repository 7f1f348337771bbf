/*
 * Reads a whole asset into a String through the App context, so App.onCreate must have run first.
 */
package ru.welrozo.rkexpeditor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.welrozo.rkexpeditor.App;

public class FileManager {

    /**
     * The UTF-8 text of the app asset at path, e.g. "demo/demo_order_list.xml".
     */
    public static String getStringFromFile(String path) throws IOException {
        InputStream in = App.getAppContext().getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends when read returns -1 at end of stream. The finally block closes the
            // stream even if reading fails.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
