package ru.welrozo.rkexpeditor.models;

/**
 * One order line; Amount, Quantity and Price are kept as text.
 */
public class Dish {
	public int Id;
	public String Amount;
	public String DishName;
	public String Quantity;
	public String Price;
}
