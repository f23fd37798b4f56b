/*
 * Drives the main menu activity under Robolectric through GameHost helpers, checking the loading
 * screen, the looping game track, the music and sound toggles, the share links and the exit
 * dialog. Each test either opens the menu with GameHost.openMenu or builds the activity itself,
 * gives it window focus, and then lets time pass with GameHost.run or GameHost.waitFor. The tests
 * treat the static soundThreadInt as the stream id of the game loop: -1 when no loop is playing
 * and non-negative when one is. They also write that field directly.
 */
package arg.gammagames.buginvasion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import arg.gammagames.buginvasion.GameHost;
import arg.gammagames.buginvasion.R;

@RunWith(RobolectricTestRunner.class)
public class BugsInvasionActivityTest {

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test, so every test starts from the state GameHost.reset sets up rather
        // than from whatever the previous test left behind.
        GameHost.reset();
    }

    @Test
    public void menuAppearsAfterLoadingWithMusicPlaying() throws Exception {
        BugsInvasionActivity menu = GameHost.openMenu().get();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.wellcome_image).getVisibility());
        // A non-negative stream id shows that the game loop was started once loading ended.
        assertTrue(BugsInvasionActivity.soundThreadInt >= 0);
        assertTrue(shadowOf(GameHost.soundPool()).wasResourcePlayed(R.raw.game));
    }

    @Test
    public void loadingScreenStaysUntilTheGameTrackHasLoaded() throws Exception {
        ActivityController<BugsInvasionActivity> controller =
                Robolectric.buildActivity(BugsInvasionActivity.class).setup();
        // Six seconds pass with focus but without the sounds being reported as loaded. The loading
        // layout must still show, the menu (layout12) must stay hidden, and the game track must
        // not have played.
        controller.windowFocusChanged(true);
        GameHost.run(6000);
        View menu = controller.get().findViewById(R.id.layout12);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(shadowOf(GameHost.soundPool()).wasResourcePlayed(R.raw.game));

        // Reporting the load is what releases the menu, which must then appear within three
        // seconds of waiting.
        GameHost.reportSoundsLoaded();
        GameHost.waitFor("the menu", () -> menu.getVisibility() == View.VISIBLE, 3000);
    }

    @Test
    public void loadingTicksStopWhileTheScreenIsAwayAndEndWithTheMenu() throws Exception {
        ActivityController<BugsInvasionActivity> controller =
                Robolectric.buildActivity(BugsInvasionActivity.class).setup();
        // Focus is lost and regained before the sounds load, and the screen is then paused and
        // stopped after the load but before the menu appears.
        controller.windowFocusChanged(true);
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        GameHost.reportSoundsLoaded();
        controller.pause().stop();
        // Six seconds with the screen away must neither reveal the menu nor start a loop, which
        // the assertions below check with soundThreadInt still at -1.
        GameHost.run(6000);
        View menu = controller.get().findViewById(R.id.layout12);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(-1, BugsInvasionActivity.soundThreadInt);

        // Restarting, resuming and regaining focus lets the loading finish, so the menu shows
        // within six seconds.
        controller.restart().resume().windowFocusChanged(true);
        GameHost.waitFor("the menu", () -> menu.getVisibility() == View.VISIBLE, 6000);
        // A level started from the grid stops the music; no loading tick starts it again.
        GameHost.soundPool().stop(BugsInvasionActivity.soundThreadInt);
        // With the id cleared by hand, the 1.5 seconds that follow show whether any remaining
        // loading tick would start a new stream.
        BugsInvasionActivity.soundThreadInt = -1;
        GameHost.run(1500);
        assertEquals(-1, BugsInvasionActivity.soundThreadInt);
    }

    @Test
    public void musicToggleSavesTheSettingAndStopsOrStartsTheLoop() throws Exception {
        BugsInvasionActivity menu = GameHost.openMenu().get();
        ShadowSoundPool pool = shadowOf(GameHost.soundPool());
        // Clearing the played list means the checks below see only what the clicks trigger, not
        // the track started when the menu opened.
        pool.clearPlayed();
        // The first click turns music off: the setting is stored as false, the stream id drops to
        // -1 and the track is not played again.
        menu.findViewById(R.id.bt_music).performClick();
        assertFalse(Settings.getMusic(menu));
        assertEquals(-1, BugsInvasionActivity.soundThreadInt);
        assertFalse(pool.wasResourcePlayed(R.raw.game));

        menu.findViewById(R.id.bt_music).performClick();
        assertTrue(Settings.getMusic(menu));
        assertTrue(BugsInvasionActivity.soundThreadInt >= 0);
        // A loop value of -1 is SoundPool's setting for looping forever; index 0 is the first
        // playback after the clear, started by this second click.
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.game).get(0).loop);
    }

    @Test
    public void soundToggleSavesTheSettingAndClicksWithTheOldSetting() throws Exception {
        BugsInvasionActivity menu = GameHost.openMenu().get();
        ShadowSoundPool pool = shadowOf(GameHost.soundPool());
        pool.clearPlayed();
        // The click sound follows the setting as it stood before the toggle, so turning sound off
        // still clicks once.
        menu.findViewById(R.id.bt_sound).performClick();
        assertFalse(Settings.getSound(menu));
        assertTrue(pool.wasResourcePlayed(R.raw.menu_select));

        pool.clearPlayed();
        // Off to on is silent because the old setting was off, on to off clicks, and the twitter
        // button then finds sound off. That gives exactly one menu_select playback over these
        // three clicks.
        menu.findViewById(R.id.bt_sound).performClick();
        menu.findViewById(R.id.bt_sound).performClick();
        menu.findViewById(R.id.bt_twitter).performClick();
        assertFalse(Settings.getSound(menu));
        assertEquals(1, pool.getResourcePlaybacks(R.raw.menu_select).size());
    }

    @Test
    public void shareLinksOpenTheirPages() throws Exception {
        BugsInvasionActivity menu = GameHost.openMenu().get();
        menu.findViewById(R.id.bt_twitter).performClick();
        // Each share button starts a view intent for its page, which is read back as the next
        // started activity.
        Intent twitter = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.example/#!/ExampleStudio", twitter.getDataString());

        menu.findViewById(R.id.bt_facebook).performClick();
        Intent facebook = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://www.facebook.example/ExampleGame", facebook.getDataString());
    }

    @Test
    public void exitAsksFirstAndNoKeepsTheMenu() throws Exception {
        BugsInvasionActivity menu = GameHost.openMenu().get();
        // The settings_button opens the exit confirmation, the same dialog that back shows below.
        menu.findViewById(R.id.settings_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the queued work so the dismissal has taken effect before the dialog and the
        // activity are checked.
        GameHost.idle();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        assertFalse(menu.isFinishing());
    }

    @Test
    public void exitYesFinishesAndExits() throws Exception {
        BugsInvasionActivity menu = GameHost.openMenu().get();
        menu.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // catchExit returns the status passed to an exit call made inside the block. The checks
        // below expect 0, a finishing menu and no other activity started.
        Integer status = GameHost.catchExit(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GameHost.idle();
        });
        assertEquals(Integer.valueOf(0), status);
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
