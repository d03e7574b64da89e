/*
 * Runs the main screen: five tabs kept in step with a ViewPager, a mini player strip, a side
 * drawer, and a full-screen player fragment that slides over the content. onCreate builds the
 * tabs, then the pager, whose adapter is sized from the tab count, then the click handlers, so
 * that order must be kept. A public static reference lets code outside the activity call the
 * public methods that switch the mini player between connecting, error and playing. While the big
 * player is open, plfr holds it, and the back key, metadata updates and the delayed open step
 * check it.
 */
package radios.musica.y.mas.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.ConnectionHelper;

import radios.musica.y.mas.Adapters.MainPagerAdapter;
import radios.musica.y.mas.Classes.AppSettings;
import radios.musica.y.mas.Classes.PlayerNotification;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Dialogs.MsgDialog;
import radios.musica.y.mas.Dialogs.RedirectDialog;
import radios.musica.y.mas.Dialogs.TimerDialog;
import radios.musica.y.mas.Fragments.CategoryContentFragment;
import radios.musica.y.mas.Fragments.PlayerFragmnet;
import radios.musica.y.mas.Helpers.AdmobHelper;
import radios.musica.y.mas.R;
import radios.musica.y.mas.VALUES;

public class MainActivity extends AppCompatActivity
{
    /**
     * Set in onCreate to the instance being created.
     */
    public static MainActivity me;

    private MainPagerAdapter pagerAdapter;
    /**
     * Non-null only between OpenBigPlayer and CloseBigPlayer.
     */
    private PlayerFragmnet plfr;

    private int prevTab=0;
    /**
     * True for one second after a first back press on tab 0; a second press in that window closes
     * the app.
     */
    private boolean pressAgainToExit=false;

    public void setStoppedIconToMainRadio()
    {
        pagerAdapter.setStoppedToMainRadio();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No saved fragment is restored: the pager and this activity set up each fragment as they
        // create it, so after a rotation they are all built again.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        me=this;

        initTabs();
        initPager();
        initControls();

        TabLayout t=findViewById(R.id.main_tabs);
        // The tab listener moves the pager, so the pager and tabs both start on the first page.
        t.getTabAt(0).select();

        // Being offline only shows a message; the setup below still runs.
        if(!ConnectionHelper.ConnectedToInternet(this))
        {
            MsgDialog d=new MsgDialog();
            d.message=AppHelper.String(this,"connection_error");
            d.show(getSupportFragmentManager(),"");
        }

        // Restores the mini player with the current station when playback is already running as
        // the activity is created.
        if(RadioPlayer.me!=null && RadioPlayer.me.IsPlaying())
            RefreshMiniPlayer();

        // The banners are loaded 10 ms later on the main looper, after onCreate has returned, not
        // during it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                pagerAdapter.TakeBanner(0);
                AdmobHelper.TakeBanner(findViewById(R.id.main_banner));
            }
        },10);

        requirePermission();

        if(AppSettings.RedirectActive())
        {
            RedirectDialog rd=new RedirectDialog();
            rd.show(getSupportFragmentManager(),"");
        }
    }

    private void requirePermission()
    {
        if(!AppHelper.CheckPermission(this,"FOREGROUND_SERVICE"))
            AppHelper.RequestPermissions(this, 101, new String[]{"FOREGROUND_SERVICE"});
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void initTabs()
    {
        final TabLayout t=findViewById(R.id.main_tabs);
        final ViewPager pager=findViewById(R.id.main_frame);

        // The order fixes the page indices that backPressed switches on: 0 listen, 1 radios, 2
        // countries, 3 genres, 4 favorites. Each entry is also the string key for the tab label.
        String tabs[]={"listen","radios","countries","genres","favorites"};
        for(String item:tabs)
        {
            t.addTab(t.newTab().setText(AppHelper.String(this,item)));
        }

        t.setTabGravity(TabLayout.GRAVITY_FILL);

        // Together with the page listener in initPager, this keeps the tab and the page in step: a
        // tab tap moves the pager here, and a swipe selects the tab there.
        t.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    private void initPager()
    {
        final TabLayout t=findViewById(R.id.main_tabs);
        final ViewPager pager=findViewById(R.id.main_frame);

        // The page count comes from the tabs, five here, so initTabs must already have run.
        pagerAdapter=new MainPagerAdapter(this, t.getTabCount());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                prevTab=i;

                t.getTabAt(i).select();

                // Each page change tries an interstitial and moves the banner to the page just
                // shown.
                AdmobHelper.TryInterstitial(MainActivity.this);
                pagerAdapter.TakeBanner(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });
    }

    /**
     * Shows the loading strip with its spinner in place of the player strip.
     */
    public void StartConnecting()
    {
        ((TextView)findViewById(R.id.connecting_label)).setText(AppHelper.String(this,"connecting"));
        findViewById(R.id.mini_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.mini_player).setVisibility(View.GONE);
        findViewById(R.id.mini_loading_circle).setVisibility(View.VISIBLE);
    }

    public void ConnectingFailed()
    {
        // Reuses the connecting layout, then swaps in the error text and hides the spinner, so the
        // strip stays up with only the message.
        StartConnecting();
        ((TextView)(findViewById(R.id.connecting_label))).setText(AppHelper.String(this,"error_connecting"));
        findViewById(R.id.mini_loading_circle).setVisibility(View.GONE);
    }

    /**
     * Needs RadioPlayer.me to be non-null; onCreate calls it only after checking that.
     */
    private void RefreshMiniPlayer()
    {
        StartMiniPlayer();
        setCurrentRadio(RadioPlayer.me.getCurrentRadio());
    }

    public void StartMiniPlayer()
    {
        findViewById(R.id.mini_loading).setVisibility(View.GONE);
        findViewById(R.id.mini_player).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.mini_play)).setImageResource(R.drawable.pause);

        // A TextView with marquee ellipsizing scrolls only while it is selected.
        findViewById(R.id.current_radio).setSelected(true);
        findViewById(R.id.radio_metadata).setSelected(true);
    }

    public void setCurrentRadio(Radio radio)
    {
        ((TextView)(findViewById(R.id.current_radio))).setText(radio.Name());
        radio.LoadImageView(this,findViewById(R.id.radio_miniplayer_icon));
    }

    private void initControls()
    {
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { OpenSearch(); }
        });

        findViewById(R.id.mini_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { OpenBigPlayer(); }
        });

        findViewById(R.id.main_burger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { OpenDrawer(); }
        });

        findViewById(R.id.timer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                OpenTimerDialog();
            }
        });

        initDrawerControls();
    }

    private void initDrawerControls()
    {
        NavigationView nw=findViewById(R.id.nav_view);
        nw.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                // Items not listed here only close the drawer. Returning false leaves the item
                // unmarked as selected in the NavigationView.
                switch (item.getItemId())
                {
                    case R.id.nav_clock:
                        OpenTimerDialog();
                        break;
                    case R.id.nav_rate:
                        VALUES.appInStore(MainActivity.this);
                        break;
                    case R.id.nav_privacy:
                        // The privacy page address comes from the url_politica string and is
                        // opened by whatever app handles ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelper.String(MainActivity.this, "url_politica")));
                        startActivity(intent);
                        break;
                    case R.id.nav_share:
                        VALUES.ShareApp(MainActivity.this);
                        break;
                }
                CloseDrawer();
                return false;
            }
        });
    }

    private void OpenTimerDialog()
    {
        TimerDialog td=new TimerDialog();
        td.show(getSupportFragmentManager(),"");
    }

    private void OpenSearch()
    {
        startActivity(new Intent(this, SearchActivity.class));
    }

    private void OpenBigPlayer()
    {
        AdmobHelper.TryInterstitial(this);

        // A new fragment is built on each open and given this activity so it can call back into
        // it.
        plfr=new PlayerFragmnet();
        plfr.setActivity(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        ft.replace(R.id.big_player_frame,plfr);
        ft.commit();

        // The main content is hidden only after 600 ms, so it is still drawn under the fragment
        // while the fragment slides in.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Closed again in the meantime: the main content stays.
                if(plfr==null)
                    return;
                findViewById(R.id.main_content).setVisibility(View.GONE);
                plfr.TakeBanner();
            }
        },600);
    }

    /**
     * Stops the fragment's animation, removes it with the same slide animations, clears plfr and
     * shows the main content with its banner again.
     */
    public void CloseBigPlayer()
    {
        if(plfr!=null)
            plfr.StopAnimation();

        FragmentTransaction t=getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        t.remove(plfr).commit();

        plfr=null;
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
        AdmobHelper.TakeBanner(findViewById(R.id.main_banner));
    }

    /**
     * The big player closes first. Otherwise tab 0 needs two presses within one second to exit,
     * the countries and genres tabs first step back out of an open category, and the other tabs
     * return to tab 0.
     */
    private void backPressed()
    {
        if(plfr!=null)
        {
            CloseBigPlayer();
            return;
        }

        final TabLayout t=findViewById(R.id.main_tabs);

        switch(t.getSelectedTabPosition())
        {
            case 0:
                if(pressAgainToExit)
                {
                    AppHelper.CloseApp(this);
                }
                else
                {
                    pressAgainToExit=true;
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pressAgainToExit=false;
                        }
                    },1000);

                    AppHelper.Toast(this,AppHelper.String(this,"press_again"));
                }
                break;
            case 1:
                t.getTabAt(0).select();
                break;
            case 2:
                // The adapter keeps the countries fragment, so its category state survives tab
                // switches.
                CategoryContentFragment cnt=pagerAdapter.Countries();
                if(cnt.insideCategory())
                {
                    cnt.returnToCategory();
                }
                else
                    t.getTabAt(0).select();
                break;
            case 3:
                CategoryContentFragment gnr=pagerAdapter.Genres();
                if(gnr.insideCategory())
                {
                    gnr.returnToCategory();
                }
                else
                    t.getTabAt(0).select();
                break;
            case 4:
                t.getTabAt(0).select();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // All back handling is done in backPressed; super is not called for any key, and false is
        // returned whether or not the key was handled.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                backPressed();
                break;
        }

        return false;
    }

    private void OpenDrawer()
    {
        DrawerLayout d = findViewById(R.id.drawer_container);
        d.openDrawer(Gravity.LEFT);
    }

    private void CloseDrawer()
    {
        DrawerLayout d = findViewById(R.id.drawer_container);
        d.closeDrawer(Gravity.LEFT);
    }

    public void UpdateMetadata(String metadata)
    {
        TextView m=findViewById(R.id.radio_metadata);
        // A null or empty value shows the no_metadata text, and the same text is passed on to the
        // big player when it is open.
        if(metadata==null || metadata.equals(""))
            metadata=AppHelper.String(this,"no_metadata");
        m.setText(metadata);

        if(plfr!=null)
            plfr.UpdateMetadata(metadata);
    }

    /**
     * Tints the timer button red when red is true and dark grey otherwise.
     */
    public void TintClock(boolean red)
    {
        ImageView clk=findViewById(R.id.timer_btn);
        if(red)
        {
            clk.setColorFilter(Color.RED);
        }
        else
        {
            clk.setColorFilter(Color.parseColor("#2e2e2e"));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void StartNotification()
    {
        Intent startIntent = new Intent(this, PlayerNotification.class);
        startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
        // From Android O onward a service started in the background must be started with
        // startForegroundService, and the service must then call startForeground soon after.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            startForegroundService(startIntent);
        }
        else
            startService(startIntent);
    }
}
