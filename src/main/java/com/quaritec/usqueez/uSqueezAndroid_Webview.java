/*
 * Shows the web page whose address arrives in the "weburl" intent extra. onCreate configures the
 * WebView settings, installs a client that loads every followed link in the same view, starts
 * loading the page, and wires the back image to finish the activity.
 */
package com.quaritec.usqueez;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class uSqueezAndroid_Webview extends Activity {

	private WebView _webview;

	private ImageView BackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webpage);

		final String weburl = getIntent().getStringExtra("weburl");

		Log.d("uDivineAndroid_Webview", "ther url link : " + weburl);

		_webview = ((WebView) findViewById(R.id.webview_));

		WebSettings webSettings = _webview.getSettings();
		webSettings.setUserAgent(0);

		webSettings.setAppCacheEnabled(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		_webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

			}
		});

		_webview.setWebViewClient(new WebViewClient() {

			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing the URL to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});

		// Load the page
		_webview.loadUrl(weburl);

		// The back image closes the activity directly; it does not step back through the WebView's
		// page history.
		BackButton = ((ImageView) findViewById(R.id._backButton));
		BackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
