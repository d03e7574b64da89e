package radios.musica.y.mas.Classes;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Fades a row out of a list view, then removes its item from the list and tells the adapter.
 */
public class ListviewAnimationHelper<T> {

    private BaseAdapter adapter;
    private ListView listView;
    private ArrayList<T> items;

    public ListviewAnimationHelper(BaseAdapter adapter, ListView listView, ArrayList<T> items) {
        this.adapter = adapter;
        this.listView = listView;
        this.items = items;
    }

    public void animateRemoval(final View row) {
        // Read before the fade starts; 300 ms later the row may show another item.
        final int position = listView.getPositionForView(row);
        row.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The row view is recycled for another item, so it is shown again.
                row.setAlpha(1);
                // A row no longer in the list is faded, but nothing is removed.
                if (position == ListView.INVALID_POSITION) return;
                // items must be the adapter's own list, or the adapter keeps showing the item.
                items.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
