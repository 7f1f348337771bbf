/*
 * Keeps observers for each id in a map guarded by the instance lock. postNotification either
 * dispatches at once on the main thread or queues the dispatch on the main Looper through a
 * Handler. Dispatch copies the observer list under the lock and calls the observers outside it, so
 * an observer may add or remove observers during its own callback.
 */
package ru.welrozo.rkexpeditor.notification;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide notification hub. Posts may come from any thread; every observer of the id is
 * called on the main thread, at once when the post is made there.
 */
public class NotificationCenter {
    private static NotificationCenter instance = null;
    private final HashMap<String, ArrayList<Notifiable>> _observers = new HashMap<>();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    private NotificationCenter() {}

    /**
     * Created lazily under the class lock, so every thread shares one instance.
     */
    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    public synchronized void addObserver(String id, Notifiable observer) {
        ArrayList<Notifiable> list = _observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            _observers.put(id, list);
        }
        // Adding the same observer twice for an id keeps a single entry, so it is called once per
        // post.
        if (!list.contains(observer))
            list.add(observer);
    }

    public synchronized void removeObserver(String id, Notifiable observer) {
        ArrayList<Notifiable> list = _observers.get(id);
        if (list != null)
            list.remove(observer);
    }

    public void postNotification(Object sender, String id) {
        postNotification(sender, id, null);
    }

    public void postNotification(Object sender, String id, Object object) {
        final Notification notification = new Notification(id, sender, object);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(notification);
        } else {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(notification);
                }
            });
        }
    }

    private void dispatch(Notification notification) {
        ArrayList<Notifiable> observers;
        synchronized (this) {
            ArrayList<Notifiable> list = _observers.get(notification.getId());
            if (list == null) return;
            // Because of the copy, callbacks can change registrations without a
            // ConcurrentModificationException. An observer removed during a dispatch still
            // receives that notification.
            observers = new ArrayList<>(list);
        }
        for (Notifiable observer : observers) {
            try {
                observer.onNotification(notification);
            } catch (IOException ex) {
                // An IOException from one observer is logged and the remaining observers still
                // run. Any other exception propagates.
                Log.d("NotificationCenter", ex.getMessage());
            }
        }
    }
}
