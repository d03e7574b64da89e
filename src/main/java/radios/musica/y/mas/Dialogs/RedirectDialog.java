/*
 * Builds an alert whose message and button text are looked up by name through AppHelper.String;
 * pressing the button reads the saved "redirect_app" package and opens its store listing.
 */
package radios.musica.y.mas.Dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Helpers.AppHelper;

/**
 * Tells the user that the app has moved and opens the store page of the app saved as
 * "redirect_app".
 */
public class RedirectDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(AppHelper.String(getActivity(), "redirect_msg"))
                .setPositiveButton(AppHelper.String(getActivity(), "redirect_btn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The package comes from the local config table, so with no database or no
                        // saved key it is an empty string.
                        String app = LocalDatabase.getConfig("redirect_app");
                        // The market: scheme is tried first; if no installed app can handle it,
                        // the same listing is opened as a web page instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
                        }
                    }
                })
                .create();
    }
}
