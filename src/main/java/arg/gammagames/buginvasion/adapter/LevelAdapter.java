/*
 * Shows one tile per Level in the array given to the constructor. getView builds a FrameLayout
 * with two stacked ImageViews, or reuses a recycled one, and fills it from that level: child 0
 * gets a place background and child 1 gets the thumbnail, or a lock image when the level is
 * blocked. getCount follows the array length, and getItem and getItemId both hand back the
 * position itself.
 */
package arg.gammagames.buginvasion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.R;

/**
 * Adapter de los Niveles
 *
 */
public class LevelAdapter extends BaseAdapter
{

    private Context mContext;
    /**
     * Kept by reference and read on every getView call, indexed by adapter position.
     */
    private Level[] levels;

    public LevelAdapter(Context c, Level[] levels)
    {
        mContext = c;
        this.levels = levels;
    }

    public int getCount()
    {
        return levels.length;
    }

    /**
     * Returns the boxed position, not the Level, so callers that need the level must index the
     * array themselves.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        FrameLayout item;
        if (convertView == null)
        {
            // if it's not recycled, initialize some attributes
            item = new FrameLayout(mContext);
            // Added first, this view becomes child 0 and num becomes child 1; every getChildAt
            // index below relies on that order.
            ImageView bg = new ImageView(mContext);
            bg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            ImageView num = new ImageView(mContext);
            num.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            item.addView(bg);
            item.addView(num);

        }
        else
        {
            // The cast assumes any recycled view was built by this method with the same two
            // children.
            item = (FrameLayout) convertView;
        }

        if (!levels[position].isBlocked())
        {
            ((ImageView) item.getChildAt(1)).setImageResource(levels[position].getThumbnail());
            {

                // getPlace is shifted by one, so place 0 maps to case 1 and place 5 to case 6
                // (apple). A value with no case, such as place 4, leaves child 0 as it was: empty
                // on a new tile, or the previous tile's background on a recycled one.
                switch (levels[position].getPlace()+1)
                {

                    case 1:
                        ((ImageView) item.getChildAt(0)).setImageResource(R.drawable.bg_potato_selector);
                        break;
                    case 2:
                        ((ImageView) item.getChildAt(0)).setImageResource(R.drawable.bg_queso_selector);
                        break;
                    case 3:
                        ((ImageView) item.getChildAt(0)).setImageResource(R.drawable.bg_bread_selector);
                        break;
                    case 4:
                        ((ImageView) item.getChildAt(0)).setImageResource(R.drawable.bg_food_selector);
                        break;
                    case 6:
                        ((ImageView) item.getChildAt(0)).setImageResource(R.drawable.bg_apple_selector);
                        break;
                }

            }
        }
        else
        {
            // Same place mapping, but the lock image replaces the thumbnail in child 1, and a
            // recycled view loses its place background in child 0.
            ((ImageView) item.getChildAt(0)).setImageDrawable(null);
            // The same shift applies here. A place with no case leaves child 1 holding whatever
            // image it had, including a recycled thumbnail.
            switch (levels[position].getPlace()+1)
            {

                case 1:
                    ((ImageView) item.getChildAt(1)).setImageResource(R.drawable.potato_blocked);
                    break;
                case 2:
                    ((ImageView) item.getChildAt(1)).setImageResource(R.drawable.queso_blocked);
                    break;
                case 3:
                    ((ImageView) item.getChildAt(1)).setImageResource(R.drawable.bread_blocked);
                    break;
                case 4:
                    ((ImageView) item.getChildAt(1)).setImageResource(R.drawable.food_blocked);
                    break;
                case 6:
                    ((ImageView) item.getChildAt(1)).setImageResource(R.drawable.m4_candado);
                    break;
            }
        }

        return item;
    }



}
