/*
 * Drives the foreground notification for the radio player and handles its buttons. Each button
 * click comes back to this same service as an Intent, and its action picks the work in
 * onStartCommand: show the notification, previous, play/pause toggle, next, or stop. Playback
 * itself is delegated to the RadioPlayer.me singleton. showNotification rebuilds the whole
 * notification each time from the current radio and play state. It then calls startForeground with
 * a fixed id, so each rebuild replaces the visible notification.
 */
package radios.musica.y.mas.Classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.torrarel.appbase.Utilities.ParamAction;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.App;
import radios.musica.y.mas.Helpers.AdmobHelper;
import radios.musica.y.mas.R;

public class PlayerNotification extends Service {



    /**
     * Collapsed and expanded layouts, both inflated from the same layout resource and given
     * identical updates; they are replaced on every showNotification call.
     */
    RemoteViews views;
    RemoteViews bigViews;


    /**
     * Last notification built, kept only as the object passed to startForeground.
     */
    Notification status;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY lets the system restart the service with a null intent; such a restart does
        // nothing and keeps the service sticky.
        if (null == intent) {
            return START_STICKY;
        }

        // Each action string must match exactly one set on the PendingIntents in showNotification;
        // an unknown action falls through and only returns START_STICKY.
        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")) {


            showNotification();

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.prev")) {



            // Previous and next do not rebuild the notification here;
            // RadioPlayer.FinishLoadingRadio calls MainActivity.StartNotification once the new
            // radio finishes loading.
            RadioPlayer.me.PlayPrevRadio();
            AdmobHelper.TryInterstitial(App.getContext());

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {

            if (RadioPlayer.me != null) {

            // A playing stream is paused, which moves it into RadioPlayer's previous-radio slot,
            // and a paused one is resumed; showNotification then swaps the play/stop icon.
            if (RadioPlayer.me.IsPlaying()) {
            RadioPlayer.me.Pause();
        } else {
            RadioPlayer.me.Resume();
        }

    }
            showNotification();

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")) {

            if (RadioPlayer.me != null) {
                RadioPlayer.me.PlayNextRadio();
            }
            AdmobHelper.TryInterstitial(App.getContext());

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.stopforeground")) {

            if (null != RadioPlayer.me){ RadioPlayer.me.StopIfPlaying();}
            // Removes the notification as the service leaves foreground state, then ends the
            // service; a later startforeground intent creates it again.
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }


    private void showNotification() {
        // Using RemoteViews to bind custom layouts into Notification
         views = new RemoteViews(getPackageName(),
                R.layout.notification_player);
         bigViews = new RemoteViews(getPackageName(),
                R.layout.notification_player);

        // Each layout gets the default album art through its own callback, one call per layout.
        Constants.getDefaultAlbumArt(this, new ParamAction<Bitmap>() {
            @Override
            public void Do(Bitmap bitmap) {
                views.setImageViewBitmap(R.id.notification_image, bitmap);
            }
        });
        Constants.getDefaultAlbumArt(this, new ParamAction<Bitmap>() {
            @Override
            public void Do(Bitmap bitmap) {
                bigViews.setImageViewBitmap(R.id.notification_image, bitmap);
            }
        });


        // The button shows a stop icon while playing and a play icon otherwise; the same play
        // action toggles in both cases.
        if (RadioPlayer.me.IsPlaying()) {
            bigViews.setImageViewResource(R.id.notification_play, R.drawable.stop_circle);
            views.setImageViewResource(R.id.notification_play, R.drawable.stop_circle);
        } else {
            bigViews.setImageViewResource(R.id.notification_play, R.drawable.play_circle);
            views.setImageViewResource(R.id.notification_play, R.drawable.play_circle);
        }



// Create Pending Intents.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        // Opening the app from the notification body clears any existing task and starts
        // MainActivity in a fresh one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // All four service PendingIntents share request code 0 but differ in action, so Android
        // treats them as distinct and each button delivers its own action.
        Intent previousIntent = new Intent(this, PlayerNotification.class);
        previousIntent.setAction("com.marothiatechs.customnotification.action.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, PlayerNotification.class);
        playIntent.setAction("com.marothiatechs.customnotification.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, PlayerNotification.class);
        nextIntent.setAction("com.marothiatechs.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, PlayerNotification.class);
        closeIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

// Bind Pending Intents to the views.
        views.setOnClickPendingIntent(R.id.notification_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_play, pplayIntent);
        views.setOnClickPendingIntent(R.id.notification_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_next, pnextIntent);
        views.setOnClickPendingIntent(R.id.notification_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_prev, ppreviousIntent);
        views.setOnClickPendingIntent(R.id.notification_close, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.notification_close, pcloseIntent);


        // In both layouts the controls are shown and the ad-to-continue panel is hidden.
        views.setViewVisibility(R.id.not_controls,View.VISIBLE);
        views.setViewVisibility(R.id.not_ad_to_continue,View.GONE);

        bigViews.setViewVisibility(R.id.not_controls,View.VISIBLE);
        bigViews.setViewVisibility(R.id.not_ad_to_continue,View.GONE);


        // Requires MainActivity.me to be set, since both the notification manager and the builder
        // context come from that activity.
        NotificationManager mNotificationManager = (NotificationManager) MainActivity.me.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = null;

        // Notification channels are required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every rebuild still leaves a single channel "3000".
            NotificationChannel mChannel = new NotificationChannel("3000", "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("Chanel Description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);

            mNotificationManager.createNotificationChannel(mChannel);

            builder = new Notification.Builder(MainActivity.me.getApplicationContext(), "3000");
        } else {
            builder = new Notification.Builder(MainActivity.me.getApplicationContext());
        }

        // The title is the name of RadioPlayer's current radio, which falls back to the paused
        // radio when nothing is playing.
        views.setTextViewText(R.id.notification_name,RadioPlayer.me.getCurrentRadio().Name());
        bigViews.setTextViewText(R.id.notification_name,RadioPlayer.me.getCurrentRadio().Name());

        // The maximum priority, used for builds below Android O where channels do not apply.
        status = builder
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        // The custom layouts are assigned after build, replacing whatever content views the
        // builder produced.
        status.contentView = views;
        status.bigContentView = bigViews;

        // The assignment replaces all flags with the ongoing flag, so the user cannot swipe the
        // notification away.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.icon;



        status.contentIntent = pendingIntent;





        // With the fixed id 101, each call replaces the same notification and keeps the service in
        // the foreground.
        startForeground(101, status);
    }


    /**
     * The service is start-only; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
