package app.common.core.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.ChargingStation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Activity-scoped stations of the stations screen: the list tab sets them and the map tab observes
 * them. Saved stations become restorable (for the list's return) once they have been shown.
 */
public class StationsViewModel extends ViewModel {

    private final MutableLiveData<ArrayList<ChargingStation>> stations = new MutableLiveData<>();
    private ArrayList<ChargingStation> savedStations;
    private boolean restorable = false;

    public LiveData<ArrayList<ChargingStation>> getStations() {
        return stations;
    }

    public void setStations(ArrayList<ChargingStation> stationList) {
        stations.setValue(stationList);
    }

    public void saveStations(ArrayList<ChargingStation> stationList) {
        savedStations = stationList == null ? null : new ArrayList<>(stationList);
        restorable = false;
    }

    public Collection<ChargingStation> getSavedStations() {
        return savedStations;
    }

    public boolean hasSavedStations() {
        return restorable && savedStations != null && !savedStations.isEmpty();
    }

    public void setRestorable(boolean restorable) {
        this.restorable = restorable;
    }
}
