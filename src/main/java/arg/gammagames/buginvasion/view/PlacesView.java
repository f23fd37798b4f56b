/*
 * Vertical layout whose content sits at the bottom, holding a single white title TextView.
 * setImage sets the layout's own background resource, so the title is drawn over that image at the
 * bottom left.
 */
package arg.gammagames.buginvasion.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlacesView extends LinearLayout {

    private TextView titleView;

    public PlacesView(Context context) {
        super(context);
        init();
    }

    public PlacesView(Context context, final AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Both constructors call this, so the title view exists before setTitle can be used.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM);

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.LEFT);
        // Values are in pixels, giving 10 px left and bottom insets from the image edge.
        titleView.setPadding(10, 0, 0, 10);
        titleView.setHighlightColor(Color.argb(255, 255, 255, 255));
        titleView.setTextColor(Color.argb(255, 255, 255, 255));

        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a drawable resource id, applied as the background behind the title.
     */
    public void setImage(int image) {
        setBackgroundResource(image);
    }
}
