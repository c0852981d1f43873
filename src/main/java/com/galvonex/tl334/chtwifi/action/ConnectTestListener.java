/*
 * Callback contract notified when a connection test's state changes.
 */
package com.galvonex.tl334.chtwifi.action;

public interface ConnectTestListener
{
	public void onConnectTestStateChanged(ConnectTestState state);
}
