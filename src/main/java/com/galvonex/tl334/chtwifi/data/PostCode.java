package com.galvonex.tl334.chtwifi.data;

import android.net.Uri;

/**
 * Served under HotSpotProvider's authority with path PostCode. Column names differ from the
 * constant names: POSTCODE is "postData" and TOWNSHIP is "location".
 */
public final class PostCode {

	// The Content URI of PostCode data table
	public static final Uri CONTENT_URI = Uri.parse("content://" + HotSpotProvider.AUTHORITY + "/" + "PostCode");
    
    // The MIME type of CONTENT_URI with the entire directory of post codes
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cht.postcode";
    
    // The MIME type of CONTENT_URI with a single post code entry
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cht.postcode";
	
	// PostCode (String type)
	public static final String POSTCODE = "postData";
	
	// County (String type)
	public static final String COUNTY = "county";
	
	// Township (String type)
	public static final String TOWNSHIP = "location";
	
	// Constructor
	private PostCode() { }
}
