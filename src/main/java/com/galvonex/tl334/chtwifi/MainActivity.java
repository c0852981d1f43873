/*
 * Entry activity that only names TabMainActivity as its forward target and answers false to
 * passOnUnavailableDataNetwork.
 */
package com.galvonex.tl334.chtwifi;

import net.emome.hamiapps.sdk.ForwardActivity;

public class MainActivity extends ForwardActivity {

	@Override
	public Class getTargetActivity() {
		return TabMainActivity.class;
	}

	@Override
	public boolean passOnUnavailableDataNetwork() {
		return false;
	}
}
