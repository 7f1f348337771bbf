/*
 * Launches the main activity through the shared test base and prints each row of the orders list
 * and the my-orders list as text. It then renders the whole window into a bitmap and writes it out
 * as a PNG. Rows are produced by calling the adapter's getView directly, so the printout follows
 * what the list itself would draw.
 */
package ru.welrozo.rkexpeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): HostApp plays the phone and the replacement server, the app starts
 * as on a device, then the main screen is printed and saved as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends JobTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launchMain();

        System.out.println("== Orders (server " + Globals.BASE_URL + ")");
        print(ordersList(main));
        System.out.println("== My orders");
        print((ListView) main.findViewById(R.id.lvMyOrders));

        View screen = main.getWindow().getDecorView();
        // The decor view must already be laid out, because its width and height set the bitmap
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen saved as target/main-screen.png");
    }

    private static void print(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Enabled rows are indented four spaces and disabled rows two, so section headers
            // stand out in the printout.
            StringBuilder line = new StringBuilder(adapter.isEnabled(i) ? "    " : "  ");
            texts(adapter.getView(i, null, list), line);
            System.out.println(line.toString().replace("\n", ", "));
        }
    }

    /**
     * Walks the view tree depth first, appending the checkbox state and any non-empty visible text
     * followed by " | ". A hidden view adds nothing of its own, but its children are still
     * visited.
     */
    private static void texts(View view, StringBuilder line) {
        if (view instanceof CheckBox && view.getVisibility() == View.VISIBLE)
            line.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ");
        else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            line.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), line);
    }
}
