/*
 * Runs a touch-slicing bonus round on a SurfaceView. A drawing loop on its own thread paints a
 * background, moving bugs, a trash overlay, the finger's trail and combo labels, while the UI
 * thread feeds touch points into a bounded queue. A queued point that lands on a transparent pixel
 * of the trash overlay and inside a moving bug's hit box kills the bug, or, for a bomb bug, costs
 * 1500 points and a life. The loop reports score, life, combo, win and loss changes through a
 * Handler built on the UI thread, which rewrites the HUD and end panels from the outer view's
 * public fields. surfaceChanged scales the bitmaps, builds the whole bug list once and starts the
 * loop; a java.util.Timer then raises a flag that releases each batch of bugs; surfaceDestroyed
 * stops and joins the loop before recycleAll may run.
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
import arg.gammagames.buginvasion.activity.BugsInvasionGameBonus;
import arg.gammagames.buginvasion.activity.Settings;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The view mostly relays: the game state lives in the inner thread object, except score, lifes,
 * combo, win and bugsPassed, which the loop thread writes and the handler reads on the UI thread.
 * The widgets the handler touches arrive later through the setters below, so they must be set
 * before the loop can post its first message.
 */
public class BugsInvasionViewBonus extends SurfaceView implements
		SurfaceHolder.Callback {
	/**
	 * Values for Message.what, sent by the loop thread and dispatched in the handler switch built
	 * in the constructor.
	 */
	public static final int MESSAGE_SCORE = 0;
	public static final int MESSAGE_LIFES = 1;
	public static final int MESSAGE_WIN = 2;
	public static final int MESSAGE_PLAY = 4;
	public static final int MESSAGE_END_TRANSPARENCIA_LOSER = 5;
	public static final int MESSAGE_END_WIN = 6;
	
	public static final int MESSAGE_LOSE = 8;
	public static final int MESSAGE_COMBO = 9;
	public static final int MESSAGE_LOSE1 = 10;
	public static final int MESSAGE_KBOOM = 11;

	/**
	 * Kinds stored in ComboObject.typeCombo; drawCombos picks the great, excellent or awesome
	 * label by kind and draws the kaboom picture for any other value.
	 */
	public static final int GREAT_COMBO = 0;
	public static final int EXCELLENT_COMBO = 1;
	public static final int AWESOME_COMBO = 2;
	public static final int KABOOM_COMBO = 3;

	/**
	 * lifes counts lives lost, not lives left: each bomb hit adds one and the third ends the
	 * round. The handler breaks the first lifes icons in vidasLayout, so that row needs at least
	 * three child ImageViews.
	 */
	public static final int TOTAL_LIFES = 3;

	/**
	 * Both the Runnable behind gameLoop and the owner of all bitmaps, bugs and the Timer; it is
	 * built once in the constructor and outlives any one surface, so a returning surface resumes
	 * the same round.
	 */
	private BugsInvasionThread bugsInvasionThread;
	/** Runs bugsInvasionThread's loop while a surface exists; each new surface gets a new one. */
	private Thread gameLoop;

	/** Last score */
	private final int lastScore;

	/**
	 * Lives lost so far; set to 0 when the thread object is built and raised by one per bomb hit.
	 */
	public int lifes = 0;

	/**
	 * Points of this round; bomb hits subtract 1500, so it can drop below zero. Written on the
	 * loop thread, shown by the handler.
	 */
	public int score = 0;

	/**
	 * Set by the handler on MESSAGE_COMBO; nothing in this class resets it.
	 */
	public boolean combo = false;

	/**
	 * Set by the handler when it shows the winner panel.
	 */
	public boolean win = false;

	/**
	 * Bugs hit so far, bombs included; reaching totalBugs ends the round. A bug that walks off the
	 * screen is dropped without being counted here.
	 */
	public int bugsPassed = 0;

	/**
	 * HUD widgets set from outside: vidasLayout holds the life icons, scoreLayout the running
	 * score text.
	 */
	private LinearLayout vidasLayout;
	private TextView scoreLayout;
	
	/**
	 * End panels, made visible by the handler on MESSAGE_LOSE1 or MESSAGE_WIN.
	 */
	private LinearLayout winnerGame;
	private LinearLayout loserGame;
	private TextView scoreLoser;
	private TextView scoreWin;
	
	/**
	 * Total-score fields of the end panels: the loser panel shows initialScore alone, the winner
	 * panel initialScore plus the better of lastScore and score.
	 */
	private TextView scoreWin_total;
	private TextView scoreLoser_total;
	/**
	 * Score carried into this round; set through setInitialScore and used only for the totals on
	 * the end panels.
	 */
	private int initialScore;
	
	/**
	 * Read from Settings in the constructor; soundActive gates every SoundManager call in
	 * updateGameState.
	 */
	public boolean soundActive = true;
	public boolean musicActive = true;
	/**
	 * The hosting activity, cast from the constructor's context; used to save the score, find
	 * bt_next, play sounds and check isFinishing in surfaceDestroyed.
	 */
	private BugsInvasionGameBonus game;
	

	/**
	 * The context must be a BugsInvasionGameBonus or the cast below throws ClassCastException.
	 * lastScore keeps the level's stored score for the comparison on a win.
	 */
	public BugsInvasionViewBonus(Context context, Level level,
			ArrayList<Tuber> tubers) {
		super(context);
		game = (BugsInvasionGameBonus)context;
		lastScore = level.getScore();
		// adding the callback (this) to the surface holder to get
		// events
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// In a layout editor preview no thread or handler is built; the game exists only on a
		// device.
		if(!isInEditMode()){
			// create bugsInvasionThread only; it's started in surfaceChanged()
			bugsInvasionThread = new BugsInvasionThread(getHolder(), getContext(),
					new Handler() {
						// This Handler is created on the thread running the constructor, normally
						// the UI thread, so handleMessage may touch views while the loop thread
						// only posts messages.
						@Override
						public void handleMessage(Message m) {
							switch(m.what) {
							// Sent on a loss once the overlay has been up for 2.5 s. The total
							// shown is initialScore alone; this round's score, possibly negative
							// after bomb hits, is not added.
							case MESSAGE_LOSE1:
								scoreLoser.setText(score+"");
								int totalScore = initialScore;
								scoreLoser_total.setText(totalScore+"");
								loserGame.setVisibility(View.VISIBLE);
								break;
							// The icon loop is skipped once lifes passes TOTAL_LIFES, so
							// getChildAt is not asked for more icons than the row holds.
							// runningGame is the static flag setGameState raised on STATE_RUNNING.
							case MESSAGE_LOSE:
								if(lifes <=TOTAL_LIFES)
									for (int i = 0; i < lifes; i++)
										((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
								BugsInvasionGameBonus.runningGame = false;
								break;
							// A bomb hit that did not end the round: the broken icons and the
							// lowered score are shown together.
							case MESSAGE_KBOOM:
								if(lifes <=TOTAL_LIFES)
									for (int i = 0; i < lifes; i++)
										((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
								scoreLayout.setText("Score: " + score);
								break;
							case MESSAGE_SCORE:
								scoreLayout.setText("Score: " + score);
								break;
							case MESSAGE_LIFES:
								if(lifes <=TOTAL_LIFES)
									for (int i = 0; i < lifes; i++)
										((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
								break;
							// The combo bonus was already added to score on the loop thread; this
							// only shows it and raises the combo flag.
							case MESSAGE_COMBO:
								scoreLayout.setText("Score: " + score);
								combo = true;
								break;
							// Win: the total uses the better of the stored and the new score, and
							// saveScore runs only when the new score is not lower. Example:
							// initialScore 1000, lastScore 500, score 800 gives a total of 1800
							// and saves 800; score 300 gives 1500 and saves nothing.
							case MESSAGE_WIN:
								scoreWin.setText(score+"");

								if(lastScore>score){
									totalScore = initialScore + lastScore;
								}else{
									totalScore = initialScore + score;
									game.saveScore(score);
								}

								scoreWin_total.setText(totalScore+"");
								game.findViewById(R.id.bt_next).setVisibility(View.GONE);
								winnerGame.setVisibility(View.VISIBLE);
								win = true;
								BugsInvasionGameBonus.runningGame = false;
								break;
							}
						}
					}, level, tubers);
		}

		// focus must be on GameView so that events can be handled
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Sound and music choices are read once, at construction.
		soundActive = Settings.getSound(game);
		musicActive = Settings.getMusic(game);
	}
	
	/**
	 * Called on the UI thread; passes a raw touch to the close-button test of the level 1
	 * explanation sign.
	 */
	public void onTouchCartelExplicacion(float x ,float y){
		bugsInvasionThread.onTouchCartelExplicacion(x, y);
	}

	/**
	 * Called on the UI thread; the point is only queued, and the loop does all hit testing, so no
	 * game state changes on this thread.
	 */
	public void onTouch(InputObject inputObject) {
		bugsInvasionThread.onTouch(inputObject);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// setSurfaceSize must run before start, so that bitmaps are scaled and bugs built before
		// the first frame. It runs for the first surface only; a surface that comes back keeps
		// them and the game goes on where it stopped.
		if (gameLoop == null)
			bugsInvasionThread.setSurfaceSize(width, height);
		// True for the first surface and after surfaceDestroyed has joined the old loop; a size
		// change while the loop runs starts nothing.
		if (gameLoop == null || !gameLoop.isAlive()) {
			bugsInvasionThread.setRunning(true);
			// A Thread can be started only once, so each new surface wraps the same game object in
			// a fresh Thread; bugsInvasionThread's own start is not called here.
			gameLoop = new Thread(bugsInvasionThread);
			gameLoop.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Runs on the UI thread. gameLoop stays non-null afterwards, so the next surfaceChanged keeps
	 * the already scaled bitmaps and the existing bugs.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// The loop is stopped first. join is retried until it returns without being interrupted.
		bugsInvasionThread.setRunning(false);

		// The half-second pause gives the loop time to see run == false and finish its current
		// frame before join.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}

		while (retry) {
			try {
				gameLoop.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

		// Once the loop has ended, the bitmaps and the bug timer are released if the screen is
		// going away. Otherwise, as after Home, the next surface goes on with them.
		if (game.isFinishing() || game.isChangingConfigurations()) {
			// Recycling comes after join because a frame still drawing would use the recycled
			// bitmaps. A cancelled Timer cannot schedule again, so this game object releases no
			// more bugs afterwards.
			bugsInvasionThread.recycleAll();
			bugsInvasionThread.timer.cancel();
		}
	}

	/**
	 * The setters below hand over widgets and values that the handler reads without null checks;
	 * they must be called after construction and before the loop posts its first message.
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

	public void setScoreLoser(TextView scoreLoser) {
		this.scoreLoser = scoreLoser;
	}

	public void setScoreWin(TextView scoreWin) {
		this.scoreWin = scoreWin;
	}

	public void setScoreWin_total(TextView scoreWin_total) {
		this.scoreWin_total = scoreWin_total;
	}

	public void setScoreLoser_total(TextView scoreLoser_total) {
		this.scoreLoser_total = scoreLoser_total;
	}

	/**
	 * Replaces the activity taken from the constructor's context.
	 */
	public void setGame(BugsInvasionGameBonus game) {
		this.game = game;
	}

	public void setInitialScore(int initialScore) {
		this.initialScore = initialScore;
	}

	/**
	 * Holds the whole round: level parameters, bitmaps, precomputed bugs, live lists and the state
	 * machine. STATE_CARTEL_FIN (level 1 only) closes to STATE_START through
	 * onTouchCartelExplicacion; START to GO and GO to RUNNING happen in run after a frame is
	 * posted; the third bomb hit sets STATE_LOSE. Most fields are used by the loop thread under
	 * the surfaceHolder lock, while onTouch and onBugCreation arrive from the UI and Timer
	 * threads.
	 */
	class BugsInvasionThread extends Thread {
		/**
		 * Accumulated frame time, in ms, that must be exceeded before updateGameState moves the
		 * bugs; with 20 ms frames the bugs step on the fourth frame and then on every third.
		 */
		public static final int FRAME_PERIOD = 50;
		/**
		 * Fraction of a sprite's width and height that counts as its hit box, centred on the
		 * sprite. Example: a cockroach 100 px wide gets a 60 px box with a 20 px offset on each
		 * side.
		 */
		public static final double POR_CIENTO_COLISION_BUG_COCKROASH = 0.6;
		public static final double POR_CIENTO_COLISION_BUG_MOUSE = 0.9;
		public static final double POR_CIENTO_COLISION_BUG_WORM = 1.0;
		public static final double POR_CIENTO_COLISION_BUG_DUG = 0.7;

		public static final int MAX_FPS = 20;
		/**
		 * Values for state; run picks the overlay from them, and updateGameState is skipped in
		 * STATE_LOSE.
		 */
		public static final int STATE_START = 0;
		public static final int STATE_PLAY = 1;
		public static final int STATE_LOSE = 2;
		public static final int STATE_PAUSE = 3;
		public static final int STATE_RUNNING = 4;
		public static final int STATE_GO = 6;
		public static final int STATE_CARTEL_FIN = 8;

		/**
		 * Screen edge a new bug enters from, chosen in createBugs; APPAREANCE_UP also serves as
		 * the index of the one tuber bitmap.
		 */
		public static final int APPAREANCE_UP = 0;
		public static final int APPAREANCE_DOWN = 1;
		public static final int APPAREANCE_LEFT = 2;
		public static final int APPAREANCE_RIGHT = 3;
		
		/**
		 * Frame counter for the swipe window, 0 to 3. At 0 the trail is rewound and combo cleared;
		 * each frame with touch points adds one and wraps after 3, and a frame without points
		 * resets it. The combo bonus is judged while it is 3, so hits from up to four frames in a
		 * row add up.
		 */
		private int auxResetPath = 0;
		/**
		 * Point of the latest hit; combo labels are drawn centred on it.
		 */
		private int xx = 0;
		private int yy = 0;
		/**
		 * Time of the last slicing sound, so that sound plays at most once per 500 ms and only at
		 * the start of a swipe window.
		 */
		private long timeRayo = 0;
		/**
		 * Bitmaps are decoded at resource size in the constructor and replaced by scaled copies in
		 * setSurfaceSize.
		 */
		private Bitmap basuraBitmap;
		private Bitmap veloNegroBitmap;
		private Bitmap readyBitmap;
		private Bitmap goBitmap;
		private Bitmap greatBitmap;
		private Bitmap excellentBitmap;
		private Bitmap awesomeBitmap;
		private Bitmap kaboomBitmap;
		private Bitmap transparenciaBitmap;
		private Bitmap cartelLevelFinBitmap;
		
		/** Level actual. */
		private int levelNumber = -1;
		/**
		 * Canvas size starts at 1 rather than 0 because Random.nextInt throws for a bound of 0;
		 * setSurfaceSize sets the real values before any bug is built.
		 */
		private int canvasHeight = 1;
		private int canvasWidth = 1;

		/** Whether the game loop keeps running */
		private boolean run = false;
		/**
		 * Raised on the Timer thread through onBugCreation and cleared by updateGameState after
		 * one batch, so several ticks between two frames release a single batch.
		 */
		private boolean createBugs = false;
		/**
		 * bugsCount plain bugs plus bugsKaboomCount bombs make totalBugs; bugsPerAppareance bugs
		 * are released per Timer tick, every taskCreationBugIntervalInMillis ms.
		 */
		private int bugsCount;
		private double speed;
		private int bugsPerAppareance;
		private int taskCreationBugIntervalInMillis;
		private int bugsKaboomCount;
		private String levelName;

		/** Handle to the surface manager object we interact with */
		private SurfaceHolder surfaceHolder;

		/** Handle to application's context. */
		private Context context;

		/** Handle to resources. */
		private Resources resources;
		/**
		 * Drawable resource id of the tuber image, decoded into tuberBitmap[0].
		 */
		private int tuber;
		private int totalBugs;

		private Random random = new Random();
		/**
		 * One Timer per game object; cancelled once the last bug is released, or in
		 * surfaceDestroyed when the screen goes away.
		 */
		private Timer timer = null;
		/**
		 * Stays null until the first STATE_RUNNING frame; doDraw schedules it then, and the
		 * non-null value blocks a second schedule.
		 */
		private TimerTask timerTask = null;
		private Bitmap backgroundBitmap;
		/**
		 * Only slot 0 is filled; setSurfaceSize and recycleAll loop over the array anyway.
		 */
		private Bitmap[] tuberBitmap = new Bitmap[1];

		/**
		 * Animation frames per bug kind and pose. The lengths must match the cycles in
		 * updateBugsPosition: walking frames wrap at the last index and the death sequence removes
		 * the bug at its last index, so a longer cycle would index past these arrays.
		 */
		private Drawable[] cockroashBitmap = new Drawable[3];
		private Drawable[] cockroashKaboomBitmap = new Drawable[3];
		private Drawable[] cockroashEatingBitmap = new Drawable[2];
		private Drawable[] cockroashCrashedBitmap = new Drawable[3];

		/**
		 * The mouse has two crashed sets: mousecolaCrashedBitmap, three frames, for the hit mouse
		 * left in bugs, and mouseCrashedBitmap, two frames, for the clone that keeps running in
		 * mouseCrashed.
		 */
		private Drawable[] mouseBitmap = new Drawable[2];
		private Drawable[] mouseKaboomBitmap = new Drawable[2];
		private Drawable[] mouseEatingBitmap = new Drawable[2];
		private Drawable[] mouseCrashedBitmap = new Drawable[2];
		private Drawable[] mousecolaCrashedBitmap = new Drawable[3];

		/**
		 * Each drawable is one object shared by every bug of its kind; the draw code sets its
		 * bounds right before each draw, so nothing per bug is kept in it.
		 */
		private Drawable[] dugBitmap = new Drawable[2];
		private Drawable[] dugKaboomBitmap = new Drawable[2];
		private Drawable[] dugEatingBitmap = new Drawable[2];
		private Drawable[] dugCrashedBitmap = new Drawable[3];

		private Drawable[] wormBitmap = new Drawable[4];
		private Drawable[] wormKaboomBitmap = new Drawable[4];
		private Drawable[] wormEatingBitmap = new Drawable[2];
		private Drawable[] wormCrashedBitmap = new Drawable[5];

		private Bitmap botonCerrarCartel;

		/**
		 * Sprite sizes in px, all derived from canvasWidth in setSurfaceSize; they are both the
		 * drawing bounds and the base of each hit box.
		 */
		private int tuberWidth;
		private int tuberHeight;

		private int cockroashWidth;
		private int cockroashHeight;
		private int dugWidth;
		private int dugHeight;
		private int wormWidth;
		private int wormHeight;
		private int mouseWidth;
		private int mouseHeight;
		private int comboWidth;
		private int kaboomBitmapWidth;

		/**
		 * The finger trail, rebuilt each swipe window and painted with both paints styled by
		 * Util.setAzStyle.
		 */
		private Path mPath;
		private Paint mPaint;
		private Paint strokePaint;
		/**
		 * Result of the last updateGameState call; true makes run restart elapsedTime from the
		 * current frame's duration. A local Bitmap named aux in setSurfaceSize hides this field.
		 */
		private boolean aux;
		/**
		 * Explanation sign and close-button size and position, set in setSurfaceSize; the button
		 * rectangle is also the touch target in onTouchCartelExplicacion.
		 */
		private int cartelWidth;
		
		
		private int cartelHeight;
		private int botonCerrarWidth;
		private int botonCerrarHeight;
		private int xCerrarCartel;
		private int yCerrarCartel;

		/** State feed by the control. */
		public int state;

		/** Time at which the game was lost. */
		public long timeLose;

		/** Message handler used to update the UI. */
		private Handler handler;
		/**
		 * elapsedTime adds up frame durations until updateGameState returns true, then restarts
		 * with that frame's own duration. Example with 20 ms frames: it passes 0, 20, 40, then 60,
		 * which exceeds FRAME_PERIOD, the bugs move, and it becomes 20 again.
		 */
		private long beginTime = 0;
		private long elapsedTime = 0;
		/**
		 * All bugs of the round, built in createBugs before play and released in index order;
		 * bugsCreated is the next index.
		 */
		private Bug[] allBugs;

		private int bugsCreated;
		/**
		 * Bugs on screen, walking or dying; a bug leaves the list when it goes off screen or when
		 * its death frames end.
		 */
		private Vector<Bug> bugs;
		/**
		 * Clones of hit mice that keep moving until off screen; drawn but not hit-tested.
		 */
		private Vector<Bug> mouseCrashed;
		/**
		 * Labels on screen; each is dropped once it is more than 1000 ms old.
		 */
		private Vector<ComboObject> combos;
		/**
		 * Touch points from the UI thread, bounded by Util.INPUT_QUEUE_SIZE and drained under
		 * inputQueueMutex once per frame.
		 */
		private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(
				Util.INPUT_QUEUE_SIZE);
		private Object inputQueueMutex = new Object();
		/**
		 * Raised when the ready picture is first drawn, so the wait after posting starts only once
		 * ready is on screen.
		 */
		private boolean drawReady = false;
		/**
		 * Previous bug placed by createBugs; a new bug that overlaps it, by Util.isBugCollision,
		 * is drawn again.
		 */
		private Bug lastBug;

		/**
		 * Plain hits in the current swipe window; a bomb hit resets it to 0.
		 */
		private int combo;
		/**
		 * Edge of the previously placed bug, starting at APPAREANCE_UP.
		 */
		private int lastAppareance;

		/**
		 * Reads the level and decodes every resource at native size; nothing is scaled or placed
		 * until setSurfaceSize. Example: 20 plain bugs and 3 bombs give totalBugs 23 and an
		 * allBugs array of 23 empty slots. The outer score and lifes are reset here too.
		 */
		public BugsInvasionThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler, Level level, ArrayList<Tuber> tubers) {

			// get handles to some important objects
			this.surfaceHolder = surfaceHolder;
			this.handler = handler;
			this.context = context;

			this.resources = this.context.getResources();
			this.bugsCount = level.getCountBugs();
			this.speed = level.getSpeed();
			this.tuber = level.getTuber();
			this.bugsPerAppareance = level.getBugsPerAppearance();
			this.taskCreationBugIntervalInMillis = level.getAppearanceSpeed();
			this.bugsKaboomCount = level.getCountBugsKaboom();
			this.levelName = level.getName();
			this.levelNumber = Util.getLevelNumber(levelName);
			this.totalBugs = bugsCount + bugsKaboomCount;

			// Level 1 opens on the explanation sign; other levels go straight to the ready
			// picture.
			if(levelNumber == 1)
				state = STATE_CARTEL_FIN;
			else
				state = STATE_START;

			timer = new Timer();
			allBugs = new Bug[totalBugs];

			bugs = new Vector<Bug>();
			mouseCrashed = new Vector<Bug>();
			combos = new Vector<ComboObject>();

			mPath = new Path();
			mPaint = new Paint();
			strokePaint = new Paint();
			Util.setAzStyle(mPaint, strokePaint, 6);

			score = 0;
			lifes = 0;
			bugsCreated = 0;

			// These fields start null, so each check passes and every bitmap is decoded here.
			if (backgroundBitmap == null)
				backgroundBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.m6_fondo);

			if (basuraBitmap == null)
				basuraBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.m6_basura);

			if (veloNegroBitmap == null)
				veloNegroBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.velo_negro);
			
			if (readyBitmap == null)
				readyBitmap = BitmapFactory.decodeResource(resources,
						R.drawable.ready);

			if (goBitmap == null)
				goBitmap = BitmapFactory.decodeResource(resources, R.drawable.go);

			if (greatBitmap == null)
				greatBitmap = BitmapFactory.decodeResource(resources, R.drawable.great);

			if (excellentBitmap == null)
				excellentBitmap = BitmapFactory.decodeResource(resources, R.drawable.excellent);

			if (awesomeBitmap == null)
				awesomeBitmap = BitmapFactory.decodeResource(resources, R.drawable.awesome);


			if (kaboomBitmap == null)
				kaboomBitmap = BitmapFactory.decodeResource(resources, R.drawable.kboom);


			if (transparenciaBitmap == null)
				transparenciaBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparencia_pierde);

			// APPAREANCE_UP is 0, the only slot of tuberBitmap.
			if(tuberBitmap[0]==null)
				tuberBitmap[APPAREANCE_UP] = BitmapFactory.decodeResource(
						resources, this.tuber);
			
			//Cockroash 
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

			//Mouse 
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
			
			//Dug 
			dugBitmap[0] = resources.getDrawable(R.drawable.patito1);
			dugBitmap[1] = resources.getDrawable(R.drawable.patito2);
			dugKaboomBitmap[0] = resources.getDrawable(R.drawable.patito_bomba1);
			dugKaboomBitmap[1] = resources.getDrawable(R.drawable.patito_bomba2);
			dugEatingBitmap[0] = resources.getDrawable(R.drawable.patito_comiendo1);
			dugEatingBitmap[1] = resources.getDrawable(R.drawable.patito_comiendo2);
			dugCrashedBitmap[0] = resources.getDrawable(R.drawable.m5_patito_muerto1);
			dugCrashedBitmap[1] = resources.getDrawable(R.drawable.m5_patito_muerto1);
			dugCrashedBitmap[2] = resources.getDrawable(R.drawable.m5_patito_muerto2);

			//Worm 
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
			
			// Only level 1 loads the sign and its close button; setSurfaceSize and recycleAll test
			// them for null, and run draws them only in STATE_CARTEL_FIN, which only level 1
			// enters.
			if(levelNumber == 1){
				cartelLevelFinBitmap=BitmapFactory.decodeResource(resources, R.drawable.m611);
				botonCerrarCartel=BitmapFactory.decodeResource(resources, R.drawable.ayuda_cerrar);
			}
		}

		/**
		 * Metodo para generar numeros aleatorios
		 * 
		 * @param n
		 * @param low
		 * @param high
		 * @return
		 */
		public int[] random(int n, int low, int high) {
			// Returns n values drawn uniformly from low to high inclusive. Example: low 2, high 5
			// scales Math.random by 4 and adds 2, giving 2.0 up to below 6.0, truncated to 2
			// through 5.
			int[] items = new int[n];
			for (int i = 0; i < items.length; i++) {
				items[i] = (int) ((high - low + 1) * Math.random() + low);
			}
			return items;
		}

		/**
		 * Fills allBugs: first marks which slots hold bombs, then draws an edge, a kind and a path
		 * for each slot, redoing a slot whose bug overlaps the previous one. It needs the canvas
		 * and sprite sizes, so it runs at the end of setSurfaceSize.
		 */
		private void createBugs() {
			boolean[] bombas = new boolean[totalBugs];
			int cantBombas = bugsKaboomCount;
			// nextInt(totalBugs - 1) gives 0 to totalBugs - 2 and slot 0 is rejected, so bombs sit
			// in slots 1 to totalBugs - 2 with none adjacent, and pos - 1 and pos + 1 stay inside
			// the array. bugsKaboomCount must fit that pattern or the loop keeps drawing: with
			// totalBugs 10, slots 1 to 8 hold at most four bombs, as 1, 3, 5, 7.
			while (cantBombas > 0) {
				int pos = random.nextInt(totalBugs - 1);
				// Si la posicion esta vacia
				if (pos != 0 && !bombas[pos]) {
					if (!bombas[pos - 1] && !bombas[pos + 1]) {
						bombas[pos] = true;
						cantBombas--;
					}
				}
			}

			// An edge may not repeat: a repeated edge moves on by two, wrapping, so up becomes
			// left, down becomes right, left becomes up and right becomes down.
			for (int i = 0; i < totalBugs; i++) {
				int r = random.nextInt(4);
				if(r == lastAppareance){
					r = r + 2;
					if(r == 4){
						r = 0;
					}else if(r > 4){
						r = 1;
					}
				}
				lastAppareance = r;

				// The kind is drawn independently of the edge; a value matching no case falls back
				// to a cockroach.
				int tipoBug = random.nextInt(4);
				Bug bug;
				switch (tipoBug) {
				case ResourcesID.BUG_COCKROACH:
					bug = getCockRoashBug(r);
					break;
				case ResourcesID.BUG_MOUSE:
					bug = getMouseBug(r);
					break;
				case ResourcesID.BUG_DUG:
					bug = getDugBug(r);
					break;
				case ResourcesID.BUG_WORM:
					bug = getWormBug(r);
					break;	
				default:
					bug = getCockRoashBug(r);
				}

				boolean colision;
				switch (tipoBug) {
				case ResourcesID.BUG_COCKROACH:
					colision = Util.isBugCollision(bug, lastBug, cockroashWidth, cockroashHeight);
					break;
				case ResourcesID.BUG_MOUSE:
					colision = Util.isBugCollision(bug, lastBug, mouseWidth, mouseHeight);
					break;	
				case ResourcesID.BUG_DUG:
					colision = Util.isBugCollision(bug, lastBug, dugWidth, dugHeight);
					break;	
					
				case ResourcesID.BUG_WORM:
					colision = Util.isBugCollision(bug, lastBug, wormWidth, wormHeight);
					break;	
				default:
					colision = Util.isBugCollision(bug, lastBug, cockroashWidth, cockroashHeight);
					break;	
				}

				// On overlap, i-- makes the for loop redo this slot with fresh random draws.
				// lastAppareance has already moved to r, so the retry avoids the edge just tried.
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

					// Bomb flags apply by slot, so bombs come out in release order at the slots
					// marked above.
					if (bombas[i])
						bug.kaboom = true;

					allBugs[i] = bug;
				}
			}

		}

		/**
		 * Places a new cockroach just outside the chosen edge at a random spot along it: from
		 * above it starts a full sprite height over the top, from the left a full sprite width
		 * past the edge. Its kill points come from Util.puntosPorMuerte.
		 */
		private Bug getCockRoashBug(int r) {
			Bug bug;
			
			bug = new Bug();
			bug.type = ResourcesID.BUG_COCKROACH;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);

			if (r == APPAREANCE_UP) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - cockroashHeight;
			} else if (r == APPAREANCE_DOWN) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) {
				bug.x = 0 - cockroashWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) {
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}
			return bug;
		}

		/**
		 * Same placement as getCockRoashBug, using mouseWidth and mouseHeight.
		 */
		private Bug getMouseBug(int r) {
			Bug bug;
			
			bug = new Bug();
			bug.type = ResourcesID.BUG_MOUSE;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);

			if (r == APPAREANCE_UP) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - mouseHeight;
			} else if (r == APPAREANCE_DOWN) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) {
				bug.x = 0 - mouseWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) {
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}

			return bug;
		}
		
		/**
		 * Same placement as getCockRoashBug, using dugWidth and dugHeight.
		 */
		private Bug getDugBug(int r) {
			Bug bug;
			bug = new Bug();
			bug.type = ResourcesID.BUG_DUG;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);

			if (r == APPAREANCE_UP) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - dugHeight;
			} else if (r == APPAREANCE_DOWN) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) {
				bug.x = 0 - dugWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) {
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}

			return bug;
		}
		
		/**
		 * Same placement as getCockRoashBug, using wormWidth and wormHeight.
		 */
		private Bug getWormBug(int r) {
			Bug bug;

			bug = new Bug();
			bug.type = ResourcesID.BUG_WORM;
			bug.puntosPorMuerte = Util.puntosPorMuerte(bug.type);

			if (r == APPAREANCE_UP) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = 0 - wormHeight;
			} else if (r == APPAREANCE_DOWN) {
				bug.x = random.nextInt(canvasWidth);
				bug.y = canvasHeight;
			} else if (r == APPAREANCE_LEFT) {
				bug.x = 0 - wormWidth;
				bug.y = random.nextInt(canvasHeight);
			} else if (r == APPAREANCE_RIGHT) {
				bug.x = canvasWidth;
				bug.y = random.nextInt(canvasHeight);
			}

			return bug;
		}
		
		/**
		 * Aims the bug from its sprite centre at a random point on the canvas. The axis with the
		 * larger distance moves at speed and the other at speed divided by the ratio, so the bug
		 * travels straight toward the point. Example: centre (100, 0) and target (400, 100) give
		 * deltaX 300, deltaY 100, ratio 3, xSpeed = speed and ySpeed = speed / 3.
		 */
		private void rotationCockroashBug(Bug bug, int r) {
			bug.touchedX = bug.x + cockroashWidth / 2;
			bug.touchedY = bug.y + cockroashHeight / 2;

			int tuberX = random.nextInt(canvasWidth);
			int tuberY = random.nextInt(canvasHeight);

			double deltaX;
			
			if (bug.touchedX > tuberX)
				deltaX = bug.touchedX - tuberX;
			else
				deltaX = tuberX - bug.touchedX;

			double deltaY;
			
			if (bug.touchedY > tuberY)
				deltaY = bug.touchedY - tuberY;
			else
				deltaY = tuberY - bug.touchedY;

			// A zero delta on the short axis makes the ratio infinite in double arithmetic, so
			// that axis's speed becomes 0 and the bug moves along the long axis only.
			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -speed;
				else
					bug.xSpeed = speed;

				if (bug.touchedY > tuberY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = (speed / razon);
			} else {
				double razon = deltaY / deltaX;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = (speed / razon);

				if (bug.touchedY > tuberY)
					bug.ySpeed = -speed;
				else
					bug.ySpeed = speed;
			}

			// The heading from the horizontal, 0 to 90 degrees, is folded into a sprite rotation
			// by entry edge and by the side the target lies on. Example above: atan(100 / 300) is
			// about 18.4 degrees; entering from the top toward a target on the right gives 90 +
			// 18.4 = 108.4.
			double angulo = Math.atan(deltaY / deltaX);
			angulo = angulo * (180.0 / Math.PI);

			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 90 - angulo;
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 90 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 270 - angulo;
			}

			// Area de colision con el tuberculo y con el dedo
			double porCientoColisionTuber = this.getPorcientoTuber(bug.rotation, 0);
			// The tuber box is the tuber size times a rotation-dependent fraction, centred by
			// equal offsets; the bug's own hit box below uses its fixed fraction the same way.
			bug.colWidthTuber = (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = (tuberHeight * porCientoColisionTuber);

			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2;

			bug.colWidthBug = (cockroashWidth * POR_CIENTO_COLISION_BUG_COCKROASH);
			bug.colHeightBug = (cockroashHeight * POR_CIENTO_COLISION_BUG_COCKROASH);
			bug.xOffsetBug = (cockroashWidth - bug.colWidthBug) / 2;
			bug.yOffsetBug = (cockroashHeight - bug.colHeightBug) / 2;
		}
		
		/**
		 * Same steering and rotation as rotationCockroashBug, with mouse sizes, table 1 of
		 * getPorcientoTuber and the 0.9 hit box.
		 */
		private void rotationMouseBug(Bug bug, int r) {
			bug.touchedX = bug.x + mouseWidth / 2;
			bug.touchedY = bug.y + mouseHeight / 2;

			int tuberX = random.nextInt(canvasWidth);
			int tuberY = random.nextInt(canvasHeight);

			double deltaX;
			
			if (bug.touchedX > tuberX)
				deltaX = bug.touchedX - tuberX;
			else
				deltaX = tuberX - bug.touchedX;

			double deltaY;
			
			if (bug.touchedY > tuberY)
				deltaY = bug.touchedY - tuberY;
			else
				deltaY = tuberY - bug.touchedY;

			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -speed;
				else
					bug.xSpeed = speed;

				if (bug.touchedY > tuberY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = (speed / razon);
			} else {
				double razon = deltaY / deltaX;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = (speed / razon);

				if (bug.touchedY > tuberY)
					bug.ySpeed = -speed;
				else
					bug.ySpeed = speed;
			}

			double angulo = Math.atan(deltaY / deltaX);
			angulo = angulo * (180.0 / Math.PI);

			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 90 - angulo;
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 90 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 270 - angulo;
			}

			// Area de colision con el tuberculo y con el dedo
			double porCientoColisionTuber = this.getPorcientoTuber(bug.rotation, 1);
			bug.colWidthTuber = (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = (tuberHeight * porCientoColisionTuber);

			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2;

			bug.colWidthBug = (mouseWidth * POR_CIENTO_COLISION_BUG_MOUSE);
			bug.colHeightBug = (mouseHeight * POR_CIENTO_COLISION_BUG_MOUSE);
			bug.xOffsetBug = (mouseWidth - bug.colWidthBug) / 2;
			bug.yOffsetBug = (mouseHeight - bug.colHeightBug) / 2;
		}
		
		/**
		 * Same steering and rotation as rotationCockroashBug, with dug sizes, table 2 of
		 * getPorcientoTuber and the 0.7 hit box.
		 */
		private void rotationDugBug(Bug bug, int r) {
			bug.touchedX = bug.x + dugWidth / 2;
			bug.touchedY = bug.y + dugHeight / 2;

			int tuberX = random.nextInt(canvasWidth);
			int tuberY = random.nextInt(canvasHeight);

			double deltaX;
			
			if (bug.touchedX > tuberX)
				deltaX = bug.touchedX - tuberX;
			else
				deltaX = tuberX - bug.touchedX;

			double deltaY;
			
			if (bug.touchedY > tuberY)
				deltaY = bug.touchedY - tuberY;
			else
				deltaY = tuberY - bug.touchedY;

			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -speed;
				else
					bug.xSpeed = speed;

				if (bug.touchedY > tuberY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = (speed / razon);
			} else {
				double razon = deltaY / deltaX;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = (speed / razon);

				if (bug.touchedY > tuberY)
					bug.ySpeed = -speed;
				else
					bug.ySpeed = speed;
			}

			double angulo = Math.atan(deltaY / deltaX);
			angulo = angulo * (180.0 / Math.PI);

			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 90 - angulo;
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 90 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 270 - angulo;
			}

			// Area de colision con el tuberculo y con el dedo
			double porCientoColisionTuber = this.getPorcientoTuber(bug.rotation, 2);
			bug.colWidthTuber = (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = (tuberHeight * porCientoColisionTuber);

			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2;

			bug.colWidthBug = (dugWidth * POR_CIENTO_COLISION_BUG_DUG);
			bug.colHeightBug = (dugHeight * POR_CIENTO_COLISION_BUG_DUG);
			
			bug.xOffsetBug = (dugWidth - bug.colWidthBug) / 2;
			bug.yOffsetBug = (dugHeight - bug.colHeightBug) / 2;
		}
		
		/**
		 * Same steering and rotation as rotationCockroashBug, with worm sizes, table 3 of
		 * getPorcientoTuber and a hit box the full sprite size.
		 */
		private void rotationWormBug(Bug bug, int r) {
			bug.touchedX = bug.x + wormWidth / 2;
			bug.touchedY = bug.y + wormHeight / 2;

			int tuberX = random.nextInt(canvasWidth);
			int tuberY = random.nextInt(canvasHeight);

			double deltaX;
			
			if (bug.touchedX > tuberX)
				deltaX = bug.touchedX - tuberX;
			else
				deltaX = tuberX - bug.touchedX;

			double deltaY;
			
			if (bug.touchedY > tuberY)
				deltaY = bug.touchedY - tuberY;
			else
				deltaY = tuberY - bug.touchedY;

			if (deltaX > deltaY) {
				double razon = deltaX / deltaY;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -speed;
				else
					bug.xSpeed = speed;

				if (bug.touchedY > tuberY)
					bug.ySpeed = -(speed / razon);
				else
					bug.ySpeed = (speed / razon);
			} else {
				double razon = deltaY / deltaX;

				if (bug.touchedX > tuberX)
					bug.xSpeed = -(speed / razon);
				else
					bug.xSpeed = (speed / razon);

				if (bug.touchedY > tuberY)
					bug.ySpeed = -speed;
				else
					bug.ySpeed = speed;
			}

			double angulo = Math.atan(deltaY / deltaX);
			angulo = angulo * (180.0 / Math.PI);

			if (r == APPAREANCE_UP) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_DOWN) {
				if (bug.touchedX > tuberX)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 90 - angulo;
			} else if (r == APPAREANCE_LEFT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 90 - angulo;
				else
					bug.rotation = 90 + angulo;
			} else if (r == APPAREANCE_RIGHT) {
				if (bug.touchedY > tuberY)
					bug.rotation = 270 + angulo;
				else
					bug.rotation = 270 - angulo;
			}

			// Area de colision con el tuberculo y con el dedo
			double porCientoColisionTuber = this.getPorcientoTuber(bug.rotation, 3);
			bug.colWidthTuber = (tuberWidth * porCientoColisionTuber);
			bug.colHeightTuber = (tuberHeight * porCientoColisionTuber);

			bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2;
			bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2;

			bug.colWidthBug = (wormWidth * POR_CIENTO_COLISION_BUG_WORM);
			bug.colHeightBug = (wormHeight * POR_CIENTO_COLISION_BUG_WORM);
			
			bug.xOffsetBug = (wormWidth - bug.colWidthBug) / 2;
			bug.yOffsetBug = (wormHeight - bug.colHeightBug) / 2;
		}
		

		/**
		 * Get the collision percentage of the tuber for the bug's rotation
		 * and type.
		 * 
		 * @param rotation
		 *            Bug's rotation.
		 * @param tipoBug
		 *            Bug's type.
		 * @return collision percentage.
		 */
		public double getPorcientoTuber(double rotation, int tipoBug) {

			// Each table runs down descending thresholds and the first one the rotation exceeds
			// wins, so exactly 260 falls in the band above 240. Example: 108.4 in table 0 passes
			// the test for 100 and gets 0.7. Tables 0, 1 and 2 hold the same values, table 3 is
			// 0.1 lower in every band, and the largest values sit around 90 and 270 degrees.
			// Rotations of 20 or below, negatives included, take the final value.
			double porCiento;
				switch (tipoBug) {
				case ResourcesID.BUG_COCKROACH:
					if (rotation > 340)						
						porCiento = 0.6;
					else if (rotation > 320)						
						porCiento = 0.6;
					else if (rotation > 300)						
						porCiento = 0.6;
					else if (rotation > 280)						
						porCiento = 0.7;
					else if (rotation > 260)						
						porCiento = 0.9;
					else if (rotation > 240)						
						porCiento = 0.7;
					else if (rotation > 230)						
						porCiento = 0.5;
					else if (rotation > 220)						
						porCiento = 0.5;
					else if (rotation > 215)						
						porCiento = 0.6;
					else if (rotation > 200)						
						porCiento = 0.7;
					else if (rotation > 190)						
						porCiento = 0.7;
					else if (rotation > 170)						
						porCiento = 0.7;
					else if (rotation > 160)						
						porCiento = 0.6;
					else if (rotation > 140)						
						porCiento = 0.6;
					else if (rotation > 120)						
						porCiento = 0.6;
					else if (rotation > 100)						
						porCiento = 0.7;
					else if (rotation > 80)						
						porCiento = 0.9;
					else if (rotation > 60)						
						porCiento = 0.6;
					else if (rotation > 40)						
						porCiento = 0.5;
					else if (rotation > 20)						
						porCiento = 0.6;
					else						
						porCiento = 0.7;
					break;
				case ResourcesID.BUG_MOUSE:
					if (rotation > 340)						
						porCiento = 0.6;
					else if (rotation > 320)						
						porCiento = 0.6;
					else if (rotation > 300)						
						porCiento = 0.6;
					else if (rotation > 280)						
						porCiento = 0.7;
					else if (rotation > 260)						
						porCiento = 0.9;
					else if (rotation > 240)						
						porCiento = 0.7;
					else if (rotation > 230)						
						porCiento = 0.5;
					else if (rotation > 220)						
						porCiento = 0.5;
					else if (rotation > 215)						
						porCiento = 0.6;
					else if (rotation > 200)						
						porCiento = 0.7;
					else if (rotation > 190)						
						porCiento = 0.7;
					else if (rotation > 170)						
						porCiento = 0.7;
					else if (rotation > 160)						
						porCiento = 0.6;
					else if (rotation > 140)						
						porCiento = 0.6;
					else if (rotation > 120)						
						porCiento = 0.6;
					else if (rotation > 100)						
						porCiento = 0.7;
					else if (rotation > 80)						
						porCiento = 0.9;
					else if (rotation > 60)						
						porCiento = 0.6;
					else if (rotation > 40)						
						porCiento = 0.5;
					else if (rotation > 20)						
						porCiento = 0.6;
					else						
						porCiento = 0.7;
					break;
				case ResourcesID.BUG_DUG:
					if (rotation > 340)						
						porCiento = 0.6;
					else if (rotation > 320)						
						porCiento = 0.6;
					else if (rotation > 300)						
						porCiento = 0.6;
					else if (rotation > 280)						
						porCiento = 0.7;
					else if (rotation > 260)						
						porCiento = 0.9;
					else if (rotation > 240)						
						porCiento = 0.7;
					else if (rotation > 230)						
						porCiento = 0.5;
					else if (rotation > 220)						
						porCiento = 0.5;
					else if (rotation > 215)						
						porCiento = 0.6;
					else if (rotation > 200)						
						porCiento = 0.7;
					else if (rotation > 190)						
						porCiento = 0.7;
					else if (rotation > 170)						
						porCiento = 0.7;
					else if (rotation > 160)						
						porCiento = 0.6;
					else if (rotation > 140)						
						porCiento = 0.6;
					else if (rotation > 120)						
						porCiento = 0.6;
					else if (rotation > 100)						
						porCiento = 0.7;
					else if (rotation > 80)						
						porCiento = 0.9;
					else if (rotation > 60)						
						porCiento = 0.6;
					else if (rotation > 40)						
						porCiento = 0.5;
					else if (rotation > 20)						
						porCiento = 0.6;
					else						
						porCiento = 0.7;
					break;
				case ResourcesID.BUG_WORM:
					if (rotation > 340)						
						porCiento = 0.5;
					else if (rotation > 320)						
						porCiento = 0.5;
					else if (rotation > 300)						
						porCiento = 0.5;
					else if (rotation > 280)						
						porCiento = 0.6;
					else if (rotation > 260)						
						porCiento = 0.8;
					else if (rotation > 240)						
						porCiento = 0.6;
					else if (rotation > 230)						
						porCiento = 0.4;
					else if (rotation > 220)						
						porCiento = 0.4;
					else if (rotation > 215)						
						porCiento = 0.5;
					else if (rotation > 200)						
						porCiento = 0.6;
					else if (rotation > 190)						
						porCiento = 0.6;
					else if (rotation > 170)						
						porCiento = 0.6;
					else if (rotation > 160)						
						porCiento = 0.5;
					else if (rotation > 140)						
						porCiento = 0.5;
					else if (rotation > 120)						
						porCiento = 0.5;
					else if (rotation > 100)						
						porCiento = 0.6;
					else if (rotation > 80)						
						porCiento = 0.8;
					else if (rotation > 60)						
						porCiento = 0.5;
					else if (rotation > 40)						
						porCiento = 0.4;
					else if (rotation > 20)						
						porCiento = 0.5;
					else						
						porCiento = 0.6;
					break;
				// Any other type gets a full fraction, 1.0.
				default:
					porCiento = POR_CIENTO_COLISION_BUG_WORM;
				}
				
			
			
			return porCiento;
		}

		/**
		 * Frees the bitmaps and detaches drawable callbacks; it must run only after the loop has
		 * stopped, since drawing a recycled Bitmap throws. The sign and button checks cover levels
		 * other than 1, where they were never loaded.
		 */
		public void recycleAll() {
			backgroundBitmap.recycle();
			basuraBitmap.recycle();
			veloNegroBitmap.recycle();
			readyBitmap.recycle();
			goBitmap.recycle();
			awesomeBitmap.recycle();
			kaboomBitmap.recycle();
			excellentBitmap.recycle();
			greatBitmap.recycle();
			transparenciaBitmap.recycle();
			if(cartelLevelFinBitmap!=null)
				cartelLevelFinBitmap.recycle();
			if(botonCerrarCartel!=null)
				botonCerrarCartel.recycle();

			for (int i = 0; i < tuberBitmap.length; i++)
				tuberBitmap[i].recycle();


			for (int i = 0; i < cockroashBitmap.length; i++)
				cockroashBitmap[i].setCallback(null);
			for (int i = 0; i < cockroashCrashedBitmap.length; i++)
				cockroashCrashedBitmap[i].setCallback(null);
			for (int i = 0; i < cockroashEatingBitmap.length; i++)
				cockroashEatingBitmap[i].setCallback(null);
			for (int i = 0; i < cockroashKaboomBitmap.length; i++)
				cockroashKaboomBitmap[i].setCallback(null);
			for (int i = 0; i < mouseBitmap.length; i++)
				mouseBitmap[i].setCallback(null);
			for (int i = 0; i < mouseCrashedBitmap.length; i++)
				mouseCrashedBitmap[i].setCallback(null);
			for (int i = 0; i < mouseEatingBitmap.length; i++)
				mouseEatingBitmap[i].setCallback(null);
			for (int i = 0; i < mouseKaboomBitmap.length; i++)
				mouseKaboomBitmap[i].setCallback(null);
			for (int i = 0; i < mousecolaCrashedBitmap.length; i++)
				mousecolaCrashedBitmap[i].setCallback(null);
			for (int i = 0; i < dugBitmap.length; i++)
				dugBitmap[i].setCallback(null);
			for (int i = 0; i < dugCrashedBitmap.length; i++)
				dugCrashedBitmap[i].setCallback(null);
			for (int i = 0; i < dugEatingBitmap.length; i++)
				dugEatingBitmap[i].setCallback(null);
			for (int i = 0; i < dugKaboomBitmap.length; i++)
				dugKaboomBitmap[i].setCallback(null);
			for (int i = 0; i < wormBitmap.length; i++)
				wormBitmap[i].setCallback(null);
			for (int i = 0; i < wormCrashedBitmap.length; i++)
				wormCrashedBitmap[i].setCallback(null);
			for (int i = 0; i < wormEatingBitmap.length; i++)
				wormEatingBitmap[i].setCallback(null);
			for (int i = 0; i < wormKaboomBitmap.length; i++)
				wormKaboomBitmap[i].setCallback(null);
		}

		/** Callback invoked when the surface dimensions change. */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (surfaceHolder) {
				// Runs under the same surfaceHolder lock the loop holds for a whole frame, so no
				// frame sees half-updated sizes. Each bitmap is scaled into a new one and the
				// native-size original recycled, so a second call would scale already scaled
				// images; surfaceChanged calls this for the first surface only.
				canvasWidth = width;
				canvasHeight = height;

				Bitmap aux = backgroundBitmap;
				backgroundBitmap = Bitmap.createScaledBitmap(aux, width, height, true);
				aux.recycle();
				
				aux = basuraBitmap;
				basuraBitmap = Bitmap.createScaledBitmap(aux, width, height, true);
				aux.recycle();
				
				aux = veloNegroBitmap;
				veloNegroBitmap = Bitmap.createScaledBitmap(aux, width, height, true);
				aux.recycle();
				
				aux = transparenciaBitmap;
				transparenciaBitmap = Bitmap.createScaledBitmap(aux, width, height, true);
				aux.recycle();

				
				// Ready and go keep the full width, with heights of width / 3 and width / 2;
				// doDrawReady and doDrawGo centre them using those same heights.
				aux = readyBitmap;
				readyBitmap = Bitmap.createScaledBitmap(aux, width, width / 3, true);
				aux.recycle();
				
				
				aux = goBitmap;
				goBitmap = Bitmap.createScaledBitmap(aux, width, width / 2, true);
				aux.recycle();

				
				// Sizes are fractions of the width only. Example at 720 px wide: tuber 240,
				// cockroach 102 by 120, mouse and worm 51 by 120, dug 90 by 120, combo labels 180
				// by 60, kaboom 144 square.
				tuberWidth = (canvasWidth / 3);
				tuberHeight = (canvasWidth / 3);

				cockroashWidth = (canvasWidth / 7);
				cockroashHeight = (canvasWidth / 6);
				mouseWidth = canvasWidth / 14;
				mouseHeight = (canvasWidth / 6);
				dugWidth = (canvasWidth / 8);
				dugHeight = (canvasWidth / 6);
				wormWidth = canvasWidth / 14;
				wormHeight = (canvasWidth / 6);

				comboWidth = canvasWidth / 4;
				kaboomBitmapWidth = canvasWidth / 5;

				aux = awesomeBitmap;
				awesomeBitmap = Bitmap.createScaledBitmap(aux, comboWidth, comboWidth / 3, true);
				aux.recycle();

				aux = kaboomBitmap;
				kaboomBitmap = Bitmap.createScaledBitmap(aux, kaboomBitmapWidth, kaboomBitmapWidth, true);
				aux.recycle();

				aux = greatBitmap;
				greatBitmap = Bitmap.createScaledBitmap(aux, comboWidth, comboWidth / 3, true);
				aux.recycle();
				
				aux = excellentBitmap;
				excellentBitmap = Bitmap.createScaledBitmap(aux, comboWidth, comboWidth / 3, true);
				aux.recycle();

				for (int i = 0; i < tuberBitmap.length; i++) {
					aux = tuberBitmap[i];
					tuberBitmap[i] = Bitmap.createScaledBitmap(aux, tuberWidth, tuberHeight, true);
					aux.recycle();
				}
				
				// The sign is half the width by a third of it and the close button a fifteenth
				// square; the button's top-left sits three quarters across the sign, on its top
				// edge. Example at 720 by 1280: sign at (180, 520) sized 360 by 240, button at
				// (450, 520) sized 48.
				cartelWidth= (canvasWidth / 2);
				cartelHeight= (canvasWidth / 3);
				botonCerrarWidth= (canvasWidth / 15);
				botonCerrarHeight= (canvasWidth / 15);
				
				if(cartelLevelFinBitmap != null){
					aux = cartelLevelFinBitmap;
					cartelLevelFinBitmap = Bitmap.createScaledBitmap(aux, cartelWidth, cartelHeight, true);
					aux.recycle();
				}

				if(botonCerrarCartel!=null){
					aux = botonCerrarCartel;
					botonCerrarCartel = Bitmap.createScaledBitmap(aux, botonCerrarWidth, botonCerrarHeight, true);
					aux.recycle();
					xCerrarCartel=(canvasWidth / 2)+cartelWidth/4;
					yCerrarCartel=(canvasHeight/ 2)-cartelHeight/2;
				}
				
				// Bugs are built last because their start points and hit boxes use the sizes
				// above.
				createBugs();
			}
		}

		/**
		 * Starts or stops the game loop.
		 */
		public void setRunning(boolean running) {
			// The loop tests run at the top of each pass, so false takes effect after the current
			// frame is posted.
			this.run = running;
		}

		public void onBugCreation() {
			// Called on the Timer thread; it only raises the flag and leaves the bug lists to the
			// loop thread.
			createBugs = true;
		}

		public void onTouch(InputObject inputObject) {
			// put waits while the queue is full; if that wait is interrupted the point is dropped.
			synchronized (inputQueueMutex) {
				try {
					inputQueue.put(inputObject);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Maneja el toque sobre el boton de cerrar del cartel de explicacion.
		 * @param x
		 * @param y
		 */
		public void onTouchCartelExplicacion(float x, float y) {
			// Acts only while the level 1 sign is up; the test is inclusive on all four edges of
			// the button. Example: a button at (450, 520) sized 48 accepts x 450 to 498 and y 520
			// to 568.
			if(levelNumber == 1 && state == STATE_CARTEL_FIN){
				if (x >= xCerrarCartel && x <= xCerrarCartel+botonCerrarWidth) {
					if (y >= yCerrarCartel && y <= yCerrarCartel+botonCerrarHeight) {
						setGameState(STATE_START);
					}
				}				
			}
		}
		
		/** The actual game loop */
		@Override
		public void run() {
			// One pass per frame: lock the canvas, then under the surfaceHolder lock draw the
			// background, update the game, draw bugs, the trash and veil overlays, combo labels
			// and the state picture; post it, then hold ready or go on screen by sleeping. No
			// other sleep paces the loop, so frames follow as fast as locking and drawing allow.
			Canvas canvas;
			while (run) {
				
				canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						beginTime = System.currentTimeMillis();

						drawBackground(canvas);
						
						// No updates after a loss: bugs freeze and aux keeps its last value.
						if(state != STATE_LOSE)
							aux = updateGameState(elapsedTime, canvas);
						
						doDraw(canvas);
						// Overlays go on after the bugs, so bugs show only through transparent
						// parts of the trash picture, the same parts where cuts count.
						drawBackground1(canvas);
						drawCombos(canvas);
						

						if (state == STATE_START) {
							doDrawReady(canvas);
							drawReady = true;
						} else if (state == STATE_GO) {
							doDrawGo(canvas);
						} else if (state == STATE_LOSE) {
							doDrawLoser1(System.currentTimeMillis(), canvas);
						} else if (state == STATE_CARTEL_FIN) {
							// Only level 1 reaches this state, the one level where both pictures
							// were loaded.
							canvas.drawBitmap(cartelLevelFinBitmap, (canvasWidth/2)-cartelWidth/2, (canvasHeight/2)-cartelHeight/2, null);
							canvas.drawBitmap(botonCerrarCartel, xCerrarCartel, yCerrarCartel, null);
						}
						
						if(aux){
							elapsedTime = System.currentTimeMillis() - beginTime;
						}else{
							elapsedTime += System.currentTimeMillis() - beginTime;	
						}
					}
				} finally {
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);

						// Sleeping after the post keeps the posted ready or go frame on screen for
						// Util.READY_TIME or Util.GO_TIME, with the surfaceHolder lock free
						// meanwhile. Ready leads to go and go to running, whose first frame
						// schedules the Timer.
						if (state == STATE_GO) {
							try {
								Thread.sleep(Util.GO_TIME);
							} catch (InterruptedException e) {
							}
				
							setGameState(STATE_RUNNING);
						} else if (state == STATE_START && drawReady) {
							try {
								Thread.sleep(Util.READY_TIME);
							} catch (InterruptedException e) {
							}
				
							setGameState(STATE_GO);
						}
					}
				}
			}
		}
		

		private void drawBackground(Canvas canvas) {
			// The full-screen background is drawn first, covering the previous frame.
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		}
		
		private void drawBackground1(Canvas canvas) {
			canvas.drawBitmap(basuraBitmap, 0, 0, null);
			canvas.drawBitmap(veloNegroBitmap, 0, 0, null);
		}
		
		/** The main worker method */
		private boolean updateGameState(long time, Canvas canvas) {
			// Per frame: expire old labels, release a batch if the Timer asked, drain touch points
			// into the trail and hit tests, judge the combo, then move bugs once enough time has
			// built up. Returns true when bugs moved or a hit ended the round, which tells run to
			// restart its timer.
			if (combos.size() != 0) {
				for (int i = 0; i < combos.size(); i++) {
					ComboObject comboObject = combos.elementAt(i);
					if ((System.currentTimeMillis() - comboObject.time) > 1000) {
						combos.removeElementAt(i);
					}
				}
			}

			// Example: 23 bugs released five per tick come out as 5, 5, 5, 5 and 3; the fifth tick
			// cancels the Timer at the last bug.
			if (createBugs) {
				if (bugsCreated < totalBugs) {
					for(int i=0; i < bugsPerAppareance; i++){
						bugs.add(allBugs[bugsCreated]);
						bugsCreated++;
	
						// libero la tarea
						if (bugsCreated == totalBugs) {
							timer.cancel();
							break;
						}
					}
				}
				createBugs = false;
			}
			
			if(auxResetPath ==0){
				mPath.rewind();		
				combo = 0;
			}
			boolean first = true;
			boolean ingreso = false;
			boolean _continue = true;
			// The mutex is held through draining and combo judging, and onTouch needs it to queue,
			// so touches wait while a frame processes input.
			synchronized (inputQueueMutex) {
			
				// solo reproduzco el sonido si pasaron mas de 500 ms desde el ultimo
				if(!inputQueue.isEmpty() && auxResetPath ==0 && 
						System.currentTimeMillis() - timeRayo > 500) {// Reproducir sonido rayo
					{
			    		if(soundActive)
			    			SoundManager.getInstance(game).playSound(R.raw.cut_1, 0.5f, 0.5f, 1, 0);
					}
					timeRayo = System.currentTimeMillis();
				}

				while (!inputQueue.isEmpty()) {
					ingreso = true;

					try {
						InputObject input;
						input = inputQueue.take();
						
						// Only the first point of a swipe window opens a subpath; after that every
						// second point is joined by a line, counting afresh each frame. Example in
						// a window's first frame with points p1 to p4: p1 moves, p2 is skipped, p3
						// is drawn to, p4 is skipped. Every point is still hit-tested.
						if(first && auxResetPath ==0){
							first = false;
							mPath.moveTo(input.x, input.y);
						}else{
							if(_continue){
								mPath.lineTo(input.x, input.y);
							}
						}
						
						if(_continue){
							_continue = false;
						}else{
							_continue = true;
						}
						
						// basuraBitmap was scaled to the surface size, so touch coordinates index
						// its pixels directly. Points outside it are dropped.
						if (input.x >= 0 && input.y >= 0 && input.x < basuraBitmap.getWidth()
								&& input.y < basuraBitmap.getHeight()) {
							int color = basuraBitmap.getPixel(input.x , input.y);
							// solo se corta donde la basura es transparente
							boolean isTransparent = (color & 0xff000000) == 0x00000000;
							if(!isTransparent){
								input.returnToPool();
								continue;
							}
							// A point is tested against every moving bug, so one point can kill
							// several overlapping bugs.
							for (int i = 0; i < bugs.size(); i++) {
								Bug bug = bugs.elementAt(i);
								
								if (bug.moving) {
									if (input.x >= bug.x + bug.xOffsetBug
											&& input.x <= bug.x + bug.xOffsetBug
													+ bug.colWidthBug) {
										if (input.y >= bug.y + bug.yOffsetBug
												&& input.y <= bug.y + bug.yOffsetBug
														+ bug.colHeightBug) {
											xx = input.x; 
											yy = input.y; 
											// Bomb hit: shows KABOOM and counts as a passed bug
											// and a lost life. The third life lost ends the round
											// as a loss even on the last bug; otherwise the last
											// bug wins. Returning ends the frame early: the trail
											// is not drawn, auxResetPath is unchanged, and points
											// still queued wait for the next frame.
											if (bug.kaboom) {
												combos.add(new ComboObject(
														KABOOM_COMBO, xx, yy, System
																		.currentTimeMillis()));
												combo = 0;
												bug.moving = false;
												bug.crashed = true;
												bug.animationIndex = 0;
		    									{
		    										if(soundActive)
		    											SoundManager.getInstance(game).playSound(R.raw.bug_bomb, 1.0f, 1.0f, 1, 0);
		    									}
												score -= 1500;
	
												bugsPassed++;
												lifes++;
	
												Message msg = handler.obtainMessage();
	
												if (bugsPassed == totalBugs) {
													if (lifes == TOTAL_LIFES) {
														msg.what = MESSAGE_LOSE;
														handler.sendMessage(msg);
														setGameState(STATE_LOSE);
														return true;
													} else {
														msg.what = MESSAGE_WIN;
														handler.sendMessage(msg);
														return true;
													}
												} else {
													if (lifes == TOTAL_LIFES) {
														msg.what = MESSAGE_LOSE;
														handler.sendMessage(msg);
														setGameState(STATE_LOSE);
														return true;
													} else {
														msg.what = MESSAGE_KBOOM;
														handler.sendMessage(msg);
													}
												}
											} else {// matar el bug ... mandarlo
												// a crashed
												{
													if(soundActive)
													{
														if(bug.type == ResourcesID.BUG_COCKROACH){
															SoundManager.getInstance(game).playSound(R.raw.bug_dead, 1.0f, 1.0f, 1, 0);
														}else if(bug.type == ResourcesID.BUG_DUG){
															SoundManager.getInstance(game).playSound(R.raw.duck_dead, 1.0f, 1.0f, 1, 0);
														}else if(bug.type == ResourcesID.BUG_WORM){
															SoundManager.getInstance(game).playSound(R.raw.worm_dead, 1.0f, 1.0f, 1, 0);
														}else if(bug.type == ResourcesID.BUG_MOUSE){
															SoundManager.getInstance(game).playSound(R.raw.rat_dead, 1.0f, 1.0f, 1, 0);
														}
													}
												}
												
												// Plain hit: combo and score grow, and the last bug
												// ends the round as a win with the same early
												// return.
												combo++;
												bug.moving = false;
												bug.crashed = true;
												bug.animationIndex = 0; 
												score+=bug.puntosPorMuerte;
	
												bugsPassed++;
	
												Message msg = handler.obtainMessage();
												if (bugsPassed == totalBugs) {
													msg.what = MESSAGE_WIN;
													handler.sendMessage(msg);
													return true;
												} else {// mandar puntaje
													msg.what = MESSAGE_SCORE;
													handler.sendMessage(msg);
													
													
													// A hit mouse also sends a clone into mouseCrashed,
													// which keeps moving while the hit mouse plays its
													// death frames in place.
													if(bug.type == ResourcesID.BUG_MOUSE){
														Bug bugCloneSpeed = bug.cloneRataDoubleSpeed();
														mouseCrashed.add(bugCloneSpeed);
													}
												}
											}
										}
									}
								}
							}
							input.returnToPool();
						}else{
							input.returnToPool();
						}
						
					} catch (InterruptedException e) {
					}
				}

				// mPaint draws first and strokePaint over it; the path keeps growing across the
				// window until it is rewound.
				canvas.drawPath(mPath, mPaint);
				canvas.drawPath(mPath, strokePaint);

				if (auxResetPath == 3 && combo >= 3) {// no mostrar
					// msg para combo sino de 3
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_COMBO;

					// Bonus by hits in the window: 3 gives GREAT and Util.getPuntosCombo(1), 4
					// gives EXCELLENT and getPuntosCombo(2), 5 or more gives AWESOME and
					// getPuntosCombo(3). Two hits earn nothing.
					if (combo == 3) {
						combos.add(new ComboObject(GREAT_COMBO, xx , yy, System
											.currentTimeMillis()));
						score += Util.getPuntosCombo(1);
					} else if (combo == 4) {
						combos.add(new ComboObject(EXCELLENT_COMBO, xx, yy,System
										.currentTimeMillis()));
						score += Util.getPuntosCombo(2);
					} else if (combo >= 5) {
						combos.add(new ComboObject(AWESOME_COMBO, xx, yy, System
										.currentTimeMillis()));
						score += Util.getPuntosCombo(3);
					}
					handler.sendMessage(msg);
				}

			}
			if(ingreso){
				auxResetPath++;
				if(auxResetPath>3){
					auxResetPath=0;
				}
			}else{
				auxResetPath=0;
			}

			// controlar refresco
			boolean resp = false;
			// time is the elapsedTime run passed in; see FRAME_PERIOD.
			if(time > FRAME_PERIOD){
				// update old position
				resp = updateBugsPosition();	
			}
			
			return resp;
		}

		/** Moves the bugs and advances their animations */
		private boolean updateBugsPosition() {	

			// Steps each walking bug by its speed, drops bugs more than one sprite size off any
			// side, cycles walk and eat frames, advances death frames every 500 ms, moves the
			// mouse clones, and posts the win when the last released bug is gone. Both exits
			// return true, which restarts run's timer.
			if (bugs == null || bugs.size() == 0)
				return true;

			for (int i = 0; i < bugs.size(); i++) {
				Bug bug = bugs.elementAt(i);
				if ((bug).moving) {
					(bug).x = (bug).x + (bug).xSpeed;
					(bug).y = (bug).y + (bug).ySpeed;
					if (bug.type == ResourcesID.BUG_COCKROACH) {
						// Bugs start exactly on these limits and head toward a point inside the
						// canvas, so the strict comparisons keep a new bug from being dropped at
						// once. A bug that leaves this way is neither scored nor counted in
						// bugsPassed.
						if ((bug).x < (0 - cockroashWidth)
								|| (bug).x > (canvasWidth + cockroashWidth)) {
							bugs.removeElementAt(i);
						} else if ((bug).y < (0 - cockroashHeight)
								|| (bug).y > ((canvasHeight + cockroashHeight))) {
							bugs.removeElementAt(i);
						} else {
							// Walk frames wrap at the last index of each kind's array: 2 for
							// cockroaches, 1 for mice and dugs, 3 for worms.
							if (bug.animationIndex == 2) {// Hago ciclar las
								// animaciones
								bug.animationIndex = 0;
							} else {
								bug.animationIndex++;
							}
						}
					}else if (bug.type == ResourcesID.BUG_MOUSE) {
						if ((bug).x < (0 - mouseWidth)
								|| (bug).x > (canvasWidth + mouseWidth)) {
							bugs.removeElementAt(i);
						} else if ((bug).y < (0 - mouseHeight)
								|| (bug).y > ((canvasHeight + mouseHeight))) {
							bugs.removeElementAt(i);
						} else {
							if (bug.animationIndex == 1) {// Hago ciclar las 2
								// animaciones
								 bug.animationIndex = 0;
							} else {
								bug.animationIndex++;
							}
						}
					}else if (bug.type == ResourcesID.BUG_DUG) {
						if ((bug).x < (0 - dugWidth)
								|| (bug).x > (canvasWidth + dugWidth)) {
							bugs.removeElementAt(i);
						} else if ((bug).y < (0 - dugHeight)
								|| (bug).y > ((canvasHeight + dugHeight))) {
							bugs.removeElementAt(i);
						} else {
							if (bug.animationIndex == 1) {
								bug.animationIndex = 0;
							} else {
								bug.animationIndex++;
							}
						}
					}else if (bug.type == ResourcesID.BUG_WORM) {
						if ((bug).x < (0 - wormWidth)
								|| (bug).x > (canvasWidth + wormWidth)) {
							bugs.removeElementAt(i);
						} else if ((bug).y < (0 - wormHeight)
								|| (bug).y > ((canvasHeight + wormHeight))) {
							bugs.removeElementAt(i);
						} else {
							if (bug.animationIndex == 3) {
								bug.animationIndex = 0;
							} else {
								bug.animationIndex++;
							}
						}
					}
				} else if (bug.eating) {
					if (bug.animationIndex == 1) {
						bug.animationIndex = 0;
					} else {
						bug.animationIndex++;
					}
				} else if (bug.crashed) {
					// A hit bomb leaves at the next position update; its KABOOM label stands in
					// for death frames.
					if (bug.kaboom) {
						bugs.removeElementAt(i);
					} else {
						// la muestro por 1/2 segundo
						if ((System.currentTimeMillis() - bug.lastChangeAnimationIndex) > 500) {
							// Each death frame stays more than 500 ms, timed from
							// lastChangeAnimationIndex; the bug leaves at its last index, 2 for
							// the three-frame kinds and 4 for worms.
							if (bug.type == ResourcesID.BUG_COCKROACH) {
								if (bug.animationIndex == 2) {
									bugs.removeElementAt(i);
								} else {
									(bug).animationIndex++;
									bug.lastChangeAnimationIndex = System.currentTimeMillis();
								}
							}else if (bug.type == ResourcesID.BUG_MOUSE) {
								if (bug.animationIndex == 2) {
									bugs.removeElementAt(i);
								} else {
									(bug).animationIndex++;
									bug.lastChangeAnimationIndex = System.currentTimeMillis();
								}
							}else if (bug.type == ResourcesID.BUG_DUG) {
								if (bug.animationIndex == 2) {
									bugs.removeElementAt(i);
								} else {
									(bug).animationIndex++;
									bug.lastChangeAnimationIndex = System.currentTimeMillis();
								}
							}else if (bug.type == ResourcesID.BUG_WORM) {
								if (bug.animationIndex == 4) {
									bugs.removeElementAt(i);
								} else {
									(bug).animationIndex++;
									bug.lastChangeAnimationIndex = System.currentTimeMillis();
								}
							}
						}
					}
				}
			}

			if (mouseCrashed.size() != 0) {
				for (int i = 0; i < mouseCrashed.size(); i++) {
					Bug mouse = mouseCrashed.elementAt(i);
					// Clones are checked before they move, so one that steps past a limit is
					// removed on the following update.
					if (mouse.x < (0 - mouseWidth)
							|| mouse.x > (canvasWidth + mouseWidth)) {
						mouseCrashed.removeElementAt(i);
					} else if (mouse.y < (0 - mouseHeight)
							|| mouse.y > ((canvasHeight + mouseHeight))) {
						mouseCrashed.removeElementAt(i);
					} else {
						mouse.x = mouse.x + mouse.xSpeed;
						mouse.y = mouse.y + mouse.ySpeed;

						if (mouse.animationIndex == 1) {
							mouse.animationIndex = 0;
						} else {
							mouse.animationIndex++;
						}
					}
				}
			}
			
			// The list can only be empty here if this pass removed the last bug, because an empty
			// list returns at the top. Once every bug has been released, that sends a single
			// MESSAGE_WIN; before, the timer's next batch refills the list.
			if (bugs.size() == 0 && bugsCreated == totalBugs){
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_WIN;
				handler.sendMessage(msg);
			}
			
				
			return true;
		}

		/** Draws the game according to its state */
		private void doDraw(Canvas canvas) {
			// Running draws the live bugs; a loss draws them frozen. The first running frame
			// schedules onBugCreation with no delay and a period of
			// taskCreationBugIntervalInMillis, so the first batch comes at once; an interval of
			// 2000 ms releases batches at about 0, 2 and 4 seconds.
			if (state == STATE_RUNNING) {
				if (this.timerTask == null) {
					this.timerTask = new TimerTask() {
						@Override
						public void run() {
							onBugCreation();
						}
					};
					timer.schedule(timerTask, 0, taskCreationBugIntervalInMillis);
				}

				doDrawRunning(canvas);
			} else if (state == STATE_LOSE) {
				doDrawLoser(System.currentTimeMillis(), canvas);
			}
		}
		
		public void doDrawReady(Canvas canvas) {
			// Centres a picture canvasWidth / 3 tall. Example at 720 by 1280: y = 640 - 120 = 520.
			canvas.drawBitmap(readyBitmap, 0, (canvasHeight / 2) - ((canvasWidth / 3) / 2), null);
		}
		
		private void doDrawGo(Canvas canvas) {
			// The go picture is canvasWidth / 2 tall; at 720 by 1280 it starts at 640 - 180 = 460.
			canvas.drawBitmap(goBitmap, 0, (canvasHeight / 2) - ((canvasWidth / 2) / 2), null);
		}

		/** Draws the loser overlay and notifies the end after 2.5 seconds */
		private void doDrawLoser1(long now, Canvas canvas) {
			canvas.drawBitmap(transparenciaBitmap, 0, 0, null);
			
			long difference = now - timeLose;
			
			// Once 2500 ms have passed the test holds on every later frame while the state stays
			// STATE_LOSE, so the message is sent each frame and the handler rewrites the same
			// texts and visibility.
			if (difference >= 2500) {
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_LOSE1;
				handler.sendMessage(msg);
			}
		}
		
		private void doDrawLoser(long now, Canvas canvas) {

			// Same drawing as doDrawRunning, used while the loss overlay is up so the frozen bugs
			// show beneath it.
			if (bugs == null | bugs.size() == 0)
				return;

			int l = bugs.size();

			for (int i = 0; i < l; i++) {
				Bug roach = bugs.elementAt(i);
				canvas.save();
				
				if (roach.type == ResourcesID.BUG_COCKROACH) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (cockroashWidth / 2), (float) roach.y
									+ (cockroashHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							cockroashKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
							cockroashKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							cockroashBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
							cockroashBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						cockroashEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
						cockroashEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						cockroashCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
						cockroashCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}else if (roach.type == ResourcesID.BUG_MOUSE) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (mouseWidth / 2), (float) roach.y
									+ (mouseHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							mouseKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
							mouseKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							mouseBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
							mouseBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						mouseEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
						mouseEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						mousecolaCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
						mousecolaCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}else if (roach.type == ResourcesID.BUG_DUG) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (dugWidth / 2), (float) roach.y
									+ (dugHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							dugKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
							dugKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							dugBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
							dugBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						dugEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
						dugEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						dugCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
						dugCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}else if (roach.type == ResourcesID.BUG_WORM) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (wormWidth / 2), (float) roach.y
									+ (wormHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							wormKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
							wormKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							wormBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
							wormBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						wormEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
						wormEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						wormCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
						wormCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}
				canvas.restore();
			}

			l = mouseCrashed.size();
			if (l != 0) {
				for (int i = 0; i < l; i++) {
					Bug mouse = mouseCrashed.elementAt(i);
					canvas.save();
					canvas.rotate((float) mouse.rotation, (float) mouse.x
							+ (mouseWidth / 2), (float) mouse.y + (mouseHeight / 2));

					mouseCrashedBitmap[mouse.animationIndex].setBounds((int)mouse.x, (int) mouse.y, ((int) mouse.x + mouseWidth), ((int) mouse.y + mouseHeight));
					mouseCrashedBitmap[mouse.animationIndex].draw(canvas);
					
					canvas.restore();
				}
			}

		}

		public void setGameState(int mode) {
			// Shares the surfaceHolder lock with the frame, so a state change from another thread
			// lands between frames, not in the middle of one.
			synchronized (surfaceHolder) {
				// Entering STATE_RUNNING raises the static runningGame flag that the handler
				// clears on a loss or a win.
				if (mode == STATE_RUNNING)
					BugsInvasionGameBonus.runningGame = true;
				if (mode == STATE_LOSE)
					timeLose = System.currentTimeMillis();

				this.state = mode;
			}
		}

		/** Draws the running objects */
		private void doDrawRunning(Canvas canvas) {
			// Each bug is rotated about its sprite centre between save and restore, so one bug's
			// rotation does not carry to the next. The picture depends on pose: walking uses the
			// bomb or plain frames, then eating, then crashed, each indexed by animationIndex
			// within its array.
			if (bugs == null || bugs.size() == 0)
				return;
			
			int l = bugs.size();
	
			for (int i = 0; i < l; i++) {
				Bug roach = bugs.elementAt(i);
				canvas.save();
				
				if (roach.type == ResourcesID.BUG_COCKROACH) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (cockroashWidth / 2), (float) roach.y
									+ (cockroashHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							cockroashKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
							cockroashKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							cockroashBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
							cockroashBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						cockroashEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
						cockroashEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						cockroashCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + cockroashWidth), ((int) roach.y + cockroashHeight));
						cockroashCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}else if (roach.type == ResourcesID.BUG_MOUSE) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (mouseWidth / 2), (float) roach.y
									+ (mouseHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							mouseKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
							mouseKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							mouseBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
							mouseBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						mouseEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
						mouseEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						// A hit mouse in bugs shows the three tail frames; its running clone is
						// drawn below with the two mouseCrashedBitmap frames.
						mousecolaCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + mouseWidth), ((int) roach.y + mouseHeight));
						mousecolaCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}else if (roach.type == ResourcesID.BUG_DUG) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (dugWidth / 2), (float) roach.y
									+ (dugHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							dugKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
							dugKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							dugBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
							dugBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						dugEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
						dugEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						dugCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + dugWidth), ((int) roach.y + dugHeight));
						dugCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}else if (roach.type == ResourcesID.BUG_WORM) {
					canvas.rotate((float) roach.rotation,
							(float) roach.x + (wormWidth / 2), (float) roach.y
									+ (wormHeight / 2));
	
					if (roach.moving) {
						if(roach.kaboom){
							wormKaboomBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
							wormKaboomBitmap[roach.animationIndex].draw(canvas);
						}else{
							wormBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
							wormBitmap[roach.animationIndex].draw(canvas);	
						}
					} else if (roach.eating) {
						wormEatingBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
						wormEatingBitmap[roach.animationIndex].draw(canvas);
					} else if (roach.crashed) {
						wormCrashedBitmap[roach.animationIndex].setBounds((int)roach.x, (int) roach.y, ((int) roach.x + wormWidth), ((int) roach.y + wormHeight));
						wormCrashedBitmap[roach.animationIndex].draw(canvas);
					}
				}
				canvas.restore();
			}

			// Clones are drawn after all bugs, so they appear on top.
			l = mouseCrashed.size();
			if (l != 0) {
				for (int i = 0; i < l; i++) {
					Bug mouse = mouseCrashed.elementAt(i);
					canvas.save();
					canvas.rotate((float) mouse.rotation, (float) mouse.x + (mouseWidth / 2), (float) mouse.y + (mouseHeight / 2));
					
					
					mouseCrashedBitmap[mouse.animationIndex].setBounds((int)mouse.x, (int) mouse.y, ((int) mouse.x + mouseWidth), ((int) mouse.y + mouseHeight));
					mouseCrashedBitmap[mouse.animationIndex].draw(canvas);
					
					canvas.restore();
				}
			}

		}

		public void drawCombos(Canvas canvas) {
			// Labels are centred on the hit point: great, excellent and awesome use comboWidth by
			// a third of it, anything else the square kaboom picture.
			if (combos.size() != 0) {
				for (int i = 0; i < combos.size(); i++) {
					ComboObject combo = combos.elementAt(i);
					if (combo.typeCombo == GREAT_COMBO) {
						canvas.drawBitmap(greatBitmap, (combo.x - (comboWidth / 2)),
								(float) (combo.y - (comboWidth / 3) / 2), null);

					} else if (combo.typeCombo == EXCELLENT_COMBO) {
						canvas.drawBitmap(excellentBitmap, (combo.x - (comboWidth / 2)),
								(float) (combo.y - (comboWidth / 3) / 2), null);

					} else if (combo.typeCombo == AWESOME_COMBO) {
						canvas.drawBitmap(awesomeBitmap, (combo.x - (comboWidth / 2)),
								(float) (combo.y - (comboWidth / 3) / 2), null);

					} else {
						canvas.drawBitmap(kaboomBitmap, (combo.x - (kaboomBitmapWidth / 2)),
								(float) (combo.y - (kaboomBitmapWidth / 2)), null);
					}
				}
			}
		}

	}
}
