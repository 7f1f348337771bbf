/*
 * Turns each Dish into an order_content_row view, reusing a recycled view when ListView offers
 * one.
 */
package ru.welrozo.rkexpeditor.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import ru.welrozo.rkexpeditor.R;
import ru.welrozo.rkexpeditor.models.Dish;
import ru.welrozo.rkexpeditor.utils.Utils;

/**
 * The dishes of an order, a row each with its name, quantity, price and amount.
 */
public class OrderContentAdapter extends ArrayAdapter<Dish> {

    public OrderContentAdapter(Activity activity, ArrayList<Dish> dishes) {
        super(activity, R.layout.order_content_row, dishes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.order_content_row, parent, false);

        Dish dish = getItem(position);
        // Every field is set on each call, because convertView may still carry the values of a
        // previously shown dish.
        Utils.initTextView(convertView, R.id.tvDishName, dish.DishName, "");
        Utils.initTextView(convertView, R.id.tvQuantity, dish.Quantity, "");
        Utils.initTextView(convertView, R.id.tvPrice, dish.Price, "");
        Utils.initTextView(convertView, R.id.tvAmount, dish.Amount, "");
        return convertView;
    }
}
