/*
 * Shows a dialog with a scrollable layout that displays the text in message and closes when its
 * close button is tapped. The caller must assign message before the view is created, because
 * onCreateView reads it only once; later changes are not shown.
 */
package radios.musica.y.mas.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import radios.musica.y.mas.R;

public class LongMsgDialog extends DialogFragment {
    public String message;
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_scroll, container, false);
        TextView msg = v.findViewById(R.id.dialog_msg);
        msg.setText(message);

        Button close = v.findViewById(R.id.dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
