/*
 * Keeps one post code entry (code, county and township) as a read-only holder; the constructor
 * trims surrounding whitespace from each value.
 */
package com.galvonex.tl334.chtwifi.data;

///////////////////////////////////////////////////////////////////////////////
// Abstraction class of Post Code data object (data row)
///////////////////////////////////////////////////////////////////////////////
public class PostCodeInfo {

	private String mPostCode;
	private String mCounty;
	private String mTownship;
	
	public PostCodeInfo(String postCode, String county, String township) {
		// A null argument leaves its field null, so the getter returns null; otherwise, e.g., "
		// 100 " is stored as "100".
		if (postCode != null) {
			this.mPostCode = postCode.trim();
		}
		if (county != null) {
			this.mCounty = county.trim();
		}
		if (township != null) {
			this.mTownship = township.trim();
		}
	}
	
	public String getPostCode() {
		return this.mPostCode;
	}
	
	public String getCounty() {
		return this.mCounty;
	}
	
	public String getTownship() {
		return this.mTownship;
	}
}
