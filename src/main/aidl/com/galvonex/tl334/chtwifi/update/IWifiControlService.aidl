package com.galvonex.tl334.chtwifi.update;

interface IWifiControlService {
	boolean postDelay();
	void cancelAll();
}
