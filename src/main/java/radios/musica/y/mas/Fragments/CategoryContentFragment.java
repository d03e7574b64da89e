/*
 * Hosts a category browser that swaps between the category list (CategoryFragment) and the radios
 * of one chosen category (RadioSegmentFragment) in a single container. Start builds the category
 * list. displayRadios replaces it with a radio list that pages in more results as the user
 * scrolls, and returnToCategory swaps back. current tracks which child is shown, and rsf marks the
 * live radio list, so network replies meant for a discarded list are ignored.
 */
package radios.musica.y.mas.Fragments;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Helpers.LayoutHelper;
import com.torrarel.appbase.Utilities.Action;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Classes.Category;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.R;

public class CategoryContentFragment extends BaseFragment {

    RadioSegmentFragment rsf;
    CategoryFragment cfr;
    Fragment current;
    public String category = "";
    int selected;
    public MainActivity main;
    /**
     * The container gets one of two ids depending on category, so a genre instance and a country
     * instance of this fragment place their children under different ids in the activity's
     * fragment manager.
     */
    int GENRES_ID = 23;
    int COUNTRIES_ID = 24;

    public boolean insideCategory() {
        return current == rsf;
    }

    public void TakeBanner() {
        if (current == rsf)
            rsf.TakeBanner();
    }

    @Override
    public void Layout() {
        layout = R.layout.content_frame;
    }

    @Override
    public void Start() {
        cfr = new CategoryFragment();
        cfr.wrapper = this;
        if (category.equals("radio_genre")) {
            findViewById(R.id.content_frame).setId(GENRES_ID);
            selected = GENRES_ID;
        } else {
            findViewById(R.id.content_frame).setId(COUNTRIES_ID);
            selected = COUNTRIES_ID;
        }

        cfr.category = this.category;
        setFragment(cfr);
    }

    private void setFragment(Fragment fragment) {
        LayoutHelper.setFragment(MainActivity.me.getSupportFragmentManager(), selected, fragment);
        current = fragment;
        // TakeBanner runs 10 ms later rather than at once, after the transaction above has been
        // issued; it acts only when the radio list is current.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TakeBanner();
            }
        }, 10);
    }

    public void displayRadios(Category cat) {
        rsf = new RadioSegmentFragment();
        final RadioSegmentFragment list = rsf;
        rsf.onMoreLoaded = new ParamAction<Action>() {
            @Override
            public void Do(final Action moreLoaded) {
                // Asks for the next page, using the number of radios already held as the offset. A
                // reply shorter than 10 is taken as the end: moreLoaded is not called, so the
                // list's moreToLoad flag stays false. For example, a reply of 7 radios stops
                // further paging.
                cat.getMoreRadios(getContext(), rsf.radios.size(), new ParamAction<ArrayList<Radio>>() {
                    @Override
                    public void Do(ArrayList<Radio> more_radios) {
                        if (rsf != list)
                            return;
                        for (Radio r : more_radios) {
                            rsf.radios.add(r);
                            rsf.update();
                        }
                        if (more_radios.size() < 10)
                            return;
                        moreLoaded.Do();
                    }
                });
            }
        };
        setFragment(rsf);
        cat.getRadios(getContext(), new ParamAction<ArrayList<Radio>>() {
            @Override
            public void Do(ArrayList<Radio> radios) {
                // The result is dropped if the user returned to the category list, or opened
                // another category, before it arrived.
                if (rsf == list)
                    rsf.setRadios(radios);
            }
        });
    }

    public void returnToCategory() {
        if (current == cfr)
            return;
        setFragment(cfr);
        rsf = null;
    }
}
