package com.torrelix.jcompass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torrelix.jcompass.R;

/**
 * Shows the help page shipped in res/raw.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView wbvHelp = (WebView) findViewById(R.id.wbvHelp);
		wbvHelp.loadUrl("file:///android_res/raw/help.html");
	}
}
