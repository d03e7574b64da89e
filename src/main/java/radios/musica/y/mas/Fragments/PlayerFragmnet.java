/*
 * Full-screen player for the station held by RadioPlayer.me. It shows the station name, stream
 * metadata, favorite state and recently heard radios, with close, play/pause, share and favorite
 * controls. The station icon spins through a Handler loop that rotates it a small step every few
 * milliseconds. pauseAnimation freezes the spin and StopAnimation ends the loop. setActivity must
 * be called before close is tapped, and UpdateMetadata refreshes the second title line from
 * outside.
 */
package radios.musica.y.mas.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torrarel.appbase.Helpers.AppHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Helpers.AdmobHelper;
import radios.musica.y.mas.R;
import radios.musica.y.mas.VALUES;

public class PlayerFragmnet extends Fragment {

    View v;

    MainActivity ac;

    public void setActivity(MainActivity a) {ac = a;}

    public Radio radio;
    private ImageView imageView;
    float VOLUME_STEPS = 10 * 1.5F;
    boolean stopAnimation = false;
    boolean pauseAnimation = false;
    public void StopAnimation() { stopAnimation = true; }
    /**
     * Rotation in degrees, advanced by angle_step every time_step ms. At 0.2 degrees per 10 ms the
     * icon turns 20 degrees per second, so one full turn takes 18 seconds.
     */
    float angle = 0;
    float angle_step = 0.2F;
    int time_step = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_player, container, false);
        radio = RadioPlayer.me.getCurrentRadio();
        initView();
        initControls();
        imageView = v.findViewById(R.id.player_radio_icon);
        // Reset because the same fragment instance can build its view again after StopAnimation;
        // without the reset the new loop would end on its first tick.
        stopAnimation = false;
        // The icon starts frozen when nothing is playing, so it spins only while playback is live.
        if(!RadioPlayer.me.IsPlaying())
            pauseAnimation = true;
        initAnimation();
        return v;
    }

    public void TakeBanner(){
        AdmobHelper.TakeBanner(v.findViewById(R.id.player_banner));
    }

    private void initView() {
        refreshRadioView();
        ImageView play = v.findViewById(R.id.player_play);
        if(RadioPlayer.me.IsPlaying())
            play.setImageResource(R.drawable.stop_circle);
        else
            play.setImageResource(R.drawable.play_circle);
    }

    private void refreshRadioView() {
        radio = RadioPlayer.me.getCurrentRadio();
        TextView title1 = v.findViewById(R.id.player_title1);
        title1.setText(radio.Name());

        // A null metatitle shows the no_metadata string and an empty one shows connecting, so
        // neither case leaves the line blank.
        String met = RadioPlayer.me.getMetatitle();
        if (met == null)
            met = AppHelper.String(v.getContext(), "no_metadata");
        else if (met.equals("")) met = AppHelper.String(v.getContext(), "connecting");

        TextView title2 = v.findViewById(R.id.player_title2);
        title2.setText(met);

        ImageView heart = v.findViewById(R.id.player_heart);
        if (radio.isFavorite()) {
            heart.setImageResource(R.drawable.favorite);
        } else {
            heart.setImageResource(R.drawable.unfavorite);
        }
        CircleImageView metradio = v.findViewById(R.id.player_radio_icon);
        radio.LoadImageView(getContext(), metradio);
        refreshRecents();
    }

    private void refreshRecents(){
        LinearLayout recent = v.findViewById(R.id.player_recent_radios);
        // With nothing heard yet, the whole recent section is hidden.
        if (VALUES.lastHeard.size() == 0) {
            recent.setVisibility(View.GONE);
            return;
        }
        LinearLayout list = v.findViewById(R.id.recent_list);
        // Cleared first because each click on a recent radio runs this again through
        // refreshRadioView, which would otherwise add duplicate rows.
        list.removeAllViews();
        // Walks lastHeard backwards, so its last entry comes first: a list [A, B, C] is shown as
        // C, B, A.
        for (int i = VALUES.lastHeard.size() - 1; i >= 0; i--) {
            final Radio r = VALUES.lastHeard.get(i);
            LayoutInflater vi = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vview = vi.inflate(R.layout.item_recent_radio, null);
            ImageView logo = vview.findViewById(R.id.recent_radio_icon);
            TextView name = vview.findViewById(R.id.recent_radio_title);
            r.LoadImageView(getContext(), logo);
            name.setText(r.Name());

            vview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioPlayer.me.PlayRadio(r);
                    // Redraws the whole view, including this list, for the newly started radio,
                    // which plays even if the player was paused.
                    refreshRadioView();
                    ((ImageView) v.findViewById(R.id.player_play)).setImageResource(R.drawable.stop_circle);
                    pauseAnimation = false;
                }
            });
            list.addView(vview);
        }
    }

    public void UpdateMetadata(String metatitle) {
        // Returns early while the view does not exist, so metadata sent before onCreateView is
        // dropped; refreshRadioView reads it from RadioPlayer when the view is built.
        if (v == null)
            return;
        TextView title2 = v.findViewById(R.id.player_title2);
        title2.setText(metatitle);
    }

    private void initControls() {
        //Close button
        ImageView close = v.findViewById(R.id.player_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ac.CloseBigPlayer();
            }
        });

        //PlayButton
        final ImageView playbtn = v.findViewById(R.id.player_play);
        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(RadioPlayer.me.IsPlaying()) {
                    RadioPlayer.me.Pause();
                    playbtn.setImageResource(R.drawable.play_circle);
                } else {
                    RadioPlayer.me.Resume();
                    playbtn.setImageResource(R.drawable.stop_circle);
                }
                // The animation state is read back from the player after the call rather than
                // assumed, so the icon keeps still whenever playback did not start.
                if(RadioPlayer.me.IsPlaying())
                    pauseAnimation = false;
                else
                    pauseAnimation = true;
            }
        });

        //Share Button
        ImageView share = v.findViewById(R.id.player_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VALUES.ShareRadio(view.getContext());
            }
        });

        //Heart button
        final ImageView heart = v.findViewById(R.id.player_heart);
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SwitchFavorite's result chooses the icon: true shows the favorite heart.
                if (RadioPlayer.me.getCurrentRadio().SwitchFavorite())
                    heart.setImageResource(R.drawable.favorite);
                else
                    heart.setImageResource(R.drawable.unfavorite);
            }
        });
    }

    private void initAnimation() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once stopped, the runnable is not posted again, which ends the loop.
                if(stopAnimation)
                    return;
                if(pauseAnimation){
                    // While paused the loop keeps polling every time_step ms, so clearing
                    // pauseAnimation resumes the spin from the same angle.
                    handler.postDelayed(this, time_step);
                    return;
                }
                angle+=angle_step;
                // Keeps the angle between 0 and 360: 359.9 + 0.2 = 360.1 becomes about 0.1.
                if(angle>=360)
                    angle-=360;
                imageView.setRotation(angle);
                handler.postDelayed(this, time_step);
            }
        }, time_step);
    }
}
