/*
 * Builds the pager's tab fragments by position and keeps a reference to each one it creates, so
 * the activity can reach them later. Tab 0 is the main radio screen, tab 1 the radio list, tabs 2
 * and 3 category screens keyed "country" and "radio_genre", and tab 4 a favorites segment. Those
 * references feed the Countries, Genres and Favorites accessors, the banner handoff and the stop
 * call for the main radio. The tab count comes from the constructor, and getItem builds only
 * positions 0 to 4.
 */
package radios.musica.y.mas.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torrarel.appbase.Base.BaseFragment;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Fragments.CategoryContentFragment;
import radios.musica.y.mas.Fragments.MainRadioFragment;
import radios.musica.y.mas.Fragments.RadioSegmentFragment;
import radios.musica.y.mas.Fragments.RadiosListFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    int numberOfTabs;
    private MainRadioFragment mfr;
    private RadiosListFragment rfr;
    private CategoryContentFragment cfr;
    private CategoryContentFragment gfr;
    private RadioSegmentFragment rsfr;
    /**
     * These accessors return null until getItem has created the fragment for that tab.
     */
    public CategoryContentFragment Countries(){return cfr;}
    public CategoryContentFragment Genres(){return gfr;}
    public RadioSegmentFragment Favorites(){return rsfr;}

    public MainPagerAdapter(MainActivity appcompat, int numberOfTabs){
        super(appcompat.getSupportFragmentManager());
        this.numberOfTabs = numberOfTabs;
    }

    /**
     * A tab whose fragment getItem has not created yet has no banner to take, as when the pager
     * restores its page before its first layout. Tab 1 has no banner.
     */
    public void TakeBanner(int tab){
        // Tab 1 has no case, so its fragment never receives the banner.
        switch (tab){
            case 0:
                if(mfr != null)
                    mfr.TakeBanner();
                break;
            case 2:
                if(cfr != null)
                    cfr.TakeBanner();
                break;
            case 3:
                if(gfr != null)
                    gfr.TakeBanner();
                break;
            case 4:
                if(rsfr != null)
                    rsfr.TakeBanner();
                break;
        }
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fr = null;
        // Each call makes a new fragment and replaces the stored reference, so the fields always
        // point at the latest fragment made for that position.
        switch (position){
            case 0:{
                mfr = new MainRadioFragment();
                fr = mfr; break;
            }
            case 1:{
                rfr = new RadiosListFragment();
                fr = rfr; break;
            }
            case 2:{
                cfr = new CategoryContentFragment();
                // The category key is set on the new fragment before the pager attaches it.
                cfr.category = "country";
                fr = cfr;
                break;
            }
            case 3:{
                gfr = new CategoryContentFragment();
                gfr.category = "radio_genre";
                fr = gfr;
                break;
            }
            case 4:{
                rsfr = new RadioSegmentFragment();
                // Marks this segment as the favorites view rather than an ordinary radio segment.
                rsfr.isFavorites = true;
                fr = rsfr; break;
            }
        }
        return fr;
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }

    public void setStoppedToMainRadio() {
        // Requires that tab 0 has already been created, since mfr is set only in getItem.
        mfr.StopMain();
    }
}
