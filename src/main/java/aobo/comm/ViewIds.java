/*
 * Exposes one view id as a constant; the class cannot be instantiated.
 */
package aobo.comm;

/** Views that app.dialog.MessageDialog looks up. */
public final class ViewIds {
	public static final int messageText = R.id.message_text;

	private ViewIds() {
	}
}
