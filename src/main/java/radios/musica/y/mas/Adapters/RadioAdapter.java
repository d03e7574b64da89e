/*
 * Binds Radio items to adapter_radio rows with the name, genres, icon and a favorite heart. The
 * heart shows the current favorite state, and a tap swaps its image and then calls SwitchFavorite.
 * When removeList is set, removing a favorite also animates the row out of that list through
 * ListviewAnimationHelper, which works on this adapter's items list.
 */
package radios.musica.y.mas.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import radios.musica.y.mas.Classes.ListviewAnimationHelper;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.R;

public class RadioAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Radio> items;

    /**
     * Null means taking a radio out of favorites leaves its row in place.
     */
    public ListView removeList = null;

    public RadioAdapter(Context appContext, ArrayList<Radio> list) {
        context = appContext;
        items = list;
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
            view = LayoutInflater.from(context).inflate(R.layout.adapter_radio, viewGroup, false);

        final Radio rad = items.get(i);

        TextView name = view.findViewById(R.id.radio_name);
        name.setText(rad.Name());

        TextView descripcion = view.findViewById(R.id.radio_genre);
        descripcion.setText(rad.Genres());

        // Load radio icon
        ImageView icon = view.findViewById(R.id.radio_icon);
        // The placeholder is set first, so a recycled row does not keep the previous radio's icon
        // if LoadImageView sets nothing.
        icon.setImageResource(R.drawable.item);
        rad.LoadImageView(context, icon);


        // Heart button
        ImageView heart = view.findViewById(R.id.radio_heart);
        if(rad.isFavorite())
            heart.setImageResource(R.drawable.favorite);
        else
            heart.setImageResource(R.drawable.unfavorite);

        // Keeps this row's view for the click handler, which passes it to the removal animation.
        final View toremove = view;
        heart.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The check reads the state before SwitchFavorite runs last: a favorite radio gets
                // the unfavorite image and may be animated out, then stops being a favorite.
                if (!rad.isFavorite())
                    heart.setImageResource(R.drawable.favorite);
                else {
                    heart.setImageResource(R.drawable.unfavorite);
                    if(removeList != null)
                        new ListviewAnimationHelper<Radio>(
                                RadioAdapter.this, removeList, items).animateRemoval(toremove);
                }
                rad.SwitchFavorite();
            }
        });

        return view;
    }
}
