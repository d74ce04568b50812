/*
 * Exposes one layout resource id as a constant; the class cannot be instantiated.
 */
package aobo.comm;

/** Layouts that app.dialog.MessageDialog inflates. */
public final class LayoutIds {
	public static final int messageDialog = R.layout.message_dialog;

	private LayoutIds() {
	}
}
