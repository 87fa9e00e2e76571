package car.pace.pwakit.pwa.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import car.pace.pwakit.pwa.App;
import lib.core.pwa.state.PWAEventManager;
import lib.core.pwa.utils.Event;

import j.a0;
import j.d0.k_2;
import j.i0.d.l_2;
import j.n_2;

import java.util.ArrayList;

@n_2(d1 = "\0\\\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\u0002\b\u0006\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\n\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0003\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0018\u0010%\u001a\u00020\u000f2\u0006\u0010&\u001a\u00020'2\u0006\u0010(\u001a\u00020)H\u0016J\b\u0010*\u001a\u00020\u000fH\u0016J\b\u0010+\u001a\u00020\u000fH\u0016R\u001a\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\b\u0010\tR\u0014\u0010\n\u001a\b\u0012\u0004\u0012\u00020\f0\u000bX\u0082\u0004\u00a2\u0006\u0002\n\0R \u0010\r\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u000f0\u000e0\u0006X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0010\u0010\tR\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0011\u0010\u0012R\u001a\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0014\u0010\tR\u0010\u0010\u0015\u001a\u0004\u0018\u00010\u0016X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0017\u001a\u0004\u0018\u00010\u0016X\u0082\u000e\u00a2\u0006\u0002\n\0R$\u0010\u0018\u001a\u0018\u0012\u0014\u0012\u0012\u0012\u0004\u0012\u00020\u00160\u0019j\b\u0012\u0004\u0012\u00020\u0016`\u001a0\u000bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u001a\u0010\u001b\u001a\b\u0012\u0004\u0012\u00020\u001c0\u0006X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u001d\u0010\tR\u001a\u0010\u001e\u001a\b\u0012\u0004\u0012\u00020\u00160\u0006X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u001f\u0010\tR\u001a\u0010 \u001a\b\u0012\u0004\u0012\u00020\u00070\u0006X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b!\u0010\tR\u001a\u0010\"\u001a\b\u0012\u0004\u0012\u00020\u00160\u0006X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b#\u0010\tR\u0010\u0010$\u001a\u0004\u0018\u00010\u0016X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006,", d2 = {"Lcar/pace/pwakit/pwa/button/FloatingButtonViewModelImpl;", "Lcar/pace/pwakit/pwa/button/FloatingButtonViewModel;", "eventManager", "Lcar/pace/pwakit/communication/PWAEventManager;", "(Lcar/pace/pwakit/communication/PWAEventManager;)V", "background", "Landroidx/lifecycle/MutableLiveData;", "", "getBackground", "()Landroidx/lifecycle/MutableLiveData;", "buttonChangedObserver", "Landroidx/lifecycle/Observer;", "Lcar/pace/pwakit/communication/PWAEventManager$FloatingButtonInfo;", "closeEvent", "Lcar/pace/pwakit/utils/Event;", "", "getCloseEvent", "getEventManager", "()Lcar/pace/pwakit/communication/PWAEventManager;", "iconBackground", "getIconBackground", "initialSubtitle", "", "initialTitle", "invalidPWAsObserver", "Ljava/util/ArrayList;", "Lkotlin/collections/ArrayList;", "logo", "Landroid/graphics/Bitmap;", "getLogo", "subtitle", "getSubtitle", "textColor", "getTextColor", "title", "getTitle", "url", "init", "pwa", "Lcar/pace/pwakit/pwa/App;", "darkBackground", "", "onCreate", "onDestroy", "pwakit_release"}, mv = {1, 1, 15})
public final class FloatingButtonViewModelImpl extends FloatingButtonViewModel {
    private final PWAEventManager eventManager;
    private final MutableLiveData<String> title;
    private final MutableLiveData<String> subtitle;
    private final MutableLiveData<Integer> background;
    private final MutableLiveData<Integer> textColor;
    private final MutableLiveData<Integer> iconBackground;
    private final MutableLiveData<Bitmap> logo;
    private final MutableLiveData<Event<a0>> closeEvent;
    private String url;
    private String initialTitle;
    private String initialSubtitle;
    private final Observer<ArrayList<String>> invalidPWAsObserver;
    private final Observer<PWAEventManager.FloatingButtonInfo> buttonChangedObserver;

    public FloatingButtonViewModelImpl(PWAEventManager eventManager) {
        super();
        l_2.b(eventManager, "eventManager");
        this.eventManager = eventManager;
        this.title = new MutableLiveData<>();
        this.subtitle = new MutableLiveData<>();
        this.background = new MutableLiveData<>();
        this.textColor = new MutableLiveData<>();
        this.iconBackground = new MutableLiveData<>();
        this.logo = new MutableLiveData<>();
        this.closeEvent = new MutableLiveData<>();
        this.invalidPWAsObserver = new Observer<ArrayList<String>>() {
            @Override
            public final void onChanged(ArrayList<String> it) {
                l_2.a(it, "it");
                if (k_2.a((Iterable) it, (Object) FloatingButtonViewModelImpl.this.url)) {
                    FloatingButtonViewModelImpl.this.getCloseEvent().b(new Event(a0.a));
                }

            }
        };
        this.buttonChangedObserver = new Observer<PWAEventManager.FloatingButtonInfo>() {
            @Override
            public final void onChanged(PWAEventManager.FloatingButtonInfo it) {
                if (l_2.a((Object) FloatingButtonViewModelImpl.this.url, (Object) it.getUrl())) {
                    MutableLiveData<String> title = FloatingButtonViewModelImpl.this.getTitle();
                    String newTitle = it.getTitle();
                    if (newTitle == null) {
                        newTitle = FloatingButtonViewModelImpl.this.initialTitle;
                    }

                    title.b(newTitle);
                    MutableLiveData<String> subtitle = FloatingButtonViewModelImpl.this.getSubtitle();
                    String newSubtitle = it.getSubtitle();
                    if (newSubtitle == null) {
                        newSubtitle = FloatingButtonViewModelImpl.this.initialSubtitle;
                    }

                    subtitle.b(newSubtitle);
                }

            }
        };
    }

    @Override
    public void init(App pwa, boolean darkBackground) {
        l_2.b(pwa, "pwa");
        this.url = pwa.getUrl();
        this.initialTitle = pwa.getTitle();
        this.initialSubtitle = pwa.getSubtitle();
        this.getTitle().b(pwa.getTitle());
        this.getSubtitle().b(pwa.getSubtitle());
        String textColor = pwa.getTextColor();
        if (textColor != null) {
            try {
                int parsedTextColor = Color.parseColor(textColor);
                this.getTextColor().b(parsedTextColor);
            } catch (IllegalArgumentException e) {
                // Unparseable color: the text color stays unset
            }
        }

        Bitmap logo = pwa.getLogo();
        if (logo != null) {
            this.getLogo().b(logo);
        }

        Integer background = null;
        Integer iconBackground = null;
        if (pwa.getBackground() != null && pwa.getIconBackground() != null) {
            try {
                background = Color.parseColor(pwa.getBackground());
                iconBackground = Color.parseColor(pwa.getIconBackground());
            } catch (IllegalArgumentException e) {
                // Unparseable color: the defaults below are used
            }
        }

        if (background != null && iconBackground != null) {
            this.getBackground().b(background);
            this.getIconBackground().b(iconBackground);
        } else if (darkBackground) {
            this.getBackground().b(-16777216);
            this.getIconBackground().b(-1);
        } else {
            this.getBackground().b(-1);
            this.getIconBackground().b(-16777216);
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
    public MutableLiveData<Event<a0>> getCloseEvent() {
        return this.closeEvent;
    }

    @Override
    public void onCreate() {
        this.eventManager.getInvalidPWAs().a(this.invalidPWAsObserver);
        this.eventManager.getFloatingButtonInfo().a(this.buttonChangedObserver);
    }

    @Override
    public void onDestroy() {
        this.eventManager.getInvalidPWAs().b(this.invalidPWAsObserver);
        this.eventManager.getFloatingButtonInfo().b(this.buttonChangedObserver);
    }
}
