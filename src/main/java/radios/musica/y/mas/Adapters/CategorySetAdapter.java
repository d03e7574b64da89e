/*
 * Shows each CategorySet as one row of up to three category boxes from adapter_category_set, with
 * as many boxes as CategorySet.Count allows. The first box is always filled, so every set must
 * hold at least one category. The second and third boxes are set to VISIBLE or GONE on every bind,
 * because a recycled row may still have them hidden from a shorter set. A tap on any box passes
 * its category to the wrapper fragment's displayRadios.
 */
package radios.musica.y.mas.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import radios.musica.y.mas.Classes.Category;
import radios.musica.y.mas.Classes.CategorySet;
import radios.musica.y.mas.Fragments.CategoryContentFragment;
import radios.musica.y.mas.R;

public class CategorySetAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CategorySet> items;

    private CategoryContentFragment wrapper;

    public void setWrapper(CategoryContentFragment wrapper){
        this.wrapper = wrapper;
    }

    public CategorySetAdapter(Context context, ArrayList<CategorySet> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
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
        if(view == null)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_category_set, viewGroup, false);


        CategorySet categorySet = items.get(i);

        // Decides how many boxes show: with a count of 2, box 2 is filled and shown and box 3 is
        // hidden.
        int catCount = categorySet.Count();

        // --- CATEGORY 1 ---- //
        final Category category1 = categorySet.getCategory(0);
        // Image
        ImageView img = view.findViewById(R.id.cat1_image);
        // An icon id of 0 falls back to the generic item drawable, as in the other boxes.
        if(category1.Icon() == 0)
            img.setImageResource(R.drawable.item);
        else
            img.setImageResource(category1.Icon());

        // Text
        TextView name = view.findViewById(R.id.cat1_name);
        name.setText(category1.ShowName());

        // Cat boxes
        final LinearLayout box1 = view.findViewById(R.id.cat1);
        // All three boxes are looked up at the start so the hiding branches below can reach them
        // whatever the count.
        final LinearLayout box2 = view.findViewById(R.id.cat2);
        final LinearLayout box3 = view.findViewById(R.id.cat3);


        // Show radios from this category
        box1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                wrapper.displayRadios(category1);
            }
        });

        // VISIBLE is set explicitly because this view may be a recycled row whose box 2 was hidden
        // for a one-category set.
        if(catCount > 1) {
            box2.setVisibility(View.VISIBLE);
            final Category category2 = categorySet.getCategory(1);
            // Image
            ImageView img2 = view.findViewById(R.id.cat2_image);
            if (category2.Icon() == 0)
                img2.setImageResource(R.drawable.item);
            else
                img2.setImageResource(category2.Icon());

            // Text
            TextView name2 = view.findViewById(R.id.cat2_name);
            name2.setText(category2.ShowName());

            // Show radios from this category
            box2.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    wrapper.displayRadios(category2);
                }
            });

            // Only indexes 0 to 2 are read, so a set with 5 categories still shows just three
            // boxes.
            if (catCount > 2) {
                box3.setVisibility(View.VISIBLE);
                final Category category3 = categorySet.getCategory(2);
                // Image
                ImageView img3 = view.findViewById(R.id.cat3_image);
                if (category3.Icon() == 0)
                    img3.setImageResource(R.drawable.item);
                else
                    img3.setImageResource(category3.Icon());

                // Text
                TextView name3 = view.findViewById(R.id.cat3_name);
                name3.setText(category3.ShowName());

                // Show radios from this category
                box3.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        wrapper.displayRadios(category3);
                    }
                });
            }else
                box3.setVisibility(View.GONE);
        }else{
            // With a count of 1, both extra boxes are hidden; their old click listeners stay
            // attached but cannot be reached while the boxes are hidden.
            box2.setVisibility(View.GONE);
            box3.setVisibility(View.GONE);
        }

        return view;
    }
}
