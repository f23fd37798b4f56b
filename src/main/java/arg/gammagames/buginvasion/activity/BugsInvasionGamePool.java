/*
 * Runs one level of the game as an Android screen, using BugsInvasionViewPool and the m3
 * end-of-level backgrounds. It reads the level settings from the launching intent, inserts the
 * view under the inflated game layout and passes it the widgets for lives, score and win or lose
 * panels. Move touches are batched into pooled InputObjects and delivered to the view only while
 * the static runningGame flag is true. Down touches go to onTouchCartelExplicacion. The end
 * buttons report the outcome by writing extras into the launching intent and returning it as the
 * activity result, and unblockLevel, isLastLevel and saveScore update stored data through
 * BugsInvasionData.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.InputObject;
import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.Util;
import arg.gammagames.buginvasion.db.BugsInvasionData;
import arg.gammagames.buginvasion.view.BugsInvasionViewPool;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class BugsInvasionGamePool extends Activity {

	private Level level;
	private BugsInvasionViewPool view;
	/**
	 * Every pooled object is built with a reference to this queue; onTouchEvent takes objects from
	 * it and waits when it is empty.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	private BugsInvasionData bugsInvasionData;
	private TextView textView,scoreWin,scoreLoser,scoreTotalWin,scoreTotalLoser;
	private LinearLayout vidasLayout,winnerGame,loserGame;
	private ImageButton nextButton,menuButton,retryButton,menuButtonLoser,retryButtonLoser;
	/**
	 * Public codes 0 to 3, not read anywhere in this class.
	 */
	public static final int VIDAS_1 = 0;
    public static final int SCORE = 1;
    public static final int LOST_GAME = 2;
    public static final int WIN_GAME = 3;
    private AdView adview;
    //Variable para preguntar si se esta ejecutando el juego o no
    public static boolean runningGame = false;
    //Variable que me permite vibrar el celular
    public static Vibrator vibrator = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically so code without this activity can reach it; cancelled in onDestroy.
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		bugsInvasionData = new BugsInvasionData(this);
		// Built before the view and the lives loop, which both depend on it.
		level = getLevel();
		createInputObjectPool();
		
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vg = (ViewGroup) factory.inflate(R.layout.game, null);
		
		view = getBugsInvasionView(level);
		// As the first child, the game view is drawn beneath the layout's overlay widgets.
		vg.addView(view, 0);
		setContentView(vg);
		
		vidasLayout = (LinearLayout) findViewById(R.id.vidasLayout);
		textView = (TextView) findViewById(R.id.scoreLayout);
		winnerGame = (LinearLayout) findViewById(R.id.winner_game);
		loserGame = (LinearLayout) findViewById(R.id.loser_game);
		scoreWin = (TextView) findViewById(R.id.text_score);
		scoreLoser = (TextView) findViewById(R.id.text_score_loser);
		RelativeLayout winnerBg = (RelativeLayout) findViewById(R.id.bg_winner_end);
		winnerBg.setBackgroundResource(R.drawable.m3_fin_nivel);
		RelativeLayout loserBg = (RelativeLayout) findViewById(R.id.bg_loser_end);
		loserBg.setBackgroundResource(R.drawable.m3_fin_nivel);
		ImageView imageView;
		// A "lifes" value of 4 adds four icons; a missing extra (-1) adds none.
		for (int i = 0; i < level.getLifes(); i++) {
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.vidas);
			vidasLayout.addView(imageView);
		}
		//Instancio textView para darle el tipo de letra handsean
		TextView tView = (TextView) findViewById(R.id.scoreLayout);
		scoreTotalWin = (TextView) findViewById(R.id.text_score_total);
		scoreTotalLoser = (TextView) findViewById(R.id.text_score_loser_total);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"handsean.ttf");
		tView.setTypeface(typeFace);
		scoreWin.setTypeface(typeFace);
		scoreLoser.setTypeface(typeFace);
		scoreTotalWin.setTypeface(typeFace);
		scoreTotalLoser.setTypeface(typeFace);
		
		// The view receives these widgets and refreshes them during play.
		view.setScoreLayout(textView);
		view.setVidasLayout(vidasLayout);
		view.setWinnerGame(winnerGame);
		view.setLoserGame(loserGame);
		view.setScoreWin(scoreWin);
		view.setScoreLoser(scoreLoser);
		view.setScoreWin_total(scoreTotalWin);
		view.setScoreLoser_total(scoreTotalLoser);
		// Begins from the accumulated "total_score" extra, or 0.
		view.setInitialScore(getIntent().getIntExtra("total_score",0));

		nextButton = (ImageButton) findViewById(R.id.bt_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes into the launching intent, so its original extras return with the result;
				// a "tubers" entry from a previous retry is dropped so it does not come back along
				// with "next".
				getIntent().putExtra("winner",view.win);
				getIntent().putExtra("next",true);
				//VERIFICO SI EL INTENT YA TENIA LA KEY DE LOS TUBERCULOS
				if (getIntent().hasExtra("tubers"))
					//SI LA TENIA LA BORRO DEL INTENT
					getIntent().removeExtra("tubers");
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		// Used by both menu buttons; same as next except for the "menu" flag.
		View.OnClickListener menuClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getIntent().putExtra("winner",view.win);
				getIntent().putExtra("menu",true);
				if (getIntent().hasExtra("tubers"))
					//SI LA TENIA LA BORRO DEL INTENT
					getIntent().removeExtra("tubers");
				setResult(RESULT_OK, getIntent());
				finish();
			}
		};
		
		// Puts the view's current tubers under "tubers", the key getBugsInvasionView checks when
		// building the view.
		View.OnClickListener retryClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getIntent().putExtra("winner",view.win);
				getIntent().putExtra("tubers",view.getTubers());
				setResult(RESULT_OK, getIntent());
				finish();
			}
		};
		
		menuButton = (ImageButton) findViewById(R.id.bt_menu);
		menuButtonLoser = (ImageButton) findViewById(R.id.bt_menu_loser);
		menuButton.setOnClickListener(menuClickListener);
		menuButtonLoser.setOnClickListener(menuClickListener);
		retryButton = (ImageButton) findViewById(R.id.bt_retry);
		retryButton.setOnClickListener(retryClickListener);
		retryButtonLoser = (ImageButton) findViewById(R.id.bt_retry_loser);
		retryButtonLoser.setOnClickListener(retryClickListener);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void createInputObjectPool() {
		inputObjectPool = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		// Fills the queue exactly to its capacity, so every add succeeds.
		for (int i = 0; i < Util.INPUT_QUEUE_SIZE; i++) {
			inputObjectPool.add(new InputObject(inputObjectPool));
		}
	}


	@Override
    protected void onResume() {
        //AdvView manager
    	LinearLayout layout = (LinearLayout)findViewById(R.id.linearAdView);
        // Added on resume and removed on pause, so each addView gets an ad view without a parent.
        adview = AdViewManager.getInstance(this);
        layout.addView(adview);
    	
    	super.onResume();
    }

	@Override
	protected void onPause() {
		//AdvView manager
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearAdView);
        layout.removeView(adview);
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (BugsInvasionGamePool.runningGame && event.getAction() == MotionEvent.ACTION_MOVE) {
			InputObject currentInputObject;
			try {
				// Batched history points are sent oldest first, then the current point: three
				// history points mean four take() calls.
				int historySize = event.getHistorySize();

				if (historySize>0) {
					for (int p = 0; p < historySize; p++) {
						// Blocks until an object is available in the pool.
						currentInputObject = inputObjectPool.take();
						currentInputObject.useEventHistory(event, p);
						view.onTouch(currentInputObject);
					}
					
					currentInputObject = inputObjectPool.take();
					currentInputObject.useEvent(event);
					view.onTouch(currentInputObject);
				}
				else
				{
					//Por alguna razon la cantidad de eventos sale cero. no encontré la causa por ahora lo resuelvo de esta forma -_-'
					currentInputObject = inputObjectPool.take();
					currentInputObject.useEvent(event);
					view.onTouch(currentInputObject);
				}
				
			} catch (InterruptedException e) {}
			
			try {
				// Pauses the UI thread about 16 ms after each move event, throttling to roughly 62
				// per second.
				Thread.sleep(16);
			} catch (InterruptedException e) {}
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Handled whether or not runningGame is set.
			view.onTouchCartelExplicacion(event.getX(), event.getY());
		}
		
		return true;
	}
	
	public Level getLevel() {
		// Absent extras give -1 for most settings, 0 for id and score, and null for name.
		return new Level(getIntent().getIntExtra("id",0), getIntent().getStringExtra("name"), 0, getIntent().getIntExtra("scene",-1), 0, false, getIntent().getIntExtra("tuber_count",-1), getIntent().getIntExtra("bug_count",-1), getIntent().getDoubleExtra("speed",-1), getIntent().getIntExtra("appearanceSpeed",-1), getIntent().getIntExtra("bug",-1), getIntent().getIntExtra("tuber",-1), getIntent().getIntExtra("bugsPerAppearance",-1), getIntent().getIntExtra("lifes",-1),getIntent().getIntExtra("score",0),getIntent().getIntExtra("count_bugs_kaboom",-1));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@SuppressWarnings("unchecked")
	private BugsInvasionViewPool getBugsInvasionView(Level level) {
		ArrayList<Tuber> tubers = null;
		if (getIntent().hasExtra("tubers"))
			tubers = (ArrayList<Tuber>) getIntent().getSerializableExtra("tubers");
		return new BugsInvasionViewPool(this, level, tubers);
	}
	
	public void unblockLevel() {
		// Uses 0 when "next_level" is absent.
		bugsInvasionData.unblockLevel(getIntent().getIntExtra("next_level", 0));
	}	
	
	public boolean isLastLevel() {
		// True only when "next_level" is exactly -1.
		return getIntent().getIntExtra("next_level", 0) == -1;
	}
	
	public void saveScore(int total_score){
		// The score is saved under the current level's id.
		bugsInvasionData.setLevelScore(level.getId(), total_score);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Hago que el celular deje de vibrar
        vibrator.cancel();
	}
}
