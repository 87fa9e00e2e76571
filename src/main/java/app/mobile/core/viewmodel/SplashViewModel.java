/*
 * Holds the splash screen's request for the logged-in user's account details. navigateToMain fires
 * the trigger inside UserSessionRepository, which switches userProfile to a fresh
 * getAccountDetails LiveData. Observers registered through observeUserProfile receive each
 * Resource that load produces.
 */
package app.mobile.core.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.model.Resource;
import app.model.UserProfile;
import app.receipts.AccountDetailsRepositoryImpl;

/**
 * Restores the stored session on the splash screen: navigateToMain loads the account details of
 * the logged-in user, and the observers of the repository get the answer.
 */
public class SplashViewModel extends AndroidViewModel {

    public final UserSessionRepository repository = new UserSessionRepository();

    public SplashViewModel(Application application) {
        super(application);
    }

    public void navigateToMain() {
        // Each call fires the trigger again, so switchMap starts a new getAccountDetails load and
        // drops the previous one. A call made before anyone observes is kept and applied once an
        // observer becomes active.
        repository.loadTrigger.setValue(true);
    }

    /**
     * An inner class so the switchMap lambda can reach getApplication() of the enclosing view
     * model.
     */
    public class UserSessionRepository {
        private final AccountDetailsRepositoryImpl accountDetailsRepository = new AccountDetailsRepositoryImpl();
        private final MutableLiveData<Boolean> loadTrigger = new MutableLiveData<>();
        /**
         * The Boolean value itself is ignored; only its arrival starts a load.
         */
        private final LiveData<Resource<UserProfile>> userProfile = Transformations.switchMap(loadTrigger,
                load -> accountDetailsRepository.getAccountDetails(getApplication()));

        public void observeUserProfile(LifecycleOwner owner, Observer<Resource<UserProfile>> observer) {
            userProfile.observe(owner, observer);
        }
    }
}
