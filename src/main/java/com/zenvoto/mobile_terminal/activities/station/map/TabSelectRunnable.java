package com.zenvoto.mobile_terminal.activities.station.map;

class TabSelectRunnable implements Runnable {

    final StationMapFragment mapTabs;

    TabSelectRunnable( StationMapFragment mapTabs ) {
        this.mapTabs = mapTabs;
    }

    @Override
    public void run() {
        mapTabs.sheetBehavior.setState(3);
    }
}
