/*
 * Binds a list of Category objects to adapter_category rows showing the name, the count in
 * parentheses and an icon. A tap on a row hands its category to the CategoryContentFragment given
 * through setWrapper, which must be set before any row is tapped.
 */
package radios.musica.y.mas.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import radios.musica.y.mas.Classes.Category;
import radios.musica.y.mas.Fragments.CategoryContentFragment;
import radios.musica.y.mas.R;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Category> items;

    private CategoryContentFragment wrapper;

    public void setWrapper(CategoryContentFragment wrapper){
        this.wrapper = wrapper;
    }

    public  CategoryAdapter(Context context, ArrayList<Category> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        if(items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused and every field is rebound below.
        if(view == null)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_category, viewGroup, false);

        final Category c = items.get(i);

        final TextView name = view.findViewById(R.id.category_name);
        name.setText(c.ShowName());

        TextView count = view.findViewById(R.id.category_count);
        // A category with 12 entries shows "(12)".
        count.setText("(" + c.Count() + ")");

        ImageView img = view.findViewById(R.id.category_icon);
        // An icon id of 0 means the category has no icon resource, so the generic item drawable is
        // used.
        if(c.Icon() == 0)
            img.setImageResource(R.drawable.item);
        else
            img.setImageResource(c.Icon());


        // Show radios from this category
        view.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The wrapper field is read at click time, so setWrapper only has to run before
                // the first tap, not before getView.
                wrapper.displayRadios(c);
            }
        });

        return view;
    }
}
