package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.GamePlay;
import arg.gammagames.buginvasion.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BugsInvasionGameTest {
    private GamePlay play;

    @Before
    public void fresh() throws Exception {
        GameHost.reset();
    }

    @After
    public void stopTheGame() {
        if (play != null)
            play.stop();
    }

    @Test
    public void kitchenLevelOneIsWonBySlicingEveryBug() throws Exception {
        play = new GamePlay(0, 0);
        play.closeSignsAndStart();
        play.sliceUntilWon(30000);
        int score = play.score();
        assertTrue(score >= 5 * 250);
        assertEquals(String.valueOf(score), play.text(R.id.text_score));
        assertEquals(String.valueOf(score), play.text(R.id.text_score_total));
        assertTrue(play.text(R.id.scoreLayout).matches("Score: [1-9][0-9]*"));
        play.assertSavedAndUnlocked(1, score);

        Intent retry = play.click(R.id.bt_retry);
        assertEquals(Activity.RESULT_OK, shadowOf(play.game.get()).getResultCode());
        assertTrue(retry.getBooleanExtra("winner", false));
        assertTrue(retry.hasExtra("tubers"));
        Intent next = play.click(R.id.bt_next);
        assertTrue(next.getBooleanExtra("next", false));
        assertFalse(next.hasExtra("tubers"));
        assertTrue(play.click(R.id.bt_menu).getBooleanExtra("menu", false));
        assertTrue(play.game.get().isFinishing());
    }

    @Test
    public void kitchenIsLostOnTheThirdBite() throws Exception {
        play = new GamePlay(0, 0);
        play.closeSignsAndStart();
        play.waitForLoss(60000);
        assertEquals(3, play.brokenLives());
        assertEquals(View.GONE, play.game.get().findViewById(R.id.winner_game).getVisibility());
        assertEquals("0", play.text(R.id.text_score_loser));
        assertEquals("0", play.text(R.id.text_score_loser_total));

        Intent retry = play.click(R.id.bt_retry_loser);
        assertEquals(Activity.RESULT_OK, shadowOf(play.game.get()).getResultCode());
        assertFalse(retry.getBooleanExtra("winner", true));
        assertTrue(retry.hasExtra("tubers"));
        assertTrue(play.click(R.id.bt_menu_loser).getBooleanExtra("menu", false));
    }
}
