/*
 * Lets the player browse places in a horizontal gallery and pick an unlocked one, returning the
 * choice as extras on this activity's own intent. onResume loads the places from the database into
 * a static array read by both the adapter and the selection listener; onPause closes the cursor
 * and database helper and removes the ad view. The prev and next buttons move the gallery by
 * sending D-pad key events, and their visibility follows the selected index. Each pick is also
 * saved in Settings, so the gallery reopens on that place.
 */
package arg.gammagames.buginvasion.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.Place;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.SoundManager;
import arg.gammagames.buginvasion.adapter.PlaceAdapter;
import arg.gammagames.buginvasion.db.BugsInvasionData;

import com.google.ads.AdView;

public class PlacesActivity extends Activity {
    private static boolean sound;
    private static boolean music;
    /**
     * Static so the anonymous listeners can read it through the class name; it is replaced on
     * every onResume.
     */
    private static Place[] places;
    private Gallery placesGallery;
    private BugsInvasionData bugsInvasionData;
    private AdView adview;
    private Cursor cursor;
    private SoundManager soundManager;
    private ImageButton prevButton;
    private ImageButton nextButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.places);

        sound = Settings.getSound(this);
        music = Settings.getMusic(this);
        soundManager = SoundManager.getInstance(getApplicationContext());

        bugsInvasionData = new BugsInvasionData(this);

        prevButton = (ImageButton) findViewById(R.id.bt_place_prev);
        nextButton = (ImageButton) findViewById(R.id.bt_place_next);

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A D-pad left event moves the gallery selection back one item, which also fires
                // the selection listener that updates the buttons.
                placesGallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                placesGallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        });

        // Looked up after the button listeners are set; they only read the field when clicked, by
        // which time it has been assigned.
        placesGallery = (Gallery) findViewById(R.id.places_gallery);

        placesGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example with four places: index 3 hides next and index 0 hides prev, and with a
                // single place both are hidden.
                if (position == PlacesActivity.places.length - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void onPause() {
        LinearLayout adviewLayout = (LinearLayout) findViewById(R.id.linearAdView);
        adviewLayout.removeView(adview);

        cursor.close();
        bugsInvasionData.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        adview = AdViewManager.getInstance(this);

        LinearLayout adviewLayout = (LinearLayout) findViewById(R.id.linearAdView);
        adviewLayout.addView(adview);

        cursor = bugsInvasionData.getPlaces();
        places = new Place[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            // Column 0 is not read; column 1 gives the place index and column 5 holds 1 for a
            // locked place.
            int pos = cursor.getInt(1);
            String name = cursor.getString(2);
            int thumb = cursor.getInt(3);
            int bg = cursor.getInt(4);
            boolean blocked = cursor.getInt(5) == 1;
            // The last constructor argument is passed as null here.
            places[i++] = new Place(pos, name, thumb, bg, blocked, null);
        }

        PlaceAdapter placeAdapter = new PlaceAdapter(PlacesActivity.this, places);

        placesGallery.setAdapter(placeAdapter);

        placesGallery.setAnimationDuration(500);

        placesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if (!places[position].isBlocked()) {

                    // The choice is written into this activity's own intent, which setResult then
                    // hands back.
                    getIntent().putExtra("place_position", position);
                    getIntent().putExtra("place_bg", PlacesActivity.places[position].getBackground());

                    // Last place and selected place both store the same index; the selected one is
                    // read back by setSelection on the next resume.
                    Settings.setLastPlace(PlacesActivity.this, position);
                    Settings.setLastPlaceBg(PlacesActivity.this, places[position].getBackground());
                    Settings.setSelectedPlace(PlacesActivity.this, position);

                    setResult(Activity.RESULT_OK, getIntent());
                    // Only the bonus place stops the menu music here, recording -1 as "nothing
                    // playing".
                    if (position == Place.PLACE_BONUS) {
                        soundManager.stop(BugsInvasionActivity.soundThreadInt);
                        BugsInvasionActivity.soundThreadInt = -1;
                    }
                    finish();
                }
            }
        });

        // Before any place has been picked, the stored default makes this select index 0.
        placesGallery.setSelection(Settings.getLastSelectedPlace(this));

        super.onResume();
    }
}
