/*
 * Fills the floating button's LiveData from an App and keeps it in step with the shared
 * PWAEventManager. init records the app's URL and its first title and subtitle, sets the logo, and
 * sets the colors with light or dark fallbacks. Between onCreate and onDestroy, two observers
 * watch the event manager. One emits a close event when this URL appears among the invalid PWAs.
 * The other applies a new title or subtitle for the same URL and falls back to the values init
 * saved. init should run before onCreate, so that url is set when updates arrive.
 */
package car.pace.pwakit.pwa.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import car.pace.pwakit.pwa.App;
import lib.core.pwa.state.PWAEventManager;
import lib.core.pwa.utils.Event;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class FloatingButtonViewModelImpl extends FloatingButtonViewModel {
    private final PWAEventManager eventManager;
    private final MutableLiveData<String> title;
    private final MutableLiveData<String> subtitle;
    private final MutableLiveData<Integer> background;
    private final MutableLiveData<Integer> textColor;
    private final MutableLiveData<Integer> iconBackground;
    private final MutableLiveData<Bitmap> logo;
    private final MutableLiveData<Event<Unit>> closeEvent;
    /**
     * Set by init and used by both observers to pick out updates meant for this button. It is null
     * until init runs.
     */
    private String url;
    /**
     * buttonChangedObserver restores these whenever an update for this URL carries a null title or
     * subtitle.
     */
    private String initialTitle;
    private String initialSubtitle;
    /**
     * Kept in fields so that onDestroy removes the same instances that onCreate registered.
     */
    private final Observer<ArrayList<String>> invalidPWAsObserver;
    private final Observer<PWAEventManager.FloatingButtonInfo> buttonChangedObserver;

    public FloatingButtonViewModelImpl(PWAEventManager eventManager) {
        super();
        Intrinsics.checkNotNullParameter(eventManager, "eventManager");
        this.eventManager = eventManager;
        this.title = new MutableLiveData<>();
        this.subtitle = new MutableLiveData<>();
        this.background = new MutableLiveData<>();
        this.textColor = new MutableLiveData<>();
        this.iconBackground = new MutableLiveData<>();
        this.logo = new MutableLiveData<>();
        this.closeEvent = new MutableLiveData<>();
        // Fires closeEvent each time the invalid list contains this URL, with a new Event for each
        // match.
        this.invalidPWAsObserver = new Observer<ArrayList<String>>() {
            @Override
            public final void onChanged(ArrayList<String> it) {
                Intrinsics.checkNotNullExpressionValue(it, "it");
                if (CollectionsKt.contains(it, FloatingButtonViewModelImpl.this.url)) {
                    FloatingButtonViewModelImpl.this.getCloseEvent().setValue(new Event(Unit.INSTANCE));
                }

            }
        };
        this.buttonChangedObserver = new Observer<PWAEventManager.FloatingButtonInfo>() {
            @Override
            public final void onChanged(PWAEventManager.FloatingButtonInfo it) {
                // Updates for other URLs are ignored. Example: with initial title T, an update
                // with a null title and subtitle S sets the title back to T and the subtitle to S.
                if (Intrinsics.areEqual(FloatingButtonViewModelImpl.this.url, it.getUrl())) {
                    MutableLiveData<String> title = FloatingButtonViewModelImpl.this.getTitle();
                    String newTitle = it.getTitle();
                    if (newTitle == null) {
                        newTitle = FloatingButtonViewModelImpl.this.initialTitle;
                    }

                    title.setValue(newTitle);
                    MutableLiveData<String> subtitle = FloatingButtonViewModelImpl.this.getSubtitle();
                    String newSubtitle = it.getSubtitle();
                    if (newSubtitle == null) {
                        newSubtitle = FloatingButtonViewModelImpl.this.initialSubtitle;
                    }

                    subtitle.setValue(newSubtitle);
                }

            }
        };
    }

    @Override
    public void init(App pwa, boolean darkBackground) {
        Intrinsics.checkNotNullParameter(pwa, "pwa");
        this.url = pwa.getUrl();
        this.initialTitle = pwa.getTitle();
        this.initialSubtitle = pwa.getSubtitle();
        // LiveData.setValue must run on the main thread, so init must be called there too.
        this.getTitle().setValue(pwa.getTitle());
        this.getSubtitle().setValue(pwa.getSubtitle());
        String textColor = pwa.getTextColor();
        // A null or unparseable text color leaves the text color LiveData without a value instead
        // of using a default.
        if (textColor != null) {
            try {
                int parsedTextColor = Color.parseColor(textColor);
                this.getTextColor().setValue(parsedTextColor);
            } catch (IllegalArgumentException e) {
                // Unparseable color: the text color stays unset
            }
        }

        Bitmap logo = pwa.getLogo();
        // A null logo leaves the logo LiveData unchanged.
        if (logo != null) {
            this.getLogo().setValue(logo);
        }

        Integer background = null;
        Integer iconBackground = null;
        // Both colors must be present and must parse, otherwise the fallback replaces both.
        // Example: with background "#FF0000" and icon background "bad", parseColor throws on the
        // second value. iconBackground stays null while background is set, and the fallback pair
        // is applied.
        if (pwa.getBackground() != null && pwa.getIconBackground() != null) {
            try {
                background = Color.parseColor(pwa.getBackground());
                iconBackground = Color.parseColor(pwa.getIconBackground());
            } catch (IllegalArgumentException e) {
                // Unparseable color: the defaults below are used
            }
        }

        if (background != null && iconBackground != null) {
            this.getBackground().setValue(background);
            this.getIconBackground().setValue(iconBackground);
        } else if (darkBackground) {
            this.getBackground().setValue(Color.BLACK);
            this.getIconBackground().setValue(Color.WHITE);
        } else {
            this.getBackground().setValue(Color.WHITE);
            this.getIconBackground().setValue(Color.BLACK);
        }

    }

    @Override
    public MutableLiveData<String> getTitle() {
        return this.title;
    }

    @Override
    public MutableLiveData<String> getSubtitle() {
        return this.subtitle;
    }

    @Override
    public MutableLiveData<Integer> getBackground() {
        return this.background;
    }

    @Override
    public MutableLiveData<Integer> getTextColor() {
        return this.textColor;
    }

    @Override
    public MutableLiveData<Integer> getIconBackground() {
        return this.iconBackground;
    }

    @Override
    public MutableLiveData<Bitmap> getLogo() {
        return this.logo;
    }

    @Override
    public MutableLiveData<Event<Unit>> getCloseEvent() {
        return this.closeEvent;
    }

    @Override
    public void onCreate() {
        // observeForever keeps these observers registered independent of any lifecycle. Each
        // onCreate must therefore be matched by onDestroy, or the observers stay attached to the
        // event manager's LiveData.
        this.eventManager.getInvalidPWAs().observeForever(this.invalidPWAsObserver);
        this.eventManager.getFloatingButtonInfo().observeForever(this.buttonChangedObserver);
    }

    @Override
    public void onDestroy() {
        this.eventManager.getInvalidPWAs().removeObserver(this.invalidPWAsObserver);
        this.eventManager.getFloatingButtonInfo().removeObserver(this.buttonChangedObserver);
    }
}
