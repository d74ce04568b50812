package com.symevo.tibanmap;

public interface MapEventListener {

	/**
	 * The indices are ints here, while LayerInfo holds them as strings.
	 */
	void onLayerChosen(String title, int groupIndex, int menuIndex);

	void onBookmarkChosen(Bookmark bookmark);
}
