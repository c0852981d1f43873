package com.galvonex.tl334.chtwifi.update;

oneway interface IUpdateHotSpotServiceCallback {
	void notifyResult(boolean auto, int result, int total, int now);
}
