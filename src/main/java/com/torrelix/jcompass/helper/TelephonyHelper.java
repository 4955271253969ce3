package com.torrelix.jcompass.helper;

import android.location.Location;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.factory.CellTowerLocationFactory;

public class TelephonyHelper {

	/**
	 * The cell's position as last saved in the cell-tower cache, or null when the cell is unknown.
	 * The cache is keyed by cid and lac only, so mcc and mnc are not used.
	 */
	public static Location GetLocationFromGSMCell(int cid, int lac, int mcc, int mnc) {
		CellTowerLocationFactory factory = new CellTowerLocationFactory(App.getContext());
		Location location = factory.getCellTowerLocation(cid, lac);
		factory.close();
		return location;
	}
}
