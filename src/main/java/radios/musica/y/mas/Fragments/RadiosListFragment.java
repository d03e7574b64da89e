/*
 * Shows a scrolling list of radio stations that grows page by page from the server and starts
 * playback of a tapped station. Start wires the click and scroll listeners, binds an adapter to
 * the radios list and requests the first page. loadMoreRadios then fetches further pages, using
 * the current list size as the offset. The loadingMore flag lets only one page request run at a
 * time, and it stays set after an empty page, which ends paging.
 */
package radios.musica.y.mas.Fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.musica.y.mas.Adapters.RadioAdapter;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Helpers.API;
import radios.musica.y.mas.R;
import radios.musica.y.mas.VALUES;

public class RadiosListFragment extends BaseFragment {

    /**
     * Holds every station loaded so far; the adapter is built on this same list object, so rows
     * appended here show up after notifyDataSetChanged.
     */
    private ArrayList<Radio> radios = new ArrayList<>();
    private RadioAdapter adapter;
    private boolean loadingMore = false;

    @Override
    public void Layout() {
        layout = R.layout.fragment_radios;
    }

    @Override
    public void Start() {
        ListView listView = findViewById(R.id.radios_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The player's current list becomes this same list object, so pages appended later
                // belong to it as well.
                VALUES.currentList = radios;

                Radio station = radios.get(position);

                try {
                    // Any exception from starting playback is caught and dropped.
                    RadioPlayer.me.PlayRadio(station);
                } catch (Exception e) {

                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (loadingMore)
                    return;

                // Prefetch fires when the last visible row is within five rows of the end: with
                // first 10, visible 8 and total 20, 18 >= 15 triggers a load.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {

                    loadMoreRadios();
                }

            }
        });


        findViewById(R.id.loading).setVisibility(View.GONE);


        // configuramos el adaptador
        adapter = new RadioAdapter(getContext(), radios);
        listView.setAdapter(adapter);

        loadMoreRadios();
    }

    private void loadMoreRadios() {

        if (loadingMore)
            return;

        loadingMore = true;

        // The offset sent is the number of rows already held, so after 40 rows the next request
        // passes skip 40.
        API.getStations(getContext(), new ParamAction<ArrayList<Radio>>() {
            @Override
            public void Do(ArrayList<Radio> obj) {

                // A failed request clears the flag, so the next scroll asks for the page again.
                if (obj == null) {
                    loadingMore = false;
                    return;
                }
                for (Radio r : obj) {
                    radios.add(r);
                }

                adapter.notifyDataSetChanged();

                // The flag is only cleared when a page with rows arrives: an empty page is the last
                // one.
                loadingMore = obj.isEmpty();
            }
        }, radios.size());




    }
}
