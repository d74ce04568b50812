package com.symevo.tibanmap;

public interface MapEventListener {

	/**
	 * The menu index is an int here, while LayerInfo holds it as a string.
	 */
	void onLayerChosen(String url, int zoom, int menuIndex);

	void onBookmarkChosen(Bookmark bookmark);
}
