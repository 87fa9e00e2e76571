/*
 * Builds a view model by reflection through its public constructor whose parameters are exactly
 * one Application per argument given to the factory.
 */
package app.util;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

// Builds a view model through its constructor that takes the given Application(s).
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Application[] params;

    public ViewModelFactory(Application... params) {
        this.params = params;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Two Applications look up a constructor (Application, Application); no arguments look up
        // the no-argument constructor.
        Class<?>[] types = new Class<?>[params.length];
        Arrays.fill(types, Application.class);
        try {
            // The cast spreads the array as separate arguments. getConstructor finds only public
            // constructors.
            return modelClass.getConstructor(types).newInstance((Object[]) params);
        } catch (ReflectiveOperationException e) {
            // A missing constructor, an access problem or an exception thrown inside the
            // constructor all surface as this RuntimeException.
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
