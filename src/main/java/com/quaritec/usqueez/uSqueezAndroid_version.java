/*
 * Shows the app version and a description, both taken from usqueezConfig and rendered as HTML in
 * white text with FontManager fonts. getLayoutContent looks up and styles the views and wires the
 * back image to finish the activity. upDateAllLanguage fills in the text, and it runs in both
 * onCreate and onResume.
 */
package com.quaritec.usqueez;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class uSqueezAndroid_version extends Activity {

	private TextView mainTextView, tv_version;

	// Others
	private TextView OsimURL;

	private ImageView uDivine_logo;

	private ImageView HomeButton;
	private ImageView finishButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.version_page);

		// Must come before upDateAllLanguage, which writes into the TextViews assigned here.
		getLayoutContent();

		upDateAllLanguage();

	}

	private void getLayoutContent() {

		uDivine_logo = ((ImageView) findViewById(R.id.uDivine_logo));

		tv_version = ((TextView) findViewById(R.id.tv_version));
		tv_version.setTextColor(Color.WHITE);
		tv_version.setTypeface(FontManager.getInstance().font_bold);
		// Main Text Body
		mainTextView = (TextView) findViewById(R.id.textView1);
		mainTextView.setTypeface(FontManager.getInstance().font_normal);
		mainTextView.setTextColor(Color.WHITE);

		// Version URL
		OsimURL = ((TextView) findViewById(R.id.textView2));
		OsimURL.setTypeface(FontManager.getInstance().font_bold);
		OsimURL.setTextColor(Color.WHITE);
		OsimURL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}

		});

		finishButton = ((ImageView) findViewById(R.id._backButton));
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void upDateAllLanguage() {

		// Html.fromHtml renders markup in the config strings as styled text instead of showing the
		// tags literally.
		mainTextView.setText(Html.fromHtml(usqueezConfig.getosimDescription()));
		tv_version.setText(Html.fromHtml(usqueezConfig.getVersion()));


	}

	/**
	 * onResume also follows onCreate on first start, so the text is set twice then; on later
	 * resumes it picks up config values changed while paused.
	 */
	public void onResume() {
		Log.d("Resuming", "Resuming with");
		upDateAllLanguage();
		super.onResume();
	}
}
