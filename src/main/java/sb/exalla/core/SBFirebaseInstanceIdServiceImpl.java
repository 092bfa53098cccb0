package sb.exalla.core;

import sb.core.foundation.SBApplication;
import sb.core.notification.SBFirebaseInstanceIdService;
import sb.exalla.model.AppContext;

public class SBFirebaseInstanceIdServiceImpl extends SBFirebaseInstanceIdService {

    private String LOG = SBFirebaseInstanceIdServiceImpl.class.getSimpleName();

    /**
     * Stores the new token in the local AppContext and marks it as not yet registered.
     *
     * @param token The new token.
     */
    @Override
    public void sendRegistrationToServer(String token) {
        SBApplication.injectDependencies(this);

        // An AppContext record must already exist; this method only updates the first one and
        // never creates it.
        AppContext appContext = AppContext.getFirst();
        appContext.setFirebaseTokenAtual(token);
        appContext.setFirebaseTokenFoiRegistrado(false);
        appContext.save();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
