/*
 * Defines the state a floating PWA button exposes as LiveData: title, subtitle, colors, logo and a
 * close event. init fills this state from an App.
 */
package car.pace.pwakit.pwa.util;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import car.pace.pwakit.pwa.App;
import lib.core.pwa.utils.Event;

import kotlin.Unit;

public abstract class FloatingButtonViewModel extends ViewModel {

    public abstract void init(App pwa, boolean darkBackground);

    public abstract MutableLiveData<String> getTitle();

    public abstract MutableLiveData<String> getSubtitle();

    public abstract MutableLiveData<Integer> getBackground();

    public abstract MutableLiveData<Integer> getTextColor();

    public abstract MutableLiveData<Integer> getIconBackground();

    public abstract MutableLiveData<Bitmap> getLogo();

    public abstract MutableLiveData<Event<Unit>> getCloseEvent();

    /**
     * onCreate and onDestroy work as a pair: the first starts the implementation's listening and
     * the second stops it.
     */
    public abstract void onCreate();

    public abstract void onDestroy();
}
