package com.torrelix.jcompass.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.fragment.MessageLogFragment;

/**
 * The message log; with extra USER it lists one contact's messages.
 */
public class MessageLogActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelog_activity);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Called before the fragment makes its view, which reads the toolbar flag
		if (fragment instanceof MessageLogFragment)
			((MessageLogFragment) fragment).showBottomToolbar(true);
	}
}
