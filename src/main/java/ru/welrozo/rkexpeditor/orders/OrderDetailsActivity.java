/*
 * Shows one order, looked up in the MyOrders singleton by the id passed in the launching intent.
 * It fills the title, sum, date, status, client, address, comments, up to two phones, the dish
 * list and the status colour. The courier can open the address on a map, call a client phone or
 * mark the order done. Marking done goes through onCompleted, which accepts only when the best
 * current location or a stored track point lies within 500 metres of the order's coordinates. On
 * success it updates the order, posts a change notification, refreshes the views and sends an
 * execution event.
 */
package ru.welrozo.rkexpeditor.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.welrozo.rkexpeditor.App;
import ru.welrozo.rkexpeditor.R;
import ru.welrozo.rkexpeditor.dialogs.Alert;
import ru.welrozo.rkexpeditor.events.EventCreator;
import ru.welrozo.rkexpeditor.gps.GpsTracker;
import ru.welrozo.rkexpeditor.gps.TracksDbAdapter;
import ru.welrozo.rkexpeditor.maps.yandex.YMapsActivity;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;
import ru.welrozo.rkexpeditor.phones.PhoneListActivity;
import ru.welrozo.rkexpeditor.utils.MyLeadingMarginSpan2;
import ru.welrozo.rkexpeditor.utils.Utils;

public class OrderDetailsActivity extends Activity {

    /**
     * Intent extra key holding the order id as a long; a missing extra reads as -1, and then no
     * order is looked up.
     */
    public static final String KEY_VISIT_ID = "KEY_VISIT";
    public static final int REQUEST_PHONE_TO_DIAL = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult handles only
     * REQUEST_PHONE_TO_DIAL.
     */
    public static final int REQUEST_SHOW_GOOGLE_MAP = REQUEST_PHONE_TO_DIAL + 1;
    private static final Logger _log = LoggerFactory.getLogger(OrderDetailsActivity.class);
    private final String TAG = "OrderDetailsActivity";
    /**
     * Refers to this same activity; used for resources, the tracks adapter and the warning dialog
     * builder.
     */
    private Context _context;
    private Order _order;
    private ListView _lvContent;
    /**
     * Kept from onCreateOptionsMenu so setVisibleCompletedMenu can find the completed item; it
     * stays null until the menu is created.
     */
    private Menu _menu;
    private LinearLayout llStatusLine, llComments, llCommentSeparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        _context = this;

        // Only ids above -1 are looked up among the courier's own orders; otherwise _order stays
        // null.
        long orderId = getIntent().getLongExtra(KEY_VISIT_ID, -1);
        if (orderId > -1) {
            MyOrders orders = MyOrders.getInstance();
            _order = orders.getByOrderId(orderId);
        }

        ImageButton btnMap = (ImageButton) findViewById(R.id.btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddressOnMap();
            }
        });

        ImageButton btnCall = (ImageButton) findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhonesList();
            }
        });

        llCommentSeparator = (LinearLayout) findViewById(R.id.llCommentSeparator);
        llComments = (LinearLayout) findViewById(R.id.llComments);

        // Runs after the comment layouts are found, because initData may hide them through
        // hideCommentsComponents.
        initData();
    }

    /**
     * Copies the current order fields into the views. onCompleted calls it again after the order
     * is set executed, and each step overwrites its view, setting text or replacing the adapter.
     */
    private void initData() {
        Resources res = getResources();
        String orderNameTitle = res.getString(R.string.title_activity_order_details);
        // The title is the resource text followed directly by the order number, with no separator
        // added here.
        String title = orderNameTitle + _order.OrderNum;
        setTitle(title);

        // Each call passes Utils.initTextView a default value next to the order field, for example
        // 0.00 for the sum.
        initTextView(R.id.tvSum, _order.Summ, "0.00");
        initTextView(R.id.tvDate, _order.getDeliveryTime(), "");
        initTextView(R.id.tvStatus, _order.getStatusString(), "");
        initTextView(R.id.tvFio, _order.Fio, "");
        initTextView(R.id.tvAddress, _order.Address, "");

        // The section is hidden only when all three comments are empty.
        if (Utils.stringNullOrEmpty(_order.OrdComment) && Utils.stringNullOrEmpty(_order.AddrComment)
                && Utils.stringNullOrEmpty(_order.ClientComment))
            hideCommentsComponents();
        else {
            // The joined text is checked again, so the section is also hidden if the join yields
            // nothing.
            String text = getCommentsText();
            if (TextUtils.isEmpty(text))
                hideCommentsComponents();
            else {
                Drawable dIcon = getResources().getDrawable(R.drawable.ic_comment_orange_24);
                // The indent is the icon's intrinsic width plus 10 pixels, so an icon 48 pixels
                // wide gives a margin of 58.
                int leftMargin = dIcon.getIntrinsicWidth() + 10;
                ImageView icon = (ImageView) findViewById(R.id.ivComment);
                icon.setBackgroundDrawable(dIcon);

                SpannableString ss = new SpannableString(text);
                // The span covers the whole text, from 0 to its length, and receives the margin
                // computed from the icon.
                ss.setSpan(new MyLeadingMarginSpan2(1, leftMargin), 0, ss.length(), 0);

                ((TextView) findViewById(R.id.tvComment)).setText(ss);
            }
        }

        // At most the first two phones are shown, joined by a newline: for numbers A, B and C the
        // loop runs only for i=1, giving A, a newline, then B.
        ArrayList<String> phones = _order.Phones;
        StringBuilder phonesStr = new StringBuilder();
        if (phones.size() > 0) {
            phonesStr.append(phones.get(0));
            for (int i = 1; i < Math.min(2, phones.size()); i++) {
                phonesStr.append("\n").append(phones.get(i));
            }
        }

        initTextView(R.id.tvPhones, phonesStr.toString(), "");

        OrderContentAdapter adapter = new OrderContentAdapter(this, _order.Dishes);
        _lvContent = (ListView) findViewById(R.id.lvExtData);
        _lvContent.setAdapter(adapter);

        llStatusLine = (LinearLayout) findViewById(R.id.llStatusLine);
        // Skipped when the layout has no llStatusLine view.
        if (llStatusLine != null) {
            int color;
            // Statuses 2 and 7 use the sent colour once IsSent is set. Any other case looks up a
            // colour by Status minus one, so status 1 maps to index 0.
            if ((_order.Status == 2 || _order.Status == 7) && _order.IsSent)
                color = _context.getResources().getColor(R.color.myorder_is_sent);
            else
                color = OrdersUtils.orderStatusColor(_order.Status - 1);
            llStatusLine.setBackgroundColor(color);
        }
    }

    private void hideCommentsComponents() {
        llCommentSeparator.setVisibility(View.GONE);
        llComments.setVisibility(View.GONE);
    }

    /**
     * Joins the order, address and client comments in that order, with a newline only between
     * non-empty parts. With only the address and client comments set, the result is the address
     * comment, a newline, then the client comment.
     */
    private String getCommentsText() {
        String result = "";
        if (!Utils.stringNullOrEmpty(_order.OrdComment))
            result += _order.OrdComment;

        if (!Utils.stringNullOrEmpty(_order.AddrComment)) {
            if (TextUtils.isEmpty(result))
                result += _order.AddrComment;
            else
                result += "\n" + _order.AddrComment;
        }
        if (!Utils.stringNullOrEmpty(_order.ClientComment)) {
            if (TextUtils.isEmpty(result))
                result += _order.ClientComment;
            else
                result += "\n" + _order.ClientComment;
        }

        return result;
    }

    private void initTextView(int resource, String value, String defValue) {
        // Passes the window's decor view as the root in which Utils.initTextView finds the view.
        Utils.initTextView(getWindow().getDecorView(), resource, value, defValue);
    }

    /**
     * Opens the map screen in path mode with a single point: the order's address text, not its
     * coordinates.
     */
    private void showAddressOnMap() {
        ArrayList<String> pathPoints = new ArrayList<>();
        pathPoints.add(_order.Address);
        Intent intent = new Intent(this, YMapsActivity.class);
        // Reorder-to-front brings an existing map activity forward instead of starting another
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putStringArrayListExtra(YMapsActivity.PATH_POINTS, pathPoints);
        intent.putExtra(YMapsActivity.MAP_TYPE, YMapsActivity.PATH);
        startActivity(intent);
    }

    /**
     * Позвонить на первый номер заказа
     */
    private void callFirstPhone() {
        // With no phones, a long centred alert is shown instead of dialling.
        if (_order.Phones.size() > 0) {
            String phone = _order.Phones.get(0);
            Utils.dialNumber(this, phone);
        } else
            Alert.showInCenter(this, R.string.phone_is_not_listed, Alert.LENGTH_LONG);
    }

    /**
     * Показывает список телефонов заказа
     */
    private boolean showPhonesList() {

        // Returns false only when the order has no phones. With two or more, the picker opens and
        // the chosen number arrives in onActivityResult; with exactly one, it is dialled at once.
        boolean result = true;
        if (_order.Phones.size() > 1) {
            Intent intent = new Intent(this, PhoneListActivity.class);
            intent.putStringArrayListExtra(PhoneListActivity.KEY_PHONES, _order.Phones);
            startActivityForResult(intent, REQUEST_PHONE_TO_DIAL);
        } else if (_order.Phones.size() == 1) {
            callFirstPhone();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when the order was marked executed. It first rejects finished orders
     * (status 4) and orders with IsWork false. It then requires a current location and the order's
     * coordinates, and the distance check chooses between completing and a warning dialog. Any
     * exception is shown as a short alert and gives false.
     */
    public boolean onCompleted() {
        try {
            if (_order.Status == 4) return false;

            if (!_order.IsWork) {
                Alert.showInCenter(this, R.string.is_not_you_order, Alert.LENGTH_LONG);
                return false;
            }

            // Stays null when App has no GPS tracker, which ends the attempt with the location
            // error below.
            Location currentLoc = null;
            GpsTracker gpsTracker = App.getGpsTracker();
            if (gpsTracker != null)
                currentLoc = GpsTracker.getBestLocation();

            if (currentLoc == null) {
                String msg = Utils.getResourceText(R.string.error_get_current_location);
                _log.debug(msg);

                Alert.showInCenter(this, R.string.error_get_current_location, Alert.LENGTH_LONG);
                return false;
            }

            // Built with the current location's provider name only to hold the order coordinates
            // parsed below.
            Location orderLoc = new Location(currentLoc.getProvider());
            // If either coordinate is empty, the attempt stops; the log line gives the order
            // number, address and current position.
            if (TextUtils.isEmpty(_order.Lat) || TextUtils.isEmpty(_order.Lng)) {
                String msg = Utils.getResourceText(R.string.error_get_order_location) +
                        String.format("\n\tOrder #%s, Address: %s, Location (lat,lon): [%f,%f]",
                                _order.OrderNum, _order.Address, currentLoc.getLatitude(), currentLoc.getLongitude());
                _log.debug(msg);

                Alert.showInCenter(this, R.string.error_get_order_location, Alert.LENGTH_LONG);
                return false;
            }

            // Coordinates are strings; a non-numeric value throws NumberFormatException, which the
            // outer catch shows as an alert.
            orderLoc.setLatitude(Double.parseDouble(_order.Lat));
            orderLoc.setLongitude(Double.parseDouble(_order.Lng));
            // distanceTo gives metres, so a fix 320 m away passes, while one 650 m away moves on
            // to the track check.
            boolean checkDistance = currentLoc.distanceTo(orderLoc) <= 500; // меньше 500 метров

            // When the current fix is too far, the rows from fetchLastTracks(10) are tried in
            // cursor order, and the first point within 500 m is enough to accept.
            if (!checkDistance) {
                TracksDbAdapter tracks = new TracksDbAdapter(_context);
                tracks.open();
                Cursor cursor = tracks.fetchLastTracks(10);
                if (cursor.getCount() > 0) {
                    // Advances with moveToNext until the cursor is past its last row, or stops
                    // early at a match.
                    while (!cursor.isAfterLast()) {
                        Location l = new Location("temp");
                        l.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                        l.setLongitude(cursor.getDouble(cursor.getColumnIndex("lon")));
                        float distance = l.distanceTo(orderLoc);
                        String msg = String.format(
                                "\n\tOrder location: [%f,%f] >> Check location: [%f,%f] >> Distance: %f",
                                currentLoc.getLatitude(), currentLoc.getLongitude(), l.getLatitude(), l.getLongitude(),
                                distance);
                        _log.debug(msg);

                        // меньше 500 метров
                        if (distance <= 500) {
                            checkDistance = true;
                            break;
                        }

                        cursor.moveToNext();
                    }
                }
                // Closed after the loop, whether or not a track point matched.
                cursor.close();
                tracks.close();
            }

            if (checkDistance) {
                // The order is updated first, so the notification, the refreshed views and the
                // event all see the executed state.
                _order.setExecuted();

                NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_MYORDERS_CHANGED");

                Alert.showInCenter(this, R.string.status_changed);

                initData();

                new EventCreator(EventCreator.EV_ORDEREXECUTED).execute(_order);

                return true;
            } else {
                // The warning shows the order coordinates, the current position and their
                // distance, and logs the same text; its single button only closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(_context);
                alert.setIcon(R.mipmap.ic_warning_amber);
                alert.setTitle(getString(R.string.order_num) + _order.OrderNum);
                String msg = Utils.getResourceText(R.string.you_are_not_at_the_specified_address);
                String msg1 = String.format("\n\nOrder: %f;%f", orderLoc.getLatitude(), orderLoc.getLongitude());
                String msg2 = String.format("\nLocation: %f;%f", currentLoc.getLatitude(), currentLoc.getLongitude());
                String msg3 = String.format("\nDistance: %f m", currentLoc.distanceTo(orderLoc));
                _log.debug(msg + msg1 + msg2 + msg3);

                alert.setMessage(msg + msg1 + msg2 + msg3);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                alert.show();

            }
        } catch (Exception ex) {
            Alert.showInCenter(this, ex.getMessage(), Alert.LENGTH_SHORT);
        }

        // Reached after the warning dialog or a caught exception, so both report failure.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only the phone picker result is handled: on RESULT_OK the number from the extra is
        // dialled, and a cancelled picker does nothing.
        switch (requestCode) {
            case REQUEST_PHONE_TO_DIAL:
                if (resultCode == RESULT_OK) {
                    String phone = data.getStringExtra(PhoneListActivity.KEY_PHONE_TO_DIAL);
                    Utils.dialNumber(this, phone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        _menu = menu;

        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        // Sets the completed item's visibility as soon as the menu is inflated.
        setVisibleCompletedMenu();
        return true;
    }

    /**
     * Shows the completed item only when Status is not 4 and IsWork is true. Does nothing before
     * the menu exists or when the menu lacks the item.
     */
    private void setVisibleCompletedMenu() {
        if (_menu != null) {

            MenuItem completedItem = _menu.findItem(R.id.set_order_completed);

            if (completedItem != null) {
                if (_order.Status == 4)
                    completedItem.setVisible(false);
                else if (_order.IsWork)
                    completedItem.setVisible(true);
                else
                    completedItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;

        // The home item goes back and reports the event handled. After set_order_completed, a
        // successful onCompleted disables the item and refreshes the status text; execution then
        // continues into default, whose super result is returned.
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
            case R.id.set_order_completed:
                if (onCompleted()) {
                    item.setEnabled(false);
                    initTextView(R.id.tvStatus, _order.getStatusString(), "");
                }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
