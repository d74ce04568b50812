/*
 * Opens a single web page inside the app, with the window titled from an intent extra.
 */
package aobo.comm;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the "target_url" extra, titled with "TargetView_title". The "Ads_unit_Id"
 * extra is not used: no ads are shown here.
 */
public class WebDisplayActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("TargetView_title"));
		// Built in code and set as the whole content, so no layout file is involved.
		WebView webView = new WebView(this);
		// Links open in this view instead of another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// Both extras are read from the intent that started the activity; a missing extra yields
		// null.
		webView.loadUrl(getIntent().getStringExtra("target_url"));
	}
}
