/*
 * Stand-in for the ShowcaseView walk-through library (com.espian.showcaseview), which no registry
 * serves: what a ShowcaseView tells its listener.
 */
package com.espian.showcaseview;

public interface OnShowcaseEventListener {
	void onShowcaseViewHide(ShowcaseView showcaseView);

	void onShowcaseViewDidHide(ShowcaseView showcaseView);

	void onShowcaseViewShow(ShowcaseView showcaseView);
}
