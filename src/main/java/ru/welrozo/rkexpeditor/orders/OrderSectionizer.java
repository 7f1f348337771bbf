/*
 * Titles list sections with each order's restaurant name in upper case, so orders of one
 * restaurant share a title.
 */
package ru.welrozo.rkexpeditor.orders;

import ru.welrozo.rkexpeditor.adapters.Sectionizer;
import ru.welrozo.rkexpeditor.models.Order;

public class OrderSectionizer implements Sectionizer<Order> {

    @Override
    public String getSectionTitleForItem(Order order) {
        return order.RestaurantName.toUpperCase();
    }
}
