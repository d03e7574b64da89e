/*
 * Shows a simple dialog with the text in message, which must be set before onCreateView runs.
 * There is no button: a tap anywhere on the inflated root view, including the text, dismisses it.
 */
package radios.musica.y.mas.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import radios.musica.y.mas.R;

public class MsgDialog extends DialogFragment {
    public String message;
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_simple, container, false);
        TextView msg = v.findViewById(R.id.dialog_msg);
        msg.setText(message);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
