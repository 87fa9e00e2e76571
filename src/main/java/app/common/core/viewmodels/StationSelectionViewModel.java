package app.common.core.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.ChargingStation;

/**
 * Activity-scoped station chosen on the stations screen, observed by the pump selection screen.
 */
public class StationSelectionViewModel extends ViewModel {

    private final MutableLiveData<ChargingStation> selectedStation = new MutableLiveData<>();

    public LiveData<ChargingStation> getSelectedStation() {
        return selectedStation;
    }

    public void setSelectedStation(ChargingStation station) {
        selectedStation.setValue(station);
    }
}
