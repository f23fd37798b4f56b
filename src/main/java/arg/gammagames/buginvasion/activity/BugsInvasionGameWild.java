/*
 * Runs one game level on a BugsInvasionViewWild. It rebuilds the Level from intent extras,
 * restores tubers passed back by a retry, embeds the view in the shared game layout and gives it
 * the lives, score and end-panel widgets. Move touches are copied into pooled InputObjects while
 * runningGame is set, and down touches go to onTouchCartelExplicacion. The next, menu and retry
 * buttons annotate the launching intent and return it as RESULT_OK. Level unlocking and score
 * saving go through BugsInvasionData.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import arg.gammagames.buginvasion.AdViewManager;
import arg.gammagames.buginvasion.InputObject;
import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.Util;
import arg.gammagames.buginvasion.db.BugsInvasionData;
import arg.gammagames.buginvasion.view.BugsInvasionViewWild;

import com.google.ads.AdView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class BugsInvasionGameWild extends Activity
{
	// Variables
	public static boolean runningGame = false;
	public static Vibrator vibrator = null;
	
	public static final int WIN_GAME = 3;
	public static final int LOST_GAME = 2;
		
		
	  // referencias a la base de datos
    private BugsInvasionData bugsInvasionData;

	// Controles
	private BugsInvasionViewWild view;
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
	 * The pool holds a fixed Util.INPUT_QUEUE_SIZE InputObjects, and take in onTouchEvent waits
	 * while it is empty.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The vibrator field is static, so each new game screen replaces the previous one's;
		// onDestroy cancels whatever it holds.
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
		// This is the same view as tv further down, since both look up R.id.scoreLayout; it is
		// found only after setContentView.
		textView=(TextView) findViewById(R.id.scoreLayout);
		winnerGame=(LinearLayout) findViewById(R.id.winner_game);
		loserGame=(LinearLayout) findViewById(R.id.loser_game);
		
		scoreWin=(TextView) findViewById(R.id.text_score);
		scoreLoser=(TextView) findViewById(R.id.text_score_loser);
		
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.bg_winner_end);
		// Both end panels use this screen's own background drawable.
		rl.setBackgroundResource(R.drawable.m5_fin_nivel);
		
		rl=(RelativeLayout) findViewById(R.id.bg_loser_end);
		rl.setBackgroundResource(R.drawable.m5_fin_nivel);		
		
		// Instancio todas las vidas.
		int i = 0;
		// Adds one vidas icon per life; a -1 default from a missing extra adds none.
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
		
		// One asset typeface is shared by the running score and the four end-panel score texts;
		// none of their colours are changed.
		Typeface tf = Typeface.createFromAsset(getAssets(), "handsean.ttf"); 
		
		tv.setTypeface(tf);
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
		// The score brought in from previous levels; it is 0 if the extra is absent.
		view.setInitialScore(getIntent().getIntExtra("total_score", 0));

		
		
		nextButton=(ImageButton) findViewById(R.id.bt_next);
		// Next sends win plus next=true and strips "tubers", so no tubers go back with the result.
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
                                               // The result is the launching intent itself,
                                               // carrying all its original extras plus these.
                                               setResult(RESULT_OK, getIntent());
                                               finish();                                          
										}
									});
		
		      // Menu mirrors next with menu=true, and the win and lose panels both use it.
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
		
		        // Retry returns the view's current tubers under "tubers", the same key
		        // getBugsInvasionView reads. The cast fails with ClassCastException if that object
		        // is not Serializable.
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
		// The win and lose panels share the same listeners.
		menuButton.setOnClickListener(menuClicListener);
		menuButtonLoser.setOnClickListener(menuClicListener);
		
		retryButton=(ImageButton) findViewById(R.id.bt_retry);
		retryButton.setOnClickListener(retryClicListener);
	
		retryButtonLoser=(ImageButton) findViewById(R.id.bt_retry_loser);
		retryButtonLoser.setOnClickListener(retryClicListener);
        		
		
	}

	@Override
	protected void onResume() {
	

     	// Attaches the AdView returned by AdViewManager to the ad slot on every resume.
     	adview = AdViewManager.getInstance(this);     	
		
		LinearLayout li=(LinearLayout) findViewById(R.id.linearAdView);
		li.addView(adview);
        
		super.onResume();
	}
	
	@Override
	protected void onPause() {

		
		LinearLayout li=(LinearLayout) findViewById(R.id.linearAdView);
		// Detaching here matters because re-adding a view that still has a parent throws.
		li.removeView(adview);
		
		super.onPause();
	}


	public void onBackPressed() {

		// Back sets no result, so the caller sees RESULT_CANCELED.
		super.onBackPressed();
	}
	
	private void createInputObjectPool()
	{
		// Each InputObject receives the queue it lives in; the loop count equals the capacity, so
		// add cannot overflow.
		inputObjectPool = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		for (int i = 0; i < Util.INPUT_QUEUE_SIZE; i++)
		{
			inputObjectPool.add(new InputObject(inputObjectPool));
		}
	}
		
	
	 public boolean onTouchEvent(MotionEvent event) 
	    {
		 	// Move events are forwarded only while runningGame is true.
		 	if (runningGame && event.getAction() == MotionEvent.ACTION_MOVE)
	        {
	            try
	            {
	            	//Si hay buffer real (player arrastra el dedo).
	            	int hist =	event.getHistorySize();
	            	// Older history samples go first and the current sample last; 2 history
	            	// entries use 3 pooled objects.
	            	if( hist > 0 )
	            	{
			        	for(int i=0;i< hist;i++)
			        	{    
			        		// take blocks while the pool is empty; an interrupt abandons the
			        		// remaining samples without notice.
			        		InputObject input = inputObjectPool.take();
			        		input.useEventHistory(event, i);
			        		view.onTouch(input);
			        	}
        			}
	        		//obtengo el 0 del evento del buffer .
		        	InputObject input = inputObjectPool.take();
		        	input.useEvent(event);
		        	view.onTouch(input);
	        		
	            }
	            catch (InterruptedException e)
	            {
	            }
	            
	            try{
	        		// A 16 ms sleep on the UI thread after each move batch caps processing near 60
	        		// batches per second.
	        		Thread.sleep(16);
	            }catch(InterruptedException e){
	            	
	            }
	            	
	            
	        }
		 	else if (event.getAction() == MotionEvent.ACTION_DOWN){
		 	
		 		// Down touches are forwarded even when the game is not running.
		 		view.onTouchCartelExplicacion(event.getX(), event.getY());
		 	}
	        // Every touch is consumed.
	        return true;
	    }	
	
	public Level getLevel()
	{

		 // Absent extras become -1, or 0 for id and score, or null for name; three arguments are
		 // fixed at 0, 0 and false.
		 return new Level(getIntent().getIntExtra("id",0),getIntent().getStringExtra("name"),0,getIntent().getIntExtra("scene", -1), 0, false, getIntent().getIntExtra("tuber_count", -1),getIntent().getIntExtra("bug_count", -1), getIntent().getDoubleExtra("speed", -1),getIntent().getIntExtra("appearanceSpeed", -1),getIntent().getIntExtra("bug", -1),getIntent().getIntExtra("tuber", -1),getIntent().getIntExtra("bugsPerAppearance", -1),getIntent().getIntExtra("lifes", -1),getIntent().getIntExtra("score",0),getIntent().getIntExtra("count_bugs_kaboom", -1));
			
	}
	
		
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only the default state is saved; game state comes back solely from the intent.
		super.onSaveInstanceState(outState);
	}
	
	private BugsInvasionViewWild getBugsInvasionView(Level level)
	{
		ArrayList<Tuber> tubers = null;
		
		// The view gets null tubers unless the intent carries "tubers", which is cast without a
		// type check.
		if(getIntent().hasExtra("tubers"))
			tubers = (ArrayList<Tuber>) getIntent().getSerializableExtra("tubers");

		return new BugsInvasionViewWild(this, level, tubers);
		
	}
	



    public void unblockLevel() 
    {
        // The "next_level" extra names the level to unlock; it defaults to 0.
        bugsInvasionData.unblockLevel(getIntent().getIntExtra("next_level", 0));
    }
    
    public boolean isLastLevel() {
    	// Only an explicit -1 marks the last level.
    	return getIntent().getIntExtra("next_level", 0) == -1;    	
    }

    public void saveScore(int score) 
    {
        // The score is saved against the level id read from the "id" extra.
        bugsInvasionData.setLevelScore(level.getId(), score);
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Stops vibration when the screen is destroyed.
    	vibrator.cancel();	
    }
}
