/*
 * Runs the bonus game through the real menu flow. Setup unlocks place 4, opens the menu, taps that
 * place and checks the intent the menu starts. Each test then plays that intent with GamePlay on
 * the Bitmap-backed surface of ShadowGameSurface. One test wins a round and feeds the retry and
 * menu results back to the menu. The other cuts three bombs and expects the loss.
 */
package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.GamePlay;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.db.BugsInvasionData;

/** The bonus game, which the main menu starts for place 4 and restarts after each round. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusTest {
    /**
     * The menu is kept so that game results can be handed back to it with receiveResult.
     */
    private ActivityController<BugsInvasionActivity> menu;
    /**
     * This request's intent is the one the menu expects when a bonus result comes back.
     */
    private ShadowActivity.IntentForResult bonus;

    /** Opens the places from the menu, taps the bonus place and follows the menu into the game. */
    @Before
    public void chooseTheBonusPlace() throws Exception {
        // The reset has to come first, because static flags and singletons survive across tests in
        // one sandbox.
        GameHost.reset();
        BugsInvasionData data = new BugsInvasionData(RuntimeEnvironment.getApplication());
        // The place is opened in the database before the menu starts, so choosePlace can tap it.
        data.unblockPlace(4);
        data.close();
        menu = GameHost.openMenu();
        bonus = GameHost.choosePlace(menu, 4);
        // -1 is the value reset() puts back, and the menu must hold it again once the bonus game
        // has been started.
        assertEquals(-1, BugsInvasionActivity.soundThreadInt);
        assertEquals(BugsInvasionGameBonus.class.getName(), bonus.intent.getComponent().getClassName());
        assertEquals(BugsInvasionActivity.BONUS_REQUEST_CODE, bonus.requestCode);
        // The level id, the bug count and the count_bugs_kaboom extra are all fixed by the menu
        // for the bonus place.
        assertEquals(81, bonus.intent.getIntExtra("id", 0));
        assertEquals(100, bonus.intent.getIntExtra("bug_count", 0));
        assertEquals(10, bonus.intent.getIntExtra("count_bugs_kaboom", 0));
    }

    @Test
    public void aRoundEndsWhenEveryBugIsGoneAndRetryStartsAnother() throws Exception {
        GamePlay play = new GamePlay(bonus.intent);
        Intent retry;
        try {
            play.closeSignsAndStart();
            // The long timeout allows for the round ending only once all 100 bugs are gone.
            play.sliceUntilWon(150000);
            assertTrue(play.kinds.size() > 1);
            int score = play.score();
            assertTrue(score > 0);
            assertEquals(String.valueOf(score), play.text(R.id.text_score));
            // A bonus win offers no next level, so the next button stays hidden.
            assertEquals(View.GONE, play.game.get().findViewById(R.id.bt_next).getVisibility());
            BugsInvasionData data = new BugsInvasionData(RuntimeEnvironment.getApplication());
            // The score must be stored under id 81, the same id the intent carried.
            assertEquals(score, data.getScoreByLevel(81));
            data.close();
            retry = play.click(R.id.bt_retry);
            assertTrue(retry.getBooleanExtra("winner", false));
        } finally {
            // Stopping in finally ends the game thread even when an assertion above fails.
            play.stop();
        }

        // Handing back the retry result makes the menu start a new bonus round, which carries the
        // last score in its score extra.
        shadowOf(menu.get()).receiveResult(bonus.intent, Activity.RESULT_OK, retry);
        ShadowActivity.IntentForResult again = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(BugsInvasionGameBonus.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(BugsInvasionActivity.BONUS_REQUEST_CODE, again.requestCode);
        assertEquals(play.score(), again.intent.getIntExtra("score", 0));

        // The same result with menu set sends the menu back to the places screen instead.
        Intent menuChoice = new Intent(retry).putExtra("menu", true);
        shadowOf(menu.get()).receiveResult(again.intent, Activity.RESULT_OK, menuChoice);
        assertEquals(PlacesActivity.class.getName(),
                shadowOf(menu.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theThirdBombLoses() throws Exception {
        GamePlay play = new GamePlay(bonus.intent);
        try {
            play.closeSignsAndStart();
            for (int bomb = 1; bomb <= 3; bomb++) {
                play.cutBomb(40000);
                // The copy is needed because the lambda can capture only an effectively final
                // local, and bomb changes each turn.
                int lost = bomb;
                // After each bomb the broken lives must equal the bombs cut so far: 1, then 2,
                // then 3.
                GameHost.waitFor("a broken life", () -> play.brokenLives() == lost, 2000);
            }
            // After the third bomb the lose panel must show within 5 s and runningGame must be
            // false.
            play.waitForLoss(5000);
            assertFalse(play.running());
        } finally {
            play.stop();
        }
    }
}
