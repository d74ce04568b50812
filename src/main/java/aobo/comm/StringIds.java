/*
 * Exposes one string resource id as a constant; the class cannot be instantiated.
 */
package aobo.comm;

/** Strings that app.dialog.MessageDialog shows. */
public final class StringIds {
	public static final int positiveButton = R.string.ok;

	private StringIds() {
	}
}
