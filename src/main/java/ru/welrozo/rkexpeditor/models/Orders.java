/*
 * Second process-wide singleton holding a plain list of Order objects, replaced as a whole through
 * setItems rather than merged. getParentList collects the distinct restaurant names in sorted
 * order. Like MyOrders, getList and getParentList return null rather than an empty collection when
 * nothing is stored.
 */
package ru.welrozo.rkexpeditor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class Orders implements Serializable {
	private static Orders instance = null;
	private ArrayList<Order> Items = new ArrayList<Order>();
	
	private Orders() {}
	
	public static synchronized Orders getInstance(){
        if(instance == null){
            instance = new Orders();
        }
        return instance;
    }	

	public int size() {
		return Items.size();
	}
	
	/**
	 * Null comes back only for an empty store; a position outside a non-empty list still throws
	 * IndexOutOfBoundsException.
	 */
	public Order get(int position) {
		return Items != null && Items.size() != 0 ? Items.get(position) : null;
	}

	public void setItems(ArrayList<Order> items) {
		Items = items;
	}
	
	public ArrayList<Order> getList() {
		
		if (Items != null && Items.size() != 0) {
			// Hands out the stored list itself, so changes made by the caller alter this store.
			return Items; 	
		}
		else
			return null;
	}
	
	/**
	 * TreeSet drops duplicate names and keeps natural string order, e.g. orders from B, A, B give
	 * [A, B].
	 */
	public SortedSet<String> getParentList() {
		if (Items == null || Items.size() == 0) {
			return null;
		} else {
			SortedSet<String> newList = new TreeSet<String>();
			for (Order ord : Items) {
				newList.add(ord.RestaurantName);
			}
			return newList;
		}
	}
	
	/**
	 * Counts by iterating, so the result equals size() for a non-empty list and is 0 for an empty
	 * or null one.
	 */
	public int getCommonSize() {
		int res = 0;
		if (Items != null && Items.size() > 0)
			for (Order ord : Items) {
				res++;
			}
		
		return res;
	}

	/**
	 * Lookup and removal use equals, which Order does not override, so only the same object
	 * instance is removed.
	 */
	public void remove(Order ord) {
		if (Items != null && Items.size() > 0) {
			int pos = Items.indexOf(ord);
			if (pos > -1) {
				Items.remove(ord);	
			}
		}
	}
	
	public void clear() {
		if (Items != null && Items.size() > 0)
			Items.clear();
	}
}
