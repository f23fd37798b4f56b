/*
 * Creates an AdMob banner view for an activity, fills its layout to the parent, starts an ad
 * request, and keeps the last view built in a shared static field.
 */
package arg.gammagames.buginvasion;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdViewManager
{
	private static AdView instance = null;
	
	/**
	 * Always builds and loads a new view and overwrites the cached one, whatever it held before.
	 */
	public static AdView getAdView(Activity activity)
	{
		instance = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		instance.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		AdRequest adRequest = new AdRequest();
		instance.loadAd(adRequest);
		return instance;
	}
	
	/**
	 * Builds a view only on the first call; later calls return the same view and ignore the
	 * activity passed in.
	 */
	public static AdView getInstance(Activity activity)
	{
		if (instance == null)
			instance = getAdView(activity);
		return instance;
	}
}
