/*
 * Search screen: each edit of the text field sends the full current text to API.searchStations,
 * and each reply replaces the results with a new RadioSegmentFragment built from the returned
 * list. On open it shows the keyboard on the search field and puts the banner up. The back button
 * and the back key both just finish the activity.
 */
package radios.musica.y.mas.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torrarel.appbase.Base.BaseActivity;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Fragments.RadioSegmentFragment;
import radios.musica.y.mas.Helpers.API;
import radios.musica.y.mas.Helpers.AdmobHelper;
import radios.musica.y.mas.R;

public class SearchActivity extends BaseActivity
{
    private RadioSegmentFragment fr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        AdmobHelper.TakeBanner(findViewById(R.id.search_banner));

        final EditText search_text=findViewById(R.id.search_text);

        // showSoftInput alone may do nothing before the field has focus and the window is showing,
        // so focus is requested and the window's soft input state is also set to visible.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search_text, InputMethodManager.SHOW_IMPLICIT);
        search_text.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        search_text.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Requests run one at a time on AsyncTask's serial executor, so replies come in
                // the order of the keystrokes and the last one shown is for the latest text.
                refreshSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private void setFragment()
    {
        // Shows the latest result fragment in the search_content container.
        setFragment(fr, R.id.search_content);
    }

    private void refreshSearch(String search)
    {
        API.searchStations(this, search, new ParamAction<ArrayList<Radio>>()
        {
            @Override
            public void Do(ArrayList<Radio> list)
            {
                // Every reply builds a fresh fragment, so fr always refers to the one most
                // recently shown.
                fr=new RadioSegmentFragment();
                fr.setRadios(list);
                setFragment();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }
}
