package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.GamePlay;

/**
 * Strokes over the art in front of the bugs cut nothing: where the art is opaque the touch is
 * dropped, and a bug held in the open is cut. A stroke past the screen's edge is dropped too,
 * and the game goes on. The placeholder art is opaque in the bottom quarter
 * (construction floor), the bottom-left quarter (bonus garbage) and the middle of the car strip
 * at the right edge (supermarket).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpaqueArtTest {
    private GamePlay play;

    @Before
    public void fresh() throws Exception {
        GameHost.reset();
    }

    @After
    public void stop() {
        play.stop();
    }

    private void start(int place) throws Exception {
        play = new GamePlay(place, 0);
        play.closeSignsAndStart();
    }

    @Test
    public void constructionFloorShieldsTheWorms() throws Exception {
        start(5);
        assertFalse(play.cutsAt(240, 700));
        play.touch(MotionEvent.ACTION_MOVE, GameHost.WIDTH, GameHost.HEIGHT);
        assertTrue(play.cutsAt(240, 300));
    }

    @Test
    public void bonusGarbageShieldsTheBugs() throws Exception {
        start(4);
        assertFalse(play.cutsAt(120, 600));
        play.touch(MotionEvent.ACTION_MOVE, GameHost.WIDTH, GameHost.HEIGHT);
        assertTrue(play.cutsAt(360, 200));
    }

    @Test
    public void supermarketCarShieldsTheRats() throws Exception {
        start(1);
        assertFalse(play.cutsAt(440, 400));
        play.touch(MotionEvent.ACTION_MOVE, GameHost.WIDTH, GameHost.HEIGHT);
        assertTrue(play.cutsAt(440, 100));
    }

    @Test
    public void poolTrampolineShieldsTheDucks() throws Exception {
        start(2);
        int width = (Integer) play.threadField("trampolinWidth");
        int top = (Integer) play.threadField("trampolinY");
        int height = (Integer) play.threadField("trampolinHeight");
        assertFalse(play.cutsAt(width / 2f, top + height / 2f));
        assertTrue(play.cutsAt(width * 2f, top + height / 2f));
    }
}
