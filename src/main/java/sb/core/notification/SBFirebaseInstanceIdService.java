package sb.core.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Base das aplicações para receber o token do Firebase: a cada renovação o token atual
 * vai para sendRegistrationToServer, que a aplicação implementa.
 */
public abstract class SBFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String LOG = SBFirebaseInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOG, "Token atualizado: " + token);
        sendRegistrationToServer(token);
    }

    public abstract void sendRegistrationToServer(String token);
}
