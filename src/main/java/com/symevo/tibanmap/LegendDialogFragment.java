/*
 * Shows the map legend as a dialog with a fixed layout and a title from resources, closed by its
 * OK button.
 */
package com.symevo.tibanmap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class LegendDialogFragment extends BaseMapDialog implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated legend layout, not the base class's result, becomes the dialog's view.
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.legend_dialog, container, false);
		Button okButton = view.findViewById(R.id.legend_ok);
		okButton.setOnClickListener(this);

		return view;
	}

	@Override
	protected String getDialogTitle() {
		return getString(R.string.map_legend);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
