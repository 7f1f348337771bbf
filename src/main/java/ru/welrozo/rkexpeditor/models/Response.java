/*
 * Parcelable result of a call: an error code, an error message and a response body, all strings.
 * An instance counts as an error when either the code or the message is non-empty, whatever the
 * body holds. writeToParcel writes the strings in the order code, message, body, and CREATOR reads
 * them back in that order through the three-argument constructor.
 */
package ru.welrozo.rkexpeditor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Response implements Parcelable {
	String _errCode = "";
	String _errMessage = "";
	String _response = "";
	
	public Response() {
		_response = "";
		_errMessage = "";
		_errCode = "";
	}
	
	public Response(String response) {
		_errCode = "";
		_errMessage = "";
		_response = response;
	}
	
	public Response(String errCode, String errMessage, String response) {
		_errCode = errCode;
		_errMessage = errMessage;
		_response = response;
	}
		
	public String getErrCode() {
		return _errCode;
	}
	
	public String getErrMessage() {
		return _errMessage;
	}
	
	/**
	 * Either field is enough, e.g. an empty code with message "timeout" still counts as an error.
	 */
	public boolean hasError() {
		return _errCode.length() > 0 || _errMessage.length() > 0;
	}
	
	/**
	 * Example: code "500" and message "Failed" give "Error: [500] Failed".
	 */
	public String errorToString() {
		return String.format("Error: [%s] %s", _errCode, _errMessage);
	}
	
	public String getResponse() {
		return _response;
	}
	
	public void setError(String errCode, String errMessage) {
		_errCode = errCode;
		_errMessage = errMessage;
	}
	
	/**
	 * Despite the parameter name, this sets the response body, not the error message.
	 */
	public void setResponse(String errMessage) {
		_response = errMessage;
	}
	
	public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
		@Override
		public Response createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads line up with the write
			// order in writeToParcel.
			return new Response(in.readString(), in.readString(), in.readString());
		}

		@Override
		public Response[] newArray(int size) {
			return new Response[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_errCode);
		dest.writeString(_errMessage);
		dest.writeString(_response);
	}
}
