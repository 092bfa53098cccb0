package sb.core.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Base das aplicações para receber as mensagens do Firebase Cloud Messaging:
 * a aplicação estende e trata a mensagem em onMessageReceived.
 */
public class SBFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG = SBFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG, "Mensagem de: " + remoteMessage.getFrom());
    }
}
