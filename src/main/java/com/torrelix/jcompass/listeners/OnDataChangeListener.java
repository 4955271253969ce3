package com.torrelix.jcompass.listeners;

public interface OnDataChangeListener {
	void onDataChange(String data);
}
