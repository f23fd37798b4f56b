package arg.gammagames.buginvasion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import arg.gammagames.buginvasion.activity.LevelsActivity;
import arg.gammagames.buginvasion.db.BugsInvasionData;

/**
 * A player at a game: the level grid of a place starts the game of a level, the host creates
 * its surface, and the player taps the signs' close buttons and strokes across the bugs that the
 * screen shows. Needs GameHost.ShadowGameSurface.
 */
public class GamePlay {
    public static final int STATE_CARTEL_FIN = 8;
    public static final int STATE_CARTEL_INICIO = 7;

    public ActivityController<LevelsActivity> levels;
    public ShadowActivity.IntentForResult request;
    public ActivityController<? extends Activity> game;
    public SurfaceView view;
    private Object thread;
    /** How many signs the player closed, and the kinds of bug that came on screen. */
    public int signs;
    public final Set<Integer> kinds = new HashSet<>();

    /** Opens the place's level grid as the menu does and taps the level at the grid position. */
    public GamePlay(int place, int position) throws Exception {
        BugsInvasionData data = new BugsInvasionData(RuntimeEnvironment.getApplication());
        Cursor places = data.getPlaces();
        places.moveToPosition(place);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelsActivity.class)
                .putExtra("place_position", place).putExtra("place_bg", places.getInt(4));
        places.close();
        data.close();
        levels = Robolectric.buildActivity(LevelsActivity.class, intent).setup();
        GridView grid = levels.get().findViewById(R.id.level_view);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        request = shadowOf(levels.get()).getNextStartedActivityForResult();
        levels.pause();
        launch(request.intent);
    }

    /** Starts the game that the intent names, as its caller does. */
    public GamePlay(Intent intent) throws Exception {
        launch(intent);
    }

    /** Creates the game activity for the intent and its surface: the game thread starts. */
    @SuppressWarnings("unchecked")
    public void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        game = Robolectric.buildActivity(type, intent).setup();
        ViewGroup content = (ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        view = (SurfaceView) content.getChildAt(0);
        GameHost.createSurface(view);
        thread = GameHost.field(view.getClass(), "bugsInvasionThread").get(view);
    }

    public Object threadField(String name) {
        try {
            return GameHost.field(thread.getClass(), name).get(thread);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public int state() {
        return (Integer) threadField("state");
    }

    public boolean running() throws Exception {
        return game.get().getClass().getField("runningGame").getBoolean(null);
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        game.get().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the close button of each sign shown, then waits for READY and GO to pass. */
    public void closeSignsAndStart() throws Exception {
        while (state() == STATE_CARTEL_INICIO || state() == STATE_CARTEL_FIN) {
            int before = state();
            GameHost.run(300);
            int size = (Integer) threadField("botonCerrarWidth");
            touch(MotionEvent.ACTION_DOWN, (Integer) threadField("xCerrarCartel") + size / 2f,
                    (Integer) threadField("yCerrarCartel") + size / 2f);
            GameHost.waitFor("the sign to close", () -> state() != before, 2000);
            signs++;
        }
        GameHost.waitFor("GO", () -> {
            try {
                return running();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000);
    }

    @SuppressWarnings("unchecked")
    public Bug[] bugs() {
        return ((Vector<Bug>) threadField("bugs")).toArray(new Bug[0]);
    }

    /** The middle of a bug's hit box, where a stroke across it goes. */
    public static float[] middle(Bug bug) {
        return new float[] {(float) (bug.x + bug.xOffsetBug + bug.colWidthBug / 2),
                (float) (bug.y + bug.yOffsetBug + bug.colHeightBug / 2)};
    }

    public static boolean onScreen(float[] p) {
        return p[0] >= 0 && p[1] >= 0 && p[0] < GameHost.WIDTH && p[1] < GameHost.HEIGHT;
    }

    /** Strokes across every moving bug on screen that is not a bomb, until the win panel shows. */
    public void sliceUntilWon(long timeoutMillis) throws Exception {
        View winner = game.get().findViewById(R.id.winner_game);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (winner.getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no win after " + timeoutMillis + " ms");
            for (Bug bug : bugs()) {
                float[] p = middle(bug);
                kinds.add(bug.type);
                if (bug.moving && !bug.kaboom && onScreen(p) && running())
                    touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
            }
            GameHost.run(30);
        }
    }

    /** Strokes across the next bomb that comes on screen, until it has gone off. */
    public void cutBomb(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Bug bug : bugs()) {
                float[] p = middle(bug);
                if (bug.kaboom && bug.moving && onScreen(p)) {
                    while (bug.moving && onScreen(middle(bug)) && System.currentTimeMillis() < end) {
                        p = middle(bug);
                        touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
                        GameHost.run(30);
                    }
                    if (bug.crashed)
                        return;
                }
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no bomb cut after " + timeoutMillis + " ms");
            GameHost.run(30);
        }
    }

    /**
     * Holds a moving bug that is not a bomb still with its middle at (x, y), strokes there and
     * tells whether the stroke cut it.
     */
    public boolean cutsAt(float x, float y) throws Exception {
        Bug[] bug = {null};
        GameHost.waitFor("a bug", () -> {
            for (Bug b : bugs())
                if (b.moving && !b.kaboom && !b.eating)
                    bug[0] = b;
            return bug[0] != null;
        }, 10000);
        Bug held = bug[0];
        held.xSpeed = 0;
        held.ySpeed = 0;
        held.x = x - held.xOffsetBug - held.colWidthBug / 2;
        held.y = y - held.yOffsetBug - held.colHeightBug / 2;
        touch(MotionEvent.ACTION_MOVE, x, y);
        GameHost.run(300);
        return held.crashed;
    }

    /** Lets the bugs eat, touching nothing, until the lose panel shows. */
    public void waitForLoss(long timeoutMillis) throws Exception {
        View loser = game.get().findViewById(R.id.loser_game);
        GameHost.waitFor("the lose panel", () -> loser.getVisibility() == View.VISIBLE, timeoutMillis);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Tuber> tubers() throws Exception {
        return (ArrayList<Tuber>) view.getClass().getMethod("getTubers").invoke(view);
    }

    public int brokenLives() {
        LinearLayout lives = game.get().findViewById(R.id.vidasLayout);
        int broken = 0;
        for (int i = 0; i < lives.getChildCount(); i++) {
            ImageView life = (ImageView) lives.getChildAt(i);
            if (shadowOf(life.getDrawable()).getCreatedFromResId() == R.drawable.life_broken)
                broken++;
        }
        return broken;
    }

    public String text(int id) {
        return ((TextView) game.get().findViewById(id)).getText().toString();
    }

    /** A public int of the game view, such as its score or the lives lost. */
    public int viewInt(String name) {
        try {
            return view.getClass().getField(name).getInt(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public int score() {
        return viewInt("score");
    }

    /** The won level's score is in the database, and the level after it is open. */
    public void assertSavedAndUnlocked(int levelId, int score) {
        BugsInvasionData data = new BugsInvasionData(RuntimeEnvironment.getApplication());
        assertEquals(score, data.getScoreByLevel(levelId));
        Cursor level = data.getReadableDatabase().rawQuery("select blocked from level where _id = ?",
                new String[] {String.valueOf(levelId + 1)});
        level.moveToFirst();
        assertEquals(0, level.getInt(0));
        level.close();
        data.close();
    }

    /** Clicks an end panel's button; the game finishes with its result. */
    public Intent click(int button) {
        game.get().findViewById(button).performClick();
        return shadowOf(game.get()).getResultIntent();
    }

    /**
     * Level 1 of the place, played to a win: the win panel shows the score and the total, the
     * score is saved, the next level opens, and retry, next and menu return what LevelsActivity
     * reads. Returns the play, stopped.
     */
    public static GamePlay win(int place, int levelId) throws Exception {
        GamePlay play = new GamePlay(place, 0);
        try {
            play.closeSignsAndStart();
            play.sliceUntilWon(40000);
            int score = play.score();
            assertTrue(score > 0);
            assertEquals(String.valueOf(score), play.text(R.id.text_score));
            assertEquals(String.valueOf(score), play.text(R.id.text_score_total));
            assertTrue(play.text(R.id.scoreLayout).matches("Score: [1-9][0-9]*"));
            play.assertSavedAndUnlocked(levelId, score);

            Intent retry = play.click(R.id.bt_retry);
            assertEquals(Activity.RESULT_OK, shadowOf(play.game.get()).getResultCode());
            assertTrue(retry.getBooleanExtra("winner", false));
            assertTrue(retry.hasExtra("tubers"));
            Intent next = play.click(R.id.bt_next);
            assertTrue(next.getBooleanExtra("next", false));
            assertFalse(next.hasExtra("tubers"));
            assertTrue(play.click(R.id.bt_menu).getBooleanExtra("menu", false));
            assertTrue(play.game.get().isFinishing());
        } finally {
            play.stop();
        }
        return play;
    }

    /**
     * Level 1 of the place with the bugs left to eat: a life icon breaks per bite, and the third
     * bite shows the lose panel; retry and menu return what LevelsActivity reads.
     */
    public static GamePlay lose(int place) throws Exception {
        GamePlay play = new GamePlay(place, 0);
        try {
            play.closeSignsAndStart();
            play.waitForLoss(60000);
            assertEquals(3, play.viewInt("lifes"));
            assertEquals(3, play.brokenLives());
            assertEquals(View.GONE, play.game.get().findViewById(R.id.winner_game).getVisibility());
            assertEquals(String.valueOf(play.score()), play.text(R.id.text_score_loser));
            assertEquals("0", play.text(R.id.text_score_loser_total));

            Intent retry = play.click(R.id.bt_retry_loser);
            assertEquals(Activity.RESULT_OK, shadowOf(play.game.get()).getResultCode());
            assertFalse(retry.getBooleanExtra("winner", true));
            assertTrue(retry.hasExtra("tubers"));
            assertTrue(play.click(R.id.bt_menu_loser).getBooleanExtra("menu", false));
        } finally {
            play.stop();
        }
        return play;
    }

    /**
     * Hands the game's result to the level grid that started it, as the system does once the game
     * has finished, and returns the game that the grid starts next, or null.
     */
    public ShadowActivity.IntentForResult returnToLevels(Intent result) {
        shadowOf(levels.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult next = shadowOf(levels.get()).getNextStartedActivityForResult();
        levels.resume();
        if (next != null)
            levels.pause();
        return next;
    }

    /** Starts the game that the grid started next, as this play's successor. */
    public GamePlay next(ShadowActivity.IntentForResult started) throws Exception {
        GamePlay play = new GamePlay(started.intent);
        play.levels = levels;
        play.request = started;
        return play;
    }

    /** The phone destroys the surface, which stops the game thread, and the activity. */
    public void stop() {
        GameHost.destroySurface(view);
        game.pause().stop().destroy();
    }
}
