/*
 * Serializable record of one order line; amount, quantity and price are kept as strings.
 */
package ru.welrozo.rkexpeditor.models;

import java.io.Serializable;

public class Dish implements Serializable {
	public int Id;
	public String Amount;
	public String DishName;
	public String Quantity;
	public String Price;
}
