/*
 * Main menu screen of the game. It hides the menu behind a loading layout until a one-second timer
 * has ticked five times and the game music reports loaded, then reveals the menu and starts the
 * looping music. Buttons open the places screen, persist the music and sound toggles through
 * Settings, open social links, or exit after confirmation. onActivityResult chains the child
 * screens: places leads to levels or the bonus game, and a cancelled or finished child returns to
 * places. The result flag keeps a focus gain that follows a child result from restarting the
 * music.
 */
package arg.gammagames.buginvasion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.Place;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.SoundManager;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.db.BugsInvasionData;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BugsInvasionActivity extends Activity {

	public static final int LEVEL_1 = 1;
	/**
	 * Stream id of the looping game music, -1 when none plays; static so it survives recreating
	 * the activity.
	 */
	public static int soundThreadInt = -1;
	private static Handler handler;
	/**
	 * Static, so once loading ends a recreated activity in the same process skips the loading
	 * screen.
	 */
	private static boolean loading = true;
	public static int PLACES_REQUEST_CODE = 1;
	public static int LEVELS_REQUEST_CODE = 2;
	public static int BONUS_REQUEST_CODE = 3;
	private static ImageButton exitButton;
	private static ImageButton playButton;
	private static boolean music;
	private static boolean sound;
	private static ImageView twitterButton;
	private static ToggleButton musicButton;
	private static ToggleButton soundButton;
	private static ImageView facebookButton;
	private static final String facebookURL = "http://www.facebook.example/ExampleGame";
	private static final String twitterURL = "https://twitter.example/#!/ExampleStudio";

	private static AnimationDrawable wellcomeAnimation;
	private static ImageView wellcomeImage;

	private static LinearLayout loadingLayout;
	private static LinearLayout linearLayout;
	private static TextView loadingTextView;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private int mTaskIntervalInMillis = 1000;
	/**
	 * Counts timer ticks starting at 1; the first tick fires at once, so the fifth, about four
	 * seconds in, is the first that may end loading.
	 */
	private int loadingTime = 1;
	private BugsInvasionData bugsInvasionData;
	private Cursor cursor;
	private AdView adview;
	private boolean result = false;
	private SoundManager soundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		sound = Settings.getSound(this);
		music = Settings.getMusic(this);
		bugsInvasionData = new BugsInvasionData(this);
		soundManager = SoundManager.getInstance(getApplicationContext());
		wellcomeImage = (ImageView) findViewById(R.id.wellcome_image);
		wellcomeImage.setBackgroundResource(R.anim.wellcome);
		wellcomeAnimation = (AnimationDrawable) wellcomeImage.getBackground();
		loadingTextView = (TextView) findViewById(R.id.text_loading);
		Typeface font = Typeface.createFromAsset(getAssets(), "handsean.ttf");
		loadingTextView.setTypeface(font);
		// The TimerTask runs on the timer's thread, so it sends messages here and the view changes
		// run on the thread that created this Handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1: // Loading timer tick
					// If the music is still loading the timer keeps ticking and the check repeats
					// each second.
					if (loadingTime >= 5) {
						if (soundManager.isSoundLoaded(R.raw.game)) {
							// The timer is cancelled but mTimerTask stays set, so later focus
							// gains do not schedule it again.
							mTimer.cancel();
							loading = false;
							// Skips starting a second copy when a music stream is already playing.
							if (music && soundThreadInt<0)
								soundThreadInt = soundManager.playSound(R.raw.game, 1, 1, 1, -1);
							loadingLayout.setVisibility(LinearLayout.INVISIBLE);
							linearLayout.setVisibility(LinearLayout.VISIBLE);
							wellcomeImage.setVisibility(ImageView.VISIBLE);
							wellcomeAnimation.start();
						}
					}
					loadingTime++;
					break;
				}
			}
		};

		exitButton = (ImageButton) findViewById(R.id.settings_button);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BugsInvasionActivity.this);
				builder.setMessage("Are you sure you want to exit?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									// finish alone would keep the process and its static state;
									// the pool is released and the process ended.
									public void onClick(
											DialogInterface dialog, int id) {
										BugsInvasionActivity.this.finish();
										soundManager.releaseResources();
										System.exit(0);
									}
								})
						.setNegativeButton("No",

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		playButton = (ImageButton) findViewById(R.id.play_button);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sound)
					soundManager.playSound(R.raw.menu_select, 1, 1, 1, 0);
				Intent intent = new Intent(BugsInvasionActivity.this,
						PlacesActivity.class);
				// With no history the places screen leaves the back stack once left; its result
				// still returns through onActivityResult.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(intent, PLACES_REQUEST_CODE);
			}
		});

		musicButton = (ToggleButton) findViewById(R.id.bt_music);
		// Set before the listener is attached, so restoring the saved state plays no click and
		// starts no music.
		if (music)
			musicButton.setChecked(true);
		musicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				Settings.setMusic(BugsInvasionActivity.this, isChecked);
				music = isChecked;
				if (sound)
					soundManager.playSound(R.raw.menu_select, 1, 1, 1, 0);
				if (!isChecked) {
					// Stopping with -1 when nothing plays is passed to the pool as is; the id is
					// then reset so the next check starts music anew.
					soundManager.stop(soundThreadInt);
					soundThreadInt = -1;
				} 
				else 
					soundThreadInt = soundManager.playSound(R.raw.game, 1, 1, 1, -1);
			}
		});

		soundButton = (ToggleButton) findViewById(R.id.bt_sound);
		if (sound)
			soundButton.setChecked(true);
		soundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Uses the old setting, so a click plays when sound is switched off but not when
				// switched on.
				if (sound)
					soundManager.playSound(R.raw.menu_select, 1, 1, 1, 0);
				Settings.setSound(BugsInvasionActivity.this, isChecked);
				sound = isChecked;

			}
		});

		twitterButton = (ImageView) findViewById(R.id.bt_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sound)
					soundManager.playSound(R.raw.menu_select, 1, 1, 1, 0);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(twitterURL));
				startActivity(intent);
			}
		});

		facebookButton = (ImageView) findViewById(R.id.bt_facebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sound)
					soundManager.playSound(R.raw.menu_select, 1, 1, 1, 0);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(facebookURL));
				startActivity(intent);
			}
		});
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		linearLayout = (LinearLayout) findViewById(R.id.layout12);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			if (loading) {
				// Scheduling happens once, and again after onPause cancelled the ticks. A later
				// focus gain while loading keeps the Timer that runs them.
				if (mTimerTask == null) {
					mTimer = new Timer();
					mTimerTask = new TimerTask() {
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
					mTimer.schedule(mTimerTask, 0, mTaskIntervalInMillis);
				}
			} else {
				// Loading already ended, so the menu is shown straight away.
				loadingLayout.setVisibility(LinearLayout.INVISIBLE);
				linearLayout.setVisibility(LinearLayout.VISIBLE);
				wellcomeImage.setVisibility(ImageView.VISIBLE);
				wellcomeAnimation.start();
				// result is true when this focus gain follows a child result that left it set, and
				// then the music is not restarted.
				if (music && soundThreadInt<0 && !result)
					soundThreadInt = soundManager.playSound(R.raw.game, 1, 1, 1, -1);
			}
		}
		else
			result = false;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		adview = AdViewManager.getInstance(this);
		((LinearLayout) findViewById(R.id.linearAdView)).addView(adview);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The loading ticks stop while the screen is away; the next focus gain schedules them again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimerTask = null;
		}
		((LinearLayout) findViewById(R.id.linearAdView)).removeView(adview);
		if(cursor!=null)
			cursor.close();
		// The data helper is closed here but reused in onActivityResult without being recreated.
		bugsInvasionData.close();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adview != null)
			adview.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Set first so that branches which start another child keep suppressing music restarts;
		// branches ending at a stable screen clear it.
		result = true;
		if (requestCode == PLACES_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				result = false;
				return;
			}

			Intent intent = new Intent();
			// A missing place_position reads as 0.
			int placePosition = data.getIntExtra("place_position", 0);
			if (placePosition != Place.PLACE_BONUS) {
				intent.setClass(this, LevelsActivity.class);
				intent.putExtra("place_position", placePosition);
				intent.putExtra("place_bg",
						data.getIntExtra("place_bg", 0));
				startActivityForResult(intent, LEVELS_REQUEST_CODE);
			} else {
				intent.setClass(this, BugsInvasionGameBonus.class);
				// Every row of the bonus place is copied into the same extras, so with several
				// rows the last one wins.
				cursor = bugsInvasionData.getLevelsByPlace(Place.PLACE_BONUS);
				while (cursor.moveToNext()) {
					intent.putExtra("id", cursor.getInt(0));
					intent.putExtra("name", cursor.getString(1));
					intent.putExtra("scene", cursor.getInt(3));
					intent.putExtra("bug", cursor.getInt(6));
					intent.putExtra("bug_count", cursor.getInt(7));
					intent.putExtra("tuber", cursor.getInt(8));
					intent.putExtra("tuber_count", cursor.getInt(9));
					intent.putExtra("appearanceSpeed", cursor.getInt(11));
					// Column 10 is read as a double and the others as ints, following the table's
					// column order.
					intent.putExtra("speed", cursor.getDouble(10));
					intent.putExtra("bugsPerAppearance", cursor.getInt(12));
					intent.putExtra("lifes", cursor.getInt(13));
					intent.putExtra("count_bugs_kaboom", cursor.getInt(15));
				}
				// Score lookups use the id copied from the cursor, or 0 if no row was found.
				intent.putExtra("score",
						bugsInvasionData.getScoreByLevel(intent.getIntExtra(
								"id", 0)));
				int totalScore = bugsInvasionData.getScore(intent.getIntExtra("id", 0));
				intent.putExtra("total_score", totalScore);
				startActivityForResult(intent, BONUS_REQUEST_CODE);
			}
		}

		if (requestCode == LEVELS_REQUEST_CODE) {
			// A finished levels screen ends here; a cancelled one reopens the places screen.
			if (resultCode != Activity.RESULT_CANCELED) {
				result = false;
			}
			else
				startActivityForResult(new Intent(this, PlacesActivity.class),
						PLACES_REQUEST_CODE);
		}

		if (requestCode == BONUS_REQUEST_CODE) {
			if (resultCode != Activity.RESULT_CANCELED) {
				// Unless the bonus game asked for the menu, it is started again with the same
				// bonus level data, keeping the tubers list it returned.
				if (!data.getBooleanExtra("menu", false)) {
					int id = data.getIntExtra("id", 0);
					ArrayList<Tuber> lista_tuberculos = null;
					if (data.hasExtra("tubers")) {
						lista_tuberculos = (ArrayList<Tuber>) data
								.getSerializableExtra("tubers");
					}
					Intent intent = new Intent();
					intent.setClass(this, BugsInvasionGameBonus.class);
					cursor = bugsInvasionData.getLevelsByPlace(Place.PLACE_BONUS);
					while (cursor.moveToNext()) {
						intent.putExtra("id", cursor.getInt(0));
						intent.putExtra("name", cursor.getString(1));
						intent.putExtra("scene", cursor.getInt(3));
						intent.putExtra("bug", cursor.getInt(6));
						intent.putExtra("bug_count", cursor.getInt(7));
						intent.putExtra("tuber", cursor.getInt(8));
						intent.putExtra("tuber_count", cursor.getInt(9));
						intent.putExtra("appearanceSpeed", cursor.getInt(11));
						intent.putExtra("speed", cursor.getDouble(10));
						intent.putExtra("bugsPerAppearance", cursor.getInt(12));
						intent.putExtra("lifes", cursor.getInt(13));
						intent.putExtra("count_bugs_kaboom", cursor.getInt(15));
					}
					if (lista_tuberculos != null) {
						intent.putExtra("tubers", lista_tuberculos);
					}
					Log.d("BugsActivity", "id bonuslevel: " + id);
					// Scores come from the id the bonus game returned rather than the one read
					// from the cursor.
					intent.putExtra("score", bugsInvasionData.getScoreByLevel(id));
					int totalScore = bugsInvasionData.getScore(id);
					intent.putExtra("total_score", totalScore);
					startActivityForResult(intent, BONUS_REQUEST_CODE);

				} else {
					startActivityForResult(
							new Intent(this, PlacesActivity.class),
							PLACES_REQUEST_CODE);
					result = false;
				}
			}
			else{
				startActivityForResult(
						new Intent(this, PlacesActivity.class),
						PLACES_REQUEST_CODE);
				result = false;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same confirmation and shutdown as the exit button, replacing the default back behaviour.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BugsInvasionActivity.this);
		builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								BugsInvasionActivity.this.finish();
								soundManager.releaseResources();
								System.exit(0);
							}
						})
				.setNegativeButton("No",

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
