/*
 * Static app-wide state and helpers. init runs the startup sequence for the splash activity, and
 * the share, store and sleep-alarm helpers can be called from anywhere. lastHeard is a capped list
 * of recent stations, and currentAlarm tracks the one pending sleep alarm so that a new one
 * replaces it. When offline, init sets up only the player and a toast, and it skips the database,
 * settings, ads and push setup.
 */
package radios.musica.y.mas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.OneSignal;
import com.torrarel.appbase.Database.DBConfig;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.ConnectionHelper;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;
import java.util.Calendar;

import radios.musica.y.mas.Activities.SplashActivity;
import radios.musica.y.mas.Classes.AlarmReceiver;
import radios.musica.y.mas.Classes.AppSettings;
import radios.musica.y.mas.Classes.Moreapp;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Helpers.API;
import radios.musica.y.mas.Helpers.AdmobHelper;

public class VALUES
{
    public static int PRELOAD_RANGE=2;

    public static ArrayList<Radio> currentList;

    /**
     * Oldest first, capped at 20, with no duplicates.
     */
    public static ArrayList<Radio> lastHeard=new ArrayList<>();
    public static ArrayList<Moreapp> moreApps;

    /**
     * Duplicates are detected with Radio's equals. Example: with 20 entries, a new station removes
     * index 0 and is appended, leaving 20.
     */
    public static void NoteHeard(Radio station)
    {
        if(lastHeard.contains(station))
            return;

        if(lastHeard.size()<20)
            lastHeard.add(station);
        else
        {
            lastHeard.remove(0);
            lastHeard.add(station);
        }
    }

    public static void init(SplashActivity ctx)
    {
        RadioPlayer.init(ctx);
        if(!ConnectionHelper.ConnectedToInternet(ctx))
        {
            AppHelper.Toast(ctx, R.string.no_internet);
            return;
        }

        initDB(ctx);
        initApp(ctx);
        initAdmob(ctx);
        getRadios(ctx);

        // Resets both cached category entries to empty strings in the local database config.
        emptyCaches();

        OneSignal.startInit(ctx).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true).init();
    }

    private static void initDB(Context ctx)
    {
        DBConfig config=new DBConfig();
        config.dbname="radios";
        config.dbversion=1;
        // The favorites table stores only station IDs.
        config.AddQuery("CREATE TABLE favorites (ID INT, PRIMARY KEY(ID))");
        new LocalDatabase(ctx, config);
    }

    private static void emptyCaches()
    {
        LocalDatabase.updateConfig("category_country","");
        LocalDatabase.updateConfig("category_radio_genre","");
    }

    private static void initApp(SplashActivity ctx)
    {
        API.getAppSettings(new ParamAction<AppSettings>()
        {
            @Override
            public void Do(AppSettings settings)
            {
                // moreApps stays null until this settings reply arrives.
                moreApps=settings.getMoreapps();
            }
        });
    }

    private static void initAdmob(SplashActivity ctx)
    {
        AdmobHelper.init(ctx);
    }

    private static void getRadios(SplashActivity ctx)
    {
        // init has already returned when offline, so this check only repeats it.
        if(!ConnectionHelper.ConnectedToInternet(ctx))
            return;

        ctx.finishLoading(2);
    }

    /**
     * Needs RadioPlayer.me with a current station; %x% in the share text becomes the station name
     * and %y% the store link. Any failure is dropped silently.
     */
    public static void ShareRadio(Context ctx)
    {
        Radio r=RadioPlayer.me.getCurrentRadio();

        try
        {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, AppHelper.String(ctx,"app_name"));
            i.putExtra(Intent.EXTRA_TEXT, AppHelper.String(ctx,"share_content").replace("%x%",r.Name()).replace("%y%","http://play.google.com/store/apps/details?id=com.sampleapps.station"));
            ctx.startActivity(Intent.createChooser(i, "Share via"));
        }
        catch(Exception e)
        {
        }
    }

    public static void ShareApp(Context ctx)
    {
        try
        {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, AppHelper.String(ctx,"app_name"));
            i.putExtra(Intent.EXTRA_TEXT, AppHelper.String(ctx,"shareapp_content").replace("%x%","com.sampleapps.station"));
            ctx.startActivity(Intent.createChooser(i, "Share via"));
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Tries the market scheme first and falls back to the web address when no app handles it.
     */
    public static void appInStore(Context ctx)
    {
        try
        {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sampleapps.station")));
        }
        catch(ActivityNotFoundException anfe)
        {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sampleapps.station")));
        }
    }

    /**
     * The only pending sleep alarm, or null when none is set.
     */
    private static PendingIntent currentAlarm;
    public static void RemoveAlarm()
    {
        if(currentAlarm!=null)
            ((AlarmManager)App.getContext().getSystemService(Context.ALARM_SERVICE)).cancel(currentAlarm);
        currentAlarm=null;
    }
    /**
     * Example: 30 at 10:00 schedules a wall-clock wake-up at 10:30. The same request code and
     * intent give an equal PendingIntent, so the earlier alarm is cancelled before the new one is
     * set.
     */
    public static void setAlarm(Context ctx, int minutes_ahead)
    {
        Calendar cal=Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes_ahead);

        Intent intent = new Intent(ctx, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 1, intent, 0);
        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        if(currentAlarm!=null)
        {
            alarmManager.cancel(currentAlarm);
        }
        currentAlarm=pendingIntent;

        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }
}
