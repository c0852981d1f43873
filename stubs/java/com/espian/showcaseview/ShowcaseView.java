/*
 * Stand-in for the ShowcaseView walk-through library (com.espian.showcaseview), which no registry
 * serves. An overlay over the whole activity with a ring round the target, the title, the text and
 * a button; the button hides it and tells the listener. No gesture animation is played.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.targets.ViewTarget;

public class ShowcaseView extends FrameLayout {

	public static class ConfigOptions {
		/** Touches do not reach the views below while the overlay shows. */
		public boolean block = true;
		/** A touch outside the button hides the overlay. */
		public boolean hideOnClickOutside = false;
		public int showcaseId = 0;
	}

	private final ConfigOptions mOptions;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point mTarget;
	private float mScaleMultiplier = 1f;
	private OnShowcaseEventListener mListener;

	private ShowcaseView(Activity activity, int titleRes, int textRes, ConfigOptions options) {
		super(activity);
		mOptions = options;
		setWillNotDraw(false);
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(6);
		mRingPaint.setColor(Color.WHITE);

		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(32, 32, 32, 32);
		TextView title = new TextView(activity);
		title.setText(titleRes);
		title.setTextColor(Color.WHITE);
		title.setTextSize(22);
		TextView text = new TextView(activity);
		text.setText(textRes);
		text.setTextColor(Color.WHITE);
		Button button = new Button(activity);
		button.setText(android.R.string.ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		panel.addView(title);
		panel.addView(text);
		panel.addView(button);
		addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private static ShowcaseView insert(Activity activity, int titleRes, int textRes, ConfigOptions options) {
		ShowcaseView view = new ShowcaseView(activity, titleRes, textRes, options);
		((ViewGroup) activity.getWindow().getDecorView()).addView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public static ShowcaseView insertShowcaseView(ViewTarget target, Activity activity, int titleRes,
			int textRes, ConfigOptions options) {
		ShowcaseView view = insert(activity, titleRes, textRes, options);
		view.mTarget = target.getPoint();
		return view;
	}

	public static ShowcaseView insertShowcaseView(int x, int y, Activity activity, int titleRes,
			int textRes, ConfigOptions options) {
		ShowcaseView view = insert(activity, titleRes, textRes, options);
		view.mTarget = new Point(x, y);
		return view;
	}

	public void setScaleMultiplier(float scaleMultiplier) {
		mScaleMultiplier = scaleMultiplier;
		invalidate();
	}

	public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
		mListener = listener;
	}

	/** The real library animates a hand here; the stand-in shows nothing for it. */
	public void animateGesture(float startX, float startY, float endX, float endY, long duration) {
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onShowcaseViewShow(this);
		}
	}

	public void hide() {
		if (mListener != null) {
			mListener.onShowcaseViewHide(this);
		}
		setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onShowcaseViewDidHide(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTarget != null) {
			canvas.drawCircle(mTarget.x, mTarget.y, 60 * mScaleMultiplier, mRingPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Unlike the library, which hides only for touches outside the showcased circle and lets
		// touches inside it through, this stub hides on any ACTION_UP when hideOnClickOutside is
		// set and returns block for touches over the ring too.
		if (mOptions.hideOnClickOutside && event.getAction() == MotionEvent.ACTION_UP) {
			hide();
		}
		return mOptions.block;
	}
}
