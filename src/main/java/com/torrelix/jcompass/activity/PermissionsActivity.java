package com.torrelix.jcompass.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torrelix.jcompass.R;

/**
 * The stored permissions, listed by the PermissionListFragment in its layout.
 */
public class PermissionsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_activity);
	}
}
