/*
 * Turns every incoming FCM message into a status-bar notification whose tap opens MainActivity
 * with msg_type PUSH, and MainActivity then opens the message list. A message with a data payload
 * also schedules a FirebaseJobDispatcher job aimed at MyJobService. The notification is built with
 * Notification.Builder when that class loads, otherwise through the old constructor and a
 * reflective setLatestEventInfo call.
 */
package kr.co.ralnerio.atxpertbus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import java.lang.reflect.Method;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * 기기에 푸시가 옴
     * firebase 에 푸시 message 를 보냈다면  remoteMessage 객체를 통해서 데이터를 받아 올수 있다.
     *
     * @param remoteMessage 푸시메세지
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // payload(message) 를 읽어온다.
        if (remoteMessage.getData().size() > 0){
            // Only data messages schedule the job; the notification below is posted either way.
            FirebaseJobDispatcher firebaseJobDispatcher = new FirebaseJobDispatcher(this);
            GooglePlayDriver myDriver = new GooglePlayDriver(firebaseJobDispatcher.context);

            Job.Builder myJobBuilder = new Job.Builder(myDriver);
            myJobBuilder.service=MyJobService.class.getName();
            myJobBuilder.tag="my-job-tag";
            firebaseJobDispatcher.schedule(myJobBuilder.build());
        }



        String appName = getResources().getString(R.string.app_name);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Random random = new Random();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("msg_type", "PUSH");

        // A random request code below 99999999 gives each push its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(this ,random.nextInt(99999999), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;
        // Notification.Builder 사용 가능 여부 확인
        boolean hasBuilder = false;
        // Builder presence is probed by class name; if the reflective setLatestEventInfo call then
        // fails, the exception is ignored and the notification has no event info.
        try {
            Class.forName("android.app.Notification$Builder");
            hasBuilder = true;
        } catch (ClassNotFoundException e) {
            hasBuilder = false;
        }
        if (hasBuilder) {
            notification = new Notification.Builder(this)
                    .setContentTitle(appName)
                    .setContentText(null)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_push)
                    .setNumber(0)
                    .setTicker("새 메시지가 도착했습니다")
                    .build();
        } else {
            notification = new Notification(R.drawable.ic_push, "새 메시지가 도착했습니다", System.currentTimeMillis());

            try {
                Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                deprecatedMethod.invoke(notification, this, appName, null, pendingIntent);
            } catch (Exception e) {
            }
        }


        // Adds the default sound and vibration and dismisses on tap; id 0 means each new push
        // replaces the previous notification.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(0, notification);
    }
}
