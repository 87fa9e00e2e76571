/*
 * Runnable that expands the given map fragment's bottom sheet when run, by setting its behavior
 * state directly.
 */
package com.zenvoto.mobile_terminal.activities.station.map;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class TabSelectRunnable implements Runnable {

    final StationMapFragment mapTabs;

    TabSelectRunnable( StationMapFragment mapTabs ) {
        this.mapTabs = mapTabs;
    }

    @Override
    public void run() {
        mapTabs.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
