/*
 * Loads thirteen raw sound resources into one shared SoundPool and plays them by resource id.
 * Three parallel 13-slot arrays share a slot index: soundsId holds the resource id, sounds holds
 * the sample id the pool returned, and loadedSounds holds the load status the pool reports later.
 * Playing maps resource id to slot to sample id, and load callbacks map sample id back to slot.
 */
package arg.gammagames.buginvasion;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

	/**
	 * Created once; the Context given to the first getInstance call is the one used for loading.
	 */
	private static SoundManager instance;
	private Context context;
	private SoundPool soundPool;
	private int[] loadedSounds;
	private int[] sounds;
	private int[] soundsId;

	private SoundManager(Context context) {
		this.context = context;
		// At most 50 streams playing at once, all on the music stream.
		this.soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 100);
		this.loadedSounds = new int[13];
		this.sounds = new int[13];
		this.soundsId = new int[13];
		// Registered before loadResources starts any load, so every completion lands in
		// loadedSounds: pool status 0 (success) marks the slot 1, anything else -1, and 0 means
		// not yet reported.
		this.soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						if (status == 0)
							loadedSounds[findPositionSound(sampleId)] = 1;
						else
							loadedSounds[findPositionSound(sampleId)] = -1;
					}
				});
		loadResources();
	}

	/**
	 * The null check and creation are not synchronized, and later Context arguments are ignored.
	 */
	public static SoundManager getInstance(Context context) {
		if (instance == null)
			instance = new SoundManager(context);
		return instance;
	}

	/**
	 * The order fixes the slots, so slot 0, where both lookups fall back on a miss, is the game
	 * sound.
	 */
	public void loadResources() {
		int i = 0;
		soundsId[i] = R.raw.game;
		sounds[i] = soundPool.load(context, R.raw.game, 1);
		soundsId[++i] = R.raw.menu_select;
		sounds[i] = soundPool.load(context, R.raw.menu_select, 1);
		soundsId[++i] = R.raw.cut_1;
		sounds[i] = soundPool.load(context, R.raw.cut_1, 1);
		soundsId[++i] = R.raw.lose;
		sounds[i] = soundPool.load(context, R.raw.lose, 1);
		soundsId[++i] = R.raw.bug_bomb;
		sounds[i] = soundPool.load(context, R.raw.bug_bomb, 1);
		soundsId[++i] = R.raw.bug_bite;
		sounds[i] = soundPool.load(context, R.raw.bug_bite, 1);
		soundsId[++i] = R.raw.rat_bite;
		sounds[i] = soundPool.load(context, R.raw.rat_bite, 1);
		soundsId[++i] = R.raw.duck_bite;
		sounds[i] = soundPool.load(context, R.raw.duck_bite, 1);
		soundsId[++i] = R.raw.worm_bite;
		sounds[i] = soundPool.load(context, R.raw.worm_bite, 1);
		soundsId[++i] = R.raw.bug_dead;
		sounds[i] = soundPool.load(context, R.raw.bug_dead, 1);
		soundsId[++i] = R.raw.rat_dead;
		sounds[i] = soundPool.load(context, R.raw.rat_dead, 1);
		soundsId[++i] = R.raw.duck_dead;
		sounds[i] = soundPool.load(context, R.raw.duck_dead, 1);
		soundsId[++i] = R.raw.worm_dead;
		sounds[i] = soundPool.load(context, R.raw.worm_dead, 1);
	}

	/**
	 * Plays at rate 1f; loop -1 repeats until stop, 0 plays once; the returned stream id is what
	 * stop needs.
	 */
	public int playSound(int soundID, float leftVolume, float rightVolume,
			int priority, int loop) {
		return soundPool.play(sounds[findPositionSoundId(soundID)], leftVolume, rightVolume,
				priority, loop, 1f);
	}

	/**
	 * Linear search of the sample ids; a miss returns slot 0 instead of failing.
	 */
	private int findPositionSound(int id) {
		for (int i = 0; i < this.sounds.length; i++) {
			if (this.sounds[i] == id)
				return i;
		}
		return 0;
	}
	
	/**
	 * Same search over resource ids; an unregistered id plays slot 0's sound.
	 */
	private int findPositionSoundId(int id) {
		for (int i = 0; i < this.soundsId.length; i++) {
			if (this.soundsId[i] == id)
				return i;
		}
		return 0;
	}

	public void stop(int streamID) {
		this.soundPool.stop(streamID);
	}

	/**
	 * The argument is searched among pool sample ids; true only once the listener marked that slot
	 * 1.
	 */
	public boolean isSoundLoaded(int soundID) {
		return loadedSounds[findPositionSound(soundID)] > 0;
	}

	public void releaseResources() {
		this.soundPool.release();
	}
}
