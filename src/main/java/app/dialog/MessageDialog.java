package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import aobo.comm.LayoutIds;
import aobo.comm.StringIds;
import aobo.comm.ViewIds;

/**
 * Shows a title, a message and one positive button. The message and title are held in fields
 * filled by newInstance, and kept in the saved state for a dialog that the system makes anew.
 */
public class MessageDialog extends DialogFragment {
	private String message;
	private String title;
	private boolean finishOnOk = false;
	
	public static MessageDialog newInstance(String message, String title, boolean finishOnOk) {
		MessageDialog dialog = new MessageDialog();
		
		dialog.message = message;
		dialog.setFinishOnOk(finishOnOk);
		// The title is only stored here and is applied when onCreateDialog builds the dialog.
		dialog.setTitle(title);
		
		return dialog;
	}

	/**
	 * By default, does not finish. Call this with true to finish
	 * the activity when the positive button is pressed
	 * @param finishOnOk Whether or not this dialog finishes the activity
	 */
	public void setFinishOnOk(boolean finishOnOk) {
		this.finishOnOk = finishOnOk;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		if (savedInstanceState != null) {
			message = savedInstanceState.getString("message");
			setTitle(savedInstanceState.getString("title"));
			setFinishOnOk(savedInstanceState.getBoolean("finishOnOk"));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setPositiveButton(getString(StringIds.positiveButton), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button always closes the dialog. The activity is finished only when
						// finishOnOk was set.
						if (finishOnOk) {
							getActivity().finish();
						}
					}
				});
		
		// Show the message
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with a null parent because the builder attaches the view.
		View view = inflater.inflate(LayoutIds.messageDialog, null);
		TextView msg = view.findViewById(ViewIds.messageText);
		msg.setText(message);
		
		builder.setView(view);
		
		return builder.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		outBundle.putString("message", message);
		outBundle.putString("title", title);
		outBundle.putBoolean("finishOnOk", finishOnOk);
	}
}
