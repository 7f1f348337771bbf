/*
 * Keeps one process-wide list of Order objects, reached through a lazily created singleton, and
 * answers lookups and counts over it by OrderId and Status. Incoming orders go through set, which
 * merges fields into the entry with the same OrderId or appends a new one. When the merged status
 * is 3, the order is marked as taken into work and tied to the shared track id in GpxGlobals,
 * which is created if empty. getList and getExecList split the list by status: 4 and 5 versus all
 * others.
 */
package ru.welrozo.rkexpeditor.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import ru.welrozo.rkexpeditor.gps.GpxGlobals;

public class MyOrders {
	public static final String MYORDERS_CHANGED = "MYORDERS_CHANGED";
	
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static MyOrders instance = null;
	/**
	 * setItems can replace this reference wholesale, after which the store and the caller share
	 * one list object.
	 */
	private ArrayList<Order> Items = new ArrayList<Order>();
	
	private MyOrders() {}
	
	public static synchronized MyOrders getInstance(){
        if(instance == null){
            instance = new MyOrders();
        }
        return instance;
    }	
	
	public void add(Order ord) {
		Items.add(ord);
	}
	
	/**
	 * Merges by OrderId: copies Status, Del, Summ and Dishes into the first matching entry and
	 * returns, keeping its other fields; with no match the given object itself is appended.
	 * Example: stored order 17 at Status 2 receiving order 17 at Status 3 gets IsWork true and
	 * Route set to the current track id.
	 */
	public void set(Order ord) {
		for (Order order : Items) {
			if (order.OrderId == ord.OrderId) {
				order.Status = ord.Status;
				if (ord.Status == 3) {					
					order.IsWork = true;
					// Reuses the current track id, so every order moved to Status 3 shares one
					// Route; a new random UUID is made only when the id is empty.
					if (TextUtils.isEmpty(GpxGlobals.TRACK_GUID))
						GpxGlobals.TRACK_GUID = UUID.randomUUID().toString();
					order.Route = GpxGlobals.TRACK_GUID;
				}
				order.Del = ord.Del;
				order.Summ = ord.Summ;
				order.Dishes = ord.Dishes;
				return;
			}
		}
		Items.add(ord);
	}

	public void setItems(ArrayList<Order> items) {
		Items = items;
	}
	
	/**
	 * Установка признака IsWork = true
	 */
	public void setWork(long orderId) {
		for (Order ord : Items) {
			if (ord.OrderId == orderId) {
				ord.IsWork = true;
				break;
			}
		}		
	}
	
	/**
	 * Matches by OrderId, not identity; breaking right after the removal keeps the loop from
	 * touching the iterator of the changed list.
	 */
	public void remove(Order ord) {
		for (Order order : Items) {
			if (order.OrderId == ord.OrderId) {
				Items.remove(order);
				break;
			}
		}
	}
	
	/**
	 * Out-of-range positions, negative ones included, give null instead of throwing.
	 */
	public Order get(int position) {
		return position >= 0 && position < Items.size() ? Items.get(position) : null;
	}
	
	public Order getByOrderId(long orderId) {
		for (Order ord : Items) {
			if (ord.OrderId == orderId)
				return ord;
		}
		
		return null;
	}
	
	public boolean hasWorked() {
		for (Order ord : Items) {
			if (ord.Status == 3) {
				return true;				
			}
		}
		return false;
	}
	
	public boolean hasExist(Order ord) {
		for (Order order : Items) {
			if (order.OrderId == ord.OrderId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null, not an empty list, when nothing is stored; otherwise a new list of orders
	 * whose Status is neither 4 nor 5, in stored order.
	 */
	public ArrayList<Order> getList() {
		if (Items == null || Items.size() == 0) {
			return null;
		} else {
			ArrayList<Order> newList = new ArrayList<Order>();
			for (Order ord : Items) {
				if (ord.Status != 4 && ord.Status != 5)
					newList.add(ord);
			}
			
			return newList;
		}
	}
	
	/**
	 * Counterpart of getList: orders with Status 4 or 5, also null when the store is empty, sorted
	 * newest delivery time first.
	 */
	public ArrayList<Order> getExecList() {
		if (Items == null || Items.size() == 0) {
			return null;
		} else {
			ArrayList<Order> newList = new ArrayList<Order>();
			for (Order ord : Items) {
				if (ord.Status == 4 || ord.Status == 5)
					newList.add(ord);
			}
			
			Collections.sort(newList, new CustomComparator());
			
			return newList;
		}
	}
	
	/**
	 * Arguments are compared in swapped order, which gives descending WaitDeliveryTime.
	 */
	public class CustomComparator implements Comparator<Order> {
	    @Override
	    public int compare(Order l1, Order l2) {
	        return l2.getDeliveryDateTime().compareTo(l1.getDeliveryDateTime());
	    }
	}
	
	public int size() {
		return Items.size();
	}
	
	public int sendedSize() {
		int res = 0;
		for (Order ord : Items) {
			if (ord.IsSent)
				res++;
		}
		return res;
	}
	
	/**
	 * Counts orders at Status 2 that are neither taken into work nor sent.
	 */
	public int selectedSize() {
		int res = 0;
		for (Order ord : Items)
			if (!ord.IsWork && ord.Status == 2 && !ord.IsSent)
				res++;
		return res;
	}
	
	/**
	 * Appends each id followed by a semicolon, e.g. orders 5 and 9 give "5;9;"; an empty store
	 * gives an empty string.
	 */
	public String itemsToString() {
		String res = "";
		for (Order o : Items) {
			res += o.OrderId + ";";
		}
		
		return res;
	}
	
	/**
	 * Empties the list in place, so a list handed in through setItems is emptied for its caller
	 * too.
	 */
	public void clear() {
		if (Items != null && Items.size() > 0)
			Items.clear();
	}
}
