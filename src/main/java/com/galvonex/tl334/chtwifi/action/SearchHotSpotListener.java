/*
 * Callback contract notified when a hotspot search's state changes.
 */
package com.galvonex.tl334.chtwifi.action;

public interface SearchHotSpotListener
{
	public void onSearchHotSpotStateChanged(SearchHotSpotState state);
}
