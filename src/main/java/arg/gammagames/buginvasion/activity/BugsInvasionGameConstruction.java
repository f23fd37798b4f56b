/*
 * Runs one level of the game as an Android screen. It builds a Level from the launching intent's
 * extras and places a BugsInvasionViewConstruction beneath the inflated game layout. It then hands
 * that view the lives, score and end-of-level widgets so the view can update them itself. While
 * the static runningGame flag is set, move touches are copied into pooled InputObjects and passed
 * to the view. A down touch goes to the view's onTouchCartelExplicacion instead. The end buttons
 * write "winner" plus "next", "menu" or "tubers" into the launching intent, return it as the
 * result and finish, while unblockLevel, isLastLevel and saveScore reach stored data through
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
import arg.gammagames.buginvasion.view.BugsInvasionViewConstruction;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class BugsInvasionGameConstruction extends Activity {

	private Level level;
	private BugsInvasionViewConstruction view;
	/**
	 * Fixed-size pool of reusable InputObjects; each object receives this queue when it is built,
	 * and take() in onTouchEvent blocks while the queue is empty.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	private BugsInvasionData bugsInvasionData;
	private TextView textView,scoreWin,scoreLoser,scoreTotalWin,scoreTotalLoser;
	private LinearLayout vidasLayout,winnerGame,loserGame;
	private ImageButton nextButton,menuButton,menuButtonLoser,retryButton,retryButtonLoser;
	/**
	 * Public codes 0 to 3; nothing in this class reads them.
	 */
	public static final int VIDAS_1 = 0;
    public static final int SCORE = 1;
    public static final int LOST_GAME = 2;
    public static final int WIN_GAME = 3;
    private AdView adview;
    //Variable que me permite saber cuando el juego finalizo y cuando no
    public static boolean runningGame = false;
    public static Vibrator vibrator = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a static field so it can be reached without this activity; onDestroy cancels it.
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		bugsInvasionData = new BugsInvasionData(this);
		// The level must exist before the view is built and before the lives loop below reads
		// getLifes.
		level = getLevel();
		createInputObjectPool();
		
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vg = (ViewGroup) factory.inflate(R.layout.game, null);
		
		view = getBugsInvasionView(level);
		// Index 0 makes the game view the first child, so the layout's own widgets are drawn on
		// top of it.
		vg.addView(view, 0);
		setContentView(vg);
		
		// These lookups only succeed because setContentView has already attached the layout.
		vidasLayout = (LinearLayout) findViewById(R.id.vidasLayout);
		textView = (TextView) findViewById(R.id.scoreLayout);
		winnerGame = (LinearLayout) findViewById(R.id.winner_game);
		loserGame = (LinearLayout) findViewById(R.id.loser_game);
		scoreWin = (TextView) findViewById(R.id.text_score);
		scoreLoser = (TextView) findViewById(R.id.text_score_loser);
		RelativeLayout winnerBg = (RelativeLayout) findViewById(R.id.bg_winner_end);
		winnerBg.setBackgroundResource(R.drawable.m4_fin_nivel);
		RelativeLayout loserBg = (RelativeLayout) findViewById(R.id.bg_loser_end);
		loserBg.setBackgroundResource(R.drawable.m4_fin_nivel);
		ImageView imageView;
		// One life icon per life: with "lifes" at 3 the layout gets three ImageViews, and with the
		// extra missing (-1) it gets none.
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
		
		// The view keeps these widgets and updates score, lives and end panels itself.
		view.setScoreLayout(textView);
		view.setVidasLayout(vidasLayout);
		view.setWinnerGame(winnerGame);
		view.setLoserGame(loserGame);
		view.setScoreWin(scoreWin);
		view.setScoreLoser(scoreLoser);
		view.setScoreWin_total(scoreTotalWin);
		view.setScoreLoser_total(scoreTotalLoser);
		
		// Starting score carried in through "total_score", 0 when absent.
		view.setInitialScore(getIntent().getIntExtra("total_score",0));
		
		nextButton = (ImageButton) findViewById(R.id.bt_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is the launching intent itself, so every extra it was started with
				// also goes back to the caller. Removing "tubers" keeps a list left by an earlier
				// retry from being returned together with "next".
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
		
		// Shared by the win and lose menu buttons; it works like next but sets "menu" instead.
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
		
		// Shared by both retry buttons; it stores the view's current tubers under "tubers", the
		// same key getBugsInvasionView reads when it builds the view.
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
	protected void onResume() {
		//AdvView manager
    	LinearLayout layout = (LinearLayout)findViewById(R.id.linearAdView);
        // Attached on each resume and removed in onPause, so the ad view never already has a
        // parent here, which addView would reject.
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



	private void createInputObjectPool() {
		// Capacity and fill count are both Util.INPUT_QUEUE_SIZE, so the queue starts full and add
		// cannot fail.
		inputObjectPool = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		for (int i = 0; i < Util.INPUT_QUEUE_SIZE; i++) {
			inputObjectPool.add(new InputObject(inputObjectPool));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (BugsInvasionGameConstruction.runningGame && event.getAction() == MotionEvent.ACTION_MOVE) {
			InputObject currentInputObject;
			try {
				// History holds the points batched since the last move event; they are sent oldest
				// first, then the current point, so a history of 2 gives the view three
				// InputObjects.
				int historySize = event.getHistorySize();

				if (historySize>0) {
					for (int p = 0; p < historySize; p++) {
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
				// Blocks the UI thread about 16 ms per move event, which caps processing near
				// 1000/16 ≈ 62 move events per second.
				Thread.sleep(16);
			} catch (InterruptedException e) {}
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Down touches reach the view even while runningGame is false.
			view.onTouchCartelExplicacion(event.getX(), event.getY());
		}
		
		// Every event is reported as consumed.
		return true;
	}
	
	public Level getLevel() {
		// Missing ints mostly default to -1, while id and score default to 0 and name to null; the
		// third, fifth and sixth arguments are fixed at 0, 0 and false.
		return new Level(getIntent().getIntExtra("id",0), getIntent().getStringExtra("name"), 0, getIntent().getIntExtra("scene",-1), 0, false, getIntent().getIntExtra("tuber_count",-1), getIntent().getIntExtra("bug_count",-1), getIntent().getDoubleExtra("speed",-1), getIntent().getIntExtra("appearanceSpeed",-1), getIntent().getIntExtra("bug",-1), getIntent().getIntExtra("tuber",-1), getIntent().getIntExtra("bugsPerAppearance",-1),getIntent().getIntExtra("lifes",-1),getIntent().getIntExtra("score",0),getIntent().getIntExtra("count_bugs_kaboom",-1));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@SuppressWarnings("unchecked")
	private BugsInvasionViewConstruction getBugsInvasionView(Level level) {
		ArrayList<Tuber> tubers = null;
		// With no "tubers" extra the view receives null.
		if (getIntent().hasExtra("tubers"))
			tubers = (ArrayList<Tuber>) getIntent().getSerializableExtra("tubers");
		return new BugsInvasionViewConstruction(this, level, tubers);
	}
	
	public void unblockLevel() {
		// A missing "next_level" defaults to 0.
		bugsInvasionData.unblockLevel(getIntent().getIntExtra("next_level", 0));
	}	
	
	public boolean isLastLevel() {
		// -1 marks the last level; an absent extra reads as 0, giving false.
		return getIntent().getIntExtra("next_level", 0) == -1;
	}
	
	public void saveScore(int total_score){
		// Stored under the id of the level built in onCreate.
		bugsInvasionData.setLevelScore(level.getId(), total_score);
	}
	
	@Override
	protected void onDestroy(){
		// The static vibrator set in onCreate is cancelled so vibration does not outlast the
		// screen.
		super.onDestroy();
		// Hago que el celular deje de vibrar
        vibrator.cancel();
	}
}
