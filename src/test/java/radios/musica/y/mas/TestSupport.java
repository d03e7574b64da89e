/*
 * Static helpers the Robolectric tests share. They reset or build the LocalDatabase, cut the
 * network, read a drawable's resource id, find a fragment by type and click a list row. Between
 * blockExit and allowExit, System.exit is turned into an exception.
 */
package radios.musica.y.mas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrarel.appbase.Database.DBConfig;
import com.torrarel.appbase.Database.LocalDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share beside Start's launch. */
public class TestSupport {

    /** A process that starts with no database, as a fresh install does. */
    static void freshProcess() {
        // Clears the static singleton by reflection, so the next use finds no database.
        ReflectionHelpers.setStaticField(LocalDatabase.class, "instance", null);
    }

    static LocalDatabase database(String name, String schema) {
        // Version 1 with a single schema query creates the named database.
        DBConfig config = new DBConfig();
        config.dbname = name;
        config.dbversion = 1;
        config.AddQuery(schema);
        return new LocalDatabase(RuntimeEnvironment.getApplication(), config);
    }

    static void offline() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A null active network makes connectivity checks see no connection.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static int drawableOf(View imageView) {
        // Returns the resource id Robolectric recorded as the drawable's source.
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type, or null when there is none; tests use
        // the null to confirm a fragment was removed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        return null;
    }

    static void tapRow(ListView list, int position) {
        // Builds the row view through the adapter and passes the position as both the position and
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Makes System.exit throw, so a test sees AppHelper.CloseApp reached and goes on. */
    static void blockExit() {
        System.setSecurityManager(new SecurityManager() {
            // Throwing ExitBlocked from checkExit aborts System.exit.
            @Override public void checkExit(int status) { throw new ExitBlocked(); }
            // Every other permission check passes, including setSecurityManager(null) in
            // allowExit.
            @Override public void checkPermission(java.security.Permission perm) { }
        });
    }

    static void allowExit() {
        System.setSecurityManager(null);
    }

    /**
     * Unchecked, so it unwinds out of System.exit through app code that declares no exceptions.
     */
    static class ExitBlocked extends SecurityException { }
}
