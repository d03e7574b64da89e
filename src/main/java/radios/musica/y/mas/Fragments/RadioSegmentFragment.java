/*
 * Lists radios in a ListView and starts one in RadioPlayer.me when tapped. It has two modes.
 * Normally the owner supplies radios through setRadios, which may arrive before or after the view
 * exists, and may set onMoreLoaded to page in more as the user nears the bottom. With isFavorites
 * set, the fragment fetches the stations named by Radio.getFavorites itself and sorts them by
 * name. update redraws the list after radios changes in place.
 */
package radios.musica.y.mas.Fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import radios.musica.y.mas.Adapters.RadioAdapter;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Helpers.API;
import radios.musica.y.mas.Helpers.AdmobHelper;
import radios.musica.y.mas.R;
import radios.musica.y.mas.VALUES;

public class RadioSegmentFragment extends BaseFragment {

    private RadioAdapter ad;
    public boolean isFavorites = false;
    public ArrayList<Radio> radios = new ArrayList<>();
    private boolean moreToLoad = true;
    public ParamAction<Action> onMoreLoaded = null;

    /**
     * initialized records that Start has run and the views exist; waitForInit records that
     * setRadios came first, so Start builds the list then.
     */
    private boolean initialized = false;
    private boolean waitForInit = false;

    @Override
    public void Layout() {
        layout = R.layout.fragment_radios;
    }

    @Override
    public void Start() {

        // For ordinary lists init waits for data: it runs here only if setRadios has already
        // arrived; otherwise setRadios calls it.
        if(!isFavorites){
            initialized = true;
            if(waitForInit) {
                init();
                waitForInit = false;
            }
        } else {
            init();
        }

    }

    public void setRadios(ArrayList<Radio> r){
        // The owner's list is kept, not copied, so radios the owner adds later land here directly
        // and need update to appear.
        this.radios = r;
        if(this.initialized)
            init();
        else
            this.waitForInit =true;
    }

    public void init(){


        initList();
        ListView lv = findViewById(R.id.radios_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VALUES.currentList = radios;
                Radio r = radios.get(i);
                try {
                    RadioPlayer.me.PlayRadio(r);
                } catch (Exception e){
                }
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                if(!moreToLoad || onMoreLoaded==null) return;
                // Loading starts when the last visible row is within 5 of the end. With 40 rows
                // and rows 20 to 34 visible, 20 + 15 = 35 >= 35, so the next page is requested.
                if (firstVisibleItem+visibleItemCount >= totalItemCount - 5) {
                    // Cleared before the request so further scroll events cannot ask for the same
                    // page twice; the Action passed on sets it back only when the owner reports
                    // that more may follow.
                    moreToLoad = false;
                    if(onMoreLoaded!=null)
                        onMoreLoaded.Do(new Action() {
                            @Override
                            public void Do() {
                                moreToLoad=true;
                            }
                        });
                }
            }
        });
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    public void TakeBanner(){
        AdmobHelper.TakeBanner(findViewById(R.id.radiolist_banner));
    }

    private void initList() {
        ListView lv = findViewById(R.id.radios_list);
        if (!isFavorites) {
            ad = new RadioAdapter(getContext(), radios);
            lv.setAdapter(ad);
        } else {
            String favorites = Radio.getFavorites();
            // Favorites arrive asynchronously, so radios is replaced and the loading indicator
            // hidden only when the reply comes.
            API.getStations(getContext(), favorites, new ParamAction<ArrayList<Radio>>() {
                @Override
                public void Do(ArrayList<Radio> ret) {
                    radios = ret;
                    Collections.sort(radios, new Comparator<Radio>() {
                        @Override
                        public int compare(Radio radio, Radio radio2) {
                            return radio.Name().compareTo(radio2.Name());
                        }
                    });

                    ad = new RadioAdapter(getContext(), radios);
                    ad.removeList = lv;
                    lv.setAdapter(ad);
                    findViewById(R.id.loading).setVisibility(View.GONE);
                }
            });

        }
    }

    public void update(){
        // Does nothing until initList has built the adapter.
        if(ad==null)return;
        ad.notifyDataSetChanged();
    }
}
