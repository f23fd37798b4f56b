/*
 * Feeds one PlacesView per place to an AdapterView. The count is the array length, and getView
 * reuses a recycled view when one is passed in. It sets the place name as the title and shows the
 * locked art when the place is blocked.
 */
package arg.gammagames.buginvasion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import arg.gammagames.buginvasion.Place;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.view.PlacesView;

/**
 * Adapter de los Lugares
 *
 */
public class PlaceAdapter extends BaseAdapter
{

    private Context mContext;
    private Place[] places;

    /**
     * The array is kept as given, not copied; it must not be null.
     */
    public PlaceAdapter(Context c, Place[] places)
    {
        mContext = c;
        this.places = places;
    }

    public int getCount()
    {
        return places.length;
    }

    public Object getItem(int position)
    {
        // This returns the boxed position, not the Place, so callers that need the place must
        // index the array themselves.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        PlacesView item;
        // The cast assumes every recycled view was made here as a PlacesView; any other view type
        // would throw ClassCastException.
        if (convertView == null)
            item = new PlacesView(mContext);
        else
            item = (PlacesView) convertView;

        item.setTitle(places[position].getName());
        // Blocked places are mapped through getBlockedImage; for example place_3 becomes
        // place_3_blocked.
        if (places[position].isBlocked())
            item.setImage(getBlockedImage(places[position].getImage()));
        else
            item.setImage(places[position].getImage());
        return item;
    }

    /**
     * The locked art of each place image: place_N pairs with place_N_blocked (place_1 is never
     * locked and has none).
     */
    private int getBlockedImage(int image)
    {
        // The switch matches on resource ids, and any id not listed falls to default and keeps its
        // normal art.
        switch (image)
        {
            case R.drawable.place_2:
                return R.drawable.place_2_blocked;
            case R.drawable.place_3:
                return R.drawable.place_3_blocked;
            case R.drawable.place_4:
                return R.drawable.place_4_blocked;
            case R.drawable.place_5:
                return R.drawable.place_5_blocked;
            case R.drawable.place_6:
                return R.drawable.place_6_blocked;
            default:
                return image;
        }
    }
}
