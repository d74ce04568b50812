/*
 * Requests external storage write access from an activity while it is missing; the user's answer
 * arrives later through that activity's permission result callback, tagged with REQUEST_CODE.
 */
package aobo.comm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class StoragePermission {
	/**
	 * The code the activity's result callback matches to tell this request apart from others.
	 */
	public static final int REQUEST_CODE = 200;

	private StoragePermission() {
	}

	/**
	 * Asks for WRITE_EXTERNAL_STORAGE when it is not granted. Only an activity can ask; any other
	 * context is left as it is.
	 */
	public static void request(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED && context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
		}
	}
}
