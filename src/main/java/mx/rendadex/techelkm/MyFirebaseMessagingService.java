/*
 * Handles incoming Firebase Cloud Messaging messages. It logs any data payload and notification
 * body. When a message carries both, it posts a notification whose tap opens MainActivity with the
 * idValet, idUsuario and tipoNoti values from the data. Messages with only one of the two parts
 * produce log output and nothing else.
 */
package mx.rendadex.techelkm;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Log.e("adicionaldatos", "Message data payload: " + remoteMessage.getData());
            Log.e("adicionaldatos", "Message data payload: " + remoteMessage.getData().get("tipoNoti").toString());
        }
        if (remoteMessage.getNotification() != null) {
            Log.e("adicionaldatos", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Both parts are needed: the title and body come from the notification part and the intent
        // extras from the data part.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("idValet", remoteMessage.getData().get("idValet").toString());
            intent.putExtra("idUsuario", remoteMessage.getData().get("idUsuario").toString());
            intent.putExtra("tipoNoti", remoteMessage.getData().get("tipoNoti").toString());
            // NEW_TASK is needed to start an activity from a service. CLEAR_TASK removes the app's
            // existing task so MainActivity opens alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent;

            // From Android 12 (API 31) a PendingIntent must state its mutability. Request code 0
            // with FLAG_UPDATE_CURRENT means a newer message's extras overwrite the previous
            // pending intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // On Android 8 and later the notification is only shown if a channel with this id is
            // registered.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "1123498")
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);


            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            // The fixed id 187 makes each new notification replace the previous one instead of
            // stacking.
            notificationManagerCompat.notify(187, builder.build());

            super.onMessageReceived(remoteMessage);

        }


    }


}
