/*
 * Callbacks through which the screens report button presses, by numeric index, and their screen
 * names to the host activity.
 */
package com.velbelix.killantslaserfire;

public interface OnSelectedButtonListener {
	void onStartFragmentSelected(int index);
	void onSelectedFragment(int index, int mMode);
	void onGameFragment(int index);
	void onDialogSelected(int index);
	void onDialogRatingSelected(int index);
	void onAnalytics(String page);

}
