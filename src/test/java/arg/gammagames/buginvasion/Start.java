package arg.gammagames.buginvasion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import arg.gammagames.buginvasion.activity.BugsInvasionActivity;

/**
 * Starts the game in Robolectric as a phone does and prints its main menu; not part of the test
 * suite. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Creates the launcher, gives it focus, reports the sound loads and runs the loading ticks.
        BugsInvasionActivity menu = GameHost.openMenu().get();

        System.out.println("loading screen hidden: " + (menu.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE));
        System.out.println("menu shown: " + (menu.findViewById(R.id.layout12).getVisibility() == View.VISIBLE));
        System.out.println("welcome image shown: " + (menu.findViewById(R.id.wellcome_image).getVisibility() == View.VISIBLE));
        System.out.println("music: " + (((ToggleButton) menu.findViewById(R.id.bt_music)).isChecked() ? "on" : "off"));
        System.out.println("sound: " + (((ToggleButton) menu.findViewById(R.id.bt_sound)).isChecked() ? "on" : "off"));
        System.out.println("menu music playing: " + (BugsInvasionActivity.soundThreadInt >= 0
                && shadowOf(GameHost.soundPool()).wasResourcePlayed(R.raw.game)));

        View window = menu.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
