package com.torrelix.jcompass.listeners;

import com.torrelix.jcompass.entity.Permission;

public interface OnPermissionSelect {
	void onSelect(Permission permission);
}
