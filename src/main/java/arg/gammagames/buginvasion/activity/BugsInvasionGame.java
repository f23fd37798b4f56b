/*
 * Runs one level of the game: it builds a Level from the extras of the launching Intent, inflates
 * R.layout.game, and places a BugsInvasionView inside it. That view is given the score, lives and
 * end-of-level widgets, and it updates them itself. While runningGame is set, finger moves reach
 * the view through a fixed pool of InputObject instances. Every end-of-level button writes the
 * outcome into the same Intent and returns it with RESULT_OK before finishing, so the launcher
 * reads "winner", "next", "menu" or "tubers" to pick what follows. The ad view is attached only
 * between onResume and onPause.
 */
package arg.gammagames.buginvasion.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.InputObject;
import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.Util;
import arg.gammagames.buginvasion.db.BugsInvasionData;
import arg.gammagames.buginvasion.view.BugsInvasionView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class BugsInvasionGame extends Activity {

	public static final int VIDAS_1 = 0;
	public static final int SCORE = 1;
	public static final int LOST_GAME = 2;
	public static final int WIN_GAME = 3;

	private BugsInvasionView view;
	private LinearLayout winnerGame;
	private LinearLayout loserGame;
	private LinearLayout vidasLayout;
	private TextView scoreLoser;
	private TextView scoreWin;
	private TextView scoreTotalWin;
	private TextView scoreTotalLoser;
	private ImageButton nextButton;
	private ImageButton menuButton;
	private ImageButton menuButtonLoser;
	private ImageButton retryButton;
	private ImageButton retryButtonLoser;
	private TextView textView;
	private Level level;
	private BugsInvasionData bugsInvasionData;
	private AdView adview;

	/**
	 * Static, so it is shared by every instance of this class; onTouchEvent forwards move events
	 * to the view only while it is true.
	 */
	public static boolean runningGame = false;

	/**
	 * Vibrator service used for vibration 
	 */
	public static Vibrator vibrator = null;

	/**
	 * Pool of InputObject instances
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;

	/**
	 * The order of steps matters. The level must exist before the view is built from it and before
	 * the life icons are counted. setContentView must run before the findViewById lookups, because
	 * they search the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		this.bugsInvasionData = new BugsInvasionData(this);

		// Get level for this game
		this.level = getLevel();

		// Construir pool
		this.createInputObjectPool();

		// Setting the view
		ViewGroup vg = (ViewGroup)((LayoutInflater)getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game, null);

		this.view = this.getBugsInvasionView(this.level);
		// Inserted at index 0, so the game view is the first child drawn and the layout's score,
		// lives and end-of-level panels are drawn over it.
		vg.addView(this.view, 0);
		this.setContentView(vg);

		this.vidasLayout = (LinearLayout)this.findViewById(R.id.vidasLayout);
		this.textView = (TextView) this.findViewById(R.id.scoreLayout);

		this.winnerGame = (LinearLayout)this.findViewById(R.id.winner_game);
		this.loserGame = (LinearLayout)this.findViewById(R.id.loser_game);
		this.scoreWin = (TextView)this.findViewById(R.id.text_score);
		this.scoreLoser = (TextView)this.findViewById(R.id.text_score_loser);


		// Creamos tantas vidas como corresponda para mostrar en el layout de las vidas
		ImageView aux;
		// One icon per life; a count of zero or less adds no icons.
		for (int i = 0; i < this.level.getLifes(); i++) {
			aux = new ImageView(this);
			aux.setImageResource(R.drawable.vidas);
			this.vidasLayout.addView(aux);
		}

		TextView textViewScore = (TextView) this.findViewById(R.id.scoreLayout);
		this.scoreTotalWin = (TextView)this.findViewById(R.id.text_score_total);
		this.scoreTotalLoser = (TextView)this.findViewById(R.id.text_score_loser_total);

		Typeface typeFace = Typeface.createFromAsset(
				this.getAssets(), "handsean.ttf");

		textViewScore.setTypeface(typeFace);
		this.scoreWin.setTypeface(typeFace);
		this.scoreLoser.setTypeface(typeFace);
		this.scoreTotalWin.setTypeface(typeFace);
		this.scoreTotalLoser.setTypeface(typeFace);


		this.view.setScoreLayout(this.textView);
		this.view.setVidasLayout(this.vidasLayout);
		this.view.setWinnerGame(this.winnerGame);
		this.view.setLoserGame(this.loserGame);
		this.view.setScoreWin(this.scoreWin);
		this.view.setScoreLoser(this.scoreLoser);

		this.view.setScoreWin_total(this.scoreTotalWin);
		this.view.setScoreLoser_total(this.scoreTotalLoser);

		// A missing "total_score" extra starts the running score at 0.
		int score = this.getIntent().getIntExtra("total_score", 0);
		this.view.setInitialScore(score);

		this.nextButton = (ImageButton) findViewById(R.id.bt_next);

		this.nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any "tubers" extra is removed, so only the retry path returns a tuber list in
				// the result.
				BugsInvasionGame.this.getIntent().putExtra("winner", view.win);
				BugsInvasionGame.this.getIntent().putExtra("next", true);
				if(BugsInvasionGame.this.getIntent().hasExtra("tubers")){
					BugsInvasionGame.this.getIntent().removeExtra("tubers");
				}
				BugsInvasionGame.this.setResult(RESULT_OK, getIntent());
				BugsInvasionGame.this.finish();
			}
		});


		OnClickListener menuClicListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				BugsInvasionGame.this.getIntent().putExtra("winner", view.win);
				BugsInvasionGame.this.getIntent().putExtra("menu", true);
				if(BugsInvasionGame.this.getIntent().hasExtra("tubers")){
					BugsInvasionGame.this.getIntent().removeExtra("tubers");
				}
				BugsInvasionGame.this.setResult(RESULT_OK, getIntent());
				BugsInvasionGame.this.finish();				
			}
		};

		OnClickListener retryClicListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry sends the view's current tubers back in the "tubers" extra, which
				// getBugsInvasionView reads when an Intent carrying it starts this activity again.
				BugsInvasionGame.this.getIntent().putExtra("winner", view.win);
				BugsInvasionGame.this.getIntent().putExtra("tubers", view.getTubers());
				BugsInvasionGame.this.setResult(RESULT_OK, getIntent());
				BugsInvasionGame.this.finish();
			}
		};

		this.menuButton = (ImageButton) findViewById(R.id.bt_menu);
		this.menuButtonLoser = (ImageButton) findViewById(R.id.bt_menu_loser);

		this.menuButton.setOnClickListener(menuClicListener);
		this.menuButtonLoser.setOnClickListener(menuClicListener);

		this.retryButton = (ImageButton) findViewById(R.id.bt_retry);
		this.retryButton.setOnClickListener(retryClicListener);

		this.retryButtonLoser = (ImageButton) findViewById(R.id.bt_retry_loser);
		this.retryButtonLoser.setOnClickListener(retryClicListener);

	}


	@Override
	protected void onResume() {

		// This pairs with onPause, which removes the ad view again; addView throws if the view
		// still has another parent, so the two calls must stay balanced.
		adview = AdViewManager.getInstance(this);

		LinearLayout l = (LinearLayout)findViewById(R.id.linearAdView);
		l.addView(adview);

		super.onResume();
	}


	@Override
	protected void onPause() {

		LinearLayout l = (LinearLayout)findViewById(R.id.linearAdView);
		l.removeView(adview);

		super.onPause();
	}

	/**
	 * Fills the queue to its capacity of Util.INPUT_QUEUE_SIZE; each object is built with a
	 * reference to the queue it came from. onTouchEvent takes from this queue with take(), which
	 * blocks while the queue is empty.
	 */
	private void createInputObjectPool() {
		this.inputObjectPool = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);

		for (int i=0; i<Util.INPUT_QUEUE_SIZE; i++) {
			this.inputObjectPool.add(new InputObject(this.inputObjectPool));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any vibration still running when the activity is destroyed.
		this.vibrator.cancel();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Move events arrive batched: each historical sample is sent first, in order, then the current
	 * position. With a history of 3, four pool objects are taken, so the pool must hold at least
	 * four or take() blocks. An interrupt drops the rest of the batch. The 16 ms sleep on the UI
	 * thread caps handling at about 62 moves per second. ACTION_DOWN goes to
	 * onTouchCartelExplicacion whether or not runningGame is set, and every event is consumed by
	 * returning true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(runningGame && event.getAction() == MotionEvent.ACTION_MOVE) {
			try {
				int historySize = event.getHistorySize();
				if (historySize > 0) {
					for (int i=0; i<historySize; i++) {
						InputObject historicInputObject = inputObjectPool.take();
						historicInputObject.useEventHistory(event, i);
						view.onTouch(historicInputObject);
					}
				}
				InputObject inputObject = inputObjectPool.take();
				inputObject.useEvent(event);
				view.onTouch(inputObject);
			}
			catch (InterruptedException e) {}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {}
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.onTouchCartelExplicacion(event.getX(), event.getY());
		}
		return true;
	}

	/**
	 * Every value comes from Intent extras. Missing ints become -1, except "id" and "score", which
	 * become 0; a missing "speed" becomes -1.0. The third, fifth and sixth arguments are fixed at
	 * 0, 0 and false.
	 */
	public Level getLevel() {

		return new Level(
				this.getIntent().getIntExtra("id", 0),
				this.getIntent().getStringExtra("name"),
				0,
				this.getIntent().getIntExtra("scene", -1),
				0,
				false,
				this.getIntent().getIntExtra("tuber_count", -1),
				this.getIntent().getIntExtra("bug_count", -1),
				this.getIntent().getDoubleExtra("speed", -1),
				this.getIntent().getIntExtra("appearanceSpeed", -1),
				this.getIntent().getIntExtra("bug", -1),
				this.getIntent().getIntExtra("tuber", -1),
				this.getIntent().getIntExtra("bugsPerAppearance", -1),
				this.getIntent().getIntExtra("lifes", -1),
				this.getIntent().getIntExtra("score", 0),
				this.getIntent().getIntExtra("count_bugs_kaboom", -1));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * The tuber list stays null unless the Intent carries "tubers"; the cast is unchecked and
	 * relies on an ArrayList<Tuber> having been stored there.
	 */
	private BugsInvasionView getBugsInvasionView(final Level level) {
		ArrayList<Tuber> tubers = null;

		if(this.getIntent().hasExtra("tubers")) {
			tubers = (ArrayList<Tuber>) this.getIntent().getSerializableExtra("tubers");
		}

		return new BugsInvasionView(this, level, tubers);
	}

	public void unblockLevel() {
		// Uses the "next_level" extra, or 0 when absent.
		this.bugsInvasionData.unblockLevel(this.getIntent().getIntExtra("next_level", 0));
	}

	public boolean isLastLevel() {
		// A "next_level" of -1 marks the last level; a missing extra yields 0, which does not
		// count as last.
		return this.getIntent().getIntExtra("next_level", 0) == -1;
	}

	public void saveScore(int score) {
		// The score is stored under the id read from the "id" extra, or 0 when that extra was
		// absent.
		this.bugsInvasionData.setLevelScore(this.level.getId(), score);
	}
}
