package ru.welrozo.rkexpeditor;

/**
 * Process-wide values: server addresses, the build mode, this device and the signed-in expeditor.
 */
public class Globals {
    /**
     * The delivery server; a placeholder until the Settings screen or the saved settings set it.
     */
    public static String BASE_URL = "http://delivery.server.example/";

    public static final String LOAD_ORDERS_URL = "api/orders/list/";
    public static final String LOAD_MYORDERS_URL = "api/orders/my/";
    public static final String CREATE_EVENT_URL = "api/orders/event/";

    /**
     * A debug build reads the demo order list and sends no events.
     */
    public static boolean IS_DEBUG = false;

    public static int ExpId = 0;
    public static String ExpName = "";
    public static String ExpGuid = "";
    public static int ExpFilialId = 0;

    public static String DeviceGuid = "";
}
