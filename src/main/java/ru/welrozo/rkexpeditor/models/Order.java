/*
 * Serializable model of one delivery order with display helpers. WaitDeliveryTime holds a
 * yyyy-MM-dd'T'HH:mm:ss timestamp that getDeliveryTime reformats for display and
 * getDeliveryDateTime parses into a Date, which MyOrders uses to sort finished orders. Status is
 * an integer code that getStatusString maps to a label through the STATUSES table.
 */
package ru.welrozo.rkexpeditor.models;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Order implements Serializable  {
	/**
	 * Indexed directly by Status, so only codes 0 through 12 are valid; any other value makes
	 * getStatusString throw ArrayIndexOutOfBoundsException.
	 */
	private final String STATUSES[] = {"Неопределен", 	// 0
			"Ожидание", 		// 1
			"Производство", 	// 2
			"Отправлено", 		// 3
			"Выполнено",		// 4
			"В архиве",			// 5
			"Дополнение", 		// 6
			"Готов(кухня)",   	// 7
			"Неопределен",   	// 8
			"Неопределен",   	// 9
			"Неопределен",   	// 10
			"Отказ от заказа на филиале",  // 11
			"Завершение обработки заказа, после которого DeliveryGetOrderList не будет его возвращать, а при закрытии дня удалит из оперативной базы" // 12
			};

	public long OrderId;
	public String OrderNum = "";
	public String ApplyTime = "";
	public String WaitDeliveryTime = "";
	public int Status = 0;
	public String RestaurantName = "";
	public String Fio = "";
	public String Address = "";
	public String Lat = "";
	public String Lng = "";
	public int RestaurantId;
	public String ZoneName = "";
	public String ExpeditorName = "";
	public int ExpeditorId;
	public String SendTime = "";
	public String OrdComment = "";
	public String AddrComment = "";
	public String ClientComment = "";
	public String Summ;
	public String Route = "";
	public int Del = 0;
	
	public boolean IsWork = false; 	// Взято в работу (статус отправлено)
	/**
	 * Counted by MyOrders.sendedSize and excluded from its selectedSize.
	 */
	public boolean IsSent = false;
	public ArrayList<String> Phones = new ArrayList<String>();
	public ArrayList<Dish> Dishes = new ArrayList<Dish>();
	
	/**
	 * Parses WaitDeliveryTime and reformats it as day, abbreviated month name and hours:minutes in
	 * the default locale; on a parse error the empty starting value is returned.
	 */
	public String getDeliveryTime() {
		String result = "";
		DateFormat jsonDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		DateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");
		
		try {
			result = sdf.format(jsonDateFormatter.parse(WaitDeliveryTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same parsing as getDeliveryTime but returns the Date itself, or null when parsing fails.
	 */
	public Date getDeliveryDateTime() {
		SimpleDateFormat jsonDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = null;
		
		try {
			 date = jsonDateFormatter.parse(WaitDeliveryTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}

	public int getStatus() {
		return Status;
	}
	
	public String getStatusString() {
		return STATUSES[Status];
	}
	
	/**
	 * Code 4 moves the order from MyOrders.getList into getExecList.
	 */
	public void setExecuted() {
		Status = 4;
	}
}
