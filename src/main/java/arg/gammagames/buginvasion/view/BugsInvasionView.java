/*
 * Runs one level of a swipe game on a SurfaceView: bugs enter from the screen edges, walk toward
 * tubers, and die when a finger trail crosses them. A worker loop holds the bug, tuber and combo
 * lists; it locks the canvas each frame, steps a state machine (level signs, READY, GO, running,
 * lost), turns queued touch points into a trail and hit tests, moves the bugs and draws
 * everything. Touch points come from the UI thread through a bounded queue, and a Timer task only
 * raises a flag that releases the next batch of precomputed bugs. The loop writes score, lifes and
 * bugsPassed on the outer view and sends Handler messages that the UI thread turns into score
 * text, broken life icons and win or lose panels. setSurfaceSize must run before the loop starts,
 * because every size, tuber and bug is derived from the surface width and height.
 */
package arg.gammagames.buginvasion.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arg.gammagames.buginvasion.Bug;
import arg.gammagames.buginvasion.ComboObject;
import arg.gammagames.buginvasion.InputObject;
import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.ResourcesID;
import arg.gammagames.buginvasion.SoundManager;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.Util;
import arg.gammagames.buginvasion.activity.BugsInvasionGame;
import arg.gammagames.buginvasion.activity.Settings;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * View that draws and handles the touch input for the BugsInvasion Game.
 * 
 */
public class BugsInvasionView extends SurfaceView implements SurfaceHolder.Callback {
	private TextView scoreLayout;
	private LinearLayout winnerGame;
	private LinearLayout loserGame;
	private TextView scoreLoser;
	private TextView scoreWin;
	private TextView scoreWin_total;
	private TextView scoreLoser_total;
	private LinearLayout vidasLayout;
	/**
	 * Lives lost so far, not lives left: a bite or a sliced bomb adds one, and reaching
	 * TOTAL_LIFES ends the level as lost. The thread constructor resets it to 0.
	 */
	public int lifes = 0;
	/**
	 * Written by the game loop thread and read by the Handler on the UI thread; a sliced bomb
	 * takes 1500 off, so it can go below zero.
	 */
	public int score = 0;
	/**
	 * Points added for each non-bomb bug that is sliced; the thread constructor sets it from
	 * Util.puntosPorMuerte for the level's bug kind.
	 */
	public int puntosPorMuerte = 0;
	/**
	 * Set to true by the Handler each time a MESSAGE_COMBO arrives.
	 */
	public boolean combo = false;
	/**
	 * Set once the win panel has been shown.
	 */
	public boolean win = false;
	/**
	 * Bugs finished in any way: sliced, bomb sliced, bomb reaching a tuber, or a bug biting a
	 * tuber. The level ends when it equals totalBugs.
	 */
	public int bugsPassed = 0;
	
	/**
	 * Read from Settings in the constructor; soundActive gates the effects played by the loop,
	 * musicActive gates the lose sound.
	 */
	public boolean soundActive = true;
	public boolean musicActive = true;
	
	/**
	 * Also the number of life icons the Handler may mark in vidasLayout, so that layout needs at
	 * least this many ImageView children.
	 */
	public static final int TOTAL_LIFES = 3;
	/**
	 * Combo kinds stored in ComboObject.typeCombo; drawCombos draws the kaboom image for any value
	 * other than 0, 1 or 2.
	 */
	public static final int EXCELLENT_COMBO = 1;
	public static final int GREAT_COMBO = 0;
	public static final int AWESOME_COMBO = 2;
	public static final int KABOOM_COMBO = 3;
	
	/**
	 * Values for Message.what sent by the loop and switched on in the Handler; they must stay
	 * distinct.
	 */
	public static final int MESSAGE_SCORE = 0;
	public static final int MESSAGE_LIFES = 1;
	public static final int MESSAGE_WIN = 2;
	public static final int MESSAGE_END_TRANSPARENCIA_LOSER = 5;
	public static final int MESSAGE_PLAY = 4;
	public static final int MESSAGE_END_WIN = 6;
	public static final int MESSAGE_LOSE = 8;
	public static final int MESSAGE_LOSE1 = 10;
	public static final int MESSAGE_COMBO = 9;
	public static final int MESSAGE_KBOOM = 11;

	/** The thread that actually draws the animation */
	private BugsInvasionThread bugsInvasionThread;
	/** Runs bugsInvasionThread's loop while a surface exists; each new surface gets a new one. */
	private Thread gameLoop;
	/**
	 * Score carried in from earlier play; added to this level's result in both end panels.
	 */
	private int initialScore;
	/**
	 * Best score stored for this level before this run; a win saves the new score only if it is
	 * not lower.
	 */
	private final int lastScore;
	private BugsInvasionGame game;

	/**
	 * Holds all game state and the frame loop. surfaceChanged wraps it in a new Thread as its
	 * Runnable, so this object outlives each loop thread and a later loop continues the same game.
	 */
	class BugsInvasionThread extends Thread {
		/**
		 * Result of the last updateGameState; when true the frame timer restarts instead of
		 * accumulating.
		 */
		private boolean aux;
		/**
		 * Frame counter for one swipe window, 0 to 3. The trail and the combo count are cleared
		 * only when it is 0, so one trail grows across several input frames.
		 */
		private int auxResetPath = 0;
		/**
		 * Last point that hit a bug; combo banners are drawn there.
		 */
		private int xx = 0;
		private int yy = 0;
		/**
		 * Time the cut sound last played; it plays at most once per 500 ms.
		 */
		private long timeRayo = 0;
		/**
		 * Parsed from the level name; 1, 2 and 3 pick which explanation signs are shown before
		 * READY.
		 */
		private int levelNumber = -1;
		/**
		 * Start at 1 until setSurfaceSize stores the real surface size.
		 */
		private int canvasHeight = 1;
		private int canvasWidth  = 1;
		private Context context;
		private Resources resources;
		/**
		 * Loop flag; surfaceDestroyed sets it false and then waits for the loop to end.
		 */
		private boolean run = false;
		/**
		 * Raised by the Timer thread and cleared by the loop after it releases a batch, so only
		 * the loop touches the bugs list.
		 */
		private boolean createBugs  = false;
		/**
		 * Bugs on screen, taken from allBugs in index order; finished bugs are removed by
		 * updateBugsPosition.
		 */
		private Vector<Bug> bugs;
		/**
		 * Banners on screen; each one is dropped about 1000 ms after it is created.
		 */
		private Vector<ComboObject> combos;
		private Handler handler;
		private Random random = new Random();
		/**
		 * Drives bug releases; cancelled once every bug is released or when the screen goes away.
		 */
		private Timer timer = null;
		/**
		 * Null until the first running frame; creating it there makes the schedule happen once.
		 */
		private TimerTask timerTask = null;
		
		//Bitmaps
		private Bitmap backgroundBitmap;
		private Bitmap readyBitmap;
		private Bitmap goBitmap;
		private Bitmap awesomeBitmap;
		private Bitmap kaboomBitmap;
		/**
		 * Side of the square kaboom banner, canvasWidth / 5.
		 */
		private int kaboomBitmapWidth;
		private Bitmap greatBitmap;
		private Bitmap excellentBitmap;
		private Bitmap transparenciaBitmap;
		private Bitmap cartelLevelInicioBitmap;
		private Bitmap cartelLevelFinBitmap;
		private Bitmap botonCerrarCartel;
		/**
		 * One bitmap that every tuber draws.
		 */
		private Bitmap[] tuberBitmap = new Bitmap[1];
		/**
		 * Frames indexed by bug.animationIndex: moving and kaboom use 0 to 2, eating 0 to 1,
		 * crashed 0 to 2. They are filled only for ResourcesID.BUG_COCKROACH.
		 */
		private Drawable[] bugsBitmap = new Drawable[3];
		private Drawable[] bugsKaboomBitmap = new Drawable[3];
		private Drawable[] bugsEatingBitmap = new Drawable[2];
		private Drawable[] bugsCrashedBitmap = new Drawable[3];
		
		//Constantes para la máquina de estados del juego
		public static final int STATE_LOSE    		 = 2;
		public static final int STATE_PAUSE   		 = 3;
		public static final int STATE_RUNNING 		 = 4;
		public static final int STATE_START         = 0;
		public static final int STATE_GO         = 6;
		public static final int STATE_CARTEL_INICIO         = 7;
		public static final int STATE_CARTEL_FIN            = 8;
		public static final int STATE_PLAY = 1;
		
		//Current game state
		public int state;
		
		//Otras constantes
		public static final int APPAREANCE_UP    = 0;
		public static final int APPAREANCE_DOWN  = 1;
		public static final int APPAREANCE_LEFT  = 2;
		public static final int APPAREANCE_RIGHT = 3;
		/**
		 * Bug hit box is 60% of the sprite in each direction, centred: a 100 px wide bug gets a 60
		 * px box offset by 20 px.
		 */
		public static final double POR_CIENTO_COLISION_BUG = 0.6;
		public static final int MAX_FPS = 20;
		/**
		 * Bugs step only after more than 50 ms of frame time has built up, which is 1000 /
		 * MAX_FPS.
		 */
		public static final int FRAME_PERIOD = 50;
		
		//Datos para captar el input
		private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		private Object inputQueueMutex = new Object();

		//Paint
		private Paint mPaint;
		private Paint strokePaint;
		/**
		 * Swipe trail; it is rewound when a new swipe window starts.
		 */
		private Path mPath;

		// Handle to the surface manager object we interact with
		private SurfaceHolder surfaceHolder;
		private int tuberWidth;
		private int tuberHeight;

		/**
		 * Normal bugs; bombs are counted in bugsKaboomCount, and totalBugs is the sum of the two.
		 */
		private int bugsCount;
		private int tuberCount;
		/**
		 * Pixels per step along a bug's faster axis.
		 */
		private double speed;
		/**
		 * Drawable resource id of the tuber image; bug holds the bug kind compared with
		 * ResourcesID.
		 */
		private int tuber;
		private int bug;
		/**
		 * Bugs released per timer tick.
		 */
		private int bugsPerAppareance;
		private ArrayList<Tuber> tubers;
		private int taskCreationBugIntervalInMillis;
		private int bugsKaboomCount;
		private String levelName;
		/**
		 * Time the lose state began; after 2500 ms doEDrawLoser asks for the lose panel.
		 */
		public long timeLose;
		/**
		 * Previous bug generated; a new bug that overlaps it is drawn again.
		 */
		private Bug lastBug;
		/**
		 * Every bug of the level, precomputed once the size is known and released in index order.
		 */
		private Bug[] allBugs;
		private int lastAppareance;
		/**
		 * Index of the next allBugs entry to release.
		 */
		private int bugsCreated;
		private int totalBugs;
		
		//Desplazar en y el cartel de finalizar nivel
		private boolean updateYCartel = false;
		/**
		 * Top left corner of the close button in canvas pixels; the touch test and drawing both
		 * use it.
		 */
		private int xCerrarCartel;
		private int yCerrarCartel;
		
		//Dimension cartel inicio y fin nivel
		private int cartelWidth;
		private int cartelHeight;
		
		private int bugWidth;
		private int bugHeight;
		
		private int botonCerrarWidth;
		private int botonCerrarHeight;
		
		/**
		 * Bugs sliced in the current swipe window; it shadows the outer boolean of the same name.
		 */
		private int combo;

		/**
		 * Copies the level's numbers, picks the first state from the level number, and decodes the
		 * bitmaps at their natural size. Scaling, tuber placement and bug creation wait for
		 * setSurfaceSize, because they need the surface width and height.
		 */
		public BugsInvasionThread(SurfaceHolder surfaceHolder, Context context, 
				Handler handler, Level level,ArrayList<Tuber> tubersGame) {
			// get handles to some important objects
			this.surfaceHolder = surfaceHolder;
			this.handler = handler;
			this.context = context;

			resources = context.getResources();
			
			bugsCount = level.getCountBugs();
			tuberCount = level.getCountTubers();
			speed = level.getSpeed();
			tuber = level.getTuber();
			bug = level.getBug();
			bugsPerAppareance = level.getBugsPerAppearance();
			taskCreationBugIntervalInMillis = level.getAppearanceSpeed();
			bugsKaboomCount = level.getCountBugsKaboom();
			levelName = level.getName();
			levelNumber = Util.getLevelNumber(levelName);
			totalBugs = bugsCount + bugsKaboomCount;
			
			// Levels 1 to 3 open with explanation signs that must be closed by touch; any other
			// level goes straight to READY.
			if(levelNumber == 1)
		    	state = STATE_CARTEL_INICIO;
		    else if(levelNumber == 2)
		    	state = STATE_CARTEL_FIN;
		    else if(levelNumber == 3)
		    	state = STATE_CARTEL_FIN;
		    else
		    	state = STATE_START;

			timer = new Timer();
			allBugs = new Bug[totalBugs];
			bugs = new Vector<Bug>();
			
			// Tubers passed in from an earlier view keep their positions, because setSurfaceSize
			// only creates tubers when the list is empty.
			if(tubersGame != null)
				tubers = tubersGame;
			else
				tubers = new ArrayList<Tuber>(tuberCount);
			
			combos = new Vector<ComboObject>();
			
			mPath = new Path();
			mPaint = new Paint();
			strokePaint = new Paint();
			Util.setAzStyle(mPaint, strokePaint, 1);
			
			// These reset the outer view's counters, so a new thread starts the level with no
			// score and no lost lives.
			score = 0;
			lifes = 0;
			bugsCreated = 0;
			
			if(backgroundBitmap == null)
				backgroundBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.background);
			
			if(readyBitmap == null)
				readyBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.ready);
			
			if(goBitmap == null)
				goBitmap = BitmapFactory.decodeResource(resources, R.drawable.go);
			
			if(greatBitmap == null)
				greatBitmap = BitmapFactory.decodeResource(resources, R.drawable.great);
			
			if(excellentBitmap == null)
				excellentBitmap = BitmapFactory.decodeResource(resources, R.drawable.excellent);
			
			if(awesomeBitmap == null)
				awesomeBitmap = BitmapFactory.decodeResource(resources, R.drawable.awesome);
			
			if(kaboomBitmap == null)
				kaboomBitmap = BitmapFactory.decodeResource(resources, R.drawable.kboom);
			
			if(transparenciaBitmap == null)
				transparenciaBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparencia_pierde);
			
			if(tuberBitmap[0] == null)
        	{
        		tuberBitmap[0] = BitmapFactory.decodeResource(resources, tuber);
        	}
			
			// Only the cockroach kind fills the drawable arrays; doDrawRunning indexes them for
			// every bug.
			switch (bug) {
				case ResourcesID.BUG_COCKROACH:
					bugsBitmap[0] = resources.getDrawable(R.drawable.c1);
		     		bugsBitmap[1] = resources.getDrawable(R.drawable.c2);
		     		bugsBitmap[2] = resources.getDrawable(R.drawable.c3);
		     		
		     		bugsKaboomBitmap[0] = resources.getDrawable(R.drawable.cucaracha_bomba1);
		     		bugsKaboomBitmap[1] = resources.getDrawable(R.drawable.cucaracha_bomba2);
		     		bugsKaboomBitmap[2] = resources.getDrawable(R.drawable.cucaracha_bomba3);
		     		
		     		bugsEatingBitmap[0] = resources.getDrawable(R.drawable.c1);
		     		bugsEatingBitmap[1] = resources.getDrawable(R.drawable.c2c);
		     		
		     		bugsCrashedBitmap[0] = resources.getDrawable(R.drawable.cucamuerta1);
		     		bugsCrashedBitmap[1] = resources.getDrawable(R.drawable.cucamuerta2);
		     		bugsCrashedBitmap[2] = resources.getDrawable(R.drawable.cucamuerta3);
		     		break;
	     		default:
	     			break;
	     	}
			
			// Level 1 has a start sign and an end sign, levels 2 and 3 only an end sign; every
			// level that has a sign also gets the close button.
			switch (levelNumber) {
				case 1:
					cartelLevelInicioBitmap = BitmapFactory.decodeResource(resources,
							R.drawable.m111);
					cartelLevelFinBitmap = BitmapFactory.decodeResource(resources,
							R.drawable.m112);
					botonCerrarCartel = BitmapFactory.decodeResource(resources,
							R.drawable.ayuda_cerrar);
					break;
				case 2:
					cartelLevelFinBitmap = BitmapFactory.decodeResource(resources,
							R.drawable.m121);
					botonCerrarCartel = BitmapFactory.decodeResource(resources,
							R.drawable.ayuda_cerrar);
					break;
				case 3:
					cartelLevelFinBitmap = BitmapFactory.decodeResource(resources,
							R.drawable.m131);
					botonCerrarCartel = BitmapFactory.decodeResource(resources,
							R.drawable.ayuda_cerrar);
					break;
				default:
					break;
			}
			
			BugsInvasionView.this.puntosPorMuerte = Util.puntosPorMuerte(bug);
		}
		
		/**
		 * Closes the sign on screen when the touch falls inside the close button box, edges
		 * included. On level 1 INICIO leads to FIN and FIN to START; on levels 2 and 3 FIN leads
		 * to START. Any other level or state ignores the touch.
		 */
		public void onTouchCartelExplicacion( float x , float y){
			
			if(levelNumber == 1)
			{
				if(state == STATE_CARTEL_INICIO)
				{
					if(x >= xCerrarCartel && x <= xCerrarCartel+botonCerrarWidth)
					{
						if(y >= yCerrarCartel && y <= yCerrarCartel+botonCerrarHeight)
						{
							this.setGameState(STATE_CARTEL_FIN);
						}
					}
				}
				else if(state == STATE_CARTEL_FIN)
				{
					if(x >= xCerrarCartel && x <= xCerrarCartel+botonCerrarWidth)
					{
						if(y >= yCerrarCartel && y <= yCerrarCartel+botonCerrarHeight)
						{
							this.setGameState(STATE_START);
						}
					}	
				}
			}
			else if(levelNumber == 2 || levelNumber == 3)
			{
				if(state == STATE_CARTEL_FIN)
				{
					if(x >= xCerrarCartel && x <= xCerrarCartel+botonCerrarWidth)
					{
						if(y >= yCerrarCartel && y <= yCerrarCartel+botonCerrarHeight)
						{
							this.setGameState(STATE_START);
						}
					}	
				}
			}
		}
		
		public ArrayList<Tuber> getTubers(){
			return this.tubers;
		}
		
		/**
		 * Returns cantidad ints drawn uniformly from inicio to fin, both included. With (1, 2, 4),
		 * (4 - 2 + 1) * Math.random() + 2 lies in [2, 5), and the cast truncates it to 2, 3 or 4.
		 */
		public int[] random(int cantidad,int inicio,int fin){
			int[] resultado=new int[cantidad];    	
            for(int i=0;i<resultado.length;i++){
                    resultado[i]=(int)((fin-inicio + 1)*Math.random()+inicio);
            }
            return resultado;
		}
		
		/**
		 * Splits the canvas into a 10 by 10 grid and picks column and row from 2 to 4 for each
		 * tuber. A pick that shares a column or a row with an earlier tuber is retried through
		 * i--, so each tuber has its own column and its own row.
		 */
		private void createTubers(){
			
			for (int i = 0; i < tuberCount; i++) {
				boolean isColision = false;
				int cuadranteX = this.random(1, 2, 4)[0];
				int cuadranteY = this.random(1, 2, 4)[0];
				for (int j = 0; j < i; j++) {
					if(cuadranteX == tubers.get(j).cuadranteX || cuadranteY == tubers.get(j).cuadranteY){
						isColision = true;
						i--;
						break;
					}
				}
				
				if(isColision == false){
					Tuber tuber = new Tuber();
					// Random spot inside the chosen cell: with canvasWidth 480 and column 3, x
					// lies from 144 to 192.
					tuber.x = this.random(1, (canvasWidth/10)*cuadranteX, (canvasWidth/10)*cuadranteX + (canvasWidth/10))[0];
					tuber.y = this.random(1, (canvasHeight/10)*cuadranteY, (canvasHeight/10)*cuadranteY + (canvasHeight/10))[0];
					// Centre of the tuber sprite; bugs aim at this point.
					tuber.touchedX = tuber.x + tuberWidth/2;
					tuber.touchedY = tuber.y + tuberHeight/2;
					// A retry adds nothing, so i equals the list size here and add(i, ...)
					// appends.
					tubers.add(i, tuber);
				}

			}
		}
		
		/**
		 * Precomputes every bug of the level: bomb slots, entry edge and spot, the tuber it heads
		 * for, its step, its rotation and both hit boxes. It needs tubers and the sizes from
		 * setSurfaceSize first.
		 */
		private void createBugs(){
            boolean[] bombas = new boolean[totalBugs];
            // pos comes from 0 to totalBugs - 2 and is rejected at 0 or next to a bomb, so bombs
            // sit at indexes 1 to totalBugs - 2 and are never adjacent.
            for (int cantBombas = bugsKaboomCount; cantBombas > 0; ) {
				int pos = random.nextInt(totalBugs-1);
				if(pos == 0 || bombas[pos] || bombas[pos-1] || bombas[pos+1])
					continue;
				bombas[pos] = true;
				cantBombas--;
			}
            
            for (int i = 0; i < totalBugs; i++) {
				Bug bug = new Bug();
				int r = random.nextInt(4);
        	
				// A draw equal to the last one is shifted by two: up to left, down to right, left
				// (4) to up, right (5) to down. Each edge drawn differs from the one drawn just
				// before it.
				if(r == lastAppareance){
					r = r + 2;
        		
					if(r == 4)
						r = 0;
					else if(r > 4)
						r = 1;
				}
				lastAppareance = r;
        		
				// Each bug starts fully outside the chosen edge, for example at y = -bugHeight for
				// the top edge, so it walks in.
				if(r == APPAREANCE_UP){
					//Aparicion por parte de arriba
					bug.x = random.nextInt(canvasWidth); 
					bug.y = 0 - bugHeight; 
				}else if(r == APPAREANCE_DOWN){
					//Aparicion por parte de abajo
					bug.x = random.nextInt(canvasWidth); 
					bug.y = canvasHeight;
				}else if(r == APPAREANCE_LEFT){
					//Aparicion por parte de la izquierda
					bug.x = 0 - bugWidth;
					bug.y = random.nextInt(canvasHeight); 
				}else if(r == APPAREANCE_RIGHT){  
					//Aparicion por parte de la derecha
					bug.x = canvasWidth;
					bug.y = random.nextInt(canvasHeight); 
				}
				
				// An overlap with the previous bug redoes this index with a new draw;
				// lastAppareance has already taken the rejected edge.
				if(Util.isBugCollision(bug, lastBug, bugWidth, bugHeight)){
					i--;
					continue;
				}
				lastBug = bug;
				
				//Calculamos hacia donde va a ir el bicho
				bug.touchedX = bug.x + bugWidth/2;
				bug.touchedY = bug.y + bugHeight/2;
				Tuber tuber = tubers.get(random.nextInt(tuberCount));
				
				// Absolute gaps on each axis; the sign of each step is set below from which side
				// the target is on.
				double deltaX;
				if(bug.touchedX > tuber.touchedX)
					deltaX = bug.touchedX - tuber.touchedX;
				else
					deltaX = tuber.touchedX - bug.touchedX;
				
				double deltaY;
				if(bug.touchedY > tuber.touchedY)
					deltaY = bug.touchedY - tuber.touchedY;
				else
					deltaY = tuber.touchedY - bug.touchedY;

				// The larger gap gets the full speed and the other speed / ratio, so the step
				// points at the tuber. With deltaX 300, deltaY 100 and speed 6, the ratio is 3, x
				// moves 6 and y moves 2 per step.
				if(deltaX > deltaY){
					double razon = deltaX / deltaY;
					if(bug.touchedX > tuber.touchedX)
						bug.xSpeed = -speed;
					else
						bug.xSpeed =  speed;
					if(bug.touchedY > tuber.touchedY)
						bug.ySpeed = -(speed / razon);
					else
						bug.ySpeed = (speed / razon);
				}else{
					double razon = deltaY / deltaX;
					if(bug.touchedX > tuber.touchedX)
						bug.xSpeed = -(speed / razon);
					else
						bug.xSpeed = (speed / razon);
					if(bug.touchedY > tuber.touchedY)
						bug.ySpeed = -speed;
					else
						bug.ySpeed = speed;
				}
				
				// Angle of the path from the horizontal, 0 to 90 degrees.
				double angulo = Math.atan(deltaY/deltaX);
				//Convertir angulo a grados
				angulo = angulo * (180/Math.PI);
				
				// Rotation is in degrees clockwise from facing up, as Canvas.rotate turns
				// clockwise: 90 faces right, 180 down, 270 left. A bug from the top with the
				// target to its right and angle 90 gets 90 + 90 = 180.
				if(r == APPAREANCE_UP){
					//Aparicion por parte de arriba
					if(bug.touchedX > tuber.touchedX)
						bug.rotation = 270 - angulo;
					else
						bug.rotation = 90 + angulo;
				}else if(r == APPAREANCE_DOWN){
					//Aparicion por parte de abajo
					if(bug.touchedX > tuber.touchedX)
						bug.rotation = 270 + angulo;
					else
						bug.rotation = 90 - angulo;
				}else if(r == APPAREANCE_LEFT){
					//Aparicion por parte de la izquierda
					if(bug.touchedY > tuber.touchedY)
						bug.rotation = 90 - angulo;
					else
						bug.rotation = 90 + angulo;
				}else if(r == APPAREANCE_RIGHT){  
					//Aparicion por parte de la derecha
					if(bug.touchedY > tuber.touchedY)
						bug.rotation = 270 + angulo;
					else
						bug.rotation = 270 - angulo;
				}
				
				// The tuber hit box shrinks or grows with the bug's heading; see
				// getPorcientoTuber.
				double porCientoColisionTuber = getPorcientoTuber(bug.rotation);
	
				// With tuberWidth 120 and 0.7 the box is 84 px wide and offset by 18 px, so it
				// stays centred on the tuber.
				bug.colWidthTuber = tuberWidth * porCientoColisionTuber;
				bug.colHeightTuber = tuberHeight * porCientoColisionTuber;

				bug.xOffsetTuber = ((double)tuberWidth - bug.colWidthTuber)/2;
				bug.yOffsetTuber = ((double)tuberHeight - bug.colHeightTuber)/2;
				
				bug.colWidthBug = bugWidth * POR_CIENTO_COLISION_BUG;
				bug.colHeightBug = bugHeight * POR_CIENTO_COLISION_BUG;
				bug.xOffsetBug = ((double)bugWidth - bug.colWidthBug)/2;
				bug.yOffsetBug = ((double)bugHeight - bug.colHeightBug)/2;
				if(bombas[i])
					bug.kaboom = true;
				allBugs[i] = bug;
			}
		}
		
		 /**
		  * Porcentaje del tuber usado para la colision segun la rotacion del bicho
		  */
		 public double getPorcientoTuber(double rotation)
		 {
			 double porciento = 0.3;
			 
			 if(rotation > 305)
			 {
			 }
			 else if(rotation > 295)
			 {
				 porciento = 0.4;
			 }
			 else if(rotation > 245)
			 {
				 porciento = 0.7;
				 
			 }
			 else if(rotation > 215)
			 {
				 porciento = 0.5;
			 }
			 else if(rotation > 140)
			 {
				 porciento = 0.5;
			 }
			 else if(rotation > 117)
			 {
				 porciento = 0.4;
			 }
			 else if(rotation > 70)
			 {
				 porciento = 0.7;
			 }
			 else if(rotation > 45)
			 {
				 porciento = 0.4;
			 }
			 
			return porciento;
		 }

		/**
		 * Frees every decoded bitmap and detaches the drawables. The loop must already have ended,
		 * because nothing may be drawn after this; surfaceDestroyed calls it only after join.
		 */
		public void recycleAll() {
			backgroundBitmap.recycle();
			readyBitmap.recycle();
			goBitmap.recycle();
			awesomeBitmap.recycle();
			kaboomBitmap.recycle();
			excellentBitmap.recycle();
			greatBitmap.recycle();
			transparenciaBitmap.recycle();
			
			if(cartelLevelInicioBitmap != null)
				cartelLevelInicioBitmap.recycle();
			
			if(cartelLevelFinBitmap != null)
				cartelLevelFinBitmap.recycle();
			
			if(botonCerrarCartel != null)
				botonCerrarCartel.recycle();
            
			for (int i = 0; i < tuberBitmap.length; i++) {
				tuberBitmap[i].recycle();
			}
         
			for (int i = 0; i < bugsBitmap.length; i++) {
				bugsBitmap[i].setCallback(null);

			}
         
			for (int i = 0; i < bugsCrashedBitmap.length; i++) {
				bugsCrashedBitmap[i].setCallback(null);
			}
         
			for (int i = 0; i < bugsEatingBitmap.length; i++) {
				bugsEatingBitmap[i].setCallback(null);
			}
         
			for (int i = 0; i < bugsKaboomBitmap.length; i++) {
				bugsKaboomBitmap[i].setCallback(null);
			}
		}

		/**
		 * Establece el tamanio de la surface y de los bitmaps segun el tamanio actual de la pantalla
		 * @param width nuevo ancho de la surface
		 * @param height nuevo alto de la surface
		 */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (surfaceHolder) {
				canvasWidth = width;
				canvasHeight = height;

				Bitmap backgroundBitmapAux = backgroundBitmap;
				backgroundBitmap = Bitmap.createScaledBitmap(
						backgroundBitmapAux, width, height, true);
				backgroundBitmapAux.recycle();
				
				Bitmap transparenciaBitmapAux = transparenciaBitmap;
				transparenciaBitmap = Bitmap.createScaledBitmap(
						transparenciaBitmapAux, width, height, true);
				transparenciaBitmapAux.recycle();

				Bitmap readyBitmapAux = readyBitmap;
				// READY is as wide as the screen and a third as tall; doDrawReady centres it with
				// the same width / 3.
				readyBitmap = Bitmap.createScaledBitmap(readyBitmapAux, width, width/3, true);
				readyBitmapAux.recycle();
				
				Bitmap goBitmapAux = goBitmap;
				goBitmap = Bitmap.createScaledBitmap(goBitmapAux, width, width/2, true);
				goBitmapAux.recycle();

				tuberWidth = canvasWidth / 4;
				tuberHeight = canvasWidth / 5;
				bugWidth = canvasWidth / 7;
				bugHeight = canvasWidth / 6;
				kaboomBitmapWidth = canvasWidth / 5;

				Bitmap awesomeBitmapAux = awesomeBitmap;
				awesomeBitmap = Bitmap.createScaledBitmap(
						awesomeBitmapAux, tuberWidth, tuberWidth/3, true);
				awesomeBitmapAux.recycle();
				
				Bitmap kaboomBitmapAux = kaboomBitmap;
				kaboomBitmap = Bitmap.createScaledBitmap(
						kaboomBitmapAux, kaboomBitmapWidth, kaboomBitmapWidth, true);
				kaboomBitmapAux.recycle();

				Bitmap greatBitmapAux = greatBitmap;
				greatBitmap = Bitmap.createScaledBitmap(
						greatBitmapAux, tuberWidth, tuberWidth/3, true);
				greatBitmapAux.recycle();

				Bitmap excellentBitmapAux = excellentBitmap;
				excellentBitmap = Bitmap.createScaledBitmap(
						excellentBitmapAux, tuberWidth, tuberWidth/3, true);
				excellentBitmapAux.recycle();
				
				for (int i = 0; i < tuberBitmap.length; i++) {
					Bitmap tb = tuberBitmap[i];
					tuberBitmap[i] = Bitmap.createScaledBitmap(tb, tuberWidth, tuberHeight, true);
					tb.recycle();
				}
				
				cartelWidth = canvasWidth/2;
				cartelHeight = canvasWidth/3;

				botonCerrarWidth = canvasWidth/15;
				botonCerrarHeight = canvasWidth/15;
				
				if(cartelLevelInicioBitmap != null)
				{
					Bitmap cartelLevel1BitmapAux = cartelLevelInicioBitmap;
					cartelLevelInicioBitmap = Bitmap.createScaledBitmap(
							cartelLevel1BitmapAux, cartelWidth, cartelHeight, true);
					cartelLevel1BitmapAux.recycle();
				}
				
				if(cartelLevelFinBitmap != null)
				{
					Bitmap cartelLevel2BitmapAux = cartelLevelFinBitmap;
					cartelLevelFinBitmap = Bitmap.createScaledBitmap(
							cartelLevel2BitmapAux, cartelWidth, cartelHeight, true);
					cartelLevel2BitmapAux.recycle();
				}
				
				if(botonCerrarCartel != null)
				{
					Bitmap botonCerrarCartelAux = botonCerrarCartel;
					botonCerrarCartel = Bitmap.createScaledBitmap(
							botonCerrarCartelAux, botonCerrarWidth, botonCerrarHeight, true);
					botonCerrarCartelAux.recycle();
					
					// The button sits over the right part of the sign on its top edge: width 480
					// and height 800 give x 300 and y 320.
					xCerrarCartel =  (canvasWidth/2) + (cartelWidth/4);
					yCerrarCartel =  (canvasHeight/2) - (cartelHeight/2);
				}
				
				// A reused tuber list keeps its layout.
				if(tubers.size() == 0)
					createTubers();
				
	            // Must follow tuber placement, because each bug picks a tuber and takes its size
	            // for the hit box.
	            createBugs();
			}
		}

		/**
		 * Sets the game mode. That is, whether we are running, in the
		 * failure state, in the ready state, etc.
		 * 
		 * @param mode
		 *            one of the STATE_* constants
		 */
		public void setGameState(int mode) {
			synchronized (surfaceHolder) {
				if(mode == STATE_RUNNING)
					BugsInvasionGame.runningGame = true;

				if(mode == STATE_LOSE)
					timeLose = System.currentTimeMillis();
				
				state = mode;
			}
		}

		public void setRunning(boolean b) {
			run = b;
		}

		/**
		 * Called on the Timer thread; the loop checks the flag on its next frame.
		 */
		public void onBugCreation() {
			createBugs = true;
		}
		
		/**
		 * Called on the UI thread. The point waits in the queue until the loop's next frame; if
		 * the wait is interrupted the point is dropped.
		 */
		public void onTouch(InputObject inputObject) {
			synchronized (inputQueueMutex){
				try{
					inputQueue.put(inputObject);
				}catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void run() {
			Canvas c = null;
			
			while (run) {
				try {
					c = surfaceHolder.lockCanvas(null);
					
					synchronized (surfaceHolder) {
						beginTime = System.currentTimeMillis();
						drawBackground(c);
						
						// Once lost, bugs stop moving and touches are no longer read.
						if(state != STATE_LOSE)
							aux = updateGameState(elapsedTime, c);
						
						doDraw(c);
						
						// Signs are drawn after doDraw so they cover the game.
						if(state == STATE_CARTEL_INICIO)
						{
							c.drawBitmap(cartelLevelInicioBitmap,canvasWidth/2-cartelWidth/2, canvasHeight/2-cartelHeight/2, null);
							c.drawBitmap(botonCerrarCartel,xCerrarCartel, yCerrarCartel, null);
						}
						
						if(state == STATE_CARTEL_FIN)
						{
							c.drawBitmap(cartelLevelFinBitmap,canvasWidth/2-cartelWidth/2, canvasHeight/2-cartelHeight/2, null);
							
							// On level 1 the end sign's button is moved down by canvasHeight / 25
							// the first time it shows, and the touch test uses the new position.
							if(!updateYCartel && levelNumber == 1)
							{
								yCerrarCartel += canvasHeight/25;
								updateYCartel = true;
							}
							
							c.drawBitmap(botonCerrarCartel,xCerrarCartel, yCerrarCartel, null);
						}
						
						//Obtenemos el tiempo transcurrido
						if (aux)
							elapsedTime = System.currentTimeMillis() - beginTime;
						else
							elapsedTime += System.currentTimeMillis() - beginTime;
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
						
						// GO stays on screen for Util.GO_TIME and then play starts. READY waits
						// until drawReady shows it was posted once, then stays for Util.READY_TIME
						// before GO.
						if(state == STATE_GO){
							try {
								Thread.sleep(Util.GO_TIME);
							} catch (InterruptedException e) {
							}
							BugsInvasionThread.this.setGameState(STATE_RUNNING);
						}else if(state == STATE_START && drawReady){
							try {
								Thread.sleep(Util.READY_TIME);
							} catch (InterruptedException e) {
							}
							BugsInvasionThread.this.setGameState(STATE_GO);
						}
					}
				}
			}
		}
		
		/**
		 * Dibuja el background del juego
		 */
		private void drawBackground(Canvas canvas) {
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			
			for(int i=0; i <tuberCount; i++){
				canvas.drawBitmap(tuberBitmap[0], tubers.get(i).x, tubers.get(i).y, null);
			}
		}
		
		/**
		 * Set by doDraw on the first START frame and never cleared.
		 */
		private boolean drawReady = false;
		private long beginTime = 0;
		private long elapsedTime = 0;
		
		/**
		 * Per frame, in this order: drop old banners, release a bug batch if the timer asked, hit
		 * test queued touches, draw the trail, award a combo, advance the swipe window, and step
		 * the bugs if enough time passed. Returns true when the level ended here or bugs stepped.
		 */
		private boolean updateGameState(long elapsedTime, Canvas canvas){
			
			//Borramos el combo antiguo
			if(combos.size() != 0){
				// Banners older than 1000 ms are removed.
				for (int i=0; i < combos.size(); i++) {
					ComboObject comboObject = combos.elementAt(i);
					if(System.currentTimeMillis() - comboObject.time > 1000){
						combos.removeElementAt(i);
					}
				}
			}
			
			//Hay que agregar más Bugs cada vez que suceda el evento del timer
			if(createBugs)
			{
				if(bugsCreated < totalBugs)
				{
					for (int i = 0; i < bugsPerAppareance; i++) {
						bugs.add(allBugs[bugsCreated]);
						bugsCreated ++;
						
						// The last bug stops the timer and ends the batch early.
						if(bugsCreated == totalBugs)
						{
							timer.cancel();
							break;
						}
					}
				}
				
				createBugs = false;
			}
			
			/*
			 *  Input de los tocques. Se examina la queue de inputs y se determina
			 *  si hubo alguna colision de los inputs con alguno de los Bugs
			 */
			if(auxResetPath == 0)
			{
				mPath.rewind();
				combo = 0;
			}
			boolean first = true;
			boolean in = false;
			boolean capture = true;
			
			synchronized (inputQueueMutex) {
				
				final ArrayBlockingQueue<InputObject> inputQueue = this.inputQueue;
				
				// The cut sound plays at the start of a window that has input, and no sooner than
				// 500 ms after the last one.
				if(!inputQueue.isEmpty() && auxResetPath == 0 &&  System.currentTimeMillis() - timeRayo > 500){
					//Rayo
					if(soundActive)
						SoundManager.getInstance(game).playSound(R.raw.cut_1, 0.5f, 0.5f, 1, 0);
					timeRayo = System.currentTimeMillis();
				}
				
				while (!inputQueue.isEmpty()) {
					
					in = true;
					
					try {
						final InputObject input = inputQueue.take();

						// The first point of a window starts the trail. After that the capture
						// flag flips on every point, so only every second point extends the trail,
						// while every point is hit tested.
						if (first && auxResetPath == 0){
							first = false;
							mPath.moveTo(input.x, input.y);
						}
						else{
							if(capture)
								mPath.lineTo(input.x, input.y);
						}
						
						if(capture)
							capture = false;
						else
							capture = true;
						
						//Cuando se evalua el input del usuario
						for (int i=0; i < bugs.size(); i++) {
							final Bug bug = bugs.elementAt(i);
							
							if(bug.moving)
								if(input.x >= bug.x + bug.xOffsetBug
								   && input.x <= bug.x + bug.xOffsetBug + bug.colWidthBug)
									if(input.y >= bug.y + bug.yOffsetBug
										&& input.y <= bug.y + bug.yOffsetBug + bug.colHeightBug){
									
									xx = input.x;
									yy = input.y;

									// A sliced bomb costs 1500 points and a life, counts as
									// finished, resets the combo and shows a kaboom banner.
									if(bug.kaboom){
										//Explosión
										combos.add(new ComboObject(KABOOM_COMBO, xx, yy, System.currentTimeMillis()));
										combo = 0;
										bug.moving = false;
										bug.crashed = true;
										bug.animationIndex = 0;
										
										if(soundActive)
											SoundManager.getInstance(game).playSound(R.raw.bug_bomb, 1, 1, 1, 0);
										
										BugsInvasionView.this.score -= 1500;
										BugsInvasionView.this.bugsPassed ++;
										BugsInvasionView.this.lifes ++;
										
										Message msg = handler.obtainMessage();
										// Returning ends the frame at once; the points still
										// queued stay for the next frame.
										if(BugsInvasionView.this.bugsPassed == totalBugs){
											if(BugsInvasionView.this.lifes == TOTAL_LIFES){
												msg.what = MESSAGE_LOSE;
												handler.sendMessage(msg);
												setGameState(STATE_LOSE);
												return true;
											}else{
												msg.what = MESSAGE_WIN;
												handler.sendMessage(msg);
												return true;
											}
										}else{
											if(BugsInvasionView.this.lifes == TOTAL_LIFES){
												msg.what = MESSAGE_LOSE;
												handler.sendMessage(msg);
												setGameState(STATE_LOSE);
												return true;
											}
										}
										
										msg.what = MESSAGE_KBOOM;
										handler.sendMessage(msg);
									}else{
										if(soundActive)
											SoundManager.getInstance(game).playSound(R.raw.bug_dead, 1, 1, 1, 0);
										//Sumamos el combo
										combo ++;
										bug.moving = false;
										bug.crashed = true;
										bug.animationIndex = 0;
										
										// A normal kill adds its points, counts as finished and
										// adds to the combo.
										BugsInvasionView.this.score += BugsInvasionView.this.puntosPorMuerte;
										BugsInvasionView.this.bugsPassed ++;
										
										Message msg = handler.obtainMessage();
										if(BugsInvasionView.this.bugsPassed == totalBugs){
											msg.what = MESSAGE_WIN;
											handler.sendMessage(msg);
											return true;
										}
										msg.what = MESSAGE_SCORE;
										handler.sendMessage(msg);
									}
								}
						}
						// The point goes back to its pool after it has been tested against every
						// bug.
						input.returnToPool();
					} catch (InterruptedException e) {
					}
					
				}

				// The same trail is drawn with both paints.
				canvas.drawPath(mPath, mPaint);
				canvas.drawPath(mPath, strokePaint);
				
				// Combo is judged on the frame after three frames in a row with input, and counts
				// every kill since the window opened: 3 gives GREAT, 4 EXCELLENT, 5 or more
				// AWESOME, each with its bonus and a banner at the last hit point.
				if(auxResetPath == 3 && combo >= 3){
					//Add combo!!
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_COMBO;
					
					//GREAT
					if(combo == 3){
						combos.add(new ComboObject(GREAT_COMBO, xx, yy, System.currentTimeMillis()));
						BugsInvasionView.this.score += Util.getPuntosCombo(1);
					}
					//EXCELLENT
					else if(combo == 4){
						combos.add(new ComboObject(EXCELLENT_COMBO, xx, yy, System.currentTimeMillis()));
						BugsInvasionView.this.score += Util.getPuntosCombo(2);
					}
					//AWESOME
					else if(combo >= 5){
						combos.add(new ComboObject(AWESOME_COMBO, xx, yy, System.currentTimeMillis()));
						BugsInvasionView.this.score += Util.getPuntosCombo(3);
					}
					
					handler.sendMessage(msg);
				}
			}		
			
			// The window grows by one per frame with input and wraps from 3 to 0; a frame without
			// input closes it at once.
			if(in){
				auxResetPath ++;
				
				if(auxResetPath > 3)
					auxResetPath = 0;
			}else{
				auxResetPath = 0;
			}
				

			
			//Ahora movemos los Bugs respetando el FPS
			if (elapsedTime > FRAME_PERIOD) {
				return updateBugsPosition();
			}
			
			return false;
		}
		

		
		/**
		 * Steps each bug: a moving one is tested against every tuber and then moved, an eating one
		 * loops its frames, a crashed one plays its death frames and leaves. Returns true even
		 * when no bug is on screen, which restarts the frame timer.
		 */
		private boolean updateBugsPosition(){
			//Actualizamos cada Bug en función de su posición y velocidad
			if(bugs == null || bugs.size() == 0)
				return true;
			
			for (int i=0; i < bugs.size(); i++) {
				final Bug bug = bugs.elementAt(i);
				
				if(bug.moving)
				{
					// A box test on both hit boxes, using the tuber box this bug got from its
					// heading.
					for (int j=0; j < tuberCount; j++) {
						
						double left1 = bug.x + bug.xOffsetBug;
						double left2 = tubers.get(j).x + bug.xOffsetTuber;
						
						double top1 = bug.y + bug.yOffsetBug;
						double top2 = tubers.get(j).y + bug.yOffsetTuber;
						
						if (!(top1 + bug.colHeightBug < top2 || top1 > top2 + bug.colHeightTuber
				        	|| left1 + bug.colWidthBug < left2 || left1 > left2 + bug.colWidthTuber)) 
						{
							// A bomb reaching a tuber just disappears and counts as finished; no
							// life is lost.
							if(bug.kaboom){
								bugs.removeElementAt(i);
								
								BugsInvasionView.this.bugsPassed ++;
								
								Message msg = handler.obtainMessage();
								if(BugsInvasionView.this.bugsPassed == totalBugs){
									msg.what = MESSAGE_WIN;
									handler.sendMessage(msg);
									return true;
								}
								// The bomb is gone, so no other tuber is checked for it.
								break;
							}else{
								//Activar animacion de comiendo y aumentar las vidas, es posible que hayan perdido
								Message msg = handler.obtainMessage();

								// A bite costs a life, and the bug stays on screen playing the
								// eating animation.
								BugsInvasionView.this.lifes ++;
								BugsInvasionView.this.bugsPassed ++;
								
								bug.moving = false;
								bug.eating = true;
								bug.animationIndex = 0;
								
								// Lost lives are checked before the win, so a final bug that uses
								// up the last life ends the level as lost.
								if(BugsInvasionView.this.lifes == TOTAL_LIFES){
									msg.what = MESSAGE_LOSE;
									handler.sendMessage(msg);
									setGameState(STATE_LOSE);
									return true;
								}
								
								if(BugsInvasionView.this.bugsPassed == totalBugs){
									msg.what = MESSAGE_WIN;
									handler.sendMessage(msg);
									return true;
								}
								
								//Vibración
								BugsInvasionGame.vibrator.vibrate(500);
								
								//Sonido de alerta
								if(soundActive)
									SoundManager.getInstance(game).playSound(R.raw.bug_bite, 1, 1, 1, 1);

								msg.what = MESSAGE_LIFES;
								handler.sendMessage(msg);
								// Once one tuber is bitten the other tubers are not tested for
								// this bug.
								break;
							}
						}
					}
				
					//Change x and y
					if(bug.moving)
					{
						bug.x += bug.xSpeed;
						bug.y += bug.ySpeed;
						
						if(bug.animationIndex == 2)
							bug.animationIndex = 0;
						else
							bug.animationIndex ++;
					}
				}
				else if(bug.eating){
					if(bug.animationIndex == 1)
						bug.animationIndex = 0;
					else
						bug.animationIndex ++;
				}else if(bug.crashed){
					//Aqui avanza la animacion de la muerte
					if(bug.kaboom)
						bugs.removeElementAt(i);
					else{
						if(System.currentTimeMillis() - bug.lastChangeAnimationIndex > 500){
							if(bug.animationIndex == 2)
								bugs.removeElementAt(i);
							else{
								bug.animationIndex ++;
								bug.lastChangeAnimationIndex = System.currentTimeMillis();
							}
						}
					}
				}
			}
			
			return true;
		}

		
		/**
		 * Draws the current state of the game Canvas.
		 */
		private void doDraw(Canvas canvas) {
			if (state == STATE_START) {
				doDrawReady(canvas);
				drawReady = true;
			} else if(state == STATE_GO){
				doDrawGo(canvas);
			} else if (state == STATE_LOSE) {
				long now = System.currentTimeMillis();
				doDrawLoser(now, canvas);
			} else if(state == STATE_RUNNING){
				// The first running frame schedules bug releases with no delay, so the first batch
				// comes on the next frames.
				if(timerTask == null){
	            	timerTask = new TimerTask() {
	    				@Override
	    				public void run() {
	    					BugsInvasionThread.this.onBugCreation();
	    				}
	            	};
				
	            	timer.schedule(timerTask, 0, taskCreationBugIntervalInMillis);
	            }
				
				doDrawRunning(canvas);
			}
		}
		
		/**
		 * Draws READY to the Canvas during the "ready state".
		 */
		public void doDrawReady(Canvas canvas) {
			// Centres READY: height 800 and width 480 put its top at 400 - 80 = 320.
			canvas.drawBitmap(readyBitmap,0, (canvasHeight / 2) - (canvasWidth/3/2), null);
		}
		
		/**
		 * Draws GO to the Canvas during the "go state".
		 */
		private void doDrawGo(Canvas canvas) {
			// GO is width / 2 tall, so width 480 and height 800 put its top at 400 - 120 = 280.
			canvas.drawBitmap(goBitmap,0, (canvasHeight / 2) - (canvasWidth/2/2), null);
		}
		
		/**
		 * Draws the Bugs to the Canvas during the running state in the level.
		 */
		private void doDrawRunning(Canvas canvas) {
			//Despues dibujar los Bugs
				if(bugs == null || bugs.size() == 0)
					return;
				
				final int length = bugs.size();

				for (int i = 0; i < length; i++) {
					final Bug bug = bugs.elementAt(i);
					canvas.save();
					canvas.rotate((float) bug.rotation, (float) bug.x + bugWidth/2, (float) bug.y + bugHeight/2);

					if(bug.moving)
					{
						if(bug.kaboom)
						{
							bugsKaboomBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
					        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);
							bugsKaboomBitmap[bug.animationIndex].draw(canvas);
						}else{
							bugsBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
					        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);	
							bugsBitmap[bug.animationIndex].draw(canvas);
						}
					}
					else if(bug.eating){
						bugsEatingBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
				        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);
						bugsEatingBitmap[bug.animationIndex].draw(canvas);
					}
					else if(bug.crashed){
						bugsCrashedBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
				        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);
						bugsCrashedBitmap[bug.animationIndex].draw(canvas);
					}
					
					canvas.restore();
				}
				
				drawCombos(canvas);
		}
		
		/**
		 * Draws the Bugs to the Canvas during the loser game.
		 */
		private void doDrawLoser(long now, Canvas canvas) {
				//Despues dibujar los Bugs
				if(bugs == null | bugs.size() == 0)
					return;
				
				final int length = bugs.size();

				for (int i = 0; i < length; i++) {
					final Bug bug = bugs.elementAt(i);
					
					if(bug.moving)
					{
						canvas.save();
						canvas.rotate((float) bug.rotation, (float) bug.x + bugWidth/2, (float) bug.y + bugHeight/2);

						if(bug.kaboom)
						{
							bugsKaboomBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
					        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);
							bugsKaboomBitmap[bug.animationIndex].draw(canvas);
						}else{
							bugsBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
					        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);	
							bugsBitmap[bug.animationIndex].draw(canvas);
						}
						
						canvas.restore();
					}
					else if(bug.eating){
						canvas.save();
						canvas.rotate((float) bug.rotation, (float) bug.x + bugWidth/2, (float) bug.y + bugHeight/2);
						bugsEatingBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
				        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);
						bugsEatingBitmap[bug.animationIndex].draw(canvas);
						canvas.restore();
					}
					else if(bug.crashed){
						canvas.save();
						canvas.rotate((float) bug.rotation, (float) bug.x + bugWidth/2, (float) bug.y + bugHeight/2);
						bugsCrashedBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y,
				        		(int) bug.x + bugWidth, (int) bug.y + bugHeight);
						bugsCrashedBitmap[bug.animationIndex].draw(canvas);
						canvas.restore();
					}
				}
				
				drawCombos(canvas);
				canvas.drawBitmap(transparenciaBitmap, 0, 0, null);
				
				if(now - timeLose >= 2500){
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_LOSE1;
					handler.sendMessage(msg);
				}
		}
		
		/**
		 * GREAT, EXCELLENT and AWESOME are tuberWidth by tuberWidth / 3 and centred on the hit
		 * point; kaboom is a centred square.
		 */
		public void drawCombos(Canvas canvas){
			if(combos.size() == 0)
				return;

			for (int i=0; i < combos.size(); i++) {
				ComboObject comboObject = combos.elementAt(i);
				if(comboObject.typeCombo == GREAT_COMBO)
					canvas.drawBitmap(greatBitmap, comboObject.x - tuberWidth/2, 
							comboObject.y - (tuberWidth/3/2), null);
				else if(comboObject.typeCombo == EXCELLENT_COMBO)
					canvas.drawBitmap(excellentBitmap, comboObject.x - tuberWidth/2, 
							comboObject.y - (tuberWidth/3/2), null);
				else if(comboObject.typeCombo == AWESOME_COMBO)
					canvas.drawBitmap(awesomeBitmap, comboObject.x - tuberWidth/2, 
							comboObject.y - (tuberWidth/3/2), null);
				else
					canvas.drawBitmap(kaboomBitmap, comboObject.x - kaboomBitmapWidth/2, 
							comboObject.y - (kaboomBitmapWidth/2), null);
			}
		}
	}

	/**
	 * Constructs a BugsInvasionView for the given level.
	 * 
	 * @param context
	 * @param level
	 * @param tubers
	 */
	public BugsInvasionView(Context context, Level level, ArrayList<Tuber> tubers) {
		super(context);
		game = (BugsInvasionGame) context;
		lastScore = level.getScore();
		
		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// create thread only; it's started in surfaceChanged()
		if (!isInEditMode()) {

			bugsInvasionThread = new BugsInvasionThread(getHolder(), getContext(),
					new Handler() {
						@Override
						public void handleMessage(Message m) {
							int totalScore;

							switch (m.what) {
							// Only refreshes the score text.
							case MESSAGE_SCORE:
								BugsInvasionView.this.scoreLayout
										.setText("Score: " + score);
								break;
							case MESSAGE_COMBO:
								BugsInvasionView.this.scoreLayout
										.setText("Score: " + score);
								BugsInvasionView.this.combo = true;
								break;
							case MESSAGE_LIFES:
								// lifes is 1 to 3 here. Every icon up to lifes breaks, so two bites
								// whose messages both read the same count still break two icons.
								if(lifes <= TOTAL_LIFES)
									for (int i = 0; i < lifes; i++)
										((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
								break;
							// Shows this level's score and a total of initialScore plus the better
							// of lastScore and score. With initialScore 5000, lastScore 1200 and
							// score 1500 the total is 6500 and 1500 is saved. The next button is
							// hidden on the last level.
							case MESSAGE_WIN:
								
								BugsInvasionView.this.scoreWin
										.setText(score+"");
								
								if (lastScore > score){
									totalScore = initialScore + (lastScore);
								}else{
									totalScore = initialScore + (score);
									BugsInvasionView.this.game.saveScore(score);
								}
								
								BugsInvasionView.this.scoreWin_total
										.setText(totalScore + "");

								if(BugsInvasionView.this.game.isLastLevel())
									BugsInvasionView.this.game.findViewById(R.id.bt_next).
										setVisibility(View.GONE);
								
								BugsInvasionView.this.winnerGame
										.setVisibility(View.VISIBLE);
								BugsInvasionView.this.win = true;
								
								BugsInvasionView.this.game.unblockLevel();
								BugsInvasionGame.runningGame = false;
								break;
							// Breaks the icons for all lost lives and plays the lose sound if
							// music is on; the panel comes later with MESSAGE_LOSE1.
							case MESSAGE_LOSE:
								if(lifes <= TOTAL_LIFES)
									for (int i = 0; i < lifes; i++)
										((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
								BugsInvasionGame.runningGame = false;
								
								if(musicActive)
									SoundManager.getInstance(BugsInvasionView.this.game).playSound(R.raw.lose, 1, 1, 1, 0);
								break;
							case MESSAGE_KBOOM:
								if(lifes <= TOTAL_LIFES)
									for (int i = 0; i < lifes; i++)
										((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
								
								BugsInvasionView.this.scoreLayout
									.setText("Score: " + score);
								break;
							// A lost level adds nothing, so the total is only initialScore.
							case MESSAGE_LOSE1:
								BugsInvasionView.this.scoreLoser
										.setText(score+"");
								totalScore = initialScore;
								
								BugsInvasionView.this.scoreLoser_total
										.setText(totalScore+"");
								BugsInvasionView.this.loserGame
										.setVisibility(View.VISIBLE);
								break;
							}
						}
					}, level, tubers);
		}

		setFocusable(true);
		setFocusableInTouchMode(true);
		// Read after the thread is built; the loop reads them while it runs.
		soundActive = Settings.getSound(game);
		musicActive = Settings.getMusic(game);
	}
	
	/**
	 * Lets the caller keep tuber positions so a new view can reuse them.
	 */
	public ArrayList<Tuber> getTubers(){
		return bugsInvasionThread.getTubers();
	}

	public void onTouchCartelExplicacion(float x, float y){
		bugsInvasionThread.onTouchCartelExplicacion(x, y);
	}
	
	/**
	 * Called from the UI thread; the loop reads the point on its next frame.
	 */
	public void onTouch(InputObject inputObject) {
		bugsInvasionThread.onTouch(inputObject);
	}

	/**
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Callback invoked when the Surface size or format changes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// This is to get the viewSurface info. The bitmaps are scaled for the first surface only;
		// a surface that comes back keeps them and the game goes on where it stopped.
		if (gameLoop == null)
			bugsInvasionThread.setSurfaceSize(width, height);

		// A first surface, or a loop that has ended, gets a new Thread around the same game
		// object, so play continues where it stopped.
		if (gameLoop == null || !gameLoop.isAlive()) {
			bugsInvasionThread.setRunning(true);
			gameLoop = new Thread(bugsInvasionThread);
			gameLoop.start();
		}
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode

		bugsInvasionThread.setRunning(false);
		
		try {
			// Gives the loop time to see the stopped flag before the join below.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		
		boolean retry = true;

		while (retry) {
			try {
				// Waits until the loop has finished so nothing draws on the surface after it is
				// gone; an interrupted wait is tried again.
				gameLoop.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}

		// Once the loop has ended, the bitmaps and the bug timer are released if the screen is
		// going away. Otherwise, as after Home, the next surface goes on with them.
		if (game.isFinishing() || game.isChangingConfigurations()) {
			// Freeing bitmaps and stopping the timer is only done here, when the screen is
			// leaving.
			bugsInvasionThread.recycleAll();
			bugsInvasionThread.timer.cancel();
		}
	}

	/**
	 * These setters link the layout's widgets that the Handler updates.
	 */
	public void setVidasLayout(LinearLayout vidasLayout) {
		this.vidasLayout = vidasLayout;

	}

	public void setScoreLayout(TextView scoreLayout) {
		this.scoreLayout = scoreLayout;
	}
	
	public void setWinnerGame(LinearLayout winnerGame) {
		this.winnerGame = winnerGame;
	}
	
	public void setLoserGame(LinearLayout loserGame) {
		this.loserGame = loserGame;
	}
	
	public void setScoreLoser(TextView loser) {
		this.scoreLoser = loser;
	}
	
	public void setScoreWin(TextView win) {
		this.scoreWin = win;
	}
	
	public void setScoreWin_total(TextView win) {
		this.scoreWin_total = win;
	}
	
	public void setScoreLoser_total(TextView loser){
		this.scoreLoser_total = loser;
	}
	
	/**
	 * Replaces the activity taken from the context in the constructor; it is used for sounds,
	 * saving and the panels.
	 */
	public void setGame(BugsInvasionGame game){
		this.game = game;
	}
	
	/**
	 * Score carried into this level; both end panels add it to their totals.
	 */
	public void setInitialScore(int initialScore){
		this.initialScore = initialScore;
	}
}
