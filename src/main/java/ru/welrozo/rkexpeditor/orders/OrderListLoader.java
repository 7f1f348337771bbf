/*
 * Fetches the order list in the background, parses its XML into Order objects and stores them in
 * the Orders singleton. It then reports the outcome through NotificationCenter in onPostExecute.
 * In debug mode the XML comes from a bundled demo file instead of the server. The resp field
 * carries the outcome from doInBackground to onPostExecute. An error posts NOTIFICATION_ERROR with
 * the response, otherwise NOTIFICATION_ORDERS_CHANGED is posted, and NOTIFICATION_TASKENDED
 * follows in both cases. parseOrders keeps no state.
 */
package ru.welrozo.rkexpeditor.orders;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.models.Dish;
import ru.welrozo.rkexpeditor.models.Order;
import ru.welrozo.rkexpeditor.models.Orders;
import ru.welrozo.rkexpeditor.models.Response;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;
import ru.welrozo.rkexpeditor.utils.FileManager;
import ru.welrozo.rkexpeditor.utils.XmlParser;

public class OrderListLoader extends AsyncTask {

    private static final String TAG = "OrdersListLoader";
    /**
     * Written in doInBackground and read in onPostExecute. It starts as a new Response, and
     * outside debug mode the server's response replaces it.
     */
    private Response resp = new Response();

    @Override
    protected Void doInBackground(Object[] params) {
        String responseString;
        // Any failure reading or parsing the demo file is recorded as error EXP-002.
        if (Globals.IS_DEBUG) {
            try {
                responseString = FileManager.getStringFromFile("demo/demo_order_list.xml");
                parse(responseString);

            } catch (Exception ex) {
                resp.setError("EXP-002", "Error parse response");
            }
        } else {
            // Parses only when the request has no error and the body is non-empty; an empty body
            // leaves the stored orders untouched and still counts as success.
            resp = new OrdersController().LoadOrders();

            if (!resp.hasError()) {
                responseString = resp.getResponse();
                if (responseString != null && (responseString.length() > 0))
                    try {
                        parse(responseString);
                    } catch (Exception pex) {
                        resp.setError("EXP-002", "Error parse response");
                    }
            }
        }

        // Returns null because results travel through resp and the Orders singleton, not through
        // the task result.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Runs on the main thread after doInBackground has finished writing resp.
        if (resp.hasError())
            NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_ERROR", resp);
        else
            NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_ORDERS_CHANGED");

        // сообщим об окончании задачи
        NotificationCenter.getInstance().postNotification(this, "NOTIFICATION_TASKENDED");
    }

    private void parse(String response)
            throws ParserConfigurationException, IOException, SAXException, ClassNotFoundException {
        // Replaces the whole item list of the Orders singleton with the parsed orders.
        Orders.getInstance().setItems(parseOrders(response));
    }

    /**
     * The orders of a list answer, also used for the answer about this device's orders.
     */
    static ArrayList<Order> parseOrders(String response)
            throws ParserConfigurationException, IOException, SAXException, ClassNotFoundException {

        XmlParser parser = new XmlParser();
        ArrayList<Order> result = new ArrayList<>();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Запрет DOCTYPE и внешних сущностей, если парсер это поддерживает
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        // Entity references stay unexpanded even when the DOCTYPE feature above was unsupported.
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(new InputSource(new StringReader(response)));
        // normalize merges adjacent text nodes, so element values are read as single strings.
        doc.getDocumentElement().normalize();

        // Each element child of the root becomes one order; text and other non-element nodes
        // between them fail the type check below.
        NodeList orders = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < orders.getLength(); i++) {

            Node orderNode = orders.item(i);
            if (orderNode.getNodeType() == Node.ELEMENT_NODE) {
                Element order = (Element) orderNode;
                Order ord = new Order();

                // Missing fields fall back to defaults: -1 for ids and status, 0 for del, 0.00 for
                // sum, and empty strings otherwise.
                ord.OrderId = parser.getLongElementValue(order, "orderid", -1);
                ord.OrderNum = parser.getStringElementValue(order, "ordernum", "");
                ord.WaitDeliveryTime = parser.getStringElementValue(order, "waitdeliverytime", "");
                ord.Address = parser.getStringElementValue(order, "address", "");
                // Without a location element, Lat and Lng are not set here.
                Element location = parser.getElement(order, "location");
                if (location != null) {
                    ord.Lat = parser.getStringElementValue(location, "lat", "");
                    ord.Lng = parser.getStringElementValue(location, "lon", "");
                }
                ord.ExpeditorId = parser.getIntElementValue(order, "expeditorid", -1);
                ord.Fio = parser.getStringElementValue(order, "fio", "");
                ord.Status = parser.getIntElementValue(order, "status", -1);
                ord.Summ = parser.getStringElementValue(order, "sum", "0.00");
                ord.RestaurantId = parser.getIntElementValue(order, "restaurantid", -1);
                ord.RestaurantName = parser.getStringElementValue(order, "restaurantname", "");

                // Read with phones as the container tag and phone as the item tag.
                ord.Phones = parser.getArrayElementValue(order, "phones", "phone");

                ord.OrdComment = parser.getStringElementValue(order, "ordercomment", "");
                ord.AddrComment = parser.getStringElementValue(order, "addrcomment", "");
                ord.ClientComment = parser.getStringElementValue(order, "clientcomment", "");
                ord.Del = parser.getIntElementValue(order, "del", 0);

                ArrayList<Dish> dishes = new ArrayList<>();
                try {
                    // The content element only gates the loop; dishes are then taken from every
                    // dish descendant of the order element, not only those under content.
                    Element elContent = (Element) order.getElementsByTagName("content").item(0);
                    if (elContent != null) {
                        NodeList dishList = order.getElementsByTagName("dish");
                        for (int k = 0; k < dishList.getLength(); k++) {
                            Element dishElement = (Element) dishList.item(k);

                            Dish dish = new Dish();
                            // Dish fields come from attributes, with id defaulting to -1 and
                            // quantity, price and amount to 0.
                            dish.Id = parser.getIntAttributeValue(dishElement, "id", -1);
                            dish.DishName = parser.getStringAttributeValue(dishElement, "name", "");
                            dish.Quantity = parser.getStringAttributeValue(dishElement, "quantity", "0");
                            dish.Price = parser.getStringAttributeValue(dishElement, "price", "0");
                            dish.Amount = parser.getStringAttributeValue(dishElement, "amount", "0");

                            dishes.add(dish);
                        }
                    }
                } catch (Exception ex) {
                    // уже разобранные блюда сохраняются
                }

                // Every order gets a dish list, which is empty when there is no content element.
                ord.Dishes = dishes;
                result.add(ord);
            }
        }

        return result;
    }

}
