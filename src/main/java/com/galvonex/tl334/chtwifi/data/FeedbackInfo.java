/*
 * Holds one feedback row, its ID and its QoS data text, as a serializable value object;
 * FeedbackUtility.getAllFeedback builds one from each cursor row that has data.
 */
package com.galvonex.tl334.chtwifi.data;

import java.io.Serializable;

///////////////////////////////////////////////////////////////////////
// Abstraction class of Feedback data object (data row)
///////////////////////////////////////////////////////////////////////
public class FeedbackInfo implements Serializable {

	private String mId;		// ID of the feedback data

	private String mRowData; // string of the QoS data row
	
	private static final long serialVersionUID = 6649483205479711854L;
	
	public long getSerialVersionId() {
		return serialVersionUID;
	}
	
	/**
	 * Starts both fields as empty strings rather than null, so a fresh instance never hands null
	 * to its getters' callers.
	 */
	public FeedbackInfo() {
		
		mId = new String();
		mRowData = new String();
	}
	
	public FeedbackInfo(String id, String row_data) {
		
		mId = id;
		mRowData = row_data;
	}
	
	/**
	 * Copies the two references only; strings are immutable, so changing the original through its
	 * setters does not alter this copy.
	 */
	public FeedbackInfo(FeedbackInfo feedbackInfo) {
		
		mId = feedbackInfo.getId();
		mRowData = feedbackInfo.getRowData();
	}
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	public String getRowData() {
		return mRowData;
	}
	
	public void setRowData(String row_data) {
		mRowData = row_data;
	}
}
