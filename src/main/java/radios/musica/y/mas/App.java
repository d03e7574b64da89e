package radios.musica.y.mas;

import android.app.Application;
import android.content.Context;

/**
 * The application; gives its context to code that has none at hand.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getContext returns null before the application is created.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
