package com.galvonex.tl334.chtwifi.data;

import android.net.Uri;
import android.provider.BaseColumns;

//////////////////////////////////////////////////////////////////////////////////////////////
// Data object (data table) contract class of Feedback
//////////////////////////////////////////////////////////////////////////////////////////////
public final class Feedback implements BaseColumns {

	// Constructor
	private Feedback() { }
	
	// The Content URI of Feedback data table
	public static final Uri CONTENT_URI = Uri.parse("content://" + FeedbackProvider.AUTHORITY + "/");
	
	// The MIME type of CONTENT_URI with the entire directory of feedback
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cht.feedback";
	
	// The MIME type of CONTENT_URI with a single feedback entry
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cht.feedback";
	
	// row data of feedback (String type)
	public static final String QOS_ROW_DATA = "qos_row_data";
}
