/*
 * One GPS point plus what is needed to send it as a single-point GPX document. toXml fills a GPX
 * template with the device and expeditor ids from Globals, the shared track id from
 * GpxGlobals.TRACK_GUID (not the TrackGuid field), and this point's coordinates, time, fix and
 * satellite count.
 */
package ru.welrozo.rkexpeditor.models;

import android.text.TextUtils;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.gps.GpxGlobals;
import ru.welrozo.rkexpeditor.utils.Utils;

public class Track {
	/**
	 * Passed to Utils.isoDateTime to produce the GPX time text.
	 */
	public long Time;
	public double Latitude;
	public double Longitude;
	/**
	 * Defaults written into the fix and sat elements unless changed.
	 */
	public String Fix = "1d";
	public String Sat = "1";
	public int Num;
	public String TrackGuid;
	public boolean Sended = false;
	public String Name;

	public String getLat() {
		return String.valueOf(Latitude);
	}

	public String getLon() {
		return String.valueOf(Longitude);
	}
	
	public String getTime() {		
		return Utils.isoDateTime(Time);
	}
	
	/**
	 * Falls back to a fixed name when Name is null or empty.
	 */
	public String getName() {
		if (TextUtils.isEmpty(Name)) {
			return "SSH";
		} else {
			return Name;
		}
	}
	
	/**
	 * getTime fills both the document time and the point time, so the two are always equal.
	 */
	public String toXml() {
		String xml = 
	    String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
	    	    		"<gpx creator=\"%s\" author=\"%s\" >" +
	    	    			"<time>%s</time>" +
	    					"<trk guid=\"%s\">" +
		    					"<name>%s</name>" +
		    					"<trkseg>" + 
		    						"<trkpt lat=\"%s\" lon=\"%s\">" +
		    							"<time>%s</time>" + 
		    							"<fix>%s</fix>" + 
		    							"<sat>%s</sat>" + 
		    						"</trkpt>" +
		    					"</trkseg>" +	
	    					"</trk>" +
				    	  "</gpx>", 
				    	  Globals.DeviceGuid, Globals.ExpGuid, getTime(), GpxGlobals.TRACK_GUID, getName(), getLat(), getLon(), getTime(), Fix, Sat);
	    		
	    return xml;
	}
}
