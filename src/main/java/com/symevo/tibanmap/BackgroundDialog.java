package com.symevo.tibanmap;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

/**
 * Lets the user pick a map type and a transparency percentage. The values reach the listener only
 * when OK is pressed.
 */
public class BackgroundDialog extends BaseMapDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private TextView transparencyLabel;

	private int mapType;
	private int transparency;

	private Listener listener;

	@Override
	@SuppressLint("SetTextI18n")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A dialog that the system makes anew takes its values from the saved state and tells its
		// activity, the map.
		if (savedInstanceState != null) {
			setMapType(savedInstanceState.getInt("mapType"));
			setTransparency(savedInstanceState.getInt("transparency"));
			setListener((Listener) getActivity());
		}
		View view = inflater.inflate(R.layout.background_map_dialog, container, false);
		
		// Transparency
		this.transparencyLabel = view.findViewById(R.id.transparency_label);
		// Set mapType and transparency before the view is created, because the controls start from
		// them.
		this.transparencyLabel.setText(getTransparency() + "%");
		SeekBar seekBar = view.findViewById(R.id.seekbar);
		// The label is set above because setProgress fires no change when the value equals the
		// current progress, e.g. 0.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(getTransparency());
		
		// Dialog buttons
		Button ok = view.findViewById(R.id.background_OK);
		Button cancel = view.findViewById(R.id.background_Cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// Map types
		RadioButton map_normal = view.findViewById(R.id.map_normal);
		map_normal.setOnClickListener(this);
		// If mapType matches none of the four constants, no radio button starts checked.
		if (getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
			map_normal.setChecked(true);
		}
		
		RadioButton map_satellite = view.findViewById(R.id.map_satellite);
		if (getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
			map_satellite.setChecked(true);
		}
		map_satellite.setOnClickListener(this);

		RadioButton map_hybrid = view.findViewById(R.id.map_hybrid);
		if (getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
			map_hybrid.setChecked(true);
		}
		map_hybrid.setOnClickListener(this);
		
		RadioButton map_terrain = view.findViewById(R.id.map_terrain);
		if (getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
			map_terrain.setChecked(true);
		}
		map_terrain.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mapType", mapType);
		outState.putInt("transparency", transparency);
	}

	@Override
	protected String getDialogTitle() {
		return getString(R.string.map_background);
	}
	
	/**
	 * @return The <code>Listener</code> that will get called when the user confirms the background.
	 */
	public Listener getListener() {
		return this.listener;
	}
	
	/**
	 * Sets the <code>Listener</code> that will get called when the user confirms the background.
	 * @param listener <code>Listener</code> that will get called when the user confirms the background.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * @return The current transparency in %
	 */
	public int getTransparency() {
		return transparency;
	}
	
	/**
	 * Sets the current transparency in %
	 * @param transparency The new transparency in %
	 */
	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}
	
	/**
	 * @return One of the <code>GoogleMap.MAP_TYPE_*</code> constants
	 */
	public int getMapType() {
		return mapType;
	}
	
	/**
	 * Sets the new map type
	 * @param mapType One of the <code>GoogleMap.MAP_TYPE_*</code> constants
	 */
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
	
	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View sourceView) {
		switch (sourceView.getId()) {
			case R.id.background_OK:
				// setListener must have been called first, or the dialog made anew. OK reports the
				// current values and closes the dialog.
				getListener().onBackgroundChanged(getMapType(), getTransparency());
				dismiss();
				break;
			case R.id.background_Cancel:
				dismiss();
				break;
			case R.id.map_normal:
				// Only a button that ends up checked changes the map type.
				if (((RadioButton)sourceView).isChecked()) {
					mapType = GoogleMap.MAP_TYPE_NORMAL;
				}
				break;
			case R.id.map_satellite:
				if (((RadioButton)sourceView).isChecked()) {
					mapType = GoogleMap.MAP_TYPE_SATELLITE;
				}
				break;
			case R.id.map_hybrid:
				if (((RadioButton)sourceView).isChecked()) {
					mapType = GoogleMap.MAP_TYPE_HYBRID;
				}
				break;
			case R.id.map_terrain:
				if (((RadioButton)sourceView).isChecked()) {
					mapType = GoogleMap.MAP_TYPE_TERRAIN;
				}
				break;
		}
	}
	
	/**
	 * <code>Listener</code> to get the background values chosen by the user
	 */
	public interface Listener {
		/**
		 * @param newMapType One of the <code>GoogleMap.MAP_TYPE_*</code> constants
		 * @param transparency The new transparency in % (0..100)
		 */
		void onBackgroundChanged(int newMapType, int transparency);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Updated on every change, including programmatic setProgress calls, since fromUser is
		// ignored.
		this.transparency = progress;
		this.transparencyLabel.setText(progress+"%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
