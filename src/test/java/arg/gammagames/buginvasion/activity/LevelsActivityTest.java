/*
 * Walks the flow from menu to places to levels under Robolectric. openLevels chooses a place
 * through the menu, checks the request the menu made, and builds LevelsActivity from that intent.
 * tap clicks a grid cell, and returnToMenu tears the levels screen down and hands its result back
 * to the menu. The tests cover the grid's cells and locks, the extras each place's first level is
 * launched with, and where the menu and back buttons lead. The helpers share menu, levelsRequest
 * and levels, so openLevels must run before tap or returnToMenu.
 */
package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.adapter.LevelAdapter;
import arg.gammagames.buginvasion.db.BugsInvasionData;

@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest {
    private ActivityController<BugsInvasionActivity> menu;
    /**
     * The request the menu issued for the levels screen, kept so returnToMenu can deliver the
     * result against the same intent.
     */
    private ShadowActivity.IntentForResult levelsRequest;
    private ActivityController<LevelsActivity> levels;

    @Before
    public void startTheGame() throws Exception {
        GameHost.reset();
        menu = GameHost.openMenu();
    }

    /** Play, a tap on the place in the gallery, and the levels screen that the menu opens for it. */
    private GridView openLevels(int place) {
        levelsRequest = GameHost.choosePlace(menu, place);
        assertEquals(LevelsActivity.class.getName(), levelsRequest.intent.getComponent().getClassName());
        assertEquals(BugsInvasionActivity.LEVELS_REQUEST_CODE, levelsRequest.requestCode);
        levels = Robolectric.buildActivity(LevelsActivity.class, levelsRequest.intent).setup();
        return levels.get().findViewById(R.id.level_view);
    }

    private void tap(GridView grid, int position) {
        // The cell view is built fresh from the adapter, and the position is passed both as the
        // position and as the id that the grid's click listener receives.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The levels screen finishes; its result comes back to the menu, which resumes. */
    private void returnToMenu() {
        levels.pause().stop().destroy();
        // The result is handed to the menu before menu.resume, so the menu has it by the time it
        // resumes.
        shadowOf(menu.get()).receiveResult(levelsRequest.intent, shadowOf(levels.get()).getResultCode(),
                shadowOf(levels.get()).getResultIntent());
        menu.resume();
    }

    @Test
    public void gridShowsThePlaceLevelsWithOnlyTheFirstOpen() {
        GridView grid = openLevels(0);
        assertTrue(grid.getAdapter() instanceof LevelAdapter);
        assertEquals(20, grid.getAdapter().getCount());
        FrameLayout first = (FrameLayout) grid.getAdapter().getView(0, null, grid);
        // Child 1 of each cell is the level picture and child 0 its background selector. Level 2
        // shows the blocked picture because only level 1 is open after the reset.
        assertEquals(R.drawable.potato_1, shadowOf(((ImageView) first.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_potato_selector, shadowOf(((ImageView) first.getChildAt(0)).getDrawable()).getCreatedFromResId());
        FrameLayout second = (FrameLayout) grid.getAdapter().getView(1, null, grid);
        assertEquals(R.drawable.potato_blocked, shadowOf(((ImageView) second.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLockedLevelStartsNothing() {
        GridView grid = openLevels(0);
        tap(grid, 1);
        assertNull(shadowOf(levels.get()).getNextStartedActivity());
    }

    @Test
    public void levelOneStartsEachPlaceGameWithTheLevelExtras() {
        // Places 1 to 5 are unblocked in the database first, so each place's grid has an open
        // Level 1.
        BugsInvasionData data = new BugsInvasionData(RuntimeEnvironment.getApplication());
        for (int place = 1; place <= 5; place++)
            data.unblockPlace(place);
        data.close();
        // These are parallel arrays indexed by i: the place, its first level id and the game
        // activity it must launch. Place 4 is not among them.
        int[] placeOf = {0, 1, 2, 3, 5};
        int[] firstId = {1, 21, 41, 61, 82};
        Class<?>[] games = {BugsInvasionGame.class, BugsInvasionGameSupermarket.class,
                BugsInvasionGamePool.class, BugsInvasionGameWild.class, BugsInvasionGameConstruction.class};
        for (int i = 0; i < placeOf.length; i++) {
            GridView grid = openLevels(placeOf[i]);
            tap(grid, 0);
            ShadowActivity.IntentForResult game = shadowOf(levels.get()).getNextStartedActivityForResult();
            assertEquals(games[i].getName(), game.intent.getComponent().getClassName());
            assertEquals(LevelsActivity.LEVEL_POSITION, game.requestCode);
            assertEquals(firstId[i], game.intent.getIntExtra("id", 0));
            assertEquals("Level 1", game.intent.getStringExtra("name"));
            assertEquals(0, game.intent.getIntExtra("position", -1));
            // next_level is the id after the current one; for the supermarket that is 21 + 1 = 22.
            assertEquals(firstId[i] + 1, game.intent.getIntExtra("next_level", 0));
            assertEquals(0, game.intent.getIntExtra("total_score", -1));
            assertEquals(3, game.intent.getIntExtra("lifes", 0));
            assertTrue(game.intent.getDoubleExtra("speed", 0) > 0);
            // Launching a level leaves no music stream id behind.
            assertEquals(-1, BugsInvasionActivity.soundThreadInt);

            // Each pass closes the grid with its menu button and returns to the menu, so the next
            // openLevels starts from the menu again.
            levels.get().findViewById(R.id.level_menu_button).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(levels.get()).getResultCode());
            returnToMenu();
        }
    }

    @Test
    public void kitchenLevelOneExtrasComeFromTheDatabase() {
        GridView grid = openLevels(0);
        tap(grid, 0);
        Intent game = shadowOf(levels.get()).getNextStartedActivityForResult().intent;
        // A delta of 0 requires the speed read from the database to be exactly 2.0.
        assertEquals(2.0, game.getDoubleExtra("speed", 0), 0);
        assertEquals(5, game.getIntExtra("bug_count", 0));
        assertEquals(1, game.getIntExtra("tuber_count", 0));
        assertEquals(R.drawable.papa_frita, game.getIntExtra("tuber", 0));
        assertEquals(1500, game.getIntExtra("appearanceSpeed", 0));
        assertEquals(3, game.getIntExtra("bugsPerAppearance", 0));
        assertEquals(0, game.getIntExtra("count_bugs_kaboom", -1));
        assertEquals(0, game.getIntExtra("score", -1));
    }

    @Test
    public void menuButtonReturnsToTheMenu() {
        openLevels(0);
        levels.get().findViewById(R.id.level_menu_button).performClick();
        assertTrue(levels.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(levels.get()).getResultCode());
        returnToMenu();
        // A RESULT_OK return from the menu button makes the menu start nothing, while the
        // RESULT_CANCELED from back in the next test makes it reopen the places.
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
    }

    @Test
    public void backReopensThePlaces() {
        openLevels(0);
        levels.get().onBackPressed();
        assertTrue(levels.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(levels.get()).getResultCode());
        returnToMenu();
        ShadowActivity.IntentForResult places = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(PlacesActivity.class.getName(), places.intent.getComponent().getClassName());
        assertEquals(BugsInvasionActivity.PLACES_REQUEST_CODE, places.requestCode);
    }
}
