package arg.gammagames.buginvasion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import arg.gammagames.buginvasion.activity.BugsInvasionActivity;
import arg.gammagames.buginvasion.activity.BugsInvasionGame;
import arg.gammagames.buginvasion.activity.BugsInvasionGameBonus;
import arg.gammagames.buginvasion.activity.BugsInvasionGameConstruction;
import arg.gammagames.buginvasion.activity.BugsInvasionGamePool;
import arg.gammagames.buginvasion.activity.BugsInvasionGameSupermarket;
import arg.gammagames.buginvasion.activity.BugsInvasionGameWild;
import arg.gammagames.buginvasion.activity.PlacesActivity;

/**
 * The part of the host that a phone plays and Robolectric does not: it reports SoundPool loads,
 * creates the game surfaces and hands out a Canvas each frame, and runs the main looper while
 * real time passes. It also resets the static state that lives across tests in one sandbox.
 */
public final class GameHost {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    private GameHost() {
    }

    /** A SurfaceView whose holder hands out a Canvas on a Bitmap, as a phone's surface does. */
    @Implements(SurfaceView.class)
    public static class ShadowGameSurface extends ShadowSurfaceView {
        private final CanvasHolder holder = new CanvasHolder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public static class CanvasHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        public final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            return new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }
    }

    /** The phone creates the surface with the screen size: the game thread starts. */
    public static void createSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        ((CanvasHolder) holder).emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    /** The phone destroys the surface: the game thread stops. */
    public static void destroySurface(SurfaceView view) {
        ((SurfaceHolder.Callback) view).surfaceDestroyed(view.getHolder());
    }

    /** Reports every sound of the SoundManager's pool as loaded, as a device does. */
    public static void reportSoundsLoaded() throws Exception {
        SoundPool pool = soundPool();
        for (Field raw : R.raw.class.getFields()) {
            if (raw.getName().equals("cut_2"))
                continue;
            shadowOf(pool).notifyResourceLoaded(raw.getInt(null), true);
        }
    }

    public static SoundPool soundPool() throws Exception {
        return (SoundPool) field(SoundManager.class, "soundPool")
                .get(SoundManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Starts the launcher as the phone does and waits for its menu after the loading ticks. */
    public static ActivityController<BugsInvasionActivity> openMenu() throws Exception {
        ActivityController<BugsInvasionActivity> controller =
                Robolectric.buildActivity(BugsInvasionActivity.class).setup();
        controller.windowFocusChanged(true);
        reportSoundsLoaded();
        View menu = controller.get().findViewById(R.id.layout12);
        waitFor("the menu", () -> menu.getVisibility() == View.VISIBLE, 15000);
        return controller;
    }

    /** Play on the menu: the places screen that it starts for a result, over the paused menu. */
    public static ActivityController<PlacesActivity> openPlaces(ActivityController<BugsInvasionActivity> menu) {
        menu.get().findViewById(R.id.play_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(PlacesActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(BugsInvasionActivity.PLACES_REQUEST_CODE, request.requestCode);
        shadowOf(menu.get()).clearNextStartedActivities();
        menu.pause();
        ActivityController<PlacesActivity> places =
                Robolectric.buildActivity(PlacesActivity.class, request.intent).setup();
        idle();
        return places;
    }

    /**
     * Play, then a tap on the place in the gallery: the menu gets the places' result and starts
     * what follows for it, which is returned.
     */
    public static ShadowActivity.IntentForResult choosePlace(ActivityController<BugsInvasionActivity> menu, int place) {
        ActivityController<PlacesActivity> places = openPlaces(menu);
        Gallery gallery = places.get().findViewById(R.id.places_gallery);
        gallery.performItemClick(gallery.getAdapter().getView(place, null, gallery), place, place);
        places.pause().stop().destroy();
        shadowOf(menu.get()).receiveResult(places.get().getIntent(), shadowOf(places.get()).getResultCode(),
                shadowOf(places.get()).getResultIntent());
        ShadowActivity.IntentForResult next = shadowOf(menu.get()).getNextStartedActivityForResult();
        shadowOf(menu.get()).clearNextStartedActivities();
        menu.resume().pause();
        return next;
    }

    /** Runs the main looper until the condition holds, failing after timeoutMillis of real time. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets an animation that reposts itself run out (the gallery's scroll): the main looper's
     * clock moves a frame between tasks, which idle() alone never does.
     */
    public static void animate() {
        for (int frame = 0; frame < 200; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Runs the main looper for the given real time. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * Runs the action and returns the status it passed to System.exit, or null, keeping the test
     * JVM alive: the exit is stopped where it would end the process.
     */
    @SuppressWarnings("removal")
    public static Integer catchExit(Runnable action) {
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            action.run();
        } catch (SecurityException exit) {
            // the process would end here
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /** Puts back the static state that a fresh process starts with. */
    public static void reset() throws Exception {
        field(BugsInvasionActivity.class, "loading").set(null, true);
        BugsInvasionActivity.soundThreadInt = -1;
        field(SoundManager.class, "instance").set(null, null);
        field(AdViewManager.class, "instance").set(null, null);
        BugsInvasionGame.runningGame = false;
        BugsInvasionGameSupermarket.runningGame = false;
        BugsInvasionGamePool.runningGame = false;
        BugsInvasionGameWild.runningGame = false;
        BugsInvasionGameBonus.runningGame = false;
        BugsInvasionGameConstruction.runningGame = false;
    }

    public static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
