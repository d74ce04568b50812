/*
 * Serves 256-pixel map tiles for one layer. Each tile comes from a file in the app's external
 * files directory when one is present, and is otherwise downloaded while the device is online. The
 * URL template from LayerInfo is filled with zoom, x and y, and the resulting URL text also
 * decides the cache file name. A shared preference switches the saving of downloads. The static
 * preferences and networkMonitor, and the activity from setActivity, must be set before the first
 * tile is requested.
 */
package com.symevo.tibanmap;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class CachedTileProvider implements TileProvider {
	
	private final LayerInfo layerInfo;
	public static SharedPreferences preferences;
	public static ConnectivityHelper networkMonitor;
	public Activity activity;

	public CachedTileProvider(LayerInfo layerInfo) {
		this.layerInfo = layerInfo;
	}


	private boolean isInZoomRange(int x, int y, int zoom) {
		
		// Zoom limits are parsed from their strings on each call; with minZoom "5" and maxZoom
		// "16", zoom 17 is out of range. x and y play no part.
		return zoom >= Integer.parseInt(layerInfo.getMinZoom()) && zoom <= Integer.parseInt(layerInfo.getMaxZoom());
	}

	private synchronized URL buildUrl(int x, int y, int zoom) {

		String sUrl = layerInfo.getUrl().replace("{z}", zoom + "");
		sUrl = sUrl.replace("{x}", x + "");
		// Outside the layer's zoom range no URL is built, and getTile returns a null tile.
		if (isInZoomRange(x, y, zoom)) {
			try {
				sUrl = sUrl.replace("{y}", y + "");
				return new URL(sUrl);
			} catch (MalformedURLException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/**
	 * Returns null when the file is missing or cannot be read, which getTile treats as a cache
	 * miss.
	 */
	private byte[] readFile(File file) {

		if (!file.exists()) {
			return null;
		}

		try (InputStream inputStream = new FileInputStream(file)) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];

			int count;
			while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOutputStream.write(buffer, 0, count);
			}

			byteArrayOutputStream.flush();
			return byteArrayOutputStream.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cache name is the URL without its scheme and dots, with each slash made "_" so that no
	 * two tiles share a name. For example, "tiles/3/4/5.png" becomes "tiles_3_4_5png.png". The
	 * extension is ".jpg" if ".jpg" appears anywhere in the URL, otherwise ".png".
	 */
	private File tileFile(URL tileUrl) {

		String urlStr = tileUrl.toString();
		String ext = !urlStr.contains(".jpg") ? ".png" : ".jpg";
		String[] splitUrl = urlStr.split("://");
		String name = splitUrl[splitUrl.length - 1].replace(".", "").replace("/", "_");
		return new File(activity.getExternalFilesDir(null), name + ext);
	}

	private void writeFile(File file, byte[] bytes) {

		// An existing cache file is never overwritten, so a write that fails leaves none behind.
		if (file.exists()) {
			return;
		}

		try (OutputStream outputStream = new FileOutputStream(file)) {

			outputStream.write(bytes);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {

		URL url = buildUrl(x, y, zoom);
		Tile tile = null;

		if (url != null){

			File file = tileFile(url);
			byte[] bytes = readFile(file);
			if (bytes != null) {
				tile = new Tile(256, 256, bytes);
			}
			else if (networkMonitor.isOnline()) {
				try (InputStream inputStream = url.openStream()) {

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[16384];

					int count;
					while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
						byteArrayOutputStream.write(buffer, 0, count);
					}

					byteArrayOutputStream.flush();
					byte[] byteArray = byteArrayOutputStream.toByteArray();
					tile = new Tile(256, 256, byteArray);

					// The bytes are returned as a tile whether or not they are cached; saving
					// happens only when the preference is on.
					if (preferences.getBoolean(MapActivity.saveTileKey, false)) {
						writeFile(file, byteArray);
					}
				}
				catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
		return tile;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;

	}
}
