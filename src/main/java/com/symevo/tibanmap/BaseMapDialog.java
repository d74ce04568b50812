/*
 * Base for the map dialogs: it builds the default fragment dialog and titles it from
 * getDialogTitle, which each subclass supplies.
 */
package com.symevo.tibanmap;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public abstract class BaseMapDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before super.onCreateDialog so the new dialog uses this theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
		}
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setTitle(getDialogTitle());

		return dialog;
	}

	protected abstract String getDialogTitle();
}
