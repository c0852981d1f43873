package com.galvonex.tl334.chtwifi.data;

import java.io.Serializable;

///////////////////////////////////////////////////////////////////////////////
// Abstraction class of Hot Spot data object (data row)
///////////////////////////////////////////////////////////////////////////////
public class HotSpotInfo implements Comparable<HotSpotInfo>, Serializable {

	private String mHN;					// Hotspot HN number
	private String mProviderId;			// ISP ID of the hotspot
	private String mProviderName;		// ISP name of the hotspot
	private String mHotspotId;			// ID of the hotspot
	private String mHotspotName;		// name of the hotspot
	private String mAddress;			// address of the hotspot
	private String mMultissid;			// Multi SSID of the hotspot
	private String mLongitude;			// Longitude of the hotspot
	private String mLatitude;			// Latitude of the hotspot
	
	/**
	 * Starts at 0 in the default constructor. It is not written to the provider by HotSpotUtility.
	 */
	private int mStatus;				// connection status to this hotspot (0: init)
	
	/**
	 * -1 is the "not calculated" sentinel and also takes part in compareTo ordering.
	 */
	private int mDistance;				// distance to current location (-1 means didn't calculate)
	
	/**
	 * Keep this value fixed so instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -6836647726556755213L;
	
	public long getSerialVersionId() {
		return serialVersionUID;
	}
	
	// Constructor
	public HotSpotInfo () {
		
		// All strings start empty rather than null. The field constructor, by contrast, stores
		// whatever it is given, including null.
		mHN = new String();
		mProviderId = new String();
		mProviderName = new String();
		mHotspotId = new String();
		mHotspotName = new String();
		mAddress = new String();
		mMultissid = new String();
		mLongitude = new String();
		mLatitude = new String();
		
		mStatus = 0;
		
		mDistance = -1;
	}
	
	// Constructor
	public HotSpotInfo (
			String hn, 
			String provider_id, 
			String provider_name, 
			String hotspot_id,
			String hotspot_name,
			String address, 
			String multissid, 
			String longitude, 
			String latitude,
			int status) {
		
		mHN = hn;
		mProviderId = provider_id;
		mProviderName = provider_name;
		mHotspotId = hotspot_id;
		mHotspotName = hotspot_name;
		mAddress = address;
		mMultissid = multissid;
		mLongitude = longitude;
		mLatitude = latitude;
		
		mStatus = status;
		
		// Distance is always reset to -1 here. It must be set later with setDistance.
		mDistance = -1;
	}
	
	// Constructor
	public HotSpotInfo (HotSpotInfo hotSpotInfo) {
		
		mHN = hotSpotInfo.getHN();
		mProviderId = hotSpotInfo.getProviderId();
		mProviderName = hotSpotInfo.getProviderName();
		mHotspotId = hotSpotInfo.getHotspotId();
		mHotspotName = hotSpotInfo.getHotspotName();
		mAddress = hotSpotInfo.getAddress();
		mMultissid = hotSpotInfo.getMultissid();
		mLongitude = hotSpotInfo.getLongitude();
		mLatitude = hotSpotInfo.getLatitude();
		
		mStatus = hotSpotInfo.getStatus();
		
		// Unlike the field constructor, the copy keeps the source's distance, including a
		// calculated value.
		mDistance = hotSpotInfo.getDistance();
	}
	
	// Get HN number
	public String getHN() {
		return mHN;
	}
	
	// Set HN number
	public void setHN(String hn) {
		mHN = hn;
	}
	
	// Get ISP ID of the hotspot
	public String getProviderId() {
		return mProviderId;
	}
	
	// Set ISP ID of the hotspot
	public void setProviderId(String provider_id) {
		mProviderId = provider_id;
	}
	
	// Get ISP name of the hotspot
	public String getProviderName() {
		return mProviderName;
	}
	
	// Set ISP name of the hotspot
	public void setProviderName(String provider_name) {
		mProviderName = provider_name;
	}
	
	// Get ID of the hotspot
	public String getHotspotId() {
		return mHotspotId;
	}
	
	// Set ID of the hotspot
	public void setHotspotId(String hotspot_id) {
		mHotspotId = hotspot_id;
	}
	
	// Get name of the hotspot
	public String getHotspotName() {
		return mHotspotName;
	}
	
	// Set name of the hotspot
	public void setHotspotName(String hotspot_name) {
		mHotspotName = hotspot_name;
	}
	
	// Get address of the hotspot
	public String getAddress() {
		return mAddress;
	}
	
	// Set address of the hotspot
	public void setAddress(String address) {
		mAddress = address;
	}

	// Get multissid of the hotspot
	public String getMultissid() {
		return mMultissid;
	}
	
	// Set multissid of the hotspot
	public void setMultissid(String multissid) {
		mMultissid = multissid;
	}

	// Get Longitude of the hotspot
	public String getLongitude() {
		return mLongitude;
	}
	
	// Set Longitude of the hotspot
	public void setLongitude(String lon) {
		mLongitude = lon;
	}
	
	// Get Latitude of the hotspot
	public String getLatitude() {
		return mLatitude;
	}
	
	// Set Latitude of the hotspot
	public void setLatitude(String lat) {
		mLatitude = lat;
	}
	
	// Get connection status to this hotspot
	public int getStatus() {
		return mStatus;
	}
	
	// Set connection status to this hotspot
	public void setStatus(int status) {
		mStatus = status;
	}
	
	//
	// Functions for distance calculation
	//
	
	// Get distance of this hotspot to user
	public int getDistance() {
		return mDistance;
	}
	
	// Set distance of this hotspot to user
	public void setDistance(int distance) {
		mDistance = distance;
	}
	
	// Return -1 if "this hotspot" is closer than "another"
	// Return 1 if "this hotspot" is farther than "another"
	// Return 0 if both are equally distant
	@Override
	public int compareTo(HotSpotInfo another) {
		
		// Sorts by ascending distance, and explicit comparisons avoid subtraction overflow.
		// Uncalculated (-1) entries come first: distances 50, -1, 20 sort as -1, 20, 50. Only
		// distance is compared, so two hotspots at equal distance compare as 0.
		return (mDistance > another.mDistance) ? 1 : ((mDistance < another.mDistance) ? -1 : 0);
	}
}
