/*
 * Reads a text file from the app's assets into one string, joining its lines with no separator, so
 * line breaks are lost.
 */
package app.asset;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
	public static String readAsset(Context context, String filename) {
		InputStream inputStream = null;
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		String line = null;
		AssetManager assetMan = context.getResources().getAssets();
		
		// Reading the asset in
		try {
			inputStream = assetMan.open(filename);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			
			// readLine strips each line ending. A failed open or read is only printed, and
			// whatever was read so far is returned, possibly an empty string.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
}
