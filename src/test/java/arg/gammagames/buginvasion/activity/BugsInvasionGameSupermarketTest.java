package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
public class BugsInvasionGameSupermarketTest {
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
    public void supermarketLevelOneIsWonBySlicingEveryRat() throws Exception {
        play = new GamePlay(1, 0);
        assertTrue(play.game.get() instanceof BugsInvasionGameSupermarket);
        play.closeSignsAndStart();
        play.sliceUntilWon(30000);
        int score = play.score();
        assertTrue(score > 0);
        assertEquals(String.valueOf(score), play.text(R.id.text_score));
        assertEquals(String.valueOf(score), play.text(R.id.text_score_total));
        play.assertSavedAndUnlocked(21, score);

        Intent retry = play.click(R.id.bt_retry);
        assertEquals(Activity.RESULT_OK, shadowOf(play.game.get()).getResultCode());
        assertTrue(retry.getBooleanExtra("winner", false));
        assertTrue(play.click(R.id.bt_next).getBooleanExtra("next", false));
        assertTrue(play.click(R.id.bt_menu).getBooleanExtra("menu", false));
    }

    @Test
    public void supermarketIsLostOnTheThirdBite() throws Exception {
        play = new GamePlay(1, 0);
        play.closeSignsAndStart();
        play.waitForLoss(60000);
        assertEquals(3, play.brokenLives());
        assertEquals("0", play.text(R.id.text_score_loser));

        Intent retry = play.click(R.id.bt_retry_loser);
        assertEquals(Activity.RESULT_OK, shadowOf(play.game.get()).getResultCode());
        assertFalse(retry.getBooleanExtra("winner", true));
        assertTrue(play.click(R.id.bt_menu_loser).getBooleanExtra("menu", false));
    }
}
