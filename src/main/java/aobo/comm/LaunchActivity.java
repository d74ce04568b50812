/*
 * Launcher entry: a subclass's prepare runs before the target activity starts, so the target sees
 * its effects, and the start intent carries nothing over from the launching intent.
 */
package aobo.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher's entry: runs prepare(), opens the target activity and finishes, so Back does not
 * return here.
 */
public abstract class LaunchActivity extends Activity {

	protected abstract void prepare();

	protected abstract Class<?> getTargetActivityClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepare();
		startActivity(new Intent(this, getTargetActivityClass()));
		finish();
	}
}
