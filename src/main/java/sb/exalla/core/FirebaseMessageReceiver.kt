/*
 * Turns incoming Firebase messages into tappable system notifications that open a screen chosen by
 * the message's click_action. onMessageReceived first makes sure the channel exists, then reads
 * title, body and click_action from either the notification block or the data map. It asks
 * makeRedirectIntent for the target activity, which looks the action up in actionActivityTable
 * (filled in init) and otherwise falls back to the login screen.
 */
package sb.exalla.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import android.util.Log

import com.google.firebase.messaging.RemoteMessage

import java.util.Hashtable

import org.json.JSONObject

import sb.core.notification.SBFirebaseMessagingService
import sb.exalla.R
import sb.exalla.view.login.LogInActivity
import sb.exalla.view.menu.MainActivityMenu

class FirebaseMessageReceiver : SBFirebaseMessagingService() {
    /**
     * Maps lowercase click_action values to the activity they open; makeRedirectIntent upper-cases
     * the same key to find its MenuFragmentsIntegers entry.
     */
    private val actionActivityTable =
        Hashtable<String, Class<*>>()
    /**
     * Shared by the channel registration and the notification builder, so both must use the same
     * id.
     */
    private val channelId = "channel"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        createNotificationChannel()

        Log.d("mensagem_recebida", remoteMessage.notification?.body)
        val body: String?
        val title: String?
        val intent: Intent

        // With an empty data map, the notification body itself is expected to hold JSON carrying
        // click_action.
        if (inForeground(remoteMessage)) {
            body = remoteMessage.notification?.body
            title = remoteMessage.notification?.title
            val obj = JSONObject(body)
            intent = makeRedirectIntent(obj["click_action"].toString())
        } else {
            // Data messages show the whole map's text as the body and the sender as the title.
            body = remoteMessage.data.toString()
            title = remoteMessage.from
            intent = makeRedirectIntent(remoteMessage.data["click_action"])
        }

        intent.apply {
            // Starts the target activity in a fresh task, clearing the app's existing task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(this)) {
            // A fixed id means each new message replaces the previous notification instead of
            // stacking.
            notify(1000, notification.build())
        }
    }

    private fun inForeground(remoteMessage: RemoteMessage): Boolean {
        return remoteMessage.data.isEmpty()
    }

    private fun makeRedirectIntent(clickAction: String?): Intent {
        val intent: Intent
        // Example: "home" is in the table, so it opens MainActivityMenu with fragment extra
        // HOME.menuCode = 2; any other or null action opens LogInActivity.
        if (clickAction != null && actionActivityTable.containsKey(clickAction)) {
            intent = Intent(this, actionActivityTable[clickAction]).apply {
                val fragmentCut = Bundle().apply {
                    putInt(
                        "fragment",
                        MenuFragmentsIntegers.valueOf(clickAction.toUpperCase()).menuCode
                    )
                }
                putExtras(fragmentCut)
            }
        } else {
            intent = Intent(this, LogInActivity::class.java)
        }

        return intent
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "default_channel_name"
            val descriptionText = "default_channel_text"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Re-registering an existing channel id with unchanged values does nothing, so calling
            // this on every message is harmless.
            notificationManager.createNotificationChannel(channel)
        }
    }

    init {
        actionActivityTable["home"] = MainActivityMenu::class.java
    }
}
