/*
 * Stand-in for the app store's licence SDK (net.emome.hamiapps.sdk), which no registry serves.
 * It never asks a store: it answers "unpaid", so the launch stops at the refusal. Only a test's own
 * call to setPaidForTest(true) marks the app paid; then it forwards to getTargetActivity().
 */
package net.emome.hamiapps.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The static flag, set only by setPaidForTest, lasts for the whole process; while it is unset, the
 * refusal screen stays open.
 */
public abstract class ForwardActivity extends Activity {

	private static boolean sPaid = false;

	/** For tests only: what the stand-in store answers from now on. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public abstract Class getTargetActivity();

	public abstract boolean passOnUnavailableDataNetwork();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sPaid) {
			startActivity(new Intent(this, getTargetActivity()));
			finish();
			return;
		}
		TextView refusal = new TextView(this);
		refusal.setText("此應用程式尚未完成購買驗證，無法使用。");
		refusal.setTextSize(20);
		refusal.setPadding(32, 32, 32, 32);
		setContentView(refusal);
	}
}
