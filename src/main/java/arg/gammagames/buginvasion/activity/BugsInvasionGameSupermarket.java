/*
 * Runs one game level. It reads the level settings, and any tubers saved by a retry, from the
 * launching intent. It builds a BugsInvasionViewSupermarket, embeds it in the inflated game layout
 * and hands it the lives, score and end-of-level widgets to update. While runningGame is set, move
 * touches are copied into pooled InputObjects and fed to the view. The end-of-level buttons write
 * the outcome into the launching intent and return it as this activity's result. Level unlocking
 * and score saving go through BugsInvasionData, and the ad view is attached in onResume and
 * detached in onPause.
 */
package arg.gammagames.buginvasion.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.InputObject;
import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.Util;
import arg.gammagames.buginvasion.db.BugsInvasionData;
import arg.gammagames.buginvasion.view.BugsInvasionViewSupermarket;

import com.google.ads.AdView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class BugsInvasionGameSupermarket extends Activity
{
	// Variables
	public static boolean runningGame = false;
	public static Vibrator vibrator = null;
	
	public static final int WIN_GAME = 3;
	public static final int LOST_GAME = 2;
		
		
	  // referencias a la base de datos
    private BugsInvasionData bugsInvasionData;

	// Controles
	private BugsInvasionViewSupermarket view;
	private LinearLayout vidasLayout;
	private LinearLayout winnerGame;
	private LinearLayout loserGame;
	private TextView scoreWin;
	private TextView scoreLoser;
	private TextView scoreTotalWin;
	private TextView scoreTotalLoser;
	private ImageButton nextButton;
	private ImageButton menuButton;
	private ImageButton menuButtonLoser;	
	private ImageButton retryButton;
	private ImageButton retryButtonLoser;
	
	//Ad
	private AdView adview;

	private Level level;

	private TextView textView;

	
		
	// Constantes
	public static final int SCORE = 1;
	public static final int VIDAS_1 = 0;
	
	/**
	 * Holds Util.INPUT_QUEUE_SIZE reusable InputObjects filled by createInputObjectPool;
	 * onTouchEvent takes from it, and take waits while it is empty.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// vibrator is static, so every new game screen replaces the previous one's; onDestroy
		// cancels it.
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		// iniciamos la clase de datos
        bugsInvasionData = new BugsInvasionData(this);   

        //Obtenemos el nivel.
		level= getLevel();

		 // create the InputObject pool
        createInputObjectPool();	
		
		//levantar XML
		ViewGroup vg = (ViewGroup) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game, null);

		
		// Creamos el view
		view = getBugsInvasionView(level);

		// incrustar view dentro del XML
		vg.addView(view,0);
		
		// setCOntentView(view modificada);
		this.setContentView(vg);
		
		//Aca deberiamos ir obteniendo los layout para luego pasarselos al view.
		vidasLayout=(LinearLayout) findViewById(R.id.vidasLayout);
		// textView and the tv looked up further down both use R.id.scoreLayout, so they are the
		// same TextView; these lookups only work because setContentView has already run.
		textView=(TextView) findViewById(R.id.scoreLayout);
		winnerGame=(LinearLayout) findViewById(R.id.winner_game);
		loserGame=(LinearLayout) findViewById(R.id.loser_game);
		
		scoreWin=(TextView) findViewById(R.id.text_score);
		scoreLoser=(TextView) findViewById(R.id.text_score_loser);
		
		// The win and lose panels get the same end-of-level background.
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.bg_winner_end);
		rl.setBackgroundResource(R.drawable.m2_bg_level_end);
		
		rl=(RelativeLayout) findViewById(R.id.bg_loser_end);
		rl.setBackgroundResource(R.drawable.m2_bg_level_end);		
		
		// Instancio todas las vidas.
		int i = 0;
		// Adds one vidas ImageView per life; a missing "lifes" extra yields -1, so the loop then
		// adds none.
		int lifes = level.getLifes();
		ImageView imageView;
		while(i < lifes)
		{
			imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.vidas);
			
			vidasLayout.addView(imageView);
			
			i++;
		}			
		
		//		 Con esto doy el efecto de escritura a mano.
		TextView tv = (TextView) findViewById(R.id.scoreLayout);
		
		scoreTotalWin =(TextView) findViewById(R.id.text_score_total);
		scoreTotalLoser = (TextView) findViewById(R.id.text_score_loser_total);
		
		// One typeface is loaded from assets and shared by the score TextView and the four
		// end-panel score texts.
		Typeface tf = Typeface.createFromAsset(getAssets(), "handsean.ttf"); 
		
		tv.setTypeface(tf);
		// Only the running score text is forced to black; the four end-panel texts keep their
		// layout colour.
		tv.setTextColor(Color.BLACK);
		scoreWin.setTypeface(tf);
		scoreLoser.setTypeface(tf);		
		scoreTotalWin.setTypeface(tf);
		scoreTotalLoser.setTypeface(tf);
		
		
		//Paso los layout para que pueda trabajar sobre ellos.
		view.setScoreLayout(textView);
		view.setVidasLayout(vidasLayout);
		view.setWinnerGame(winnerGame);
		view.setLoserGame(loserGame);
		view.setScoreWin(scoreWin);
		view.setScoreLoser(scoreLoser);
		view.setScoreWin_total(scoreTotalWin);
		view.setScoreLoser_total(scoreTotalLoser);
		// The score carried in from earlier levels; it is 0 when "total_score" is missing.
		view.setInitialScore(getIntent().getIntExtra("total_score", 0));

		
		
		nextButton=(ImageButton) findViewById(R.id.bt_next);
		// Next marks the result with next=true and the view's win flag, and removes "tubers" so
		// the returned intent carries none.
		nextButton.setOnClickListener(new OnClickListener()
										{
											@Override
											public void onClick(View button)
											{
												//Envio el puntaje para el siguiente nivel.
												
												getIntent().putExtra("winner",view.win);
												getIntent().putExtra("next",true);
												
												//Los tubers del nivel actual no se envian al nivel siguiente.
												if(getIntent().hasExtra("tubers")){
													getIntent().removeExtra("tubers");
												}
												
												
												// The caller gets the launching intent itself, with
												// all its original extras plus the ones added here,
												// under RESULT_OK.
												setResult(RESULT_OK, getIntent());
                                                finish();                                          
											}
										});
		
		      // Menu does the same as next but sets menu=true; the win and lose panels share this
		      // one listener.
		      OnClickListener menuClicListener= new OnClickListener()
									{
										@Override
										public void onClick(View button)
										{
											//Envio el puntaje para el MENU.
											
											getIntent().putExtra("winner",view.win);
											getIntent().putExtra("menu",true);											
											
											if(getIntent().hasExtra("tubers")){
												getIntent().removeExtra("tubers");
											}

											
											setResult(RESULT_OK, getIntent());
				                            finish();                              
										}
									};
		
		        // Retry keeps the tubers by storing view.getTubers() under "tubers", the key
		        // getBugsInvasionView reads on creation; it sets neither next nor menu. The cast
		        // throws ClassCastException unless the returned object is Serializable.
		        OnClickListener retryClicListener= new OnClickListener()
									{
										@Override
										public void onClick(View button)
										{
											
											getIntent().putExtra("winner",view.win);
											getIntent().putExtra("tubers",(Serializable) view.getTubers());								
											

									       setResult(RESULT_OK, getIntent());
			                               finish();                              
										}
									};
		
									

		menuButton=(ImageButton) findViewById(R.id.bt_menu);
		menuButtonLoser=(ImageButton) findViewById(R.id.bt_menu_loser);
		menuButton.setOnClickListener(menuClicListener);
		menuButtonLoser.setOnClickListener(menuClicListener);
		
		retryButton=(ImageButton) findViewById(R.id.bt_retry);
		retryButton.setOnClickListener(retryClicListener);
	
		retryButtonLoser=(ImageButton) findViewById(R.id.bt_retry_loser);
		retryButtonLoser.setOnClickListener(retryClicListener);
        		
		
	}

	@Override
	protected void onResume() {
	

     	// The AdView from AdViewManager is put into the ad slot each time the screen resumes.
     	adview = AdViewManager.getInstance(this);     	
		
		LinearLayout li=(LinearLayout) findViewById(R.id.linearAdView);
		li.addView(adview);
        
		super.onResume();
	}
	
	@Override
	protected void onPause() {

		
		LinearLayout li=(LinearLayout) findViewById(R.id.linearAdView);
		// The AdView is detached here, because adding a view that already has a parent throws on
		// the next onResume.
		li.removeView(adview);
		
		super.onPause();
	}


	public void onBackPressed() {

		// No result is set on this path, so the caller receives RESULT_CANCELED with no data.
		super.onBackPressed();
	}
	
	private void createInputObjectPool()
	{
		// Each InputObject is given the queue it is added to. The loop stops at the queue's
		// capacity, so add never overflows here.
		inputObjectPool = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		for (int i = 0; i < Util.INPUT_QUEUE_SIZE; i++)
		{
			inputObjectPool.add(new InputObject(inputObjectPool));
		}
	}
		
	
	 public boolean onTouchEvent(MotionEvent event) 
	    {
		 	// Only move events are forwarded, and only while the static runningGame flag is set;
		 	// getAction is compared unmasked against ACTION_MOVE.
		 	if (runningGame && event.getAction() == MotionEvent.ACTION_MOVE)
	        {
	            try
	            {
	            	//Si hay buffer real (player arrastra el dedo).
	            	int hist =	event.getHistorySize();
	            	// Historical samples are forwarded oldest first and then the current one: with
	            	// 3 history entries, 4 objects are taken from the pool.
	            	if( hist > 0 )
	            	{
			        	for(int i=0;i< hist;i++)
			        	{    
			        		// take blocks the UI thread until an object is available; an interrupt
			        		// skips the rest of the batch silently.
			        		InputObject input = inputObjectPool.take();
			        		input.useEventHistory(event, i);
			        		view.onTouch(input);
			        	}
        			}
	        		//obtengo el 0 del evento del buffer .
		        	InputObject input = inputObjectPool.take();
		        	// The current (newest) sample of the event goes last, after its history.
		        	input.useEvent(event);
		        	view.onTouch(input);
	        		
	            }
	            catch (InterruptedException e)
	            {
	            }
	            
	            // Sleeps the UI thread 16 ms after each move batch, which limits handling to
	            // roughly 60 batches per second.
	            try{
	        		Thread.sleep(16);
	            }catch(InterruptedException e){
	            	
	            }
	            	
	            
	        }
		 	else if (event.getAction() == MotionEvent.ACTION_DOWN){
		 	
		 		// Down touches reach onTouchCartelExplicacion whether or not runningGame is set;
		 		// other actions are ignored.
		 		view.onTouchCartelExplicacion(event.getX(), event.getY());
		 	}
	        // Returning true consumes every touch, whether or not it was forwarded.
	        return true;
	    }	
	
	public Level getLevel()
	{

		 // Missing extras fall back to -1 for most settings, 0 for id and score, and null for
		 // name. The third, fifth and sixth arguments are always 0, 0 and false.
		 return new Level(getIntent().getIntExtra("id",0),getIntent().getStringExtra("name"),0,getIntent().getIntExtra("scene", -1), 0, false, getIntent().getIntExtra("tuber_count", -1),getIntent().getIntExtra("bug_count", -1), getIntent().getDoubleExtra("speed", -1),getIntent().getIntExtra("appearanceSpeed", -1),getIntent().getIntExtra("bug", -1),getIntent().getIntExtra("tuber", -1),getIntent().getIntExtra("bugsPerAppearance", -1),getIntent().getIntExtra("lifes", -1),getIntent().getIntExtra("score",0),getIntent().getIntExtra("count_bugs_kaboom", -1));
			
	}
	
		
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Nothing game-specific is saved, so a recreated activity rebuilds its state from the
		// intent extras alone.
		super.onSaveInstanceState(outState);
	}
	
	private BugsInvasionViewSupermarket getBugsInvasionView(Level level)
	{
		ArrayList<Tuber> tubers = null;
		
		// With no "tubers" extra the view gets null; otherwise the extra is cast unchecked to
		// ArrayList<Tuber>.
		if(getIntent().hasExtra("tubers"))
			tubers = (ArrayList<Tuber>) getIntent().getSerializableExtra("tubers");

		return new BugsInvasionViewSupermarket(this, level, tubers);	
	}
	



    public void unblockLevel() 
    {
        // Unlocks the level whose id arrives as "next_level", or level 0 when that extra is
        // absent.
        bugsInvasionData.unblockLevel(getIntent().getIntExtra("next_level", 0));
    }
    
    public boolean isLastLevel() {
    	// -1 in "next_level" marks the last level; a missing extra gives 0, which does not count
    	// as last.
    	return getIntent().getIntExtra("next_level", 0) == -1;    	
    }

    public void saveScore(int score) 
    {
        // The score is stored under the id from the "id" extra, which defaults to 0.
        bugsInvasionData.setLevelScore(level.getId(), score);
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Stops any vibration still running when the screen is destroyed.
    	vibrator.cancel();	
    }
}
