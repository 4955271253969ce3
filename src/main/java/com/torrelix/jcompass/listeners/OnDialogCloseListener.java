package com.torrelix.jcompass.listeners;

public interface OnDialogCloseListener {
	void onDialogClose();
}
