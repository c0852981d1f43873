/*
 * Callback contract notified when a post-code lookup's state changes.
 */
package com.galvonex.tl334.chtwifi.action;

public interface GetPostCodeListener
{
	public void OnGetPostCodeStateChanged(GetPostCodeState state);
}
