/*
 * Static accessors over the app's default SharedPreferences for the sound and music switches, the
 * first-play flag, and the last chosen place and its background. Each getter returns its default
 * constant when the key has never been written, and each setter writes one key and commits it
 * immediately, so the next read from any screen sees the new value.
 */
package arg.gammagames.buginvasion.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import arg.gammagames.buginvasion.R;

public class Settings {

	private static final String OPT_SOUND = "sound";
	private static final boolean OPT_SOUND_DEF = true;
	private static final String OPT_MUSIC = "music";
	private static final boolean OPT_MUSIC_DEF = true;
	private static final String OPT_LAST_PLACE = "last_place";
	private static final String OPT_FIRST_PLAY = "first_play";
	private static final int OPT_LAST_PLACE_DEF = 0;
	private static final boolean OPT_FIRST_PLAY_DEF = true;
	private static final String OPT_LAST_PLACE_BG = "last_place_bg";
	private static final String OPT_LAST_SELECTED_PLACE = "last_selected_place";
	/**
	 * Default background is a drawable resource id, returned until setLastPlaceBg stores one.
	 */
	private static final int OPT_LAST_PLACE_BG_DEF = R.drawable.bg_level_1;
	private static final int OPT_LAST_SELECTED_PLACE_DEF = 0;

	public static boolean getMusic(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_MUSIC, OPT_MUSIC_DEF);
	}

	public static boolean getSound(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_SOUND, OPT_SOUND_DEF);
	}

	/**
	 * Returns 0 until setLastPlace has written a value.
	 */
	public static int getLastPlace(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_LAST_PLACE,
												OPT_LAST_PLACE_DEF);
	}

	public static int getLastPlaceBg(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_LAST_PLACE_BG,
												OPT_LAST_PLACE_BG_DEF);
	}

	public static int getLastSelectedPlace(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPT_LAST_SELECTED_PLACE,
												OPT_LAST_SELECTED_PLACE_DEF);
	}
	
	/**
	 * Reports true until setFirstPlay stores false.
	 */
	public static boolean getFirstPlay(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_FIRST_PLAY,
												OPT_FIRST_PLAY_DEF);
	}

	public static void setMusic(Context context, boolean on) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(OPT_MUSIC, on);
		// commit writes synchronously and returns a success flag, which is not used here.
		editor.commit();
	}

	public static void setSound(Context context, boolean on) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(OPT_SOUND, on);
		editor.commit();
	}

	public static void setLastPlace(Context context, int position) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(OPT_LAST_PLACE, position);
		editor.commit();
	}
	
	public static void setLastPlaceBg(Context context, int bg) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(OPT_LAST_PLACE_BG, bg);
		editor.commit();
	}
	
	public static void setFirstPlay(Context context, boolean firstPlay) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(OPT_FIRST_PLAY, firstPlay);
		editor.commit();
	}
	
	/**
	 * Writes the key read by getLastSelectedPlace, not the one read by getLastPlace.
	 */
	public static void setSelectedPlace(Context context, int position) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(OPT_LAST_SELECTED_PLACE, position);
		editor.commit();
	}
	
}
