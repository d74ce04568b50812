/*
 * Shows a web page inside an alert dialog, with a close button and the given title. The title and
 * URL set by newInstance are written to the saved state and read back in onCreateDialog, so a
 * recreated dialog shows the same page.
 */
package com.symevo.tibanmap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class UrlDialogFragment extends DialogFragment {
	
	String url;
	String title;
	
    /**
     * Title and url are stored as plain fields, not as fragment arguments, and kept in the saved
     * state for a dialog that the system makes anew.
     */
    public static UrlDialogFragment newInstance(String title, String url) {
    	
    	UrlDialogFragment frag = new UrlDialogFragment();
        frag.url = url;
        frag.title = title;
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("title", title);
        savedInstanceState.putString("url", url);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
    	super.onCreateDialog(savedInstanceState);
    	// Restored values replace the fields only when there is saved state; on first creation the
    	// fields from newInstance are used.
    	if (savedInstanceState != null) {
    		title = savedInstanceState.getString("title");
    		url = savedInstanceState.getString("url");
    	}
    	
 	    // The alert theme is requested only from API level 21 up, where that platform style
 	    // exists.
 	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
	    
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
        .setTitle(title)
       .setPositiveButton(getString(R.string.close_me), new DialogInterface.OnClickListener() {
 	        public void onClick(DialogInterface dialog, int val) {
 	        	dismiss();
 	        }
       });
        
        // The WebView is sized to match its parent in both directions and is the dialog's whole
        // content.
        WebView view = new WebView(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

      	builder.setView(view);
      	view.loadUrl(url);
        return builder.create();
    }
}
