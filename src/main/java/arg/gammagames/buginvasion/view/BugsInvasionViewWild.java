/*
 * Runs one round of a touch game on a SurfaceView. The inner BugsInvasionThread loads the sprites.
 * On the first surfaceChanged it scales them to the surface, places the tubers, prebuilds every
 * bug and Hoja, and then starts a loop that draws one frame per pass. Each pass drains touch
 * points queued by onTouch into a cut path, tests them against live bugs, moves bugs toward a
 * tuber and checks for bites, while two TimerTasks release the prebuilt bugs and Hoja objects into
 * play. Results reach the UI thread as Handler messages, and the handler updates the life icons,
 * the score text and the win or lose panels; both sides share the outer score, lifes and
 * bugsPassed fields.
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
import arg.gammagames.buginvasion.Hoja;
import arg.gammagames.buginvasion.InputObject;
import arg.gammagames.buginvasion.Level;
import arg.gammagames.buginvasion.R;
import arg.gammagames.buginvasion.ResourcesID;
import arg.gammagames.buginvasion.SoundManager;
import arg.gammagames.buginvasion.Tuber;
import arg.gammagames.buginvasion.Util;
import arg.gammagames.buginvasion.activity.BugsInvasionGameWild;
import arg.gammagames.buginvasion.activity.Settings;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class BugsInvasionViewWild extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Counts lives lost, not lives left: a bite or a cut bomb adds one, MESSAGE_LIFES breaks that
	 * many icons, and reaching TOTAL_LIFES ends the round as a loss.
	 */
	public int lifes = 0;
	/**
	 * Round score, written by the game thread and read by the handler for the score text. Kills
	 * add their points, combos add a bonus and a cut bomb takes 1500 off, so it can fall below
	 * zero.
	 */
	public int score = 0;
	/**
	 * Raised by the handler on MESSAGE_COMBO; within this class it is never set back to false. The
	 * thread's own int combo shadows it inside the inner class.
	 */
	public boolean combo = false;
	/**
	 * Set by the handler when MESSAGE_WIN arrives, after the winner panel is shown.
	 */
	public boolean win = false;
	/**
	 * Bugs whose fate is settled: cut, bitten into a tuber, or a bomb that reached one. When it
	 * equals the thread's totalBugs the round ends, as a win unless a lose check fires first.
	 */
	public int bugsPassed = 0;
	/**
	 * Number of life icons in vidasLayout; also the lifes value at which the round is lost.
	 */
	public static final int TOTAL_LIFES = 3;
	/**
	 * Values of Message.what sent from the game thread to the handler built in the constructor,
	 * where each handled value has its own case.
	 */
	public static final int MESSAGE_SCORE = 0;
    public static final int MESSAGE_LIFES = 1;
    public static final int MESSAGE_WIN = 2;
    public static final int MESSAGE_PLAY = 4;
    public static final int MESSAGE_END_TRANSPARENCIA_LOSER = 5;
    public static final int MESSAGE_LOSE = 8;
    public static final int MESSAGE_LOSE1 = 10;
    public static final int MESSAGE_KBOOM = 11;
    
    public static final int MESSAGE_COMBO = 9; 
    
    /**
     * Kinds of ComboObject popups. The value picks the bitmap in drawCombos, and for the first
     * three kinds the value plus one is what Util.getPuntosCombo receives when the bonus is added.
     */
    public static final int EXCELLENT_COMBO = 1;
    public static final int AWESOME_COMBO = 2;
    public static final int GREAT_COMBO = 0;
    public static final int KABOOM_COMBO = 3;
    
    public static final int MESSAGE_END_WIN = 6;
    
    /**
     * Read from Settings in the constructor. soundActive gates the cut, hit, bite and bomb sounds
     * played on the game thread, while musicActive gates the lose sound played by the handler.
     */
    public boolean soundActive = true;
	public boolean musicActive = true;
	
	/**
	 * Holds all game state and the loop body. It is created only outside edit mode, and the
	 * forwarding methods below assume it exists.
	 */
	private BugsInvasionThread bugsInvasionThread;
	/** Runs bugsInvasionThread's loop while a surface exists; each new surface gets a new one. */
	private Thread gameLoop;
	/**
	 * The hosting activity, taken by casting the constructor's context, so the view can only be
	 * built from a BugsInvasionGameWild; setGame can replace it later.
	 */
	private BugsInvasionGameWild game;
	private TextView scoreLayout;
	private LinearLayout winnerGame;
	private LinearLayout loserGame;
	private LinearLayout vidasLayout;
	private TextView scoreLoser;
	private TextView scoreWin;
	private TextView scoreWin_total;
	private TextView scoreLoser_total;
	/**
	 * Score stored for this level before the round. MESSAGE_WIN compares it with the new score to
	 * choose the total shown and to decide whether to save.
	 */
	private final int lastScore;
	/**
	 * Set through setInitialScore; it is the base of both totals shown at the end of the round.
	 */
	private int initialScore;

	/**
	 * Registers the holder callback, creates the game thread with a Handler tied to the looper of
	 * the thread building the view, and reads the sound settings. The Handler's switch runs on
	 * that looper, so the view changes it makes are kept off the game thread.
	 */
	public BugsInvasionViewWild(Context context, Level level, ArrayList<Tuber> tubers) {
		super(context);
		
		game = (BugsInvasionGameWild) context;
		this.lastScore = level.getScore();
		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
		if (!isInEditMode()) {
			bugsInvasionThread = new BugsInvasionThread(getHolder(), getContext(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_LIFES:
						// Every icon up to lifes breaks, so two bites in one frame break two. The
						// guard keeps the index inside the three icons.
						if (lifes <= TOTAL_LIFES)
							for (int i = 0; i < lifes; i++)
								((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
						break;
					// Breaks the icons as MESSAGE_LIFES does, clears the activity's runningGame
					// flag and plays the lose sound; the loser panel itself waits for
					// MESSAGE_LOSE1.
					case MESSAGE_LOSE:
						if (lifes <= TOTAL_LIFES)
							for (int i = 0; i < lifes; i++)
								((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
						BugsInvasionGameWild.runningGame = false;
						if (musicActive)
							SoundManager.getInstance(game).playSound(R.raw.lose, 1, 1, 1, 0);
						break;
					// Sent by doDrawLoser on every frame once 2500 ms have passed since the loss,
					// so this case runs many times, each time setting the same texts and
					// visibility. The total shown is initialScore alone, so a lost round adds
					// nothing to it.
					case MESSAGE_LOSE1:
						scoreLoser.setText(score + "");
						int totalScore2 = (initialScore);
						scoreLoser_total.setText(totalScore2 + "");
						loserGame.setVisibility(View.VISIBLE);
						break;
					// Shows the round score and a total built from the better of the round score
					// and the stored score. With initialScore 2000: lastScore 800 and score 500
					// show 2800 and save nothing; score 900 shows 2900 and saves 900. Equal scores
					// also save, because only a strictly larger lastScore skips the save. It then
					// hides the next button on the last level, shows the panel and calls
					// unblockLevel.
					case MESSAGE_WIN:
						scoreWin.setText(score + "");
						int totalScore1;
						if (lastScore > score){
							 totalScore1 = initialScore + lastScore;
						}else{
							totalScore1 = (initialScore + score);
							game.saveScore(score);
						}
						scoreWin_total.setText(totalScore1 + "");
						if (game.isLastLevel())
							game.findViewById(R.id.bt_next).setVisibility(View.GONE);
						winnerGame.setVisibility(View.VISIBLE);
						win = true;
						game.unblockLevel();
						BugsInvasionGameWild.runningGame = false;
						break;
						
					// The game thread has already added the bonus to score, so this case only
					// refreshes the text and raises the combo flag.
					case MESSAGE_COMBO:
						scoreLayout.setText("Score: " + score);
						combo = true;
						break;
						
					case MESSAGE_SCORE:
						scoreLayout.setText("Score: " + score);
						break;
						
					// A cut bomb both costs a life and lowers the score, so the icons and the
					// score text are refreshed together.
					case MESSAGE_KBOOM:
						if (lifes <= TOTAL_LIFES)
							for (int i = 0; i < lifes; i++)
								((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
						scoreLayout.setText("Score: " + score);
						break;
					}
				}
			}, level, tubers);
		}
		
		// listen for key events
		setFocusable(true);
		setFocusableInTouchMode(true);
		soundActive = Settings.getSound(game);
		musicActive = Settings.getMusic(game);
	}
	
	/**
	 * Hands out the thread's own list. A list passed into a later constructor is used as is, and
	 * setSurfaceSize then builds tubers only when that list is empty.
	 */
	public ArrayList<Tuber> getTubers() {
		return bugsInvasionThread.getTubers();
	}
	
	/**
	 * Forwards a tap to the close-button test of the level one help panel; outside that state it
	 * has no effect.
	 */
	public void onTouchCartelExplicacion (float x, float y) {
		bugsInvasionThread.onTouchCartelExplicacion(x ,y);
	}
	
	/**
	 * Called on the UI thread. The point is queued, and the game thread processes it on its next
	 * frame.
	 */
	public void onTouch (InputObject inputObject) {
		bugsInvasionThread.onTouch(inputObject);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (gameLoop == null)
			bugsInvasionThread.setSurfaceSize(width, height);
		// setSurfaceSize must come first: it scales the bitmaps and builds tubers, bugs and leaves
		// before the loop starts, for the first surface only. A Thread object can be started only
		// once, so each surface gets a new one, and a surface that comes back goes on.
		if (gameLoop == null || !gameLoop.isAlive()) {
			// The flag has to be true before start, because run() tests it before drawing anything
			// and would return at once otherwise.
			bugsInvasionThread.setRunning(true);
			gameLoop = new Thread(bugsInvasionThread);
			gameLoop.start();
		}
		
	}
	
	/**
	 * Nothing is needed here: surfaceChanged follows with the size, and the loop starts there.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// Asks the loop to stop. The loop is not interrupted, so it finishes the frame in progress
		// and then sees the flag.
		bugsInvasionThread.setRunning(false);
		
		// A frame takes about 50 ms.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// do nothing
		}
		
		// shutdown the game thread
		boolean retry = true;
		// join can be interrupted. Retrying keeps this callback from returning while the loop
		// could still lock and draw on a surface that is going away.
		while (retry) {
			try {
				gameLoop.join();
				retry = false;
			} catch (InterruptedException e) {
				// do nothing
			}
		}
		
		// cleanup: once the loop has ended, the bitmaps and the timer are released if the screen
		// is going away. Otherwise, as after Home, the next surface goes on with them.
		if (game.isFinishing() || game.isChangingConfigurations()) {
			bugsInvasionThread.recycleAll();
			// Cancelling the Timer also drops both TimerTasks, so nothing calls onBugCreation or
			// onHojaCreation after the screen is gone.
			bugsInvasionThread.timer.cancel();
		}
	}
	
	/**
	 * Owns the level numbers, the sprites, every bug and Hoja, and the touch queue, and its run()
	 * is the frame loop. It extends Thread, yet surfaceChanged runs it inside a new Thread each
	 * time, so its fields carry over from one surface to the next.
	 */
	class BugsInvasionThread extends Thread {

		/**
		 * Fraction of a sprite's width and height used as its centred hit box, both for cuts and
		 * for tuber contact. Example: a cockroach 100 wide gets a box 60 wide, offset 20 from each
		 * side.
		 */
		public static final double POR_CIENTO_COLISION_BUG_COCKROASH = 0.6;
		public static final double POR_CIENTO_COLISION_BUG_WORM = 1;
		public static final double POR_CIENTO_COLISION_BUG_MOUSE = 0.9;
		public static final double POR_CIENTO_COLISION_BUG_DUG = 0.5;

		/**
		 * Edge a bug enters from. createBugs draws it with random.nextInt(4), so these four values
		 * cover every branch of the get...Bug methods.
		 */
		public static final int APPAREANCE_LEFT = 2;
		public static final int APPAREANCE_RIGHT = 3;
		public static final int APPAREANCE_UP = 0;
		public static final int APPAREANCE_DOWN = 1;
		/**
		 * START shows the ready banner, GO the go banner, RUNNING releases and draws bugs, LOSE
		 * freezes the scene under an overlay, and CARTEL_FIN shows the level one help panel. run()
		 * moves START to GO and GO to RUNNING after a sleep, and the close button moves CARTEL_FIN
		 * to START.
		 */
		public static final int STATE_START = 0;
		public static final int STATE_LOSE = 2;
		public static final int STATE_PLAY = 1;
		public static final int STATE_PAUSE = 3;
		public static final int STATE_RUNNING = 4;
		public static final int STATE_GO = 6;
		public static final int STATE_CARTEL_FIN = 8;
		/**
		 * Last value returned by updateGameState. run() resets elapsedTime when it is true and
		 * keeps adding frame times when it is false.
		 */
		private boolean aux;
		/**
		 * Time the cut sound last played; a new stroke plays it again only after more than 500 ms.
		 */
		private long timeRayo = 0;
		/**
		 * Taken from the level name by Util.getLevelNumber. The value 1 selects the help panel
		 * start and loads its two bitmaps.
		 */
		private int levelNumber = -1;
		// The target update frequency (in updates per second)
		public static final int MAX_FPS = 20;
		// The ideal period between frames
		public static final int FRAME_PERIOD = 1000 / MAX_FPS;
		/**
		 * Start at 1 and get the real size in setSurfaceSize, which runs before any tuber, bug or
		 * Hoja is built.
		 */
		private int canvasHeight = 1;
		private int canvasWidth = 1;

		// Are we running?
		private boolean run = false;

		// Allows us to edit the gameloop in a thread safe manner
		private SurfaceHolder surfaceHolder;

		// Messages to the UI thread
		private Handler handler;

		private Context context;

		private Resources resources;

		// App specific things to draw
		private Bitmap backgroundBitmap;
		private Bitmap transparenciaBitmap;
		private Bitmap readyBitmap;
		private Bitmap goBitmap;
		private Bitmap greatBitmap;
		private Bitmap excellentBitmap;
		private Bitmap awesomeBitmap;
		private Bitmap kaboomBitmap;
		/**
		 * One sprite for every tuber, decoded from the level's tuber resource id; drawBackground
		 * draws index 0 for each tuber.
		 */
		private Bitmap[] tuberBitmap = new Bitmap[1];
		
		// hojas
		private Bitmap[] hojas1Bitmap = new Bitmap[4];
		private Bitmap[] hojas2Bitmap = new Bitmap[4];
		
		//Cartel Level
		private Bitmap cartelLevelFinBitmap;
		
		/**
		 * Loaded only for level one and left null otherwise; setSurfaceSize and recycleAll check
		 * for null before using it.
		 */
		private Bitmap botonCerrarCartel;
		
		/**
		 * Help panel size, set in setSurfaceSize to half and a third of the surface width.
		 */
		private int cartelWidth;
		private int cartelHeight;
		
		private int botonCerrarWidth;
		private int botonCerrarHeight;
		
		/**
		 * Top-left corner of the close button, set in setSurfaceSize. onTouchCartelExplicacion
		 * hit-tests against this corner with botonCerrarWidth and botonCerrarHeight.
		 */
		private int xCerrarCartel;
		private int yCerrarCartel;
		// bugs bitmaps
		private Drawable[] cockroashBitmap = new Drawable[3];
		private Drawable[] cockroashEatingBitmap = new Drawable[2];
		private Drawable[] cockroashCrashedBitmap = new Drawable[3];
		private Drawable[] cockroashKaboomBitmap = new Drawable[3];
		
		/**
		 * A cut mouse left in bugs draws mousecolaCrashedBitmap with its three death frames, while
		 * its clone in mouseCrashed draws mouseCrashedBitmap and cycles 0–1.
		 */
		private Drawable[] mouseBitmap = new Drawable[2];
		private Drawable[] mouseEatingBitmap = new Drawable[2];
		private Drawable[] mouseCrashedBitmap = new Drawable[2];
		private Drawable[] mousecolaCrashedBitmap = new Drawable[3];
		private Drawable[] mouseKaboomBitmap = new Drawable[2];
		
		private Drawable[] dugBitmap = new Drawable[2];
		private Drawable[] dugEatingBitmap = new Drawable[2];
		private Drawable[] dugCrashedBitmap = new Drawable[3];
		private Drawable[] dugKaboomBitmap = new Drawable[2];
		
		private Drawable[] wormBitmap = new Drawable[4];
		private Drawable[] wormEatingBitmap = new Drawable[2];
		private Drawable[] wormCrashedBitmap = new Drawable[5];
		private Drawable[] wormKaboomBitmap = new Drawable[4];
		
		/**
		 * Sprite sizes in pixels. setSurfaceSize derives them all from canvasWidth, so sprites
		 * scale with the surface width only.
		 */
		private int tuberWidth;
		private int tuberHeight;
		private int hojasWidth;
		private int hojasHeight;
		private int cockroashWidth;
		private int mouseWidth;
		private int dugWidth;
		private int wormWidth;
		private int cockroashHeight;
		private int mouseHeight;
		private int dugHeight;
		private int wormHeight;
		private int comboWidth;
		private int kaboomBitmapWidth;	
		/**
		 * Non-bomb bugs cut in the current stroke. It is cleared when the path is rewound or when
		 * a bomb is cut, and it is judged when auxResetPath reaches 3.
		 */
		private int combo;
		/**
		 * Set by setGameState(STATE_LOSE). doDrawLoser waits until 2500 ms have passed since this
		 * time before it sends MESSAGE_LOSE1.
		 */
		public long timeLose;
		
		
		// level things
		private int bugsCount;
		private int tuberCount;
		private int bugsKaboomCount;
		/**
		 * Pixels moved per step along a bug's longer axis; the other axis gets a proportional
		 * share.
		 */
		private double speed;
		private int tuber;
		/**
		 * Number of bugs moved from allBugs into bugs on each tick of the bug timer.
		 */
		private int bugsPerAppareance;
		/**
		 * Period of the bug timer task in milliseconds; the first tick fires as soon as the task
		 * is scheduled.
		 */
		private int taskCreationBugIntervalInMillis;
		/**
		 * Normal bugs plus bombs. It is the length of allBugs and the bugsPassed value that ends
		 * the round.
		 */
		private int totalBugs;
		/**
		 * Edge used by the previous bug. createBugs shifts a repeat of it so that two bugs in a
		 * row do not enter from the same edge.
		 */
		private int lastAppareance;
		private int totalHojas;
		private int hojasCreated = 0;
		// alive bugs
		private Vector<Bug> bugs;
		//crashed mouse bugs (cola)
		private Vector<Bug> mouseCrashed;
		/**
		 * Popups on screen; updateGameState removes those older than 1000 ms.
		 */
		private Vector<ComboObject> combos;
		
		/**
		 * Counts consecutive frames with touch input, from 0 to 3. At 0 the path is rewound and
		 * combo cleared, at 3 the combo is judged, and the next increment wraps it to 0; a frame
		 * without input also sets it to 0. Example: input on four frames in a row gives 0, 1, 2,
		 * 3, the combo is judged on the fourth, and a fifth frame starts a new stroke.
		 */
		private int auxResetPath = 0;
		/**
		 * Point of the latest hit, where the kaboom and combo popups are placed.
		 */
		private int xx = 0;
		private int yy = 0;
		
		// all bugs to create
		private Bug[] allBugs;
		private Bug lastBug;
		

		//hojas que se van cayendo al suelo
		private ArrayList<Hoja> hojas;

		//hojas que se van cayendo al suelo
		private Hoja[] allHojas;
		//tubers
		private ArrayList<Tuber> tubers;
		
		// Flag to hold game state
		public int state;

		// Points
		private Path mPath;
		private Paint mPaint;
		private Paint strokePaint;

		// Game loop things
		private long beginTime;  // the time when the cycle begun
		private long elapsedTime; // the amount of time that has elapsed this cycle

		/**
		 * Set after the first ready frame, so run() does not begin the READY_TIME pause before the
		 * banner has been posted.
		 */
		private boolean drawReady = false;

		// For handling the touch events
		private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		private Object inputQueueMutex = new Object();

		// Miscellaneous
		private Random random = new Random();
		/**
		 * One Timer runs both the bug task and the Hoja task. It is cancelled when the last bug is
		 * released, which also ends further Hoja releases, and in surfaceDestroyed when the screen
		 * is going away.
		 */
		private Timer timer = null;
		private TimerTask timerTask = null;
		private TimerTask timerTaskHojas = null;

		// Timing
		private int bugsCreated = 0;
		/**
		 * Set by the Timer thread and cleared by the game thread, so several ticks between two
		 * frames release only one batch.
		 */
		private boolean createBugs = false;
		private boolean createHojas = false;
		private String levelName;

		/**
		 * Reads the level's numbers, picks the start state, sizes allBugs and allHojas, and
		 * decodes every sprite at its resource size; scaling waits for setSurfaceSize. A non-null
		 * tubersList is kept as the tuber list, so tubers from an earlier round carry over.
		 */
		public BugsInvasionThread(SurfaceHolder holder, Context ctx,
				Handler messageHandler, Level level, ArrayList<Tuber> tubersList) {
			surfaceHolder = holder;
			handler = messageHandler;
			context = ctx;
			resources = context.getResources();
			this.bugsCount = level.getCountBugs();
			this.tuberCount = level.getCountTubers();
			this.speed = level.getSpeed();
			this.tuber = level.getTuber();
			this.bugsPerAppareance =  level.getBugsPerAppearance();
			this.taskCreationBugIntervalInMillis = level.getAppearanceSpeed();
			this.bugsKaboomCount = level.getCountBugsKaboom();
			this.levelName = level.getName();
			this.levelNumber = Util.getLevelNumber(levelName);
			this.totalBugs = this.bugsCount + this.bugsKaboomCount;
			this.totalHojas = Util.cantHojasMundoWild(levelName);
			// Level one starts on the help panel instead of the ready banner.
			if (levelNumber == 1) // el mundo que muestra la explicacion
				state = STATE_CARTEL_FIN;
			else
				state = STATE_START;
			timer = new Timer();
			allBugs = new Bug[totalBugs];
			
			allHojas = new Hoja[totalHojas];
			hojas = new ArrayList<Hoja>();
			
			bugs = new Vector<Bug>();
			mouseCrashed = new Vector<Bug>();
			if (tubersList != null) {
				tubers = tubersList;
			} else {
				tubers = new ArrayList<Tuber>(tuberCount);
			}
			combos = new Vector<ComboObject>();

			mPath = new Path();
			mPaint = new Paint();
			strokePaint = new Paint();
			Util.setAzStyle(mPaint, strokePaint, 5);

			// Initialize to zero.
			score = 0;
			lifes = 0;
			bugsCreated = 0;
			hojasCreated = 0;

			// Create background bitmap
			if (backgroundBitmap == null) {
				backgroundBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.m5_fondo);
			}
			if (readyBitmap == null) {
				readyBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.ready);
			}
			if (goBitmap == null) {
				goBitmap = BitmapFactory.decodeResource(resources, R.drawable.go);
			}
			if (greatBitmap == null) {
				greatBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.great);
			}
			if (excellentBitmap == null) {
				excellentBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.excellent);
			}
			if (awesomeBitmap == null) {
				awesomeBitmap = BitmapFactory
						.decodeResource(resources, R.drawable.awesome);
			}
			if (kaboomBitmap == null) {
				kaboomBitmap = BitmapFactory.decodeResource(resources, R.drawable.kboom);
			}
			if (transparenciaBitmap == null) {
				transparenciaBitmap = BitmapFactory
						.decodeResource(resources, R.drawable.transparencia_pierde);
			}
			if (tuberBitmap[0] == null) {
				tuberBitmap[0] = BitmapFactory.decodeResource(resources,
						tuber);
			}
			if (hojas1Bitmap[0] == null) {
				hojas1Bitmap[0] = BitmapFactory.decodeResource(resources,
						R.drawable.hojaa_1);
			}
			if (hojas1Bitmap[1] == null) {
				hojas1Bitmap[1] = BitmapFactory.decodeResource(resources,
						R.drawable.hojaa_2);
			}
			if (hojas1Bitmap[2] == null) {
				hojas1Bitmap[2] = BitmapFactory.decodeResource(resources,
						R.drawable.hojaa_3);
			}
			if (hojas1Bitmap[3] == null) {
				hojas1Bitmap[3] = BitmapFactory.decodeResource(resources,
						R.drawable.hojaa_4);
			}
			if (hojas2Bitmap[0] == null) {
				hojas2Bitmap[0] = BitmapFactory.decodeResource(resources,
						R.drawable.hojab_1);
			}
			if (hojas2Bitmap[1] == null) {
				hojas2Bitmap[1] = BitmapFactory.decodeResource(resources,
						R.drawable.hojab_2);
			}
			if (hojas2Bitmap[2] == null) {
				hojas2Bitmap[2] = BitmapFactory.decodeResource(resources,
						R.drawable.hojab_3);
			}
			if (hojas2Bitmap[3] == null) {
				hojas2Bitmap[3] = BitmapFactory.decodeResource(resources,
						R.drawable.hojab_4);
			}
			cockroashBitmap[0] = resources.getDrawable(R.drawable.c1);
			cockroashBitmap[1] = resources.getDrawable(R.drawable.c2);
			cockroashBitmap[2] = resources.getDrawable(R.drawable.c3);
			
			cockroashKaboomBitmap[0] = resources.getDrawable(R.drawable.cucaracha_bomba1);
			cockroashKaboomBitmap[1] = resources.getDrawable(R.drawable.cucaracha_bomba2);
			cockroashKaboomBitmap[2] = resources.getDrawable(R.drawable.cucaracha_bomba3);

			cockroashEatingBitmap[0] = resources.getDrawable(R.drawable.c1);
			cockroashEatingBitmap[1] = resources.getDrawable(R.drawable.c2c);
			
			cockroashCrashedBitmap[0] = resources.getDrawable(R.drawable.cucamuerta1);
			cockroashCrashedBitmap[1] = resources.getDrawable(R.drawable.cucamuerta2);
			cockroashCrashedBitmap[2] = resources.getDrawable(R.drawable.cucamuerta3);
			
			mouseBitmap[0] = resources.getDrawable(R.drawable.m2_rata1);
			mouseBitmap[1] = resources.getDrawable(R.drawable.m2_rata2);
			
			mouseKaboomBitmap[0] = resources.getDrawable(R.drawable.m2_rata_bomba1);
			mouseKaboomBitmap[1] = resources.getDrawable(R.drawable.m2_rata_bomba2);
			
			mouseEatingBitmap[0] = resources.getDrawable(R.drawable.m2_rata_comiendo1);
			mouseEatingBitmap[1] = resources.getDrawable(R.drawable.m2_rata_comiendo2);
			
			mouseCrashedBitmap[0] = resources.getDrawable(R.drawable.m2_rata_muerta1);
			mouseCrashedBitmap[1] = resources.getDrawable(R.drawable.m2_rata_muerta2);
			
			mousecolaCrashedBitmap[0] = resources.getDrawable(R.drawable.m2_cola_desapareciendo_1);
			mousecolaCrashedBitmap[1] = resources.getDrawable(R.drawable.m2_cola_desapareciendo_2);
			mousecolaCrashedBitmap[2] = resources.getDrawable(R.drawable.m2_cola_desapareciendo_3);
			
			dugBitmap[0] = resources.getDrawable(R.drawable.patito1);
			dugBitmap[1] = resources.getDrawable(R.drawable.patito2);	
			
			dugKaboomBitmap[0] = resources.getDrawable(R.drawable.patito_bomba1);
			dugKaboomBitmap[1] = resources.getDrawable(R.drawable.patito_bomba2);	
			
			dugEatingBitmap[0] = resources.getDrawable(R.drawable.patito_comiendo1);
			dugEatingBitmap[1] = resources.getDrawable(R.drawable.patito_comiendo2);
			
			// Frames 0 and 1 use the same image, so the first death image of the dug stays up for
			// two animation steps.
			dugCrashedBitmap[0] = resources.getDrawable(R.drawable.m5_patito_muerto1);
			dugCrashedBitmap[1] = resources.getDrawable(R.drawable.m5_patito_muerto1);
			dugCrashedBitmap[2] = resources.getDrawable(R.drawable.m5_patito_muerto2);
			
			wormBitmap[0] = resources.getDrawable(R.drawable.gusano1);
			wormBitmap[1] = resources.getDrawable(R.drawable.gusano2);
			wormBitmap[2] = resources.getDrawable(R.drawable.gusano3);
			wormBitmap[3] = resources.getDrawable(R.drawable.gusano4);
			
			wormKaboomBitmap[0] = resources.getDrawable(R.drawable.gusano_bomba1);
			wormKaboomBitmap[1] = resources.getDrawable(R.drawable.gusano_bomba2);
			wormKaboomBitmap[2] = resources.getDrawable(R.drawable.gusano_bomba3);
			wormKaboomBitmap[3] = resources.getDrawable(R.drawable.gusano_bomba4);
			
			wormEatingBitmap[0] = resources.getDrawable(R.drawable.gusano_comiendo1);
			wormEatingBitmap[1] = resources.getDrawable(R.drawable.gusano_comiendo2);
			
			wormCrashedBitmap[0] = resources.getDrawable(R.drawable.gusano_muerto1);
			wormCrashedBitmap[1] = resources.getDrawable(R.drawable.gusano_muerto2);
			wormCrashedBitmap[2] = resources.getDrawable(R.drawable.gusano_muerto3);
			wormCrashedBitmap[3] = resources.getDrawable(R.drawable.gusano_muerto4);
			wormCrashedBitmap[4] = resources.getDrawable(R.drawable.gusano_muerto5);
			
	
			// The help panel and its close button exist only for level one.
			if (levelNumber == 1) {
				cartelLevelFinBitmap = BitmapFactory.decodeResource(resources, R.drawable.m511);
				botonCerrarCartel = BitmapFactory.decodeResource(resources, R.drawable.ayuda_cerrar);
			}
		}

		public ArrayList<Tuber> getTubers () {
			return tubers;
		}
		
		/**
		 * Returns cantNumeros whole numbers, each uniform over intervaloInicio to intervaloFin
		 * inclusive. Example (1, 1, 7): Math.random() lies in [0, 1), times 7 gives [0, 7), plus 1
		 * gives [1, 8), and the cast yields 1 to 7.
		 */
		public int[] random (int cantNumeros, int intervaloInicio, int intervaloFin) {
	        int[] resultado = new int[cantNumeros];
	        for (int i=0;i<resultado.length;i++){
		
	        	resultado[i] = (int)((intervaloFin-intervaloInicio+1)*Math.random()+intervaloInicio);
	        }
	        return resultado;
	    } 
		
		/**
		 * Gives each tuber the same spot, a little right of and above the centre, and sets x and y
		 * as the top-left corner. Example for 1000×600: porCiento 20 gives touchedX 520, porCiento
		 * 18 gives touchedY 282, and with tuberWidth 200 the corner is (420, 182).
		 */
		private void createTubers() {
			for (int i = 0; i < tuberCount; i++) {
				Tuber tuber = new Tuber();
				
				int porCiento = canvasWidth * 2 / 100;
				tuber.touchedX = canvasWidth/2 + porCiento;
				porCiento = canvasHeight * 3 / 100;
				tuber.touchedY =  canvasHeight/2 - porCiento;
				
				tuber.x = tuber.touchedX - (tuberWidth / 2);
				tuber.y = tuber.touchedY - (tuberHeight / 2);
				
				tubers.add(i, tuber);
			}
		}
	
		
		/**
		 * Places each Hoja in a random cell of a ten-by-ten grid, avoiding the first and last
		 * bands: cuadrante runs from 1 to 7, and the point is random inside that band. Example:
		 * width 1000 and cuadranteX 3 give x between 300 and 400. The shield box is 40% of
		 * tuberWidth, centred in a tuberWidth square, so 200 gives an 80-pixel box offset 60.
		 */
		private void createHojas() {
			for (int i = 0; i < totalHojas; i++) {
				int cuadranteX = random (1, 1, 7)[0]; // cuadrante
				int cuadranteY = random (1, 1, 7)[0]; 
            
				Hoja h = new Hoja ();			
				int x = random (1, ((canvasWidth / 10) * cuadranteX), (((canvasWidth / 10) * cuadranteX) + canvasWidth / 10))[0];
				int y = random (1, ((canvasHeight / 10) * cuadranteY), (((canvasHeight / 10) * cuadranteY) + canvasHeight / 10  ))[0];
				
				h.colWidth =  tuberWidth * 0.4 - 0 ;
				h.colHeight = tuberWidth * 0.4 - 0;
				h.xOffset = (tuberWidth - h.colWidth) / 2.0;
				h.yOffset = (tuberWidth - h.colHeight) / 2.0;
				h.x = x;
				h.y = y;
				
			
				allHojas[i] = h;
			}
			
		}
		
		private void createBugs() {
			// Marks bomb slots first. pos runs from 0 to totalBugs − 2, slot 0 is rejected and a
			// slot next to a marked one is rejected, so bombs are never adjacent and the first and
			// last slots never hold one. The loop keeps drawing until bugsKaboomCount slots are
			// marked. Example with 10 bugs and 2 bombs: slots 3 and 7 can both be marked, but 3
			// and 4 cannot.
			boolean[] bombas = new boolean[totalBugs];
			int cantBombas = bugsKaboomCount;
			while (cantBombas > 0) {
				int pos = random.nextInt(totalBugs - 1);
				if (pos != 0 &&
						!bombas[pos] && !bombas[pos - 1] && !bombas[pos + 1]) {
					bombas[pos] = true;
					cantBombas--;
				}
			}
			for (int i = 0; i < totalBugs; i++) {
				int r =  random.nextInt(4);
				// A repeat of the previous edge is shifted by two, with 4 wrapping to 0 and 5 to
				// 1. Example: previous LEFT (2) and drawn 2 gives 4, which becomes UP (0);
				// previous 3 and drawn 3 gives DOWN (1); 0 becomes 2 and 1 becomes 3.
				while (true) {
					if (r == lastAppareance) {
						r = r + 2;
						if (r == 4) {
							r = 0;
						} else if (r > 4){
							r = 1;
						}
						break;
					} else {
						break;
					}
				}
			
				lastAppareance = r;
				// The type is drawn from 0 to 3 and compared with ResourcesID constants; the
				// default case turns any other value into a cockroach.
				int tipoBug = random.nextInt(4);
				Bug bug;
				switch (tipoBug) {
				case ResourcesID.BUG_COCKROACH:
					bug = getCockRoashBug (r);
					break;
				case ResourcesID.BUG_MOUSE:
					bug = getMouseBug (r);
					break;
				case ResourcesID.BUG_DUG:
					bug = getDugBug (r);
					break;
				case ResourcesID.BUG_WORM:
					bug = getWormBug (r);
					break;
				default:
					bug = getCockRoashBug (r);
					break;
				}
	
				
				// A new bug is checked only against the previous accepted bug, using the sizes of
				// the new bug's type. lastBug is a field, so the first bug of a call is checked
				// against the last bug of any earlier call.
				boolean colision;
				switch (tipoBug) {
				case ResourcesID.BUG_COCKROACH: // cocroach
					colision = Util.isBugCollision(bug, lastBug, cockroashWidth, cockroashHeight);
					break;
				case ResourcesID.BUG_MOUSE: // laraton
					colision = Util.isBugCollision(bug, lastBug, mouseWidth, mouseHeight);
					break;
				case ResourcesID.BUG_DUG: // pato
					colision = Util.isBugCollision(bug, lastBug, dugWidth,dugHeight);
					break;
				case ResourcesID.BUG_WORM: // gusano
					colision = Util.isBugCollision(bug, lastBug, wormWidth, wormHeight);
					break;
				default:
					colision = Util.isBugCollision(bug, lastBug, cockroashWidth, cockroashHeight);
					break;
				}
				
				// On a clash the same slot is retried with a new edge and type; lastAppareance has
				// already been set to the rejected edge.
				if (colision) {
					i--;
				} else {
					lastBug = bug;
					switch (tipoBug) {
					case ResourcesID.BUG_COCKROACH:
						rotationCockroashBug(bug, r);
						break;
					case ResourcesID.BUG_MOUSE:
						rotationMouseBug(bug, r);
						break;
					case ResourcesID.BUG_DUG:
						rotationDugBug(bug, r);
						break;
					case ResourcesID.BUG_WORM:
						rotationWormBug(bug, r);
						break;
					default:
						rotationCockroashBug(bug, r);
						break;
					}
					// Bomb slots are fixed by index, so the kaboom flag lands on whichever bug is
					// accepted for that slot.
					if (bombas[i])
						bug.kaboom = true;
					allBugs[i] = bug;
				}
			}
		}

		/**
		 * Starts the bug just outside the chosen edge, with the other coordinate random within the
		 * surface. Example: UP on a surface 1000 wide gives x from 0 to 999 and y equal to minus
		 * the sprite height, so the sprite walks in from above.
		 */
		private Bug getCockRoashBug(int r) {
			Bug bug = new Bug();
			bug.type = ResourcesID.BUG_COCKROACH;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);
			
			if (r == APPAREANCE_UP) { // Arriba
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - cockroashHeight;
			} else if (r == APPAREANCE_DOWN) { // Abajo
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) { // Izquierda
				bug.x = 0 - cockroashWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) { // Derecha
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}
			return bug;
		}
		
		/**
		 * Same placement as getCockRoashBug, using the mouse sprite size to start just out of
		 * view.
		 */
		private Bug getMouseBug (int r) {
			Bug bug = new Bug();
			bug.type = ResourcesID.BUG_MOUSE;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);
			
			if (r == APPAREANCE_UP) { // Arriba 
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - mouseHeight;
			} else if (r == APPAREANCE_DOWN) { // Abajo
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) { // Izquierda
				bug.x = 0 - mouseWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) { // Derecha
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}
			return bug;
		}

		/**
		 * Same placement as getCockRoashBug, using the dug sprite size.
		 */
		private Bug getDugBug (int r) {
			Bug bug = new Bug();
			bug.type = ResourcesID.BUG_DUG;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);
			
			if (r == APPAREANCE_UP) { // Arriba 
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - dugHeight;
			} else if (r == APPAREANCE_DOWN) { // Abajo
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) { // Izquierda
				bug.x = 0 - dugWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) { // Derecha
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}
			return bug;
		}
		
		
		/**
		 * Same placement as getCockRoashBug, using the worm sprite size.
		 */
		private Bug getWormBug (int r) {
			Bug bug = new Bug();
			bug.type = ResourcesID.BUG_WORM;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);
			
			if (r == APPAREANCE_UP) { // Arriba 
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - wormHeight;
			} else if (r == APPAREANCE_DOWN) { // Abajo
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) { // Izquierda
				bug.x = 0 - wormWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) { // Derecha
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}
			return bug;
		}
		
		/**
		 * Aims the bug from its sprite centre at the centre of a random tuber. The longer axis
		 * moves at full speed and the shorter one at speed divided by the ratio, so the path is a
		 * straight line. Example: centre (0, 100), tuber (400, 300), speed 8 give deltaX 400,
		 * deltaY 200, ratio 2, and steps of (8, 4), arriving after 50 steps. Equal deltas take the
		 * else branch and move at speed on both axes.
		 */
		private void rotationCockroashBug(Bug bug, int r) {

			bug.touchedX = bug.x + (cockroashWidth / 2);
			bug.touchedY = bug.y + (cockroashHeight / 2);
			Tuber tuber = tubers.get(random.nextInt(tuberCount));
			double deltaX;
			if (bug.touchedX > tuber.touchedX) {
				deltaX = bug.touchedX - tuber.touchedX;
			} else {
				deltaX = tuber.touchedX - bug.touchedX;
			}
			double deltaY;
			if (bug.touchedY > tuber.touchedY) {
				deltaY = bug.touchedY - tuber.touchedY;
			} else {
				deltaY = tuber.touchedY - bug.touchedY;
			}

			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;
				if (bug.touchedX > tuber.touchedX) {
					bug.xSpeed = -speed;
				} else {
					bug.xSpeed = speed;
				}
				if (bug.touchedY > tuber.touchedY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = speed / razon;
			} else {
				double razon = deltaY / deltaX;
				if (bug.touchedX > tuber.touchedX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = speed / razon;
				if (bug.touchedY > tuber.touchedY) {
					bug.ySpeed = -speed;
				} else {
					bug.ySpeed = speed;
				}
			}

			// Heading in degrees from the smaller-over-larger offset angle, added to or taken from
			// 90 or 270 by the entry edge and the side of the tuber. Example above: atan(200/400)
			// is about 26.57°, and LEFT with the bug above the tuber gives 90 + 26.57 = 116.57.
			double angulo = (Math.atan(deltaY / deltaX) * (180 / Math.PI));
			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 90.0 - angulo;
				}
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 90.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 270.0 - angulo;
				}
			}
			
			
			//piercentage tuber
			double porCientoColisionTuber = getPorcientoTuber (bug.rotation, 0);
			// The tuber's collision box depends on the heading, through getPorcientoTuber with
			// type number 0. Example: 116.57 falls in the band above 100 and gives 0.7, so a
			// 200-pixel tuber gets a 140 box offset 30.
			bug.colWidthTuber =  (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = tuberHeight * porCientoColisionTuber;
			
			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2.0;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2.0;
			
			//piercentage bug
			bug.colWidthBug =  cockroashWidth * POR_CIENTO_COLISION_BUG_COCKROASH;
			bug.colHeightBug = cockroashHeight * POR_CIENTO_COLISION_BUG_COCKROASH;
			
			bug.xOffsetBug = (cockroashWidth - bug.colWidthBug) / 2.0;
			bug.yOffsetBug = (cockroashHeight - bug.colHeightBug) / 2.0;
		}
	
		/**
		 * Same steering and heading as rotationCockroashBug, with the mouse sprite centre, type
		 * number 1 for the tuber table and the 0.9 bug box.
		 */
		private void rotationMouseBug(Bug bug, int r) {

			bug.touchedX = bug.x + (mouseWidth / 2);
			bug.touchedY = bug.y + (mouseHeight / 2);
			Tuber tuber = tubers.get(random.nextInt(tuberCount));
			double deltaX;
			if (bug.touchedX > tuber.touchedX) {
				deltaX = bug.touchedX - tuber.touchedX;
			} else {
				deltaX = tuber.touchedX - bug.touchedX;
			}
			double deltaY;
			if (bug.touchedY > tuber.touchedY) {
				deltaY = bug.touchedY - tuber.touchedY;
			} else {
				deltaY = tuber.touchedY - bug.touchedY;
			}

			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;
				if (bug.touchedX > tuber.touchedX) {
					bug.xSpeed = -speed;
				} else {
					bug.xSpeed = speed;
				}
				if (bug.touchedY > tuber.touchedY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = speed / razon;
			} else {
				double razon = deltaY / deltaX;
				if (bug.touchedX > tuber.touchedX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = speed / razon;
				if (bug.touchedY > tuber.touchedY) {
					bug.ySpeed = -speed;
				} else {
					bug.ySpeed = speed;
				}
			}

			double angulo = (Math.atan(deltaY / deltaX) * (180 / Math.PI));
			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 90.0 - angulo;
				}
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 90.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 270.0 - angulo;
				}
			}
			
			//piercentage tuber
			double porCientoColisionTuber = getPorcientoTuber (bug.rotation, 1);
			bug.colWidthTuber =  (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = tuberHeight * porCientoColisionTuber;
			
			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2.0;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2.0;
			
			//piercentage bug
			bug.colWidthBug =  mouseWidth * POR_CIENTO_COLISION_BUG_MOUSE;
			bug.colHeightBug = mouseHeight * POR_CIENTO_COLISION_BUG_MOUSE;
			
			bug.xOffsetBug = (mouseWidth - bug.colWidthBug) / 2.0;
			bug.yOffsetBug = (mouseHeight - bug.colHeightBug) / 2.0;
		}
		
		/**
		 * Same steering and heading as rotationCockroashBug, with the dug sprite centre, type
		 * number 2 for the tuber table and the 0.5 bug box.
		 */
		private void rotationDugBug(Bug bug, int r) {

			bug.touchedX = bug.x + (dugWidth / 2);
			bug.touchedY = bug.y + (dugHeight / 2);
			Tuber tuber = tubers.get(random.nextInt(tuberCount));
			double deltaX;
			if (bug.touchedX > tuber.touchedX) {
				deltaX = bug.touchedX - tuber.touchedX;
			} else {
				deltaX = tuber.touchedX - bug.touchedX;
			}
			double deltaY;
			if (bug.touchedY > tuber.touchedY) {
				deltaY = bug.touchedY - tuber.touchedY;
			} else {
				deltaY = tuber.touchedY - bug.touchedY;
			}

			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;
				if (bug.touchedX > tuber.touchedX) {
					bug.xSpeed = -speed;
				} else {
					bug.xSpeed = speed;
				}
				if (bug.touchedY > tuber.touchedY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = speed / razon;
			} else {
				double razon = deltaY / deltaX;
				if (bug.touchedX > tuber.touchedX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = speed / razon;
				if (bug.touchedY > tuber.touchedY) {
					bug.ySpeed = -speed;
				} else {
					bug.ySpeed = speed;
				}
			}

			double angulo = (Math.atan(deltaY / deltaX) * (180 / Math.PI));
			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 90.0 - angulo;
				}
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 90.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 270.0 - angulo;
				}
			}
			
			//piercentage tuber
			double porCientoColisionTuber = getPorcientoTuber (bug.rotation, 2);
			bug.colWidthTuber =  (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = tuberHeight * porCientoColisionTuber;
			
			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2.0;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2.0;
			
			//piercentage bug
			bug.colWidthBug =  dugWidth * POR_CIENTO_COLISION_BUG_DUG;
			bug.colHeightBug = dugHeight * POR_CIENTO_COLISION_BUG_DUG;
			
			bug.xOffsetBug = (dugWidth - bug.colWidthBug) / 2.0;
			bug.yOffsetBug = (dugHeight - bug.colHeightBug) / 2.0;
		}
		
		/**
		 * Same steering and heading as rotationCockroashBug, with the worm sprite centre, type
		 * number 3 for the tuber table and a bug box the full size of the sprite.
		 */
		private void rotationWormBug(Bug bug, int r) {

			bug.touchedX = bug.x + (wormWidth / 2);
			bug.touchedY = bug.y + (wormHeight / 2);
			Tuber tuber = tubers.get(random.nextInt(tuberCount));
			double deltaX;
			if (bug.touchedX > tuber.touchedX) {
				deltaX = bug.touchedX - tuber.touchedX;
			} else {
				deltaX = tuber.touchedX - bug.touchedX;
			}
			double deltaY;
			if (bug.touchedY > tuber.touchedY) {
				deltaY = bug.touchedY - tuber.touchedY;
			} else {
				deltaY = tuber.touchedY - bug.touchedY;
			}

			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;
				if (bug.touchedX > tuber.touchedX) {
					bug.xSpeed = -speed;
				} else {
					bug.xSpeed = speed;
				}
				if (bug.touchedY > tuber.touchedY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = speed / razon;
			} else {
				double razon = deltaY / deltaX;
				if (bug.touchedX > tuber.touchedX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = speed / razon;
				if (bug.touchedY > tuber.touchedY) {
					bug.ySpeed = -speed;
				} else {
					bug.ySpeed = speed;
				}
			}

			double angulo = (Math.atan(deltaY / deltaX) * (180 / Math.PI));
			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuber.touchedX) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 90.0 - angulo;
				}
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 90.0 - angulo;
				} else {
					bug.rotation = 90.0 + angulo;
				}
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuber.touchedY) {
					bug.rotation = 270.0 + angulo;
				} else {
					bug.rotation = 270.0 - angulo;
				}
			}
			
			//piercentage tuber
			double porCientoColisionTuber = getPorcientoTuber (bug.rotation, 3);
			bug.colWidthTuber =  (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = tuberHeight * porCientoColisionTuber;
			
			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2.0;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2.0;
			
			//piercentage bug
			bug.colWidthBug =  wormWidth * POR_CIENTO_COLISION_BUG_WORM;
			bug.colHeightBug = wormHeight * POR_CIENTO_COLISION_BUG_WORM;
			
			bug.xOffsetBug = (wormWidth - bug.colWidthBug) / 2.0;
			bug.yOffsetBug = (wormHeight - bug.colHeightBug) / 2.0;
		}
		
		/**
		 * Looks up the tuber box scale from the heading band, tested from the top down with strict
		 * greater-than, so 100 exactly falls in the band above 80. Each type peaks in the bands
		 * above 80 and above 260, and the dug peaks at 1.1, wider than the tuber. A type number
		 * that matches no case keeps 1.
		 */
		public double getPorcientoTuber (double rotation, int tipoBug) {
			double porCiento = 1;
			switch(tipoBug) {
			case ResourcesID.BUG_COCKROACH:
				if (rotation > 340) {
					porCiento = 0.6;
				} else if (rotation > 320) {
					porCiento = 0.6;
				} else if (rotation > 300) {
					porCiento = 0.6;
				} else if (rotation > 280) {	
					porCiento = 0.7;
				} else if (rotation > 260) {
					porCiento = 0.9;
				} else if (rotation > 240) {
					porCiento = 0.7;
				} else if (rotation > 230) {
					porCiento = 0.5;
				} else if (rotation > 220) {
					porCiento = 0.5;
				} else if (rotation > 215) {
					porCiento = 0.6;
				} else if (rotation > 200) {
					porCiento = 0.7;
				} else if (rotation > 190) {
					porCiento = 0.7;
				} else if (rotation > 170) {
					porCiento = 0.7;
				} else if (rotation > 160) {
					porCiento = 0.6;
				} else if (rotation > 140) {
					porCiento = 0.6;
				} else if (rotation > 120) {
					porCiento = 0.6;
				} else if (rotation > 100) {
					porCiento = 0.7;
				} else if (rotation > 80) {
					porCiento = 0.9;
				} else if (rotation > 60) {
					porCiento = 0.6;
				} else if (rotation > 40) {
					porCiento = 0.5;
				} else if (rotation > 20) {
					porCiento = 0.6;
				} else {
					porCiento = 0.7;
				}
				break;
			case ResourcesID.BUG_MOUSE:
				if (rotation > 340) {
					porCiento = 0.6;
				} else if (rotation > 320) {
					porCiento = 0.6;
				} else if (rotation > 300) {
					porCiento = 0.6;
				} else if (rotation > 280) {	
					porCiento = 0.7;
				} else if (rotation > 260) {
					porCiento = 0.9;
				} else if (rotation > 240) {
					porCiento = 0.7;
				} else if (rotation > 230) {
					porCiento = 0.5;
				} else if (rotation > 220) {
					porCiento = 0.5;
				} else if (rotation > 215) {
					porCiento = 0.6;
				} else if (rotation > 200) {
					porCiento = 0.7;
				} else if (rotation > 190) {
					porCiento = 0.7;
				} else if (rotation > 170) {
					porCiento = 0.7;
				} else if (rotation > 160) {
					porCiento = 0.6;
				} else if (rotation > 140) {
					porCiento = 0.6;
				} else if (rotation > 120) {
					porCiento = 0.6;
				} else if (rotation > 100) {
					porCiento = 0.7;
				} else if (rotation > 80) {
					porCiento = 0.9;
				} else if (rotation > 60) {
					porCiento = 0.6;
				} else if (rotation > 40) {
					porCiento = 0.5;
				} else if (rotation > 20) {
					porCiento = 0.6;
				} else {
					porCiento = 0.7;
				}
				break;
			case ResourcesID.BUG_DUG:
				if (rotation > 340) {
					porCiento = 0.8;
				} else if (rotation > 320) {
					porCiento = 0.8;
				} else if (rotation > 300) {
					porCiento = 0.8;
				} else if (rotation > 280) {
					porCiento = 0.9;
				} else if (rotation > 260) {
					porCiento = 1.1;
				} else if (rotation > 240) {
					porCiento = 0.9;
				} else if (rotation > 230) {
					porCiento = 0.7;
				} else if (rotation > 220) {
					porCiento = 0.7;
				} else if (rotation > 215) {
					porCiento = 0.8;
				} else if (rotation > 200) {
					porCiento = 0.9;
				} else if (rotation > 190) {
					porCiento = 0.9;
				} else if (rotation > 170) {
					porCiento = 0.9;
				} else if (rotation > 160) {
					porCiento = 0.8;
				} else if (rotation > 140) {
					porCiento = 0.8;
				} else if (rotation > 120) {
					porCiento = 0.8;
				} else if (rotation > 100) {
					porCiento = 0.9;
				} else if (rotation > 80) {
					porCiento = 1.1;
				} else if (rotation > 60) {
					porCiento = 0.8;
				} else if (rotation > 40) {
					porCiento = 0.7;
				} else if (rotation > 20) {
					porCiento = 0.8;
				} else {
					porCiento = 0.9;
				}
				break;
			case ResourcesID.BUG_WORM:
				if (rotation > 340) {
					porCiento = 0.5;
				} else if (rotation > 320) {
					porCiento = 0.5;
				} else if (rotation > 300) {
					porCiento = 0.5;
				} else if (rotation > 280) {
					porCiento = 0.6;
				} else if (rotation > 260) {
					porCiento = 0.8;
				} else if (rotation > 240) {
					porCiento = 0.6;
				} else if (rotation > 230) {
					porCiento = 0.4;
				} else if (rotation > 220) {
					porCiento = 0.4;
				} else if (rotation > 215) {
					porCiento = 0.5;
				} else if (rotation > 200) {
					porCiento = 0.6;
				} else if (rotation > 190) {
					porCiento = 0.6;
				} else if (rotation > 170) {
					porCiento = 0.6;
				} else if (rotation > 160) {
					porCiento = 0.5;
				} else if (rotation > 140) {
					porCiento = 0.5;
				} else if (rotation > 120) {
					porCiento = 0.5;
				} else if (rotation > 100) {
					porCiento = 0.6;
				} else if (rotation > 80) {
					porCiento = 0.8;
				} else if (rotation > 60) {
					porCiento = 0.5;
				} else if (rotation > 40) {
					porCiento = 0.4;
				} else if (rotation > 20) {
					porCiento = 0.5;
				} else {
					porCiento = 0.6;
				}
				break;
			}
			return porCiento;
		}

		/**
		 * Recycles every Bitmap and detaches every Drawable callback. It must run only after the
		 * loop has ended, since drawing uses these objects; surfaceDestroyed joins the loop first.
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
			int i = 0;
			while (i < tuberBitmap.length) {
				tuberBitmap[i].recycle();
				i++;
			}
			i = 0;
			while (i < hojas1Bitmap.length) {
				hojas1Bitmap[i].recycle();
				i++;
			}
			i = 0;
			while (i < hojas2Bitmap.length) {
				hojas2Bitmap[i].recycle();
				i++;
			}
			if (cartelLevelFinBitmap != null)
				cartelLevelFinBitmap.recycle();
			if (botonCerrarCartel != null)
				botonCerrarCartel.recycle();
			i = 0;
			while (i < cockroashBitmap.length) {
				cockroashBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < cockroashCrashedBitmap.length) {
				cockroashCrashedBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < cockroashEatingBitmap.length) {
				cockroashEatingBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < cockroashKaboomBitmap.length) {
				cockroashKaboomBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < mouseBitmap.length) {
				mouseBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < mouseCrashedBitmap.length) {
				mouseCrashedBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < mouseEatingBitmap.length) {
				mouseEatingBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < mouseKaboomBitmap.length) {
				mouseKaboomBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < mousecolaCrashedBitmap.length) {
				mousecolaCrashedBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < dugBitmap.length) {
				dugBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < dugCrashedBitmap.length) {
				dugCrashedBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < dugEatingBitmap.length) {
				dugEatingBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < dugKaboomBitmap.length) {
				dugKaboomBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < wormBitmap.length) {
				wormBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < wormCrashedBitmap.length) {
				wormCrashedBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < wormEatingBitmap.length) {
				wormEatingBitmap[i].setCallback(null);
				i++;
			}
			i = 0;
			while (i < wormKaboomBitmap.length) {
				wormKaboomBitmap[i].setCallback(null);
				i++;
			}
			
			
		}


		/**
		 * Sets the current surface size.
		 * 
		 * @param width
		 *            The new surface width.
		 * @param height
		 *            The new surface height.
		 */
		public void setSurfaceSize(int width, int height) {
			// Synchronize to make sure these all change atomically
			synchronized (surfaceHolder) {
				canvasWidth = width;
				canvasHeight = height;
				
				

				// Each bitmap is replaced by a scaled copy and the old one recycled right away.
				// The holder lock keeps the loop from drawing one half-swapped.
				Bitmap backgroundBitmapAux = backgroundBitmap;
				backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
						width, height, true);
				backgroundBitmapAux.recycle();

				
				Bitmap transparenciaBitmapAux = transparenciaBitmap;
				transparenciaBitmap = Bitmap.createScaledBitmap(transparenciaBitmap,
						width, height, true);
				transparenciaBitmapAux.recycle();
				
				Bitmap readyBitmapAux = readyBitmap;
				readyBitmap = Bitmap.createScaledBitmap(readyBitmap, width,
						width / 3, true);
				readyBitmapAux.recycle();
				
				Bitmap goBitmapAux = goBitmap;
				goBitmap = Bitmap
						.createScaledBitmap(goBitmap, width, width / 2, true);
				goBitmapAux.recycle();
				
				
				// Example for width 1200: tuber 240, Hoja 400, cockroach 171×200, mouse and worm
				// 85×200, dug 150×200, popups 300×100 and kaboom 240×240, while the ready and go
				// banners become 1200×400 and 1200×600.
				tuberWidth = canvasWidth / 5;
				tuberHeight = canvasWidth / 5;
				
				hojasWidth = canvasWidth / 3;
				hojasHeight = canvasWidth / 3;
				
				cockroashWidth = canvasWidth / 7;
				cockroashHeight = canvasWidth / 6;
				mouseWidth = canvasWidth / 14;
				mouseHeight = canvasWidth / 6;
				dugWidth = canvasWidth / 8;
				dugHeight = canvasWidth / 6;
				wormWidth = canvasWidth / 14;
				wormHeight = canvasWidth / 6;
				
				comboWidth = canvasWidth / 4;
				kaboomBitmapWidth = canvasWidth / 5;
				
				
				Bitmap awesomeBitmapAux = awesomeBitmap;
				awesomeBitmap = Bitmap.createScaledBitmap(awesomeBitmap,
						comboWidth, comboWidth / 3, true);
				awesomeBitmapAux.recycle();
				
				Bitmap kaboomBitmapAux = kaboomBitmap;
				kaboomBitmap = Bitmap.createScaledBitmap(kaboomBitmap,
						kaboomBitmapWidth, kaboomBitmapWidth, true);
				kaboomBitmapAux.recycle();
				
				Bitmap greatBitmapAux = greatBitmap;
				greatBitmap = Bitmap.createScaledBitmap(greatBitmap, comboWidth,
						comboWidth / 3, true);
				greatBitmapAux.recycle();
				
				Bitmap excellentBitmapAux = excellentBitmap;
				excellentBitmap = Bitmap.createScaledBitmap(excellentBitmap,
						comboWidth, comboWidth / 3, true);
				excellentBitmapAux.recycle();
				
				Bitmap tb;
				for (int i = 0; i < tuberBitmap.length; i++) {
					tb = tuberBitmap[i];
					tuberBitmap[i] = Bitmap.createScaledBitmap(tb, this.tuberWidth,
							tuberHeight, true);
					tb.recycle();

				}
				
				for (int i = 0; i < hojas1Bitmap.length; i++) {
					tb = hojas1Bitmap[i];
					hojas1Bitmap[i] = Bitmap.createScaledBitmap(tb, this.hojasWidth,
							hojasHeight, true);
					tb.recycle();
				}
				
				for (int i = 0; i < hojas2Bitmap.length; i++) {
					tb = hojas2Bitmap[i];
					hojas2Bitmap[i] = Bitmap.createScaledBitmap(tb, this.hojasWidth,
							hojasHeight, true);
					tb.recycle();
				}
					
				
				// Example for 1200×700: the panel is 600×400 and the button 80×80. The button's
				// corner is (750, 150), on the top edge of the panel, which run() draws at (300,
				// 150).
				cartelWidth = canvasWidth / 2;
				cartelHeight = canvasWidth / 3;
				
				botonCerrarWidth = canvasWidth / 15;
				botonCerrarHeight = canvasWidth / 15;
				
				if (cartelLevelFinBitmap != null) {
					Bitmap cartelLevel2BitmapAux = cartelLevelFinBitmap;
					cartelLevelFinBitmap = Bitmap.createScaledBitmap(cartelLevelFinBitmap, cartelWidth,
								cartelHeight, true);
					cartelLevel2BitmapAux.recycle();
				}
				
				if (botonCerrarCartel != null) {
					Bitmap botonCerrarCartelAux = botonCerrarCartel;
					botonCerrarCartel = Bitmap.createScaledBitmap(botonCerrarCartel, this.botonCerrarWidth,
							botonCerrarHeight, true);
					botonCerrarCartelAux.recycle();
					xCerrarCartel = (canvasWidth / 2 + cartelWidth / 4);
					yCerrarCartel = (canvasHeight / 2 - cartelHeight / 2);
				}
				
				
				// Order matters: the sizes above feed the tuber position, and bug steering picks a
				// tuber, so the tubers must exist before createBugs.
				if (tubers.size() == 0)
					createTubers();
				createBugs();
				createHojas();
			}
		}

		/**
		 * Sets the game state; mode is one of the STATE_ constants.
		 * 
		 * @param mode
		 *            the new state
		 */
		public void setGameState(int mode) {
			// Called on the game thread and, for the help panel, on the UI thread. The holder lock
			// keeps the change out of the middle of a frame, which runs under the same lock.
			synchronized (surfaceHolder) {
				if (mode == STATE_RUNNING) 
					BugsInvasionGameWild.runningGame = true;
				if (mode == STATE_LOSE) timeLose = System.currentTimeMillis();
				state = mode;
			}
		}

		/**
		 * Set the flag to indicate that game is running
		 * 
		 * @param b
		 */
		public void setRunning(boolean b) {
			// run() reads this at the top of each pass, so false takes effect after the current
			// frame.
			run = b;
		}

		/**
		 * Runs on the Timer thread. It only raises a flag, which updateGameState turns into a
		 * batch of bugs on the next frame.
		 */
		public void onBugCreation () {
			createBugs = true;
		}
		
		/**
		 * Runs on the Timer thread; updateGameState releases one Hoja on the next frame.
		 */
		public void onHojaCreation () {
			createHojas = true;
		}
		
		/**
		 * Called when the screen is touched Used to detect drag and touch events
		 * 
		 * @param inputObject
		 *            the new object containing the input info.
		 */
		public void onTouch(InputObject inputObject) {
			// The mutex also covers the game thread's draining, so a point is never added halfway
			// through a frame's input pass.
			synchronized (inputQueueMutex) {
				try {
					inputQueue.put(inputObject);
				} catch (InterruptedException e) {

				}
			}
		}

		
		/**
		 * Hit test is inclusive on all four edges of the close button; a hit moves the game to the
		 * ready banner.
		 */
		public void onTouchCartelExplicacion(float x, float y) {
			if (levelNumber == 1 && state == STATE_CARTEL_FIN) {
				if (x >= this.xCerrarCartel && x <= (this.xCerrarCartel + this.botonCerrarWidth) &&
						y >= this.yCerrarCartel && y <= (this.yCerrarCartel + this.botonCerrarHeight)) {
					setGameState(STATE_START);
				}
			}
		}
		
		/**
		 * Draws the game to the canvas
		 */
		@Override
		public void run() {

			// Each pass locks the canvas, draws the background and tubers, updates the state
			// unless the round is lost, draws the sprites for the state, and posts the frame.
			// Sleeps for the ready and go banners happen after posting and outside the lock, so
			// the banner stays on screen during the pause.
			Canvas canvas = null;
			while (run) {

				// Try locking the canvas for editing.
				try {
					canvas = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						// get current time
						
						beginTime = System.currentTimeMillis();
						// update game state based on how much time has passed
						// draw background
						drawBackground(canvas);
						if (state != STATE_LOSE) { // si perdio no muevo mas
													// nada
							aux = updateGameState(elapsedTime, canvas);
						}
						// do the drawing
						doDraw(canvas);
						
						// The help panel is drawn over the scene, and its close button over the
						// panel.
						if (state == STATE_CARTEL_FIN) {
							canvas.drawBitmap(cartelLevelFinBitmap, canvasWidth / 2 - cartelWidth / 2,
										canvasHeight / 2 - cartelHeight / 2, null);
							canvas.drawBitmap(botonCerrarCartel, xCerrarCartel, yCerrarCartel, null);
						}
						// calculate elapsed time
						if (aux) { // if true reset elapsedTime
							// Example with 20 ms frames: elapsedTime is 0, 20, 40 and then 60 at
							// the start of the fourth frame; 60 exceeds FRAME_PERIOD, so bugs
							// move, updateGameState returns true and elapsedTime restarts at that
							// frame's 20 ms. Bugs therefore step about every fourth frame.
							elapsedTime = System.currentTimeMillis() - beginTime;
						} else {
							elapsedTime += System.currentTimeMillis() - beginTime;
						}
					}
				}
				
				finally {
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
						// GO sleeps GO_TIME and then starts RUNNING; START sleeps READY_TIME and
						// then switches to GO, but only after the ready banner has been drawn
						// once.
						if (state == STATE_GO) {
							try {
								Thread.sleep(Util.GO_TIME);
							} catch (InterruptedException e) {
								//do nothing
							}
							setGameState(STATE_RUNNING);
						} else if (state == STATE_START && drawReady) {
							try {
								Thread.sleep(Util.READY_TIME);
							} catch (InterruptedException e) {
								//do nothing
							}
							setGameState(STATE_GO);
						}
					}
				}
			}
			
		}

		/**
		 * Draws the background at the origin and then the one tuber sprite at each tuber's
		 * top-left corner.
		 */
		private void drawBackground(Canvas canvas) { // draws background and
														// tubers
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			for (int i = 0; i < tuberCount; i++) {
				canvas.drawBitmap(tuberBitmap[0], tubers.get(i).x,
						tubers.get(i).y, null);
			}
		}

		/**
		 * Expires popups, releases queued bugs and Hoja objects, turns queued touches into the
		 * stroke and hit tests, judges combos, and moves bugs once enough time has gathered. It
		 * returns true when the round ended in this call or when bugs moved, which makes run()
		 * reset elapsedTime.
		 */
		private boolean updateGameState(long elapsedTime, Canvas canvas) {
			
			if (combos.size() != 0) {
				
				for (int i = 0; i < combos.size(); i++) {
					ComboObject comboObject = combos.elementAt(i);
					// Popups older than 1000 ms are dropped from combos.
					if ((System.currentTimeMillis() - comboObject.time) > 1000) {
						combos.removeElementAt(i);
					}
				}
			}
			
			// Update the lifecycle of the game
			if (createBugs) {
				// Releases up to bugsPerAppareance bugs in prebuilt order and cancels the Timer
				// when the last one goes out. Example: 10 bugs at 3 per tick are released as 3, 3,
				// 3 and then 1.
				if (bugsCreated < totalBugs) {
					for (int i = 0; i < bugsPerAppareance; i++) {
						bugs.add(allBugs[bugsCreated]);
						bugsCreated++;
						if (bugsCreated == totalBugs) {
							timer.cancel();
							break;
						}
					}
				}
				createBugs = false;
			}
			
			if (createHojas) {
				// One Hoja per flag, taken from allHojas in order until all have been released.
				if (hojasCreated < totalHojas) {
					hojas.add(allHojas[hojasCreated]);
					hojasCreated++;
				}
				createHojas = false;
			}

			

			// A new stroke starts with an empty path and a zero combo count.
			if (auxResetPath == 0) {
				mPath.rewind();
				combo = 0;
			}
			boolean first = true;
			boolean in = false;
			boolean capture = true;
			// Synchronize to make sure we don't get interrupted between getting
			// the input and
			// putting it back in the pool
			synchronized (inputQueueMutex) {
				ArrayBlockingQueue<InputObject> inputQueue = this.inputQueue;
				if (!inputQueue.isEmpty()) {
					if (auxResetPath == 0) {
						// The cut sound starts only with a new stroke that has pending input, and
						// at most once every 500 ms.
						if ((System.currentTimeMillis() - timeRayo) > 500) {
							if (soundActive)
								SoundManager.getInstance(game).playSound(R.raw.cut_1, 0.5f, 0.5f, 1, 0);
							timeRayo = System.currentTimeMillis();
						}
					}
				}

				while (!inputQueue.isEmpty()) {
					in = true;
					try {
						InputObject input = inputQueue.take();
						// The first point of a new stroke moves the path without drawing. After
						// that, capture alternates, so only every other point is added as a line,
						// while every point is still hit-tested. Example: points 1 to 5 give
						// moveTo(1), then lines to 3 and 5.
						if (first && auxResetPath == 0) {
							first = false;
							mPath.moveTo(input.x, input.y);
						} else {
							if (capture)
								mPath.lineTo(input.x, input.y);
						}
						if (capture)
							capture = false;
						else
							capture = true;
						// A point inside a landed Hoja's box is returned to the pool and hits
						// nothing, so such a Hoja shields the bugs under it.
						boolean shielded = false;
						for (int i = 0; i < hojas.size(); i++) {
							Hoja h = hojas.get(i);
							if (h.isInTheFloor && 
									(input.x >= h.x + h.xOffset && input.x <= h.x + h.xOffset + h.colWidth) &&
									input.y >= h.y + h.yOffset && input.y <= h.y + h.yOffset + h.colHeight) {
								
								
								input.returnToPool();
								shielded = true;
								break;
							}
						}
						
						if (!shielded) {
							for (int i = 0; i < bugs.size(); i++) {
								Bug bug = bugs.elementAt(i);
								if (bug.moving) {
									// The hit box is unrotated: the sprite's top-left plus the bug
									// offset, sized by the bug's collision fraction. A cut bug
									// stops moving, so the same bug cannot be hit twice.
									if (input.x >= bug.x + bug.xOffsetBug 
											&& input.x <= bug.x + bug.xOffsetBug + bug.colWidthBug
											&& input.y >= bug.y + bug.yOffsetBug 
											&& input.y <= bug.y + bug.yOffsetBug + bug.colHeightBug) {
										
										xx = input.x;
										yy = input.y;
										// Cutting a bomb shows a kaboom popup, resets combo, takes
										// 1500 points, costs a life and counts the bug as passed.
										if (bug.kaboom) {
											if (soundActive)
												SoundManager.getInstance(game)
													.playSound(R.raw.bug_bomb, 1, 1, 1, 0);
											combos.add(new ComboObject(KABOOM_COMBO, xx, yy, System.currentTimeMillis()));
											
											combo = 0;												
											bug.moving = false;
											bug.crashed = true;
											bug.animationIndex = 0;
											score = score - 1500;
											bugsPassed++;
											lifes ++;
											Message msg = handler.obtainMessage();

											// If the bomb was the last bug, the round ends as a
											// loss when it used the third life and as a win
											// otherwise.
											if (bugsPassed == totalBugs) {
												if (lifes == TOTAL_LIFES) {
													msg.what = MESSAGE_LOSE; 
													handler.sendMessage(msg);
													setGameState(STATE_LOSE);
													return true;
												}else {
													msg.what = MESSAGE_WIN;
													handler.sendMessage(msg);
													return true;
												}
											}

											if (lifes == TOTAL_LIFES) {
												msg.what = MESSAGE_LOSE;
												handler.sendMessage(msg);
												setGameState(STATE_LOSE);
												return true;
											}
											
											msg.what = MESSAGE_KBOOM;
											handler.sendMessage(msg);
										} else {
											if (soundActive) {
												if (bug.type == ResourcesID.BUG_COCKROACH)
													SoundManager.getInstance(game)
													.playSound(R.raw.bug_dead, 1, 1, 1, 0);
												else if (bug.type == ResourcesID.BUG_DUG)
													SoundManager.getInstance(game)
													.playSound(R.raw.duck_dead, 1, 1, 1, 0);
												else if (bug.type == ResourcesID.BUG_WORM)
													SoundManager.getInstance(game)
													.playSound(R.raw.worm_dead, 1, 1, 1, 0);
												else if (bug.type == ResourcesID.BUG_MOUSE)
													SoundManager.getInstance(game)
													.playSound(R.raw.rat_dead, 1, 1, 1, 0);
											}
											combo++;
											bug.moving = false;
											bug.crashed = true;
											bug.animationIndex = 0;
											score = score + bug.puntosPorMuerte;
											bugsPassed++;
											Message msg = handler.obtainMessage();

											if (bugsPassed == totalBugs) {
												msg.what = MESSAGE_WIN;
												handler.sendMessage(msg);
												return true;
											}
											msg.what = MESSAGE_SCORE;
											handler.sendMessage(msg);
											
											// A cut mouse also leaves a clone running at double
											// speed, tracked in mouseCrashed.
											if (bug.type == ResourcesID.BUG_MOUSE) {
												mouseCrashed.add (bug.cloneRataDoubleSpeed());
											}
										}
									}
								}
							}
						// Each point taken from the queue is returned to the pool once, here or in
						// the shield branch.
						input.returnToPool();
						}
					} catch (InterruptedException e) {
						// Nothing to do.
					}
				}

				// The stroke is drawn even when no input arrived this frame, so it stays on screen
				// until auxResetPath wraps.
				canvas.drawPath(mPath, mPaint);
				canvas.drawPath(mPath, strokePaint);

				// Judged once per stroke, when auxResetPath reaches 3: 3 cuts give GREAT, 4 give
				// EXCELLENT and 5 or more give AWESOME. Each adds Util.getPuntosCombo of the kind
				// plus one and a popup at the last hit point; fewer than 3 cuts give nothing.
				if (auxResetPath == 3) { // Si se hizo un corte.
					 if (combo >= 3) {
						 Message msg = handler.obtainMessage();
						 msg.what = MESSAGE_COMBO;
							if(combo == 3) {
								combos.add(new ComboObject(GREAT_COMBO, xx, yy, System.currentTimeMillis()));
								score = score + Util.getPuntosCombo(GREAT_COMBO +1);
							
							}
							else if(combo == 4)  {
								combos.add(new ComboObject(EXCELLENT_COMBO, xx, yy, System.currentTimeMillis()));
								score = score + Util.getPuntosCombo(EXCELLENT_COMBO +1);
							
							} else if(combo >= 5 ) {
								combos.add(new ComboObject(AWESOME_COMBO, xx, yy, System.currentTimeMillis()));
								score = score + Util.getPuntosCombo(AWESOME_COMBO +1);
							}
						
						handler.sendMessage(msg);
					}
				}
			}
			// Advances the stroke counter only on frames with input and wraps it after 3; a frame
			// without input ends the stroke.
			if (in) {
				auxResetPath++;
				if (auxResetPath > 3) { // Ponerlo en cero para borrar el punto.
					auxResetPath = 0;
				}

			} else {
				auxResetPath = 0;
			}
			// Bugs move only once more than FRAME_PERIOD milliseconds have gathered, which keeps
			// their speed tied to time rather than to the frame rate.
			if (elapsedTime > FRAME_PERIOD) {
				return updateBugsPosition();
			}
			return false;
		}

		/** Updates the positions and animations of the bugs, the crashed
		 * mice and the leaves, and checks the bugs reaching a tuber. */
		private boolean updateBugsPosition() {

			// Every return in this method is true, so each call resets elapsedTime in run(). With
			// no bugs in play it returns before the mouse clones and Hoja objects are updated.
			if (bugs == null || bugs.size() == 0)
				return true;
			for (int i = 0; i < bugs.size(); i++) {
				Bug bug = bugs.elementAt(i);
				if (bug.moving) {
					for (int j = 0; j < tuberCount; j++) {
						double left1, left2, top1, top2;

						left1 = bug.x + bug.xOffsetBug;
						left2 = tubers.get(j).x + bug.xOffsetTuber;

						top1 = bug.y + bug.yOffsetBug;
						top2 = tubers.get(j).y + bug.yOffsetTuber;
						// Box overlap, inclusive on every edge, between the bug box and that bug's
						// own tuber box at each tuber.
						if ((top1 + bug.colHeightBug >= top2)
								&& (top1 <= top2 + bug.colHeightTuber)
								&& (left1 + bug.colWidthBug >= left2)
								&& (left1 <= left2 + bug.colWidthTuber)) { // choca con
																	// el
																	// tuber?
							if (bug.kaboom) {
								bugs.removeElementAt(i);
								bugsPassed++;
								Message msg = handler.obtainMessage();

								if (bugsPassed == totalBugs) {
									msg.what = MESSAGE_WIN;
									handler.sendMessage(msg);
									return true;
								}

								break;
							} else {

								// A bite costs a life, and the bug stops and switches to the
								// eating animation for the rest of the round.
								Message msg = handler.obtainMessage();
								lifes++;
								bugsPassed++;
								bug.moving = false;
								bug.eating = true;
								bug.animationIndex = 0;

								// The loss is checked before the win, so a bite by the last bug
								// that uses the third life ends the round lost.
								if (lifes == TOTAL_LIFES) {
									msg.what = MESSAGE_LOSE;
									handler.sendMessage(msg);
									setGameState(STATE_LOSE);
									return true;
								} else if (bugsPassed == totalBugs) {
									msg.what = MESSAGE_WIN;
									handler.sendMessage(msg);
									return true;
								}
								
								
								// Vibrates for 500 ms and plays the bite sound for the bug's type
								// before MESSAGE_LIFES is sent.
								BugsInvasionGameWild.vibrator.vibrate (500);
								if (soundActive) {
									if (bug.type == ResourcesID.BUG_COCKROACH)
										SoundManager.getInstance(game)
										.playSound(R.raw.bug_bite, 1, 1, 1, 0);
									else if (bug.type == ResourcesID.BUG_DUG)
										SoundManager.getInstance(game)
										.playSound(R.raw.duck_bite, 1, 1, 1, 0);
									else if (bug.type ==ResourcesID.BUG_WORM)
										SoundManager.getInstance(game)
										.playSound(R.raw.worm_bite, 1, 1, 1, 0);
									else if (bug.type == ResourcesID.BUG_MOUSE)
										SoundManager.getInstance(game)
										.playSound(R.raw.rat_bite, 1, 1, 1, 0);
								}
								msg.what = MESSAGE_LIFES;
								handler.sendMessage(msg);
								break;
							}
						}
					}
					// A bug that reached no tuber moves one step and advances its walking frame,
					// wrapping at the last frame of its type.
					if (bug.moving) {
						

						bug.x += bug.xSpeed;
						bug.y += bug.ySpeed;

						if (bug.type == ResourcesID.BUG_COCKROACH) {
							
							if (bug.animationIndex == 2) {
								bug.animationIndex = 0;
							}else {
								bug.animationIndex++;
							}
												
						} else if (bug.type == ResourcesID.BUG_MOUSE) {
							
							if (bug.animationIndex == 1) {
								bug.animationIndex = 0;
							}else {
								bug.animationIndex++;
							}
						} else if (bug.type == ResourcesID.BUG_DUG) {
							
							if (bug.animationIndex == 1) {
								bug.animationIndex = 0;
							}else {
								bug.animationIndex++;
							}
						} else if (bug.type == ResourcesID.BUG_WORM) {
							
							if (bug.animationIndex == 3) {
								bug.animationIndex = 0;
							}else {
								bug.animationIndex++;
							}
						}
					} 
				} else if (bug.eating) {
					if (bug.animationIndex == 1) {
						bug.animationIndex = 0;
					}else {
						bug.animationIndex++;
					}
				} else if (bug.crashed) {
					// Crashed bombs leave on the next step. Other crashed bugs advance one death
					// frame each time more than 500 ms have passed since the last change, and
					// leave after the last frame, 2 for most types and 4 for the worm.
					if (bug.kaboom) {
						bugs.removeElementAt(i);
					} else if (System.currentTimeMillis() - bug.lastChangeAnimationIndex > 500) {
						if (bug.type == ResourcesID.BUG_COCKROACH) {
							if (bug.animationIndex == 2) {
								bugs.removeElementAt(i);
							}else {
								bug.animationIndex++;
								bug.lastChangeAnimationIndex = System.currentTimeMillis();
							}
						} else if (bug.type == ResourcesID.BUG_MOUSE) {
							if (bug.animationIndex == 2) {
								bugs.removeElementAt(i);
							}else {
								bug.animationIndex++;
								bug.lastChangeAnimationIndex = System.currentTimeMillis();
							}
						} else if (bug.type == ResourcesID.BUG_DUG) {
							if (bug.animationIndex == 2) {
								bugs.removeElementAt(i);
							}else {
								bug.animationIndex++;
								bug.lastChangeAnimationIndex = System.currentTimeMillis();
							}
						} else if (bug.type == ResourcesID.BUG_WORM) {
							if (bug.animationIndex == 4) {
								bugs.removeElementAt(i);
							}else {
								bug.animationIndex++;
								bug.lastChangeAnimationIndex = System.currentTimeMillis();
							}
						}
					}					
				}
			}
			
			
			
			
			
			//mouse crashed (cola)
			if (mouseCrashed.size() != 0) {
				for (int i = 0; i < mouseCrashed.size();i++) {
					Bug bug = mouseCrashed.elementAt(i);
					if (bug.x < 0 - mouseWidth || bug.x > canvasWidth + mouseWidth
							|| bug.y < 0 - mouseHeight
							|| bug.y > canvasHeight + mouseHeight) {
						mouseCrashed.removeElementAt(i);
						continue;
					} else {
						bug.x += bug.xSpeed;
						bug.y += bug.ySpeed;
						if (bug.animationIndex == 1) {
							bug.animationIndex = 0;
						}else {
							bug.animationIndex++;
						}
					}
				}
			}
			
			
			
			// hojas
			if (hojas.size() != 0) {
				int length = hojas.size();
				for (int i = 0; i < length; i ++) {
					Hoja h = hojas.get(i);
					if (!h.isInTheFloor) {
						if (h.animationIndex == 3) {
							h.isInTheFloor = true;
						} else if (System.currentTimeMillis() - h.lastChangeAnimationIndex > 1000) {
							h.animationIndex++;
							h.lastChangeAnimationIndex = System.currentTimeMillis();
						}
					}
				}
				return true;
			}
			return true;
		}
				


		/**
		 * Draws the appropriate game elements the buttons to the canvas based on
		 * the current game state
		 * 
		 * @param canvas
		 *            The canvas.
		 */
		private void doDraw(Canvas canvas) { // Draws the current state
			// Picks the sprites to draw by state: START also sets drawReady, and the help panel
			// state draws nothing here, since run() draws that panel.
			if (state == STATE_START) {
				doDrawReady(canvas);
				drawReady = true;
			} else if (state == STATE_GO) {
				doDrawGo(canvas);
			} else if (state == STATE_RUNNING) {
				// Both tasks are scheduled on the first RUNNING frame, so no bug or Hoja is
				// released during the ready and go banners. The bug task fires at once and then
				// every taskCreationBugIntervalInMillis; the Hoja task fires at once and then
				// every 4000 ms.
				if (timerTask == null)
				{
					timerTask = new TimerTask()
					{
						public void run()
						{
							onBugCreation();
						}
					};
					timer.schedule(timerTask, 0, taskCreationBugIntervalInMillis);
				}
								
				if (timerTaskHojas == null) {
					timerTaskHojas = new TimerTask() {
						public void run() {
							onHojaCreation();
						}
					};
					
					timer.schedule(timerTaskHojas, 0, 4000);
				}
				
				doDrawRunning(canvas);
			} else if (state == STATE_LOSE) {
				
				doDrawLoser(System.currentTimeMillis(), canvas);
			}
			
		}

		public void doDrawReady(Canvas canvas) {
			
			// Centres the banner vertically; its height is a third of the width. Example for
			// 1200×700: y = 350 − 200 = 150.
			canvas.drawBitmap(readyBitmap, 0, canvasHeight / 2 - (canvasWidth/3/2), null); 
		}

		private void doDrawGo(Canvas canvas) {
			// The go banner is half the width high, so for 1200×700 it is drawn at y = 350 − 300 =
			// 50.
			canvas.drawBitmap(goBitmap, 0, canvasHeight / 2 - (canvasWidth/2/2), null); 
		}

		/**
		 * Draws the frozen scene as doDrawRunning does and then covers it with the overlay. With
		 * no bugs in the list it returns before the overlay and before MESSAGE_LOSE1.
		 */
		private void doDrawLoser (long timeActual, Canvas canvas) {
			if (bugs == null || bugs.size() == 0 ) {
				return;
			}
			for (int i = 0; i < bugs.size(); i++) {
				Bug bug = bugs.elementAt(i);
				canvas.save();
				if (bug.type == ResourcesID.BUG_COCKROACH) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (cockroashWidth / 2),
							(float) bug.y + (cockroashHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							cockroashKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
							cockroashKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							cockroashBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
							cockroashBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						cockroashEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
						cockroashEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						cockroashCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
						cockroashCrashedBitmap[bug.animationIndex].draw(canvas);
					}					
				} else if (bug.type == ResourcesID.BUG_MOUSE) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (mouseWidth / 2),
							(float) bug.y + (mouseHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							mouseKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
							mouseKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							mouseBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
							mouseBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						mouseEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
						mouseEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						mousecolaCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
						mousecolaCrashedBitmap[bug.animationIndex].draw(canvas);
					}					
				}else if (bug.type == ResourcesID.BUG_DUG) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (dugWidth / 2),
							(float) bug.y + (dugHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							dugKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
							dugKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							dugBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
							dugBitmap[bug.animationIndex].draw(canvas);
						}						
					} else if (bug.eating) {
						dugEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
						dugEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						dugCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
						dugCrashedBitmap[bug.animationIndex].draw(canvas);
					}
				} else if (bug.type == ResourcesID.BUG_WORM) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (wormWidth / 2),
							(float) bug.y + (wormHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							wormKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
							wormKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							wormBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
							wormBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						wormEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
						wormEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						wormCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
						wormCrashedBitmap[bug.animationIndex].draw(canvas);
					}					
				}
				
				canvas.restore();
			}
			
			
			if (mouseCrashed.size() != 0) {
				for (int i = 0; i < mouseCrashed.size();i++) {
					Bug bug = mouseCrashed.elementAt(i);
					canvas.save();
					canvas.rotate((float) bug.rotation, (float) bug.x + (mouseWidth / 2),(float) bug.y + (mouseHeight / 2));
					mouseCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
					mouseCrashedBitmap[bug.animationIndex].draw(canvas);
					canvas.restore(); 
				}
			}
			
			// hojas
			
			if (hojas.size() != 0) {
				
				int length = hojas.size();
				
				for (int i = 0; i < length; i++) {
					Hoja h = hojas.get(i);
					if (i % 2 != 0) 
						canvas.drawBitmap(hojas1Bitmap[h.animationIndex == -1 ? 0 : h.animationIndex], h.x, h.y, null);
					else
						canvas.drawBitmap(hojas2Bitmap[h.animationIndex == -1 ? 0 : h.animationIndex], h.x, h.y, null);
				}
			}
			
						
			drawCombos (canvas);
			// The overlay is scaled to the whole surface and drawn last, over the bugs, the Hoja
			// objects and the popups.
			canvas.drawBitmap(transparenciaBitmap, 0, 0, null);
			// From 2500 ms after the loss, MESSAGE_LOSE1 is sent on every frame, since state stays
			// LOSE.
			if (timeActual - timeLose >= 2500) {
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_LOSE1;
				handler.sendMessage(msg);
			}
		}

		
		/**
		 * Centres each popup on its point. The three combo kinds use the wide popup size, and any
		 * other kind draws the square kaboom bitmap.
		 */
		public void drawCombos (Canvas canvas) {
			if (combos.size() != 0) {
				for (int i = 0; i < combos.size(); i++) {
					ComboObject comboObject = combos.elementAt(i);
					if(comboObject.typeCombo == GREAT_COMBO)
						canvas.drawBitmap(greatBitmap,  comboObject.x - (comboWidth / 2),
							(comboObject.y - (comboWidth / 3/2)), null);
					else if(comboObject.typeCombo == EXCELLENT_COMBO)
						canvas.drawBitmap(excellentBitmap, comboObject.x - (comboWidth / 2),
							(comboObject.y - (comboWidth / 3/2)), null);
					else if(comboObject.typeCombo == AWESOME_COMBO)
						canvas.drawBitmap(awesomeBitmap, comboObject.x - (comboWidth / 2),
							(comboObject.y - (comboWidth / 3/2)), null);
					else
						canvas.drawBitmap (kaboomBitmap, comboObject.x - (kaboomBitmapWidth / 2),
							(comboObject.y - (kaboomBitmapWidth / 2)), null);
				}
			}
		}
		
		/**
		 * Draws each bug rotated about its sprite centre, with the frame array chosen by moving,
		 * kaboom, eating or crashed. Then come the mouse clones, the Hoja objects and the popups,
		 * so later layers cover earlier ones.
		 */
		private void doDrawRunning(Canvas canvas) {
			if (bugs == null || bugs.size() == 0 ) {
				return;
			}
			for (int i = 0; i < bugs.size(); i++) {
				Bug bug = bugs.elementAt(i);
				canvas.save();
				
				// The bounds are set unrotated, and the canvas rotation turns the sprite; save and
				// restore keep one bug's rotation from reaching the next.
				if (bug.type == ResourcesID.BUG_COCKROACH) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (cockroashWidth / 2),
							(float) bug.y + (cockroashHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							cockroashKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
							cockroashKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							cockroashBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
							cockroashBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						cockroashEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
						cockroashEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						cockroashCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + cockroashWidth, (int)bug.y + cockroashHeight);
						cockroashCrashedBitmap[bug.animationIndex].draw(canvas);
					}					
				} else if (bug.type == ResourcesID.BUG_MOUSE) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (mouseWidth / 2),
							(float) bug.y + (mouseHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							mouseKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
							mouseKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							mouseBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
							mouseBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						mouseEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
						mouseEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						mousecolaCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
						mousecolaCrashedBitmap[bug.animationIndex].draw(canvas);
					}					
				}else if (bug.type == ResourcesID.BUG_DUG) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (dugWidth / 2),
							(float) bug.y + (dugHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							dugKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
							dugKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							dugBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
							dugBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						dugEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
						dugEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						dugCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + dugWidth, (int)bug.y + dugHeight);
						dugCrashedBitmap[bug.animationIndex].draw(canvas);
					}
				} else if (bug.type == ResourcesID.BUG_WORM) {
					canvas.rotate((float) bug.rotation, (float) bug.x + (wormWidth / 2),
							(float) bug.y + (wormHeight / 2));
					if (bug.moving) {
						if (bug.kaboom) {
							wormKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
							wormKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							wormBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
							wormBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						wormEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
						wormEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						wormCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + wormWidth, (int)bug.y + wormHeight);
						wormCrashedBitmap[bug.animationIndex].draw(canvas);
					}					
				}
				canvas.restore(); 
			}
			
			// Clones are rotated with the heading they were copied with and drawn from the
			// two-frame mouseCrashedBitmap.
			if (mouseCrashed.size() != 0) {
				for (int i = 0; i < mouseCrashed.size();i++) {
					Bug bug = mouseCrashed.elementAt(i);
					canvas.save();
					
					canvas.rotate((float) bug.rotation, (float) bug.x + (mouseWidth / 2),(float) bug.y + (mouseHeight / 2));
					mouseCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + mouseWidth, (int)bug.y + mouseHeight);
					mouseCrashedBitmap[bug.animationIndex].draw(canvas);
					canvas.restore(); 
				}
			}
			
			// Hoja objects are drawn after the bugs, so a landed Hoja covers the bugs it shields;
			// list position picks between the two sprite sets.
			if (hojas.size() != 0) {
				
				int length = hojas.size();
				
				for (int i = 0; i < length; i++) {
					Hoja h = hojas.get(i);
					
					if (i % 2 != 0) 
						canvas.drawBitmap(hojas1Bitmap[h.animationIndex == -1 ? 0 : h.animationIndex], h.x, h.y, null);
					else
						canvas.drawBitmap(hojas2Bitmap[h.animationIndex == -1 ? 0 : h.animationIndex], h.x, h.y, null);
				}
			}
			drawCombos(canvas);
		}		
	}
	
	/**
	 * The handler dereferences the view set here and by the other setters, so each must be set
	 * before the first message of its case arrives.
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
	
	public void setScoreLoser (TextView scoreLoser) {
		this.scoreLoser = scoreLoser;
	}
	
	public void setScoreWin (TextView scoreWin) {
		this.scoreWin = scoreWin;
	}
	
	public void setScoreWin_total (TextView scoreWin_total) {
		this.scoreWin_total = scoreWin_total;
	}
	
	public void setScoreLoser_total (TextView scoreLoser_total) {
		this.scoreLoser_total = scoreLoser_total;
	}

	/**
	 * Replaces the activity taken from the constructor's context; the handler, the settings reads
	 * and the sounds all use this field.
	 */
	public void setGame(BugsInvasionGameWild game) {
		this.game = game;
	}
	
	/**
	 * Base added to the round's total on a win and shown alone on a loss.
	 */
	public void setInitialScore(int initialScore) {
		this.initialScore = initialScore;
	}
}
