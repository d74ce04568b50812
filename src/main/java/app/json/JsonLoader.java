/*
 * Fetches a URL's body on a new background thread, parses it as one JSON object and hands the
 * object to the callback on the main thread through a Handler bound to the main looper.
 */
package app.json;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {
	final JsonCallback callback;
	
	public JsonLoader(JsonCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Each call starts its own thread, so calls can overlap and their callbacks may arrive in any
	 * order.
	 */
	public void loadJson(final String url) {
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				//Get InputStream, closed whether or not the read ends well
				try (InputStream is = new URL(url).openStream()) {
					
					//Get string from InputStream
					final StringBuilder sb;
					BufferedReader reader = null;
					sb = new StringBuilder();
					String line;
					reader = new BufferedReader(new InputStreamReader(is));
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
					is.close();
					
					//Send JSONObject to UI thread with callback
					final JSONObject json = new JSONObject(sb.toString());
					ui.post(new Runnable() {
						@Override
						public void run() {
							callback.onJsonLoaded(json);
						}
					});
				} catch (JSONException e) {
					// On bad JSON or a network failure nothing is posted, so the callback is never
					// called and the error is only logged.
					Log.e("JsonTile", e.getLocalizedMessage());
				} catch (IOException e) {
					Log.e("JsonTile", e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}
}
