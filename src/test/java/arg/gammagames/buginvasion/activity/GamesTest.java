/*
 * Plays each place's game through GamePlay, using the ShadowGameSurface shadow and native
 * graphics, to a win and to a loss. Places are numbered 0 to 5, and win is given the place's first
 * level id (1, 21, 41, 61 or 82). For kitchen and supermarket, the signs count of the result is
 * also checked. Place 4 has no win or loss test here; only the last test, which loops over all six
 * places, covers it.
 */
package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Timer;
import java.util.TimerTask;

import arg.gammagames.buginvasion.Bug;
import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.GamePlay;
import arg.gammagames.buginvasion.R;

/** Each place's game, started from the tap on Level 1 in its grid, played to a win and a loss. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {

    @Before
    public void fresh() throws Exception {
        GameHost.reset();
    }

    @Test
    public void kitchenWin() throws Exception {
        assertEquals(2, GamePlay.win(0, 1).signs);
    }

    @Test
    public void kitchenLoss() throws Exception {
        GamePlay.lose(0);
    }

    @Test
    public void supermarketWin() throws Exception {
        assertEquals(1, GamePlay.win(1, 21).signs);
    }

    @Test
    public void supermarketLoss() throws Exception {
        GamePlay.lose(1);
    }

    @Test
    public void poolWin() throws Exception {
        GamePlay.win(2, 41);
    }

    @Test
    public void poolLoss() throws Exception {
        GamePlay.lose(2);
    }

    @Test
    public void wildWin() throws Exception {
        GamePlay.win(3, 61);
    }

    @Test
    public void wildBombCostsALifeAnd1500Points() throws Exception {
        GamePlay play = new GamePlay(3, 0);
        try {
            play.closeSignsAndStart();
            // The bomb is checked three ways: the score text shown on screen, the score value, and
            // the broken lives count, which must be at least 1.
            play.cutBomb(30000);
            GameHost.waitFor("the bomb's cost", () -> play.text(R.id.scoreLayout).equals("Score: -1500"), 2000);
            assertEquals(-1500, play.score());
            assertTrue(play.brokenLives() >= 1);
        } finally {
            // stop runs in finally, so a failed wait does not leave this game running into the
            // next test.
            play.stop();
        }
    }

    @Test
    public void wildLoss() throws Exception {
        GamePlay.lose(3);
    }

    @Test
    public void constructionWin() throws Exception {
        GamePlay.win(5, 82);
    }

    @Test
    public void constructionLoss() throws Exception {
        GamePlay.lose(5);
    }

    /**
     * Home and back during a level: the surface goes and comes back, and the bugs move on. Leaving
     * the level before every bug is out ends the bug timer.
     */
    @Test
    public void eachGameGoesOnAfterHomeAndLeavingEndsItsBugTimer() throws Exception {
        for (int place = 0; place < 6; place++) {
            GamePlay play = new GamePlay(place, 0);
            try {
                play.closeSignsAndStart();
                GameHost.waitFor("a bug", () -> play.bugs().length > 0, 10000);
                Bug bug = play.bugs()[0];
                // The bug's position is sampled between destroying and recreating the surface, so
                // the wait below proves movement after the surface came back.
                GameHost.destroySurface(play.view);
                double x = bug.x;
                double y = bug.y;
                GameHost.createSurface(play.view);
                GameHost.waitFor("the bug to move on", () -> bug.x != x || bug.y != y, 2000);
                // Finishing while bugs are still due is the leaving case, done after only the
                // first bug has appeared.
                play.game.get().finish();
            } finally {
                play.stop();
            }
            // threadField reads a private field of the game's thread. A cancelled java.util.Timer
            // throws IllegalStateException on schedule, which is how the test proves the bug timer
            // was ended for each place.
            Timer timer = (Timer) play.threadField("timer");
            assertThrows("place " + place, IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1000));
        }
    }
}
