package app.json;

import org.json.JSONObject;

/**
 * JsonLoader does not call this when the download or the parse fails.
 */
public interface JsonCallback {
	/***
	 * Called on the Ui thread
	 * @param json JSONObject
	 */
	void onJsonLoaded(JSONObject json);
}
