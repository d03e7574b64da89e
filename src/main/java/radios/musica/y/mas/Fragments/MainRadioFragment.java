/*
 * Shows one featured station whose id comes from the string resource id_radio_principal and is
 * fetched with API.getStation. When the station arrives, its name, image and play button are
 * filled in and the container replaces the loading indicator. Playback goes through the shared
 * RadioPlayer.me. StopMain lets callers outside this fragment reset the button to the play icon.
 */
package radios.musica.y.mas.Fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Utilities.ParamAction;

import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Helpers.API;
import radios.musica.y.mas.Helpers.AdmobHelper;
import radios.musica.y.mas.R;

public class MainRadioFragment extends BaseFragment {

    Radio mainRadio;

    @Override
    public void Layout() {
        layout = R.layout.fragment_main_radio;
    }

    @Override
    public void Start() {
        String id = AppHelper.String(getContext(),"id_radio_principal");
        API.getStation(getContext(), id, new ParamAction<Radio>() {
            @Override
            public void Do(Radio r) {
                mainRadio = r;
                TextView name = findViewById(R.id.main_name);
                name.setText(mainRadio.Name());
                ImageView image = findViewById(R.id.main_image);
                mainRadio.LoadImageView(getContext(), image);

                final ImageView main = findViewById(R.id.main_radio_play);
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While something is playing, a tap pauses it. If the station playing was
                        // not the featured one, the featured station then starts, so the tap
                        // switches stations instead of stopping. When nothing is playing, the
                        // featured station starts.
                        if(RadioPlayer.me.IsPlaying()){
                            RadioPlayer.me.Pause();
                            main.setImageResource(R.drawable.play_circle);
                            if(RadioPlayer.me.getCurrentRadio()!=mainRadio){
                                RadioPlayer.me.PlayRadio(mainRadio);
                                main.setImageResource(R.drawable.stop_circle);
                            }
                        } else{
                            RadioPlayer.me.PlayRadio(mainRadio);
                            main.setImageResource(R.drawable.stop_circle);
                        }
                    }
                });

                RelativeLayout rl = findViewById(R.id.main_radio_container);
                findViewById(R.id.main_radio_loading).setVisibility(View.GONE);
                rl.setVisibility(View.VISIBLE);
            }
        });
    }

    public void TakeBanner() {
        AdmobHelper.TakeBanner(findViewById(R.id.main_radio_banner));
    }

    /**
     * Changes only the icon; playback is left as it is.
     */
    public void StopMain(){
        ImageView main = findViewById(R.id.main_radio_play);
        main.setImageResource(R.drawable.play_circle);
    }
}
