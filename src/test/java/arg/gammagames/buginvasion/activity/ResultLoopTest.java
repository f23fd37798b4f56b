/*
 * Plays real games through GamePlay and hands their results back to LevelsActivity, checking what
 * it launches next. The cases are a retry with the same tubers, the next level with a running
 * total, a return to the grid after a loss, and the unlocking of places after a place's last
 * level. winAndStop stops the game in finally, so a win that times out still ends the game.
 */
package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.GamePlay;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.db.BugsInvasionData;

/** LevelsActivity turning the results of the real games into the next launch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultLoopTest {

    @Before
    public void fresh() throws Exception {
        GameHost.reset();
    }

    private static void winAndStop(GamePlay play) throws Exception {
        try {
            play.closeSignsAndStart();
            play.sliceUntilWon(40000);
        } finally {
            play.stop();
        }
    }

    @Test
    public void retryReplaysWithTheTubersAndNextPlaysTheNextLevel() throws Exception {
        GamePlay first = new GamePlay(0, 0);
        winAndStop(first);
        Intent retry = first.click(R.id.bt_retry);
        // These are the tubers as they stood when the game ended, carried in the retry intent.
        @SuppressWarnings("unchecked")
        ArrayList<Tuber> tubers = (ArrayList<Tuber>) retry.getSerializableExtra("tubers");

        ShadowActivity.IntentForResult again = first.returnToLevels(retry);
        assertEquals(1, again.intent.getIntExtra("id", 0));
        assertEquals(LevelsActivity.LEVEL_POSITION, again.requestCode);
        assertEquals(BugsInvasionGame.class.getName(), again.intent.getComponent().getClassName());
        // next builds a game from the relaunch request, and its first tuber must sit where the
        // retry's first tuber did.
        GamePlay replay = first.next(again);
        Tuber kept = replay.tubers().get(0);
        assertEquals(tubers.get(0).x, kept.x);
        assertEquals(tubers.get(0).y, kept.y);
        winAndStop(replay);
        int score = replay.score();

        ShadowActivity.IntentForResult second = replay.returnToLevels(replay.click(R.id.bt_next));
        assertEquals(2, second.intent.getIntExtra("id", 0));
        assertEquals("Level 2", second.intent.getStringExtra("name"));
        assertEquals(1, second.intent.getIntExtra("position", 0));
        assertEquals(3, second.intent.getIntExtra("next_level", 0));
        // total_score carries the larger of the two level 1 scores, not their sum.
        assertEquals(Math.max(score, first.score()), second.intent.getIntExtra("total_score", 0));
        // Tubers are carried only on a retry, not on to the next level.
        assertFalse(second.intent.hasExtra("tubers"));
    }

    @Test
    public void menuAfterALossReturnsToTheGrid() throws Exception {
        GamePlay play = new GamePlay(0, 0);
        try {
            play.closeSignsAndStart();
            play.waitForLoss(60000);
        } finally {
            play.stop();
        }
        // The loser's menu button leads to no relaunch (null), and the grid stays open.
        assertNull(play.returnToLevels(play.click(R.id.bt_menu_loser)));
        assertFalse(play.levels.get().isFinishing());
    }

    /** Wins the last level of the place and returns the places' blocked flags afterwards. */
    private static int[] winLastLevel(int place, int lastId) throws Exception {
        BugsInvasionData data = new BugsInvasionData(RuntimeEnvironment.getApplication());
        data.unblockLevel(lastId);
        data.close();
        GamePlay last = new GamePlay(place, 19);
        // Position 19 is the last of the place's 20 levels, so next_level is -1 and the next
        // button is gone after the win.
        assertEquals(-1, last.request.intent.getIntExtra("next_level", 0));
        winAndStop(last);
        assertEquals(View.GONE, last.game.get().findViewById(R.id.bt_next).getVisibility());
        assertNull(last.returnToLevels(last.click(R.id.bt_menu)));
        data = new BugsInvasionData(RuntimeEnvironment.getApplication());
        Cursor places = data.getPlaces();
        int[] blocked = new int[6];
        // Column 1 is read as the place index and column 5 as its blocked flag.
        while (places.moveToNext())
            blocked[places.getInt(1)] = places.getInt(5);
        places.close();
        data.close();
        return blocked;
    }

    @Test
    public void winningThePlaceLastLevelOpensTheNextPlace() throws Exception {
        // Winning kitchen level 20 opens place 1, so places 0 and 1 read 0 and the rest stay
        // blocked.
        assertArrayEquals(new int[] {0, 0, 1, 1, 1, 1}, winLastLevel(0, 20));
    }

    @Test
    public void winningTheWildLastLevelAlsoOpensConstruction() throws Exception {
        // Only place 0 starts open, and this test unblocks level 80 but not place 3 itself. After
        // the win, the flags read 0 for places 0, 4 and 5.
        assertArrayEquals(new int[] {0, 1, 1, 1, 0, 0}, winLastLevel(3, 80));
    }
}
