/*
 * Static helpers for toasts, string resources looked up by name, locale queries, runtime
 * permissions given by short name, copying to the clipboard and ending the process. The permission
 * methods turn each short name into a full Android permission string through
 * get_permission_by_name, then call the platform check or request.
 */
package com.torrarel.appbase.Helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class AppHelper {

    public static void Toast(Context context, String txt){
        Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
    }
    public static String String(Context context, String name){
        // getIdentifier returns 0 when no string resource has that name, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
    public static void Toast(Context context, int txt){
        String s = context.getString(txt);
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    public static String DeviceLanguage(){
        // Reads the system configuration, so it reports the device setting whatever SetAppLanguage
        // has set.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }
    public static String AppLanguage(){return Locale.getDefault().getLanguage(); }
    public static void SetAppLanguage(String language){
        // Changes only the JVM default locale that AppLanguage reads; the app's resource
        // configuration is not touched here.
        Locale.setDefault(new Locale(language));
    }

    public static boolean CheckPermission(Activity activity, String permission){
        return (ContextCompat.checkSelfPermission(activity, get_permission_by_name(permission)) == PackageManager.PERMISSION_GRANTED);
    }
    public static boolean CheckPermission(Activity activity, String[] permissions){
        // Returns false at the first permission not granted; an empty array returns true.
        for (int i=0; i<permissions.length; i++){
            if (!CheckPermission(activity, permissions[i])) return false;
        }
        return true;
    }
    public static void RequestPermission(Activity activity, int request, String permisson){
        ActivityCompat.requestPermissions(activity, new String[]{get_permission_by_name(permisson)}, request);
    }
    public static void RequestPermissions(Activity activity, int request, String[] permissions){
        String[] perm = new String[permissions.length];
        for (int i=0; i<perm.length; i++){
            perm[i] = get_permission_by_name(permissions[i]);
        }
        ActivityCompat.requestPermissions(activity, perm, request);
    }
    private static String get_permission_by_name(String permission){
        // Uppercases with the root locale so the result does not depend on the device language;
        // for example "camera" becomes "android.permission.CAMERA".
        return "android.permission."+permission.toUpperCase(Locale.ROOT);
    }


    public static void CopyToClipboard(Context context, String s){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is stored as plain text with an empty label.
        ClipData clip = ClipData.newPlainText("", s);
        clipboard.setPrimaryClip(clip);
    }

    public static void CloseApp(Activity activity){
        activity.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
