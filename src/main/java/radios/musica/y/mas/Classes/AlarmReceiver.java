/*
 * On a received broadcast, stops the shared radio player if it is playing, calls
 * VALUES.RemoveAlarm, then untints the main screen's clock and closes the app through it.
 */
package radios.musica.y.mas.Classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrarel.appbase.Helpers.AppHelper;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.VALUES;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        RadioPlayer.me.StopIfPlaying();
        VALUES.RemoveAlarm();
        // With no live main activity the app is not closed, but playback has already stopped.
        if(MainActivity.me != null){
            MainActivity.me.TintClock(false);
            AppHelper.CloseApp(MainActivity.me);
        }
    }
}
