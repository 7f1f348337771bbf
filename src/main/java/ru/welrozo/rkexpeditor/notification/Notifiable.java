package ru.welrozo.rkexpeditor.notification;

import java.io.IOException;

/**
 * An observer registered with NotificationCenter; it is called on the main thread.
 */
public interface Notifiable {
    void onNotification(Notification notify) throws IOException;
}
