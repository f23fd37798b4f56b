/*
 * Runs one level of a touch game on a SurfaceView: bugs enter from the screen edges and crawl
 * toward a tuber, and the player swipes across them to kill them, while cutting a bomb bug costs a
 * life. The inner thread class owns all game state and bitmaps. The view passes it the surface
 * size, the touches and the surface lifecycle, and a Handler made in the view's constructor turns
 * the thread's message codes into score, life-icon and end-panel updates on the thread that built
 * the view. Each frame drains the queued touches under a shared mutex, and frames, resizes and
 * state changes all hold the SurfaceHolder lock. setSurfaceSize must run before the loop starts,
 * because it scales the bitmaps and precomputes every bug that a timer later releases in batches.
 */
package arg.gammagames.buginvasion.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import arg.gammagames.buginvasion.activity.BugsInvasionGameConstruction;
import arg.gammagames.buginvasion.activity.Settings;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The view holds the public score and life counters. The game thread writes them and the Handler
 * reads them to refresh the layout views that the setters below supply.
 */
public class BugsInvasionViewConstruction extends SurfaceView implements SurfaceHolder.Callback {
	private BugsInvasionThread bugsInvasionThread;
	/** Runs bugsInvasionThread's loop while a surface exists; each new surface gets a new one. */
	private Thread gameLoop;

	/**
	 * Number of lives lost that ends the level. lifes counts up from 0 toward it.
	 */
	public static final int TOTAL_LIFES = 3;
	/**
	 * what codes sent from the game thread to the Handler built in the constructor. Each case
	 * there maps one code to a UI change.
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
	 * ComboObject.typeCombo uses these numbers. drawCombos shows great for 0, excellent for 1,
	 * awesome for 2 and the kaboom bitmap for 3 or any other value.
	 */
	public static final int GREAT_COMBO = 0;
	public static final int EXCELLENT_COMBO = 1;
	public static final int AWESOME_COMBO = 2;
	public static final int KABOOM_COMBO = 3;

    /**
     * Counts lives lost, not lives left. It rises by one per bite or bomb cut, and the level is
     * lost when it reaches TOTAL_LIFES.
     */
    public int lifes = 0;
    public int score = 0;
    /**
     * Points added per non-bomb kill, set from the bug kind in the thread constructor.
     */
    public int puntosPorMuerte = 0;
    public boolean combo = false;
    public boolean win = false;
    /**
     * Counts every bug that is finished in any way: kills, cut bombs, bites, and bombs that reach
     * a tuber. The level ends when it equals totalBugs.
     */
    public int bugsPassed = 0;
    /**
     * Both flags are overwritten from Settings at the end of the constructor. soundActive gates
     * the effects, and musicActive gates only the lose sound.
     */
    public boolean soundActive = true;
    public boolean musicActive = true;
    
    private LinearLayout vidasLayout;
	private TextView scoreLayout;
	private BugsInvasionGameConstruction game;
	private LinearLayout winnerGame;
	private LinearLayout loserGame;
	private TextView scoreLoser;
	private TextView scoreWin;
	/**
	 * The level's stored score, read once at construction. MESSAGE_WIN compares the new score with
	 * it.
	 */
	private final int lastScore;
	/**
	 * Earlier total that the win and lose panels add to.
	 */
	private int initialScore;
	private TextView scoreWin_total;
	private TextView scoreLoser_total;

	public BugsInvasionViewConstruction(Context context, Level level, ArrayList<Tuber> tubers) {
		super(context);

		// The context must be the game activity, or this cast throws.
		game = (BugsInvasionGameConstruction) context;
		lastScore = level.getScore();
		// Get surface holder and add callback.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// No thread is built in the layout editor, so the game logic stays out of previews.
		if (!this.isInEditMode()) {
			// A Handler made with no Looper binds to the Looper of the thread that runs this
			// constructor. handleMessage therefore touches views there, while the game thread only
			// sends codes.
			bugsInvasionThread = new BugsInvasionThread(getHolder(), getContext(), new Handler() {
				@Override
				public void handleMessage(Message m) {
                    int totalScore;
                    switch (m.what) {
						case MESSAGE_KBOOM:
							// lifes counts lives lost and is always at least 1 here. Every icon up
							// to lifes breaks, as two losses in one frame send two messages that
							// read the same count.
							if(lifes<=TOTAL_LIFES){
								for (int i = 0; i < lifes; i++)
									((ImageView)vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
							}
							scoreLayout.setText("Score: " + score);
							break;
						case MESSAGE_LIFES:
							if(lifes<=TOTAL_LIFES){
								for (int i = 0; i < lifes; i++)
									((ImageView)vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
							}
							break;
						// Ends play for the rest of the game. The loser panel itself waits for
						// MESSAGE_LOSE1, which doDrawLoser1 sends 2500 ms after the loss.
						case MESSAGE_LOSE:
							if(lifes<=TOTAL_LIFES){
								for (int i = 0; i < lifes; i++)
									((ImageView)vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
							}
                            BugsInvasionGameConstruction.runningGame = false;

                            if (musicActive) {
                                SoundManager.getInstance(game).playSound(R.raw.lose, 1, 1, 1, 0);
                            }

							break;
						case MESSAGE_SCORE:
							scoreLayout.setText("Score: " + score);
							break;
						// Example: with initialScore 1000 and lastScore 500, a score of 800 shows
						// a total of 1800 and is saved. A score of 400 shows a total of 1500 and
						// is not saved.
						case MESSAGE_WIN:
							scoreWin.setText(score+"");
                            if (lastScore > score) {
                                totalScore = initialScore + lastScore;
                            } else {
                                totalScore = initialScore + score;
                                game.saveScore(score);
                            }
                            scoreWin_total.setText(""+ totalScore);
                            if (game.isLastLevel()) {
                                game.findViewById(R.id.bt_next).setVisibility(GONE);
                            }
							winnerGame.setVisibility(VISIBLE);
							win = true;
							game.unblockLevel();
                            BugsInvasionGameConstruction.runningGame = false;

							break;
						// The combo bonus was already added to score on the game thread, so this
						// case only redraws the text and sets the flag.
						case MESSAGE_COMBO:
							scoreLayout.setText("Score: " + score);
							combo = true;
							break;
						// A lost level adds nothing, so the total shown is only initialScore.
						case MESSAGE_LOSE1:
                            scoreLoser.setText(score + "");
                            totalScore = initialScore;
                            scoreLoser_total.setText(""+ totalScore);
							loserGame.setVisibility(VISIBLE);
							break;	
						default:
							break;
					}
				}
			}, level, tubers);
		}

		setFocusable(true); // make sure we get key events
		setFocusableInTouchMode(true);

        soundActive = Settings.getSound(game);
        musicActive = Settings.getMusic(game);
	}
	
	/**
	 * Owns one level and draws it. setSurfaceSize prepares the bitmaps and bugs, and run() then
	 * loops while run is true. state moves from STATE_CARTEL_FIN (level 1 only) on a close tap to
	 * STATE_START (Ready), then STATE_GO, then STATE_RUNNING, and ends in STATE_LOSE, or stops
	 * updating once a win has been reported.
	 */
	class BugsInvasionThread extends Thread {
		public static final int STATE_PLAY = 1;
		public static final int STATE_LOSE = 2;
		public static final int STATE_PAUSE = 3;
		public static final int STATE_RUNNING = 4;
		public static final int STATE_GO = 6;
		public static final int STATE_CARTEL_FIN = 8;
		public static final int STATE_START = 0;
		
		/**
		 * Bugs move once the time accumulated across frames exceeds this many milliseconds (see
		 * run and updateGameState).
		 */
		public static final int MAX_FPS = 20;
		public static final int FRAME_PERIOD = 50;
		
		/**
		 * Spawn edges. createBugs draws them with nextInt(4), so they must stay 0 to 3.
		 */
		public final static int APPAREANCE_UP =	0x00000000;
		public final static int APPAREANCE_DOWN =	0x00000001;
		public final static int APPAREANCE_LEFT =	0x00000002;
		public final static int APPAREANCE_RIGHT =	0x00000003;
		
		/**
		 * Fraction of the bug sprite used as its hit box. At 1 the box equals the sprite and the
		 * offsets are 0.
		 */
		public static final double POR_CIENTO_COLISION_BUG = 1;
		
		/**
		 * Counts consecutive frames that had input, from 0 to 3. At 0 the stroke path is rewound
		 * and combo is reset, and at 3 the combo bonus is checked.
		 */
		private int auxResetPath = 0;
		
		/**
		 * Close-button position on the level-1 card. setSurfaceSize sets it, and run moves y down
		 * once.
		 */
		private int xCerrarCartel;
		private int yCerrarCartel;
		
		/**
		 * Touch point of the last kill. Combo popups are placed there.
		 */
		private int xx;
		private int yy;
		/**
		 * Kills in the current stroke window. This hides the outer boolean combo inside the
		 * thread.
		 */
		private int combo;
		/**
		 * Starts at 0, so a first draw of 0 (up) is turned into 2 (left).
		 */
		private int lastAppareance;
		/**
		 * Previously placed bug. createBugs checks each new bug for overlap only against it.
		 */
		private Bug lastBug;
		/**
		 * Set when STATE_LOSE is entered. doDrawLoser1 measures its 2500 ms from here.
		 */
		public long timeLose;
		
		/**
		 * Time of the last cut sound, which keeps it to at most one per 500 ms.
		 */
		private long timeRayo = 0;
		
		/**
		 * Level 1 enables the explanation card and its close button.
		 */
		private int levelNumber = -1;
		
		/**
		 * Last result of updateGameState. It decides whether elapsedTime restarts or accumulates,
		 * and it keeps its last value while the loss screen is shown.
		 */
		private boolean aux;
		
		private int comboWidth;
		private int kaboomBitmapWidth;
		private int botonCerrarWidth;
		private int botonCerrarHeight;
		private int cartelWidth;
		private int cartelHeight;
		private int tuberWidth;
		private int tuberHeight;
		private int bugWidth;
		private int bugHeight;
		private int canvasHeight = 1;
		private int canvasWidth = 1;
		private boolean run = false;
		/**
		 * Set on the Timer thread by onBugCreation and consumed on the game thread in
		 * updateGameState, so bugs are only added during a frame.
		 */
		private boolean createBugs = false;
		private Random random;
		/**
		 * One Timer per thread object. It is scheduled on the first STATE_RUNNING frame and
		 * canceled when the last bug is released or the screen goes away.
		 */
		private Timer timer = null;
		private TimerTask timerTask = null;
		private SurfaceHolder surfaceHolder;
        private Handler handler;
		private Context context;
		private Resources resources;
		private Path mPath;
		private Paint mPaint;
		private Paint strokePaint;
		/**
		 * bugs holds the bugs in play. allBugs is the full precomputed list they are released from
		 * in order.
		 */
		private Vector<Bug> bugs;
		private Vector<ComboObject> combos;
		private ArrayList<Tuber> tubers;

        private Bitmap backgroundBitmap;
		private Bitmap readyBitmap;
		private Bitmap goBitmap;
		private Bitmap greatBitmap;
		private Bitmap excellentBitmap;
		private Bitmap awesomeBitmap;
		private Bitmap kaboomBitmap;
		private Bitmap transparenciaBitmap;
		private Bitmap cartelLevelFinBitmap; 
		private Bitmap botonCerrarCartel; 
		
		/**
		 * Only index 0 is drawn. setSurfaceSize scales every entry.
		 */
		private Bitmap[] tuberBitmap = new Bitmap[1];
		
		/**
		 * Frame arrays indexed by Bug.animationIndex: 0 to 3 while moving, 0 to 1 while eating,
		 * and 0 to 4 while crashed.
		 */
		private Drawable[] bugsBitmap = new Drawable[4];
		private Drawable[] bugsKaboomBitmap = new Drawable[4];
		private Drawable[] bugsEatingBitmap = new Drawable[2];
		private Drawable[] bugsCrashedBitmap = new Drawable[5];

		/**
		 * Index in allBugs of the next bug to release.
		 */
		private int bugsCreated;
		
		private int bug;
		private double speed;
		private int bugsCount;
		private int tuberCount;
		private int tuber;
		private int bugsPerAppareance;
		private int taskCreationBugIntervalInMillis;
		private int bugsKaboomCount;
		private String levelName;
		private int totalBugs;
		
		private Bug[] allBugs;
		
		/**
		 * Touches from the UI thread wait here until the next frame. put blocks once
		 * Util.INPUT_QUEUE_SIZE items are waiting.
		 */
		private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		private Object inputQueueMutex = new Object();

		/* Game state */
		public int state;
		/**
		 * beginTime marks the start of a frame. elapsedTime is the time since the last bug move,
		 * as run feeds it to updateGameState.
		 */
		private long beginTime = 0, elapsedTime = 0;
		/**
		 * Makes the card's close button move down only on the first card frame.
		 */
		private boolean updateYCartel = false;
		/**
		 * Set once Ready has been drawn, so the Ready pause in run starts only after it is on
		 * screen.
		 */
		private boolean drawReady = false;

		/**
		 * Constructs the BugsInvasionThread but does not start the thread.
		 *
		 * @param surfaceHolder
		 * @param context
		 * @param handler
		 */
		public BugsInvasionThread(SurfaceHolder surfaceHolder, Context context, Handler handler, Level level, ArrayList<Tuber> tubersGame) {
			// get handles to some important objects
			this.surfaceHolder = surfaceHolder;
			// Reads the level parameters and decodes the bitmaps at resource size, but does not
			// start the thread. Everything that depends on size waits for setSurfaceSize.
			this.handler = handler;
			this.context = context;
			this.random = new Random();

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
			// allBugs is sized to this total, and bugsPassed is compared with it to end the level.
			totalBugs = bugsCount + bugsKaboomCount;

			// Level 1 opens on the explanation card, and other levels open on Ready.
			if (levelNumber == 1) {
				this.state = STATE_CARTEL_FIN;
			} else {
				this.state = STATE_START;
			}
			
			timer = new Timer();
			allBugs = new Bug[totalBugs];

			bugs = new Vector<Bug>();

            // Passed-in tubers are kept as they are. setSurfaceSize builds new ones only when the
            // list is empty.
            if (tubersGame != null) {
                tubers = tubersGame;
            } else {
                tubers = new ArrayList<Tuber>(tuberCount);
            }

			combos = new Vector<ComboObject>();


			mPath = new Path();

			mPaint = new Paint();
			strokePaint = new Paint();
			Util.setAzStyle(mPaint, strokePaint, 4);
			// The inner class writes the view's own fields, so a new thread starts the level at
			// zero.
			score = 0;
			lifes = 0;

			bugsCreated = 0;
			
			// Bitmaps are decoded at resource size here. setSurfaceSize replaces each one with a
			// scaled copy and recycles the original.
			if (backgroundBitmap == null) {
				backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.piso);
			}
			
			if (readyBitmap == null) {	
				readyBitmap = BitmapFactory.decodeResource(resources, R.drawable.ready);
			}
			
			if (goBitmap == null) {
				goBitmap = BitmapFactory.decodeResource(resources, R.drawable.go);
			}
			
			if(greatBitmap == null){
				greatBitmap = BitmapFactory.decodeResource(resources, R.drawable.great);
			}
			
			if(excellentBitmap == null){
				excellentBitmap = BitmapFactory.decodeResource(resources, R.drawable.excellent);
			}
			
			if(awesomeBitmap == null){
				awesomeBitmap = BitmapFactory.decodeResource(resources, R.drawable.awesome);
			}
			
			if(kaboomBitmap == null){
				kaboomBitmap = BitmapFactory.decodeResource(resources, R.drawable.kboom);
			}
			
			if(transparenciaBitmap == null){
				transparenciaBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparencia_pierde);
			}
			
			if(tuberBitmap[0]==null){
				tuberBitmap[0] = BitmapFactory.decodeResource(resources, tuber);
			}
			
			
			// The bug kind picks the frame sets. The worm case fills all four arrays.
			switch (bug) {

			case ResourcesID.BUG_WORM:
				bugsBitmap[0] = resources.getDrawable(R.drawable.gusano1);
				bugsBitmap[1] = resources.getDrawable(R.drawable.gusano2);
				bugsBitmap[2] = resources.getDrawable(R.drawable.gusano3);
				bugsBitmap[3] = resources.getDrawable(R.drawable.gusano4);
				bugsKaboomBitmap[0] = resources.getDrawable(R.drawable.gusano_bomba1);
				bugsKaboomBitmap[1] = resources.getDrawable(R.drawable.gusano_bomba2);
				bugsKaboomBitmap[2] = resources.getDrawable(R.drawable.gusano_bomba3);
				bugsKaboomBitmap[3] = resources.getDrawable(R.drawable.gusano_bomba4);
				bugsEatingBitmap[0] = resources.getDrawable(R.drawable.gusano_comiendo1);
				bugsEatingBitmap[1] = resources.getDrawable(R.drawable.gusano_comiendo2);
				bugsCrashedBitmap[0] = resources.getDrawable(R.drawable.gusano_muerto1);
				bugsCrashedBitmap[1] = resources.getDrawable(R.drawable.gusano_muerto2);
				bugsCrashedBitmap[2] = resources.getDrawable(R.drawable.gusano_muerto3);
				bugsCrashedBitmap[3] = resources.getDrawable(R.drawable.gusano_muerto4);
				bugsCrashedBitmap[4] = resources.getDrawable(R.drawable.gusano_muerto5);
				break;
			}
			

			// The card bitmaps load only for level 1. Elsewhere they stay null, and setSurfaceSize
			// and recycleAll check for that.
			if (levelNumber == 1) {
				cartelLevelFinBitmap = BitmapFactory.decodeResource(resources, R.drawable.m411);
				botonCerrarCartel = BitmapFactory.decodeResource(resources, R.drawable.ayuda_cerrar);
			}
			
			puntosPorMuerte = Util.puntosPorMuerte(bug);
		}

		/**
		 * The same list can be given back to a new view's constructor, which reuses the tubers
		 * instead of placing new ones.
		 */
		public ArrayList<Tuber> getTubers() {
			return tubers;
		}

		/**
		 * Fills an array with ints from minimo to maximo inclusive. Example: minimo 2 and maximo 5
		 * give (int)(4*r+2) with r in [0,1), so 2 to 5.
		 */
		public int[] random(int tamaño, int minimo, int maximo) {
		    int[] resultado = new int[tamaño];
		    for (int i=0; i<resultado.length; i++) {
		        resultado[i] = (int)((maximo-minimo+1)* Math.random()+minimo);
		    }
		    return resultado;
		}
		
		/**
		 * Creates Tubers on the playing surface.
		 */
		private void createTubers() {
            // Every tuber goes at the same point: horizontally centred, and 4% of the width below
            // the vertical centre. Example: 480 by 800 with 60 px tubers gives touchedX 240 and
            // touchedY 419, so the top-left is (210, 389).
            for (int i = 0; i < tuberCount; i++) {
                Tuber tuber = new Tuber();
                int maxW = canvasWidth * 6 / 100;
                tuber.touchedX = canvasWidth / 2;
                int maxH = canvasWidth * 4 / 100;
                tuber.touchedY = (canvasHeight / 2) + maxH;
                tuber.x = tuber.touchedX - tuberWidth / 2;
                tuber.y = tuber.touchedY - tuberHeight / 2;
                tubers.add(i, tuber);
            }
		}

		/**
		 * Creates Bug objects and appends them to the allBugs[] array. Each
		 * bug appears on a random edge and heads to a random tuber.
		 */
		private void createBugs() {
			int x;
			int y;
			int appareance;
			double yDif, xDif, angulo, razon;
            Tuber tuber;
			
			// Marks which slots are bombs. pos comes from 0 to totalBugs-2, and 0 is rejected, so
			// the first bug is not a bomb. A slot is also rejected when it or a neighbour is
			// already a bomb. Example: with 10 bugs and 2 bombs, accepting 4 blocks 3, 4 and 5, so
			// the next bomb could be 7.
			boolean[] bombas = new boolean[totalBugs];
			int cantBombas = bugsKaboomCount;		
			while (cantBombas>0) {
			    int pos = random.nextInt(totalBugs-1);	    
	    		boolean conFondos = pos != 0;
                if (pos!=0) {
                    if (bombas[pos]||bombas[pos-1]||bombas[pos+1]) {
                        conFondos = false;
                    }
                }
	    		if (conFondos) {	 		    
	    		    bombas[pos]=true;
	    		    cantBombas--;    		   
	    		}	    		
			}
						
			// Each pass fills slot nBug. An overlap undoes the increment, so the same slot is
			// drawn again with new random values.
			for (int nBug = 0; nBug < totalBugs; nBug++) {
                Bug bug = new Bug();
                // A repeat of the last edge is shifted by 2: 0 becomes 2, 1 becomes 3, 2 becomes 0
                // and 3 becomes 1. Two bugs in a row therefore do not share an edge.
                appareance = random.nextInt(4);
                if (appareance == lastAppareance) {
                    appareance += 2;
                    if (appareance == 4) {
                        appareance = 0;
                    } else if (appareance > 4) {
                        appareance = 1;
                    }
                }
                lastAppareance = appareance;
                // Each spawn lies just outside the chosen edge, at a random point along it, so the
                // bug crawls into view.
                if (appareance == APPAREANCE_UP) {
                    x = random.nextInt(canvasWidth);
                    y = 0 - bugHeight;
                    bug.x = x;
                    bug.y = y;
                } else if (appareance == APPAREANCE_DOWN) {
                    x = random.nextInt(canvasWidth);
                    y = canvasHeight;
                    bug.x = x;
                    bug.y = y;
                } else if (appareance == APPAREANCE_LEFT) {
                    x = 0 - bugWidth;
                    y = random.nextInt(canvasHeight);
                    bug.x = x;
                    bug.y = y;
                } else if (appareance == APPAREANCE_RIGHT) {
                    x = canvasWidth;
                    y = random.nextInt(canvasHeight);
                    bug.x = x;
                    bug.y = y;
                }

                if (Util.isBugCollision(bug, lastBug, bugWidth, bugHeight)) {
                    // overlaps the previous bug: retry this slot
                    --nBug;
                } else {
                    lastBug = bug;
                    // The target math uses the sprite centre, not the top-left corner.
                    bug.touchedX = bug.x + bugWidth / 2;
                    bug.touchedY = bug.y + bugHeight / 2;
                    // A random tuber is the target. tuberCount must match the tubers list, or get
                    // fails.
                    int rand = random.nextInt(tuberCount);
                    tuber = tubers.get(rand);

                    // Absolute distances along each axis. The signs are applied to the speeds
                    // below.
                    if (bug.touchedX > tuber.touchedX) {
                        xDif = bug.touchedX - tuber.touchedX;
                    } else {
                        xDif = (double) tuber.touchedX - bug.touchedX;
                    }
                    if (bug.touchedY > tuber.touchedY) {
                        yDif = bug.touchedY - tuber.touchedY;
                    } else {
                        yDif = (double) tuber.touchedY - bug.touchedY;
                    }
                    // The longer axis moves at full speed and the other at speed/razon, so the bug
                    // heads straight at the tuber centre. Example: touched point (117,-40) to
                    // (240,419) gives xDif 123 and yDif 459, so razon is about 3.73. With speed 5
                    // this gives ySpeed 5 and xSpeed about 1.34.
                    if (xDif > yDif) {
                        razon = xDif / yDif;
                        if (bug.touchedX > tuber.touchedX) {
                            bug.xSpeed = -speed;
                        } else {
                            bug.xSpeed = speed;
                        }

                        if (bug.touchedY > tuber.touchedY) {
                            bug.ySpeed = -(speed / razon);
                        } else {
                            bug.ySpeed = speed / razon;
                        }
                    } else {
                        razon = yDif / xDif;
                        if (bug.touchedX > tuber.touchedX) {
                            bug.xSpeed = -(speed / razon);
                        } else {
                            bug.xSpeed = speed / razon;
                        }
                        if (bug.touchedY > tuber.touchedY) {
                            bug.ySpeed = -speed;
                        } else {
                            bug.ySpeed = speed;
                        }
                    }

                    // angulo entre eje y y la recta
                    angulo = Math.atan(yDif / xDif) * (180 / Math.PI);
                    // The rotation used by canvas.rotate comes from the entry edge and which side
                    // of the tuber the bug is on. Example: the bug above enters from the top, left
                    // of the tuber, with angulo atan(459/123), about 75, so its rotation is about
                    // 165.
                    if (appareance == APPAREANCE_UP) {
                        if (bug.touchedX > tuber.touchedX) {
                            bug.rotation = 270.0 - angulo;
                        } else {
                            bug.rotation = 90.0 + angulo;
                        }
                    } else if (appareance == APPAREANCE_DOWN) {
                        if (bug.touchedX > tuber.touchedX) {
                            bug.rotation = 270.0 + angulo;
                        } else {
                            bug.rotation = 90.0 - angulo;
                        }
                    } else if (appareance == APPAREANCE_LEFT) {
                        if (bug.touchedY > tuber.touchedY) {
                            bug.rotation = 90.0 - angulo;
                        } else {
                            bug.rotation = 90.0 + angulo;
                        }
                    } else if (appareance == APPAREANCE_RIGHT) {
                        if (bug.touchedY > tuber.touchedY) {
                            bug.rotation = 270.0 + angulo;
                        } else {
                            bug.rotation = 270.0 - angulo;
                        }
                    }

                    // The tuber hit box is scaled by heading and centred on the sprite. Example:
                    // rotation 165 gives 0.7, so a 60 px tuber gets a 42 px box offset by 9. A
                    // factor of 1.3 gives 78 px offset by -9, which reaches past the sprite.
                    double porCientoColisionTuber = getPorcientoTuber(bug.rotation);
                    bug.colWidthTuber = tuberWidth * porCientoColisionTuber;
                    bug.colHeightTuber = tuberHeight * porCientoColisionTuber;
                    bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2;
                    bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2;

                    bug.colWidthBug = bugWidth * POR_CIENTO_COLISION_BUG;
                    bug.colHeightBug = bugHeight * POR_CIENTO_COLISION_BUG;
                    bug.xOffsetBug = (bugWidth - bug.colWidthBug) / 2;
                    bug.yOffsetBug = (bugHeight - bug.colHeightBug) / 2;

                    // Slots picked in the bomb table become bombs.
                    if (bombas[nBug]) {
                        bug.kaboom = true;
                    }
                    allBugs[nBug] = bug;
                }
            }
		}
		
		/**
		 * Maps a rotation in degrees to a scale for the tuber hit box. Above 340 and up to 20 the
		 * default is 0.8. Example: 270 falls under "> 260" and returns 1.3.
		 */
		public double getPorcientoTuber(double angulo) {
            double porcientoColHeightTuber = 0.8;
            if (angulo > 340) {
                porcientoColHeightTuber = 0.8;
                // ver el inicio y fin chequear colisiones
            } else if (angulo > 320) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 300) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 280) {
                porcientoColHeightTuber = 1.2;
            } else if (angulo > 260) {
                porcientoColHeightTuber = 1.3;
            } else if (angulo > 240) {
                porcientoColHeightTuber = 1.2;
            } else if (angulo > 230) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 220) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 215) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 200) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 190) {
                porcientoColHeightTuber = 0.6;
            } else if (angulo > 170) {
                porcientoColHeightTuber = 0.8;
            } else if (angulo > 160) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 140) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 120) {
                porcientoColHeightTuber = 1.2;
            } else if (angulo > 100) {
                porcientoColHeightTuber = 1.2;
            } else if (angulo > 80) {
                porcientoColHeightTuber = 1.3;
            } else if (angulo > 60) {
                porcientoColHeightTuber = 1.2;
            } else if (angulo > 40) {
                porcientoColHeightTuber = 0.7;
            } else if (angulo > 20) {
                porcientoColHeightTuber = 0.7;
            }
            return porcientoColHeightTuber;
        }
		
		/**
		 * Frees the bitmaps and detaches the drawables. It must run only after the loop has ended,
		 * as surfaceDestroyed ensures with join, because drawing a recycled bitmap fails.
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
            if (cartelLevelFinBitmap!=null) {
                cartelLevelFinBitmap.recycle();
            }
            if (botonCerrarCartel!=null) {
                botonCerrarCartel.recycle();
            }
            tuberBitmap[0].recycle();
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
		 * Used to signal the thread whether it should be running or not.
		 * Passing true allows the thread to run; passing false will shut it
		 * down if it's already running. Calling start() after this was most
		 * recently called with false will result in an immediate shutdown.
		 *
		 * @param b true to run, false to shut down
		 */
		public void setRunning(boolean b) {
			run = b;
		}

		/**
		 * Sets the current width and height.
		 *
		 * @param width
		 * @param height
		 */
		public void setSurfaceSize(int width, int height) {
			// Holds the lock that a frame holds, so sizes and bitmaps never change mid-frame. Each
			// call rescales the current bitmaps and rebuilds the bug list, so surfaceChanged calls
			// it only for the first surface.
			synchronized (surfaceHolder) {
				canvasWidth = width;
				canvasHeight = height;

				Bitmap backgroundBitmapAux = backgroundBitmap;
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmapAux, width, height, true);
                backgroundBitmapAux.recycle();

				Bitmap transparenciaBitmapAux = transparenciaBitmap;
                transparenciaBitmap = Bitmap.createScaledBitmap(transparenciaBitmapAux, width, height, true);
                transparenciaBitmapAux.recycle();
				
				Bitmap readyBitmapAux = readyBitmap;
                // The Ready image is width/3 high, which doDrawReady uses to centre it vertically.
                // Go is width/2 high.
                readyBitmap = Bitmap.createScaledBitmap(readyBitmapAux, width, width/3, true);
				readyBitmapAux.recycle();
				
				Bitmap goBitmapAux = goBitmap;
                goBitmap = Bitmap.createScaledBitmap(goBitmapAux, width, width/2, true);
				goBitmapAux.recycle();
				
				// All sprite sizes follow the width. Example: at 480 px wide, tubers are 60 by 60,
				// bugs 34 by 80, combo popups 120 by 40 and kaboom 96 by 96.
				this.tuberWidth = this.canvasWidth/8;
				this.tuberHeight = this.canvasWidth / 8;
				
				this.bugWidth = canvasWidth / 14;
				this.bugHeight = canvasWidth / 6;
				
				comboWidth = canvasWidth/4;
				kaboomBitmapWidth = canvasWidth/5;
				
				Bitmap awesomeBitmapAux = awesomeBitmap;
                awesomeBitmap = Bitmap.createScaledBitmap(awesomeBitmapAux, comboWidth, comboWidth/3, true);
				awesomeBitmapAux.recycle();
				
				Bitmap kaboomBitmapAux = kaboomBitmap;
                kaboomBitmap = Bitmap.createScaledBitmap(kaboomBitmapAux, kaboomBitmapWidth, kaboomBitmapWidth, true);
				kaboomBitmapAux.recycle();
				
				Bitmap greatBitmapAux = greatBitmap;
                greatBitmap = Bitmap.createScaledBitmap(greatBitmapAux, comboWidth, comboWidth/3, true);
				greatBitmapAux.recycle();
				
				Bitmap excellentBitmapAux = excellentBitmap;
                excellentBitmap = Bitmap.createScaledBitmap(excellentBitmapAux, comboWidth, comboWidth/3, true);
				excellentBitmapAux.recycle();

				for (int i = 0; i < tuberBitmap.length; i++) {
                    Bitmap tb = tuberBitmap[i];
                    tuberBitmap[i] = Bitmap.createScaledBitmap(tb, tuberWidth, tuberHeight, true);
					tb.recycle();
				}
				
				this.cartelWidth = canvasWidth / 2;
				this.cartelHeight = canvasWidth / 3;
				
				this.botonCerrarWidth = canvasWidth / 15;
				this.botonCerrarHeight = canvasWidth / 15;
				
				if (cartelLevelFinBitmap!=null) {
                    Bitmap cartelLevel2BitmapAux = cartelLevelFinBitmap;
                    cartelLevelFinBitmap = Bitmap.createScaledBitmap(cartelLevel2BitmapAux, cartelWidth, cartelHeight, true);
                    cartelLevel2BitmapAux.recycle();
				}
				
				if (botonCerrarCartel != null) {
                    Bitmap botonCerrarCartelAux = botonCerrarCartel;
                    botonCerrarCartel = Bitmap.createScaledBitmap(botonCerrarCartelAux, botonCerrarWidth, botonCerrarHeight, true);
                    botonCerrarCartelAux.recycle();
                    // Example: on 480 by 800 the 240 by 160 card gets its 32 px button at (300,
                    // 320). run later moves it down by 800/25 to y 352.
                    xCerrarCartel = canvasWidth / 2 + cartelWidth / 4;
                    yCerrarCartel = canvasHeight / 2 - cartelHeight / 2;
				}
                
				if (tubers.size() == 0) {
					this.createTubers();
				}
				// Bugs are built last, because spawn points and speeds need the canvas, bug and
				// tuber sizes set above.
				this.createBugs();
				
				
			}
		}

		public void onBugCreation() {
			// Runs on the Timer thread and only raises the flag. The game thread adds the bugs on
			// its next frame.
			this.createBugs = true;
		}
		
		/**
		 * Handles a Mouse touch event and sends appropriate commands to the
		 * game.
		 *
		 * @param inputObject The MotionEvent object containing full information 
		 *        about the event.
		 */
		public void onTouch(InputObject inputObject) {
			// While a frame drains the queue under the same mutex, this waits, so no touch is
			// added mid-drain.
			synchronized (inputQueueMutex) {
				try {
					inputQueue.put(inputObject);
				} catch (InterruptedException e) {
				}
			}
		}
		
		public void onTouchCartelExplicacion(float x, float y) {
			// Hit test for the card's close button, using the y that run has already moved. A hit
			// goes to STATE_START.
			if (levelNumber == 1) {
				if (state == STATE_CARTEL_FIN) {
					if (x >= xCerrarCartel && x <= xCerrarCartel+botonCerrarWidth) {
						if (y >= yCerrarCartel && y <= yCerrarCartel+botonCerrarHeight) {
							this.setGameState(STATE_START);
						}
					}
				}
			}
		}

		@Override
		public void run() {
			Canvas c = null;
			// setRunning(false) ends the loop after the current frame. surfaceDestroyed then joins
			// it.
			while (run) {
				try {
					c = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						beginTime = System.currentTimeMillis();
						/* now update the game state, and draw it to the screen. */
						this.drawBackground(c);
						// In STATE_LOSE nothing moves and no touches are read, so the scene stays
						// as it was when the level was lost.
						if (state != STATE_LOSE) {
							aux = updateGameState(elapsedTime, c);
						}
						this.doDraw(c);
						
						this.drawBackground1(c);

						if (state == STATE_START) {
							this.doDrawReady(c);
							drawReady = true;
						} else if (state == STATE_GO) {
							this.doDrawGo(c);
						} else if (state == STATE_LOSE) {
							this.doDrawLoser1(System.currentTimeMillis(), c);
						} else if (state == STATE_CARTEL_FIN) {
							// This is reached only on level 1, where the card bitmaps exist.
							c.drawBitmap(cartelLevelFinBitmap, canvasWidth/2-cartelWidth/2,canvasHeight/2-cartelHeight/2, null);

							// para que lo mueva solo 1 vez
							if (!updateYCartel) {
								yCerrarCartel = yCerrarCartel + canvasHeight / 25;
								updateYCartel = true;
							}
							
							c.drawBitmap(botonCerrarCartel, xCerrarCartel, yCerrarCartel, null);
						}
						// After a move, elapsedTime restarts at this frame's length. Otherwise it
						// grows. Example: with 20 ms frames it goes 20, 40 and 60, and the frame
						// given 60 moves the bugs and resets it to 20.
						if (aux) {
							elapsedTime = System.currentTimeMillis() - beginTime;
						} else {
							elapsedTime += System.currentTimeMillis() - beginTime;
						}						
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						// Posting happens outside the lock, and the sleeps below happen after the
						// post, so the Ready or Go image stays on screen while the thread sleeps.
						surfaceHolder.unlockCanvasAndPost(c);
						// Go holds for Util.GO_TIME and then starts play. Ready holds for
						// Util.READY_TIME and then moves to Go.
						if (state==STATE_GO) {
							try {
							    Thread.sleep(Util.GO_TIME);	
							} catch (InterruptedException e) {}
							setGameState(STATE_RUNNING);
						} else if (state == STATE_START && drawReady) {
							try {
							    Thread.sleep(Util.READY_TIME);	
							} catch (InterruptedException e) {}							
							setGameState(STATE_GO);
						}
					}
				}
							
			}

		
		}

		private void drawBackground(Canvas canvas) {
			// Tubers are drawn first, under the background bitmap that the frame draws last.
			canvas.drawColor(Color.BLACK);
			for (int i = 0; i < tuberCount; i++) {
				canvas.drawBitmap(tuberBitmap[0], tubers.get(i).x, tubers.get(i).y, 
						null);
			}
		}
		
		private void drawBackground1(Canvas canvas) {
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		}

		private boolean updateGameState(long elapsedTime, Canvas c) {
			
			// Combo popups show for about one second after they are created.
			if (this.combos.size()!=0) {
				for (int i = 0; i < combos.size(); i++) {
				    ComboObject combo = this.combos.elementAt(i);
					if (System.currentTimeMillis()-combo.time>1000) {
						this.combos.removeElementAt(i);
					}
				}
			}
			
			// Adds up to bugsPerAppareance bugs per timer tick. The timer is canceled as soon as
			// the last one is released.
			if (this.createBugs) {
				if (this.bugsCreated<totalBugs) {
					int vBugs = this.bugsPerAppareance;
					for (int i = 0; i < vBugs; i++) {
						bugs.add(allBugs[this.bugsCreated]);
						this.bugsCreated++;					
						if (this.bugsCreated==totalBugs) {
							timer.cancel();
							break;
						}
					}
				}
				this.createBugs = false;
			}
			
			// A fresh stroke window clears the old path and the kill count.
			if (auxResetPath==0) {
				mPath.rewind();
				combo = 0;
			}
			
			boolean in = false;
			
			// tomarPunto flips on each point, so only every other point is added to the path.
			// Example: in a new window, points 1, 3, 5 and so on are used. Point 1 starts the path
			// and the rest extend it.
			boolean firstTouched = true;
			boolean tomarPunto = true;
			
		    synchronized (inputQueueMutex) {
		    	ArrayBlockingQueue<InputObject> inputQueue = this.inputQueue;
		    	// cut sound at the start of a new stroke, at most every 500 ms
		    	if (!inputQueue.isEmpty() && auxResetPath==0 && System.currentTimeMillis()-timeRayo>500) {
		    		if (soundActive) {
		    			SoundManager.getInstance(game).playSound(R.raw.cut_1, 0.5f, 0.5f, 1, 0);
		    		}
		    		timeRayo = System.currentTimeMillis();
		    	}
		        while (!inputQueue.isEmpty()) {
					in = true;
		        	
		            try {
						InputObject iObject = inputQueue.take();
						if (firstTouched && auxResetPath==0) {
						    firstTouched = false;
							mPath.moveTo(iObject.x, iObject.y);
						} else if (tomarPunto) {
							mPath.lineTo(iObject.x, iObject.y);
						}
						if (tomarPunto) {
							tomarPunto = false;
						} else {
							tomarPunto = true;
						}
						
						// Points outside the background bitmap, such as negative coordinates, are
						// dropped before getPixel, which does not accept them.
						if (iObject.x>=0 && iObject.y>=0 && iObject.x < backgroundBitmap.getWidth()
								&& iObject.y < backgroundBitmap.getHeight()) {
							// Alpha zero means the background is transparent there, so only
							// touches over the visible play area can hit bugs.
							int color = this.backgroundBitmap.getPixel(iObject.x, iObject.y);
							boolean flagTransparent = false;
							if ((color & 0xFF000000) == 0x00000000) {
								flagTransparent = true;
							}
							if (!flagTransparent) {
								iObject.returnToPool();
							} else {
								int vBugs = bugs.size();
								// Every moving bug whose hit box holds the point is hit, so one
								// point can kill several overlapping bugs.
								for (int i = 0; i < vBugs; i++) {
								    Bug bug = bugs.elementAt(i);
									if (bug.moving) {
										if (iObject.x >= (bug.x + bug.xOffsetBug)
												&& iObject.x <= (bug.x + bug.xOffsetBug + bug.colWidthBug)
												&& iObject.y >= (bug.y + bug.yOffsetBug)
												&& iObject.y <= (bug.y + bug.yOffsetBug + bug.colHeightBug)) {												
											xx = iObject.x;
											yy = iObject.y;
											Handler handler = this.handler;
											// Cutting a bomb costs 1500 points and a life and
											// counts the bug as finished. It shows the kaboom
											// popup and breaks the combo.
											if (bug.kaboom) {

                                                if (soundActive) {
                                                    SoundManager.getInstance(game).playSound(R.raw.bug_bomb, 1, 1, 1, 0);
                                                }

												this.combos.add(new ComboObject(3,xx,yy,System.currentTimeMillis()));
												combo = 0;
												bug.moving = false;
												bug.crashed = true;
												bug.animationIndex = 0;
												score = score-1500;
												bugsPassed++;
												lifes++;
												Message msg = handler.obtainMessage();
												// The loss check comes first, so a cut bomb that
												// takes the third life loses the level even when it
												// was the last bug.
												if (bugsPassed==totalBugs) {
												    if (lifes==TOTAL_LIFES) {
														msg.what = MESSAGE_LOSE;
														handler.sendMessage(msg);
														setGameState(STATE_LOSE);
														return true;
													}
													msg.what = MESSAGE_WIN;

													this.handler.sendMessage(msg);
													return true;
												} else {

                                                    if (lifes==TOTAL_LIFES) {
														msg.what = MESSAGE_LOSE;
														handler.sendMessage(msg);
														setGameState(STATE_LOSE);
														return true;
													}
													msg.what = MESSAGE_KBOOM;
													handler.sendMessage(msg);
												}							
											} else {

                                                if (soundActive) {
                                                    SoundManager.getInstance(game).playSound(R.raw.worm_dead, 1, 1, 1, 0);
                                                }

												// Each normal kill adds to the stroke's combo count
												// and scores puntosPorMuerte.
												combo++;
												bug.moving = false;
												bug.crashed = true;
												bug.animationIndex = 0;
												score = score + puntosPorMuerte;
												bugsPassed++;
												Message msg = handler.obtainMessage();
												if (bugsPassed==totalBugs) {
													msg.what = MESSAGE_WIN;
													this.handler.sendMessage(msg);
													return true;
												} else {
													msg.what = MESSAGE_SCORE;
													this.handler.sendMessage(msg);
												}											
											}
										}
									}
								}
								iObject.returnToPool();
							}
						} else {
							iObject.returnToPool();
						}
		            } catch (InterruptedException e) {
		                // no handling; shouldn't happen

                    }				
				}
		        
		        // The path is drawn twice, with both paints from Util.setAzStyle, which layers the
		        // stroke.
		        c.drawPath(mPath, mPaint);
		        c.drawPath(mPath, strokePaint);
		        
		        // Checked once per window of four frames. Example: 4 kills add an excellent popup
		        // and Util.getPuntosCombo(2), and 5 or more add awesome and getPuntosCombo(3).
		        if (auxResetPath==3) {
		            if (combo>=3) {
						Handler handler = this.handler;
						Message msg = handler.obtainMessage();
						msg.what = MESSAGE_COMBO;
						if (combo == 3) {
							this.combos.add(new ComboObject(0,xx,yy,System.currentTimeMillis()));
							score += Util.getPuntosCombo(1);
						} else if (combo == 4) {
							this.combos.add(new ComboObject(1,xx,yy,System.currentTimeMillis()));
							score += Util.getPuntosCombo(2);
						} else if (combo >= 5) {
							this.combos.add(new ComboObject(2,xx,yy,System.currentTimeMillis()));
							score += Util.getPuntosCombo(3);
						}
						this.handler.sendMessage(msg);
					}
		        }
				    
		    }
		    
		    // Example: input frames take auxResetPath through 1, 2, 3 and then 0, so a stroke
		    // window lasts up to four frames. A frame with no input resets it to 0 at once.
		    if (in) {
		        auxResetPath++;
				if (auxResetPath>3) {
				    auxResetPath=0;
				}		        
		    } else {
		        auxResetPath = 0;
		    }
		    
		    // Touches and drawing happen every frame, but bugs move only once more than
		    // FRAME_PERIOD ms have gathered.
		    if (elapsedTime <= FRAME_PERIOD) {
				return false;
			} else {
				return this.updateBugsPosition();
			}
		}
		
		private boolean updateBugsPosition() {
			// Returns true in both branches, so run restarts elapsedTime after each move attempt.
			if (this.bugs!=null&&this.bugs.size()!=0) {
				for (int i = 0; i < this.bugs.size(); i++) {
				    Bug bug = this.bugs.elementAt(i);
					if (bug.moving) {
						double r1x;
						double r1y;
						double r2x;
						double r2y;
						for (int j = 0; j < tuberCount; j++) {
							r1x = bug.x + bug.xOffsetBug;
							r2x = tubers.get(j).x + bug.xOffsetTuber;
							r1y = bug.y + bug.yOffsetBug;
							r2y = tubers.get(j).y + bug.yOffsetTuber;
							// Axis-aligned box overlap. Example: a bug box from x 100 to 134 and a
							// tuber box from 111 to 189 overlap in x, and the same test is made in
							// y.
							if (!((r1y + bug.colHeightBug) < r2y || r1y > (r2y + bug.colHeightTuber)
									|| (r1x + bug.colWidthBug) < r2x || r1x > (r2x + bug.colWidthTuber))) {
								// A bomb that reaches a tuber is removed and counted as finished,
								// and no life is lost.
								if (bug.kaboom) {
									this.bugs.removeElementAt(i);
									bugsPassed++;
									Handler handler = this.handler;
									Message msg = handler.obtainMessage();
									if (bugsPassed==totalBugs) {
										msg.what = MESSAGE_WIN;
										this.handler.sendMessage(msg);
										return true;
									}
									// The bomb is gone, so no other tuber is checked for it.
									break;
								} else {
									// A bite costs a life, and the bug stops and plays its eating
									// frames where it is.
									Handler handler = this.handler;
									Message msg = handler.obtainMessage();
									lifes++;
									bugsPassed++;
									// si choco, empiezan las animaciones para que se coma
									// despues sin posicion x o y porque el talon se moveria en el canvas
									bug.moving = false;
									bug.eating = true;
									bug.animationIndex = 0;			
									if (lifes==TOTAL_LIFES) {
										msg.what = MESSAGE_LOSE;
										handler.sendMessage(msg);
										setGameState(STATE_LOSE);
										return true;
									} else {
										if (bugsPassed == totalBugs) {
											msg.what = MESSAGE_WIN;
											this.handler.sendMessage(msg);
											return true;
										} else {
											// The vibrate and the bite sound happen only for bites
											// that end neither the level nor the game.
											BugsInvasionGameConstruction.vibrator.vibrate(500);

                                            if (soundActive) {
                                                SoundManager.getInstance(game).playSound(R.raw.worm_bite, 1, 1, 1, 1);
                                            }

                                            msg.what = MESSAGE_LIFES;
											this.handler.sendMessage(msg);
											break;
										}
									}
								}
							}
						}

						// Moving bugs step by their speed and cycle walk frames 0 to 3.
						if (bug.moving) {
							bug.x += bug.xSpeed;
							bug.y += bug.ySpeed;
							if (bug.animationIndex == 3) {
								bug.animationIndex = 0;
							} else {
								bug.animationIndex++;
							}
						}
						
					} else if (bug.eating) {
						// Eating bugs loop frames 0 and 1 on every move step.
						if (bug.animationIndex == 1) {
							bug.animationIndex = 0;
						} else {
							bug.animationIndex++;
						}
					} else if (bug.crashed) {
						// si esta crashed no hay que chequear colisiones con tubos
						if (bug.kaboom) {
							this.bugs.removeElementAt(i);
						} else {
							// avanza la animacion de muerte cada 500 ms y al final quita el bug
							if (!(System.currentTimeMillis() - bug.lastChangeAnimationIndex > 500)) {
								
							} else {
								// After frame 4 the dead bug is removed. With 500 ms per frame, it
								// stays about 2.5 s.
								if (bug.animationIndex == 4) {
									this.bugs.removeElementAt(i);
								} else {
									bug.animationIndex++;
									bug.lastChangeAnimationIndex = System.currentTimeMillis();
								}
							}
						}
					}
				}
				return true;
			} else {
				return true;
			}
		}
		

		/**
		 * Draws the Bugs to the provided Canvas.
		 */
		private void doDraw(Canvas canvas) {
			// The release timer is scheduled on the first running frame, with no delay, so the
			// first batch comes at once.
			if (state == STATE_RUNNING) {
				if (this.timerTask==null) {
					this.timerTask = new TimerTask() {
						@Override
						public void run() {
							onBugCreation();
						}
					};
							
					this.timer.schedule(this.timerTask, 0, this.taskCreationBugIntervalInMillis);
				}
				this.doDrawRunning(canvas);
			} else if (state == STATE_LOSE) {
				this.doDrawLoser(System.currentTimeMillis(), canvas);
			}
		}

		public void doDrawReady(Canvas canvas) {
			canvas.drawBitmap(this.readyBitmap, 0, canvasHeight/2-(canvasWidth/3)/2,null);
		}
		
		private void doDrawGo(Canvas canvas) {
			canvas.drawBitmap(this.goBitmap, 0, canvasHeight/2-(canvasWidth/2)/2,null);
		}
		
		/**
		 * Draws the bugs as they were when the level was lost, without moving them.
		 */
		private void doDrawLoser(long elapsedTime, Canvas canvas) {
			if (!(bugs == null | bugs.size() == 0)) {
				int vBugs = bugs.size();
				for (int i = 0; i < vBugs; i++) {
				    Bug bug = bugs.elementAt(i);
					canvas.save();
					canvas.rotate((float)bug.rotation,(float)bug.x+bugWidth/2,(float)bug.y+bugHeight/2);
					if (bug.moving) {
						if (bug.kaboom) {
							bugsKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
							bugsKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							bugsBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
							bugsBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						bugsEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
						bugsEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						bugsCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
						bugsCrashedBitmap[bug.animationIndex].draw(canvas);
					}
					canvas.restore();
				}
				this.drawCombos(canvas);
			}
		}
		
		/**
		 * Dims the screen. From 2500 ms after timeLose it sends MESSAGE_LOSE1, and each later
		 * frame in this state sends it again.
		 */
		private void doDrawLoser1(long elapsedTime, Canvas canvas) {
			canvas.drawBitmap(this.transparenciaBitmap, 0, 0, null);
			if (elapsedTime - this.timeLose >= 2500) {
				Handler handler = this.handler;
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_LOSE1;
				this.handler.sendMessage(msg);
			}
		}

		/**
		 * Sets the game mode. That is, whether we are running, paused, in the
		 * failure state, in the victory state, etc.
		 *
		 * @param mode one of the STATE_* constants
		 */
		public void setGameState(int mode) {
			// Shares the frame lock, so a state change falls between frames. Entering STATE_LOSE
			// stamps timeLose.
			synchronized (surfaceHolder) {
				if (mode==STATE_RUNNING) {
					BugsInvasionGameConstruction.runningGame = true;
				}
				if (mode==STATE_LOSE) {
					this.timeLose = System.currentTimeMillis();
				}
				state = mode;
			}
		}

		/**
		 * Draws the bugs to the provided Canvas.
		 */
		private void doDrawRunning(Canvas canvas) {
			// Each bug is rotated about its sprite centre. The frame set comes from its flags,
			// checked in the order moving, eating, crashed.
			if (!(bugs == null | bugs.size() == 0)) {
				int vBugs = bugs.size();
				for (int i = 0; i < vBugs; i++) {
				    Bug bug = bugs.elementAt(i);
					canvas.save();
					canvas.rotate((float)bug.rotation,(float)bug.x+bugWidth/2,(float)bug.y+bugHeight/2);
					if (bug.moving) {
						if (bug.kaboom) {
							bugsKaboomBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
                            bugsKaboomBitmap[bug.animationIndex].draw(canvas);
						} else {
							bugsBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
                            bugsBitmap[bug.animationIndex].draw(canvas);
						}
					} else if (bug.eating) {
						bugsEatingBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
						bugsEatingBitmap[bug.animationIndex].draw(canvas);
					} else if (bug.crashed) {
						bugsCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x+bugWidth, (int)bug.y+bugHeight);
						bugsCrashedBitmap[bug.animationIndex].draw(canvas);
					}
					canvas.restore();
				}
				drawCombos(canvas);
			}
		}
		
		/**
		 * Each popup is centred on the point where it was made.
		 */
		public void drawCombos(Canvas canvas) {
			if (combos.size()!=0) {
				for (int i = 0; i < combos.size(); i++) {
				    ComboObject comboObject = combos.elementAt(i);
					if (comboObject.typeCombo==0) {
						canvas.drawBitmap(this.greatBitmap, comboObject.x-(comboWidth/2), comboObject.y-(comboWidth/3)/2,null);
					} else if (comboObject.typeCombo==1) {
						canvas.drawBitmap(this.excellentBitmap, comboObject.x-(comboWidth/2), comboObject.y-(comboWidth/3)/2,null);
					} else if (comboObject.typeCombo==2) {
						canvas.drawBitmap(this.awesomeBitmap, comboObject.x-(comboWidth/2), comboObject.y-(comboWidth/3)/2,null);
					} else {
						canvas.drawBitmap(this.kaboomBitmap, comboObject.x-(kaboomBitmapWidth/2), comboObject.y-(kaboomBitmapWidth/2),null);
					}
				}
			}
		}
		
	}

	public ArrayList<Tuber> getTubers() {
		return this.bugsInvasionThread.getTubers();
	}

	public void onTouchCartelExplicacion(float x, float y) {
		this.bugsInvasionThread.onTouchCartelExplicacion(x, y);
	}

	/**
	 * Touches are only queued here. The game thread reads them on its next frame.
	 */
	public void onTouch(InputObject inputObject) {
		bugsInvasionThread.onTouch(inputObject);
	}

	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The surface size must be set before start, because the first frame and createBugs depend
		// on it. It is set for the first surface only; a surface that comes back keeps the scaled
		// bitmaps and the game goes on where it stopped.
		if (gameLoop == null)
			bugsInvasionThread.setSurfaceSize(width, height);

		if (gameLoop == null || !gameLoop.isAlive()) {
			bugsInvasionThread.setRunning(true);
			// A Thread can be started only once, so each new surface gets a new wrapper Thread.
			// bugsInvasionThread is used only as its Runnable.
			gameLoop = new Thread(bugsInvasionThread);
			gameLoop.start();
		}
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		// Stops the loop. join is retried until it succeeds, because the surface must not be
		// touched after this returns.
		bugsInvasionThread.setRunning(false);
	    try {
        	Thread.sleep(500);							
		} catch (InterruptedException e) {}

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
			bugsInvasionThread.recycleAll();
			bugsInvasionThread.timer.cancel();
		}
	}

	/**
	 * The Handler uses these views, so they must be set before the first message of their kind
	 * arrives.
	 */
	public void setVidasLayout(LinearLayout vidas) {
		vidasLayout = vidas;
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

	public void setGame(BugsInvasionGameConstruction game) {
		this.game = game;		
	}

	/**
	 * Added to the level score in the total shown on the win and lose panels.
	 */
	public void setInitialScore(int session) {
		this.initialScore = session;		
	}

}
