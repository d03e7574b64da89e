/*
 * Loads the categories of the kind named in category through API.getCategories and shows them in a
 * list. The list's adapter is handed wrapper, and the loading indicator is hidden once the list is
 * filled.
 */
package radios.musica.y.mas.Fragments;

import android.view.View;
import android.widget.ListView;

import com.torrarel.appbase.Base.BaseFragment;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import radios.musica.y.mas.Adapters.CategoryAdapter;
import radios.musica.y.mas.Classes.Category;
import radios.musica.y.mas.Helpers.API;
import radios.musica.y.mas.R;

public class CategoryFragment extends BaseFragment {

    /**
     * Must be set before Start, because the adapter built in the reply callback receives it.
     */
    public CategoryContentFragment  wrapper;
    public String category;
    private ArrayList<Category> cats=new ArrayList<>();

    @Override
    public void Layout() {layout = R.layout.fragment_categories;}

    @Override
    public void Start() {
        API.getCategories(getContext(), category, new ParamAction<ArrayList<Category>>() {
            @Override
            public void Do(ArrayList<Category> cats) {
                CategoryFragment.this.cats = cats;
                ListView lv=findViewById(R.id.list_categories);
                CategoryAdapter adapter=new CategoryAdapter(getContext(),cats);
                adapter.setWrapper(wrapper);
                lv.setAdapter(adapter);
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }
}
