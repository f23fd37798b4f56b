/*
 * Shows the levels of one place in a grid, starts the game screen for a chosen level, and acts on
 * what that game returns. The place index and background arrive as "place_position" and "place_bg"
 * extras on the launching intent. onResume rebuilds the levels from the database and adds the ad
 * view; onPause closes the cursor and database helper and removes the ad view, so each resume is
 * paired with one pause. A grid click and a game's result both pick a game activity by place and
 * send the same level extras, with LEVEL_POSITION as the request code.
 */
package arg.gammagames.buginvasion.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.Place;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.SoundManager;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.adapter.LevelAdapter;
import arg.gammagames.buginvasion.db.BugsInvasionData;

import com.google.ads.AdView;

import java.util.ArrayList;

public class LevelsActivity extends Activity {

    private GridView levelView;
    private ImageButton menuButton;
    /**
     * Read from Settings in onCreate; being static, the values from the most recently created
     * instance are the ones every instance sees.
     */
    private static boolean sound;
    private static boolean music;
    /**
     * Rebuilt from the cursor on each onResume and indexed by grid position, which is also the
     * "position" extra sent to a game and read back from it.
     */
    private Level[] levels;
    private BugsInvasionData bugsInvasionData;
    /**
     * Holds the getScore value for the level most recently launched; it is only used to fill the
     * "total_score" extra.
     */
    private static int totalScore;
    private AdView adview;
    private Cursor cursor;
    /**
     * Request code for every game launch; onActivityResult acts only on results carrying this
     * code, and since the field is public, static and not final, any reassignment changes which
     * results are handled.
     */
    public static int LEVEL_POSITION = 0;
    private SoundManager soundManager;
    /**
     * Set while a game has returned RESULT_OK and another may follow, so onWindowFocusChanged does
     * not restart the menu music between games.
     */
    private boolean result = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_level);

        bugsInvasionData = new BugsInvasionData(this);
        sound = Settings.getSound(this);
        music = Settings.getMusic(this);
        soundManager = SoundManager.getInstance(getApplicationContext());

        levelView = (GridView) findViewById(R.id.level_view);

        // Consuming drag moves stops the grid from scrolling by drag, while returning false for
        // other actions lets taps reach the item click listener.
        levelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        menuButton = (ImageButton) findViewById(R.id.level_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns the launching intent, still holding its place extras, as the result.
                setResult(Activity.RESULT_OK, getIntent());
                LevelsActivity.this.finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A game left with Back returns RESULT_CANCELED, and the music may start again.
        result = resultCode == RESULT_OK;
        // Example with five levels: a game returns position 3 with winner and next set, so level 4
        // is launched; a win at position 4 is the last level, so position stays 4 and the next
        // place is unlocked instead.
        if (resultCode == RESULT_OK && requestCode == LEVEL_POSITION) {

            Intent intent;
            // A missing extra defaults to position 0 and to false for both flags.
            int position = data.getIntExtra("position", 0);
            boolean winner = data.getBooleanExtra("winner", false);
            boolean next = data.getBooleanExtra("next", false);
            ArrayList<Tuber> tubers = null;

            // Tubers are passed on to the next game only when the finished one sent them back.
            if (data.hasExtra("tubers")) {
                tubers = (ArrayList<Tuber>) data.getSerializableExtra("tubers");
            }
            if (winner) {
                // Moving on needs both a win and the "next" flag; a win without "next" replays the
                // same position.
                if (position + 1 < levels.length) {
                    if (next) {
                        position++;
                    }
                } else {
                    // Winning the last level unlocks the place one index higher, and for
                    // PLACE_WILD also the place two higher.
                    int placePosition = getIntent().getIntExtra("place_position", 0);
                    bugsInvasionData.unblockPlace(placePosition + 1);
                    if (placePosition == Place.PLACE_WILD) {
                        bugsInvasionData.unblockPlace(placePosition + 2);
                    }

                }
            }

            // With "menu" set nothing is launched and result is cleared, so the menu music can
            // start again when focus returns.
            boolean menu = data.getBooleanExtra("menu", false);
            if (menu) {
                result = false;
            } else {

                // Same place-to-activity mapping as the grid click in onResume, so both switches
                // must change together; an unknown place falls back to the home game.
                switch (getIntent().getIntExtra("place_position", 0)) {
                    case Place.PLACE_HOME:
                        // Default
                        intent = new Intent(LevelsActivity.this, BugsInvasionGame.class);
                        break;
                    case Place.PLACE_SUPERMARKET:
                        // Super Mercado
                        intent = new Intent(LevelsActivity.this, BugsInvasionGameSupermarket.class);
                        break;
                    case Place.PLACE_POOL:
                        // Piscina
                        intent = new Intent(LevelsActivity.this, BugsInvasionGamePool.class);
                        break;
                    case Place.PLACE_WILD:
                        // Selva
                        intent = new Intent(LevelsActivity.this, BugsInvasionGameWild.class);
                        break;
                    case Place.PLACE_BONUS:
                        // Nivel Bonus
                        intent = new Intent(LevelsActivity.this, BugsInvasionGameBonus.class);
                        break;
                    case Place.PLACE_CONSTRUCTION:
                        // Construcción
                        intent = new Intent(LevelsActivity.this, BugsInvasionGameConstruction.class);
                        break;
                    default:
                        // Default
                        intent = new Intent(LevelsActivity.this, BugsInvasionGame.class);
                        break;

                }

                if (tubers != null) {
                    intent.putExtra("tubers", tubers);
                }
                // NO_HISTORY keeps the game screen out of the back stack once it is left.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Android calls onActivityResult before onResume, so levels here is still the
                // array built before the game ran.
                intent.putExtra("id", levels[position].getId());
                intent.putExtra("name", levels[position].getName());
                intent.putExtra("scene", levels[position].getScene());
                intent.putExtra("position", position);
                intent.putExtra("bug", levels[position].getBug());
                intent.putExtra("bug_count", levels[position].getCountBugs());
                intent.putExtra("tuber", levels[position].getTuber());
                intent.putExtra("tuber_count", levels[position].getCountTubers());
                intent.putExtra("appearanceSpeed", levels[position].getAppearanceSpeed());
                intent.putExtra("speed", levels[position].getSpeed());
                intent.putExtra("bugsPerAppearance", levels[position].getBugsPerAppearance());
                intent.putExtra("lifes", levels[position].getLifes());
                // "score" is the stored score of this level, while "total_score" is the getScore
                // value for the same id.
                intent.putExtra("score", bugsInvasionData.getScoreByLevel(levels[position].getId()));
                intent.putExtra("count_bugs_kaboom", levels[position].getCountBugsKaboom());
                totalScore = bugsInvasionData.getScore(levels[position].getId());
                intent.putExtra("total_score", totalScore);
                // "next_level" is -1 on the last level and otherwise the following level's id; for
                // example position 2 of 5 sends levels[3].getId().
                if (position + 1 == levels.length)
                    intent.putExtra("next_level", -1);
                else
                    intent.putExtra("next_level", levels[position + 1].getId());
                startActivityForResult(intent, LEVEL_POSITION);

            }
        }
    }

    protected void onResume() {
        // The ad view is added on every resume and removed in onPause, because a view can only be
        // attached to one parent at a time.
        adview = AdViewManager.getInstance(this);

        LinearLayout adviewLayout = (LinearLayout) findViewById(R.id.linearAdView);
        adviewLayout.addView(adview);

        // -1 when no place was passed; that value goes straight into the level query and into
        // setBackgroundResource below.
        int place_position = getIntent().getIntExtra("place_position", -1);
        int place_bg = getIntent().getIntExtra("place_bg", -1);

        cursor = bugsInvasionData.getLevelsByPlace(place_position);
        // The array is sized by the row count, so each row fills one slot in query order.
        levels = new Level[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            // Columns are read by index, so these positions must match the column order returned
            // by getLevelsByPlace; column 5 stores 1 for a blocked level.
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            int thumbnail = cursor.getInt(2);
            int scene = cursor.getInt(3);
            int place = cursor.getInt(4);
            boolean blocked = cursor.getInt(5) == 1;
            int bug = cursor.getInt(6);
            int bugCount = cursor.getInt(7);
            int tuber = cursor.getInt(8);
            int tuberCount = cursor.getInt(9);
            double speed = cursor.getDouble(10);
            int appearanceSpeed = cursor.getInt(11);
            int bugsPerAppearance = cursor.getInt(12);
            int lifes = cursor.getInt(13);
            int score = cursor.getInt(14);
            int countBugsKaboom = cursor.getInt(15);

            // The constructor takes place, scene and thumbnail, and tuber count before bug count,
            // in an order that differs from the columns read above.
            levels[i++] = new Level(id, name, place, scene, thumbnail, blocked, tuberCount, bugCount, speed,
                    appearanceSpeed, bug, tuber, bugsPerAppearance, lifes, score, countBugsKaboom);
        }

        LinearLayout levelLayout = (LinearLayout) findViewById(R.id.levels_layout_id);
        levelLayout.setBackgroundResource(place_bg);

        LevelAdapter levelAdapter = new LevelAdapter(this, levels);
        levelView.setAdapter(levelAdapter);
        levelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Clicks on blocked levels are ignored.
                if (!levels[position].isBlocked()) {

                    // Stops the menu music and records -1 as "nothing playing", the value
                    // onWindowFocusChanged checks before starting it again.
                    soundManager.stop(BugsInvasionActivity.soundThreadInt);

                    BugsInvasionActivity.soundThreadInt = -1;

                    Intent intent;

                    // Reads the place from this activity's own intent, with the same mapping and
                    // fallback as in onActivityResult.
                    switch (LevelsActivity.this.getIntent().getIntExtra("place_position", 0)) {
                        case Place.PLACE_HOME:
                            // Default
                            intent = new Intent(LevelsActivity.this, BugsInvasionGame.class);
                            break;
                        case Place.PLACE_SUPERMARKET:
                            // Super Mercado
                            intent = new Intent(LevelsActivity.this, BugsInvasionGameSupermarket.class);
                            break;
                        case Place.PLACE_POOL:
                            // Piscina
                            intent = new Intent(LevelsActivity.this, BugsInvasionGamePool.class);
                            break;
                        case Place.PLACE_WILD:
                            // Selva
                            intent = new Intent(LevelsActivity.this, BugsInvasionGameWild.class);
                            break;
                        case Place.PLACE_BONUS:
                            // Nivel Bonus
                            intent = new Intent(LevelsActivity.this, BugsInvasionGameBonus.class);
                            break;
                        case Place.PLACE_CONSTRUCTION:
                            // Construcción
                            intent = new Intent(LevelsActivity.this, BugsInvasionGameConstruction.class);
                            break;
                        default:
                            // Default
                            intent = new Intent(LevelsActivity.this, BugsInvasionGame.class);
                            break;

                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("id", levels[position].getId());
                    intent.putExtra("name", levels[position].getName());
                    intent.putExtra("scene", levels[position].getScene());
                    intent.putExtra("position", position);
                    intent.putExtra("bug", levels[position].getBug());
                    intent.putExtra("bug_count", levels[position].getCountBugs());
                    intent.putExtra("tuber", levels[position].getTuber());
                    intent.putExtra("tuber_count", levels[position].getCountTubers());
                    intent.putExtra("appearanceSpeed", levels[position].getAppearanceSpeed());
                    intent.putExtra("speed", levels[position].getSpeed());
                    intent.putExtra("bugsPerAppearance", levels[position].getBugsPerAppearance());
                    intent.putExtra("lifes", levels[position].getLifes());
                    intent.putExtra("score", bugsInvasionData.getScoreByLevel(levels[position].getId()));
                    intent.putExtra("count_bugs_kaboom", levels[position].getCountBugsKaboom());
                    totalScore = bugsInvasionData.getScore(levels[position].getId());
                    intent.putExtra("total_score", totalScore);
                    if (position + 1 == levels.length)
                        intent.putExtra("next_level", -1);
                    else
                        intent.putExtra("next_level", levels[position + 1].getId());
                    startActivityForResult(intent, LEVEL_POSITION);
                }
            }
        });
        super.onResume();
        // A transparent selector hides the grid's default pressed highlight.
        levelView.setSelector(R.color.transparent);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        LinearLayout adviewLayout = (LinearLayout) findViewById(R.id.linearAdView);
        adviewLayout.removeView(adview);

        // onResume runs a new query each time, so this close pairs with it; the database helper is
        // closed too.
        cursor.close();
        bugsInvasionData.close();
        super.onPause();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Music starts only when the window gains focus, music is enabled, nothing is recorded as
        // playing and no game result is pending; the id is kept in the shared field so other
        // screens can stop it.
        if (hasFocus && music && BugsInvasionActivity.soundThreadInt < 0 && !result) {
            BugsInvasionActivity.soundThreadInt = soundManager.playSound(R.raw.game, 1f, 1f, 1, -1);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with no data, unlike the menu button, which returns RESULT_OK
        // with the intent.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
