/*
 * Tile provider that never returns tile images. For each tile requested within the layer's zoom
 * range, it fills the x, y and z placeholders of the layer's URL and reports that URL, the zoom
 * and the layer's menu index to the map listener.
 */
package com.symevo.tibanmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

public class UrlTileProvider implements TileProvider {
	private final float density;
	private final LayerInfo settings;
	
	private final Bitmap tileBitmap;
	private MapEventListener mapView;
	
	
	public UrlTileProvider(Context context, LayerInfo layerInfo) {
		this.settings = layerInfo;
		
		// Figure out the density
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The bitmap side is 256 pixels scaled by 0.6 of the screen density; for example, density
		// 2 gives a factor of 1.2 and a 307-pixel square.
		this.density = metrics.density * 0.6f;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		
		this.tileBitmap = Bitmap.createBitmap((int) (this.density * 256), (int) (this.density * 256), Bitmap.Config.ARGB_8888);
	}



	@Override
	public Tile getTile(int x, int y, int z) {
		// Zoom limits and the menu index are stored as strings and parsed on each call. setMapView
		// must be called before the first tile in range is requested.
		if (z > Integer.parseInt(this.settings.getMaxZoom()) || z < Integer.parseInt(this.settings.getMinZoom())) {
			 return null;
		}
		
		if (this.settings.getUrl().contains("markers.php")) {
			String newUrl = this.settings.getUrl().replace("{x}", x+"");
			newUrl = newUrl.replace("{y}", y+"");
			newUrl = newUrl.replace("{z}", z+"");
			
			this.mapView.onLayerChosen(
					newUrl,
					z,
					Integer.parseInt(this.settings.getMenuIndex())
			);
		}
		else {
			String newUrl = this.settings.getUrl().replace("{z}", z+"");
			newUrl = newUrl.replace("{x}", x+"");
			newUrl = newUrl.replace("{y}", y+"");
			
			this.mapView.onLayerChosen(
					newUrl,
					z,
					Integer.parseInt(this.settings.getMenuIndex())
			);
		}
		
		return null;
	}
	
	public void setMapView(MapEventListener view) {
		this.mapView = view;
	}
}
