/*
 * Shows short messages to the user. Toasts are pinned to the screen centre and take either literal
 * text or a string resource id, with an optional duration. The warning dialog has two buttons
 * whose titles and click handlers come from the caller.
 */
package ru.welrozo.rkexpeditor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import ru.welrozo.rkexpeditor.R;

public class Alert {
	
	/**
	 * These alias the toast durations for callers of the three-argument overloads. The
	 * two-argument overloads pass the short duration directly, so reassigning these fields does
	 * not affect them.
	 */
	public static int LENGTH_SHORT = Toast.LENGTH_SHORT;
	public static int LENGTH_LONG = Toast.LENGTH_LONG;
	
	public static void showInCenter(Activity activity, String text, int duration) {
		Toast toast = Toast.makeText(activity, text, duration);
	    // Gravity CENTER with zero offsets places the toast in the middle of the screen instead of
	    // its default position.
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
    }
	
	public static void showInCenter(Activity activity, int resource, int duration) {
		Toast toast = Toast.makeText(activity, resource, duration);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
    }
	
	public static void showInCenter(Activity activity, String text) {
		Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
    }
	
	public static void showInCenter(Activity activity, int resource) {
		Toast toast = Toast.makeText(activity, resource, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
    }
	
	public static void showWarningDialog(Context context, String title, String message, 
											String negativeButtonTitle, DialogInterface.OnClickListener negativeButtonClickListener, 
											String positiveButtonTitle, DialogInterface.OnClickListener positiveButtonClickListener) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
	    alert.setIcon(R.mipmap.ic_warning_amber);
	    alert.setTitle(title);
		alert.setMessage(message);
		alert.setNegativeButton(negativeButtonTitle, negativeButtonClickListener);
		alert.setPositiveButton(positiveButtonTitle, positiveButtonClickListener);
		alert.show();
	}
}
