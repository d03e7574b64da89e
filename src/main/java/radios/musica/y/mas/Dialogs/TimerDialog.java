/*
 * Lets the user pick a number of minutes from 1 to 180 and then start or cancel an alarm through
 * VALUES, tinting the clock in MainActivity.me to match. The picker's change listener keeps the
 * chosen value in minutes. Start passes that value to VALUES.setAlarm, shows the alarm_set toast
 * and closes the dialog. MainActivity.me must already exist when either button is pressed.
 */
package radios.musica.y.mas.Dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.torrarel.appbase.Helpers.AppHelper;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.R;
import radios.musica.y.mas.VALUES;

public class TimerDialog extends DialogFragment {

    View v;
    /**
     * Starts at 1 to match the picker's minimum, because the listener fires only when the wheel
     * moves; pressing start without touching the wheel sets a one-minute alarm.
     */
    int minutes = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_timer, container, false);

        NumberPicker num = v.findViewById(R.id.num_picker);
        num.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                minutes = newVal;
            }
        });
        num.setMinValue(1);
        num.setMaxValue(180);
        num.setWrapSelectorWheel(true);

        Button cancel = v.findViewById(R.id.timer_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also removes any alarm already set, so it does more than close the
                // dialog.
                MainActivity.me.TintClock(false);
                VALUES.RemoveAlarm();
                dismiss();
            }
        });

        Button set = v.findViewById(R.id.timer_start);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VALUES.setAlarm(view.getContext(), minutes);
                AppHelper.Toast(view.getContext(), AppHelper.String(view.getContext(), "alarm_set"));
                MainActivity.me.TintClock(true);
                dismiss();
            }
        });

        return v;
    }
}
