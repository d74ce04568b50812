/*
 * Describes one map layer read from a JSON asset, with every field, zoom limits included, kept as
 * a string. CachedTileProvider later parses the zoom limits and fills the URL template. loadLayers
 * builds the whole list from the asset's top-level "layers" array.
 */
package com.symevo.tibanmap;

import android.content.Context;

import app.asset.AssetReader;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayerInfo implements Serializable {

	private String url;
	private String groupIndex;
	private String refHtml;
	private String maxZoom;
	private String minZoom;
	private String menuIndex;
	private String title;

	/**
	 * Each entry must carry all seven keys, since getString throws on a missing one. Any error
	 * stops parsing and returns the layers read so far: if the third entry lacks "url", the list
	 * holds the first two, and bad JSON gives an empty list.
	 */
	public static ArrayList<LayerInfo> loadLayers(Context context, String assetFileName) {

		ArrayList<LayerInfo> layers = new ArrayList<>();
		String json = AssetReader.readAsset(context, assetFileName);
		try {

			JSONObject object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("layers");

			for (int i = 0; i < jsonArray.length(); i++) {

				// The cast assumes every array element is an object; anything else ends the loop
				// through the catch below.
				JSONObject layerObj = (JSONObject) jsonArray.get(i);
				LayerInfo layer = new LayerInfo();
				layer.setMenuIndex(layerObj.getString("menu_index"));
				layer.setGroupIndex(layerObj.getString("group_index"));
				layer.setTitle(layerObj.getString("title"));
				layer.setRefHtml(layerObj.getString("refHtml"));
				layer.setMaxZoom(layerObj.getString("maxZoom"));
				layer.setMinZoom(layerObj.getString("minZoom"));
				layer.setUrl(layerObj.getString("url"));
				layers.add(layer);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}


		return layers;
	}

	public String getGroupIndex() {
		return groupIndex;
	}

	public String getMaxZoom() {
		return maxZoom;
	}

	public String getMenuIndex() {
		return menuIndex;
	}

	public String getMinZoom() {
		return minZoom;
	}

	public String getRefHtml() {
		return refHtml;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setGroupIndex(String groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void setMaxZoom(String maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setMenuIndex(String menuIndex) {
		this.menuIndex = menuIndex;
	}

	public void setMinZoom(String minZoom) {
		this.minZoom = minZoom;
	}

	public void setRefHtml(String refHtml) {
		this.refHtml = refHtml;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
