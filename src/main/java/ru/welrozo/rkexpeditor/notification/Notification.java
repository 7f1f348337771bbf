package ru.welrozo.rkexpeditor.notification;

/**
 * One posted notification: its id, the object that posted it and an optional payload.
 */
public class Notification {
    private final String _id;
    private final Object _sender;
    private final Object _object;

    public Notification(String id, Object sender, Object object) {
        _id = id;
        _sender = sender;
        _object = object;
    }

    public String getId() {
        return _id;
    }

    public Object getSender() {
        return _sender;
    }

    public Object getObject() {
        return _object;
    }
}
