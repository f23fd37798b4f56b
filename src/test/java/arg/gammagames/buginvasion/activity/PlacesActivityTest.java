/*
 * Checks the places gallery opened from the menu: its six entries with locked places shown locked,
 * the prev and next arrows, choosing an open place, the result of back, and the ad banner moving
 * between screens. Before each test, the setup resets GameHost and builds the menu and then the
 * places screen, keeping both controllers for the tests.
 */
package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.adapter.PlaceAdapter;
import arg.gammagames.buginvasion.view.PlacesView;

@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest {
    private ActivityController<BugsInvasionActivity> menu;
    private ActivityController<PlacesActivity> places;

    @Before
    public void openPlacesFromTheMenu() throws Exception {
        GameHost.reset();
        menu = GameHost.openMenu();
        places = GameHost.openPlaces(menu);
    }

    @Test
    public void galleryShowsTheSixPlacesWithLockedOnesLocked() {
        Gallery gallery = places.get().findViewById(R.id.places_gallery);
        assertTrue(gallery.getAdapter() instanceof PlaceAdapter);
        assertEquals(6, gallery.getAdapter().getCount());
        PlacesView first = (PlacesView) gallery.getAdapter().getView(0, null, gallery);
        // Child 0 of a PlacesView holds its title. The background uses the plain or the _blocked
        // picture, and after the reset only place 0 is open.
        assertEquals("Mundo1", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.place_1, shadowOf(first.getBackground()).getCreatedFromResId());
        PlacesView second = (PlacesView) gallery.getAdapter().getView(1, null, gallery);
        assertEquals("Mundo2", ((TextView) second.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.place_2_blocked, shadowOf(second.getBackground()).getCreatedFromResId());
    }

    @Test
    public void arrowsMoveOnePlaceAndHideAtTheEnds() {
        Gallery gallery = places.get().findViewById(R.id.places_gallery);
        View prev = places.get().findViewById(R.id.bt_place_prev);
        View next = places.get().findViewById(R.id.bt_place_next);
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Five next clicks step the selection from 0 to 5, each followed by animate so the gallery
        // settles. prev shows from position 1 onward, and next hides on the last of the six.
        for (int i = 1; i <= 5; i++) {
            next.performClick();
            GameHost.animate();
            assertEquals(i, gallery.getSelectedItemPosition());
            assertEquals(View.VISIBLE, prev.getVisibility());
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        // One prev click from position 5 lands on 4 and shows next again.
        prev.performClick();
        GameHost.animate();
        assertEquals(4, gallery.getSelectedItemPosition());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void anOpenPlaceIsChosenAndRemembered() {
        Gallery gallery = places.get().findViewById(R.id.places_gallery);
        // Position 0 is the selected, open place. Choosing it finishes with RESULT_OK, puts the
        // position and background in the result, and stores them in Settings as the last place,
        // its background and the last selected place.
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        assertTrue(places.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(places.get()).getResultCode());
        Intent result = shadowOf(places.get()).getResultIntent();
        assertEquals(0, result.getIntExtra("place_position", -1));
        assertEquals(R.drawable.bg_level_1, result.getIntExtra("place_bg", -1));
        assertEquals(0, Settings.getLastPlace(places.get()));
        assertEquals(R.drawable.bg_level_1, Settings.getLastPlaceBg(places.get()));
        assertEquals(0, Settings.getLastSelectedPlace(places.get()));
    }

    @Test
    public void aLockedPlaceDoesNothing() {
        Gallery gallery = places.get().findViewById(R.id.places_gallery);
        // Position 1 is locked, so the click must leave the screen open.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        assertFalse(places.get().isFinishing());
    }

    @Test
    public void backCancelsAndTheMenuStays() {
        places.get().onBackPressed();
        assertTrue(places.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(places.get()).getResultCode());
        places.pause();
        // The cancel is delivered by hand with a null data intent; the menu must then start
        // nothing and stay open.
        shadowOf(menu.get()).receiveResult(places.get().getIntent(), Activity.RESULT_CANCELED, null);
        menu.resume();
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
        assertFalse(menu.get().isFinishing());
    }

    @Test
    public void theBannerMovesWithTheScreenOnTop() {
        LinearLayout placesAds = places.get().findViewById(R.id.linearAdView);
        // The view from AdViewManager.getInstance has the current screen's linearAdView as its
        // parent. After the return to the menu, it sits under the menu's layout and the places
        // layout is left with no children.
        assertSame(placesAds, AdViewManager.getInstance(places.get()).getParent());
        places.get().onBackPressed();
        places.pause();
        menu.resume();
        LinearLayout menuAds = menu.get().findViewById(R.id.linearAdView);
        assertSame(menuAds, AdViewManager.getInstance(menu.get()).getParent());
        assertEquals(0, placesAds.getChildCount());
    }
}
