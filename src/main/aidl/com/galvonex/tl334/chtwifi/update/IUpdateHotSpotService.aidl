package com.galvonex.tl334.chtwifi.update;

import com.galvonex.tl334.chtwifi.update.IUpdateHotSpotServiceCallback;

interface IUpdateHotSpotService {
	void registerCallback(IUpdateHotSpotServiceCallback callback);
	void unregisterCallback(IUpdateHotSpotServiceCallback callback);
	boolean update();
	void cancel();
}
