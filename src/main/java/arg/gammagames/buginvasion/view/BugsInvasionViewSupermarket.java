/*
 * A swipe game runs on this SurfaceView. Rodents enter from the screen edges and walk straight at
 * randomly placed targets, and touch points queued by the activity form a cut line that kills any
 * bug it crosses. The inner loop object updates and draws each frame on a background Thread. It
 * reports score, lost lives, win and loss to a Handler built in the constructor, which updates the
 * activity's views on the UI thread. Both threads share the outer fields score, lifes and
 * bugsPassed, and the frame body, resizing and state changes all lock on the SurfaceHolder. A
 * java.util.Timer only raises a flag that the loop reads to release the next batch of bugs, and
 * surfaceChanged must size the loop before it starts.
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
import arg.gammagames.buginvasion.activity.BugsInvasionGameSupermarket;
import arg.gammagames.buginvasion.activity.Settings;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class BugsInvasionViewSupermarket extends SurfaceView implements SurfaceHolder.Callback {

    /** Combos**/
    public static final int GREAT_COMBO = 0;
    /**
     * These values are stored as ComboObject.typeCombo. drawCombos checks 0, 1 and 2 literally and
     * draws every other value with the kaboom bitmap, so changing these numbers changes which
     * label appears.
     */
    public static final int EXCELLENT_COMBO = 1;
    public static final int AWESOME_COMBO = 2;
    public static final int KABOOM_COMBO = 3;

    /** handlers **/
    public static final int MESSAGE_LIFES = 1;
    /**
     * The loop thread puts these codes in Message.what and the Handler in the constructor switches
     * on them, so each needs a distinct value; a code without a case there falls to default and
     * does nothing.
     */
    public static final int MESSAGE_WIN = 2;
    public static final int MESSAGE_LOSE = 8;
    public static final int MESSAGE_PLAY = 4;
    public static final int MESSAGE_END_TRANSPARENCIA_LOSER = 5;
    public static final int MESSAGE_END_WIN = 6;
    public static final int MESSAGE_SCORE = 0;
    public static final int MESSAGE_COMBO = 9;
    public static final int MESSAGE_LOSE1 = 10;
    public static final int MESSAGE_KBOOM = 11;

    /**
     * Counts lives lost, not lives left. It starts at 0, and each bug that reaches a target and
     * each bomb bug that is cut adds one; reaching TOTAL_LIFES loses the game.
     */
    public int lifes = 0;
    /**
     * Raised by puntosPorMuerte per kill and by combo bonuses, and lowered by 1500 per bomb bug
     * cut, so it can go below zero.
     */
    public int score = 0;
    /**
     * Set by the loop object's constructor from Util.puntosPorMuerte for the level's bug type.
     */
    public int puntosPorMuerte = 0;
    public boolean combo = false;
    /**
     * Set only by the Handler, when it shows the win panel.
     */
    public boolean win = false;
    /**
     * Counts bugs whose run is over: killed bugs, cut bombs, and bugs or bombs that reach a
     * target. When it equals totalBugs the game is won, unless the lose check fires first.
     */
    public int bugsPassed=0;
    /**
     * Both flags are reloaded from Settings at the end of the constructor. soundActive gates the
     * effects in the loop, and musicActive gates the lose sound in the Handler.
     */
    public boolean soundActive = true;
    public boolean musicActive = true;

    /** consts **/
    public static final int TOTAL_LIFES = 3;

    /** Views **/
    private LinearLayout vidasLayout;
    /**
     * These views are filled in by the setters at the end of the class and are read only inside
     * the Handler. vidasLayout needs at least TOTAL_LIFES ImageView children, because the icon
     * loops index children 0 to lifes - 1 for lifes up to 3.
     */
    private TextView scoreLayout;
    private LinearLayout winnerGame;
    private LinearLayout loserGame;
    private TextView scoreLoser;
    private TextView scoreWin;
    private TextView scoreWin_total;
    private TextView scoreLoser_total;

    /**
     * Added to the level score when the win or lose panel shows a total.
     */
    private int initialScore;
    /**
     * Holds the constructor's context cast to the activity, so this view can only be built from
     * that activity; setGame can replace it later.
     */
    private BugsInvasionGameSupermarket game;
    /** last score from the level **/
    private final int lastScore;


    /** thread **/
    private BugsInvasionThread bugsInvasionThread;
    /** Runs bugsInvasionThread's loop while a surface exists; each new surface gets a new one. */
    private Thread gameLoop;
    /**
     * lastScore is read from the level before the loop object is built, because the win case
     * compares this run's score with it. The Handler is created with no Looper argument, so it
     * binds to the thread running this constructor; the view must therefore be built on the UI
     * thread for the Handler's view updates to be allowed.
     */
    public BugsInvasionViewSupermarket(Context context, Level level, ArrayList<Tuber> tubers) {
        super(context);
        game = (BugsInvasionGameSupermarket) context;
        lastScore = level.getScore();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        if (!isInEditMode()) {
            bugsInvasionThread = new BugsInvasionThread(getHolder(), getContext(), new Handler() {
                @Override
                public void handleMessage(Message m) {
                    // Shared by the win case and the second lose case; each computes it before
                    // showing it.
                    int totalScore;
                    switch (m.what){
                        case MESSAGE_SCORE:
                            // score is written by the loop thread before it sends the message, so
                            // the text shows the value at handling time, which may already include
                            // later changes.
                            scoreLayout.setText("Score: " + score);
                            break;
                        case MESSAGE_LIFES:

                            // lifes counts lives lost, and every icon up to lifes breaks: the
                            // first loss breaks child 0, and two bites in one frame break two.
                            if(lifes<=TOTAL_LIFES){
                                for (int i = 0; i < lifes; i++)
                                    ((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
                            }
                            break;
                        case MESSAGE_WIN:
                            scoreWin.setText(score + "");
                            // The stored level score only changes when this run ties or beats it.
                            // With lastScore 800 and score 1000, the total is initialScore + 1000
                            // and 1000 is saved; with score 500, the total uses 800 and nothing is
                            // saved.
                            if (lastScore > score) {
                                totalScore = initialScore + lastScore;
                            } else {
                                totalScore = initialScore + score;
                                game.saveScore(score);
                            }
                            scoreWin_total.setText("" + totalScore);
                            // On the last level, the next button in the activity's layout is
                            // hidden before the panel is shown.
                            if(game.isLastLevel()){
                                game.findViewById(R.id.bt_next).setVisibility(View.GONE);
                            }
                            winnerGame.setVisibility(LinearLayout.VISIBLE);
                            win = true;
                            // Once the panel is visible, the level is unlocked and the static
                            // runningGame flag is cleared; setGameState sets that flag when play
                            // starts.
                            game.unblockLevel();
                            BugsInvasionGameSupermarket.runningGame = false;
                            break;
                        // Sent on the third lost life. It repeats the icon refresh so the last
                        // broken icon shows, while the lose panel waits for MESSAGE_LOSE1.
                        case MESSAGE_LOSE:

                            if(lifes<=TOTAL_LIFES){
                                for (int i = 0; i < lifes; i++)
                                    ((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
                            }
                            BugsInvasionGameSupermarket.runningGame = false;
                            // The lose sound is gated by musicActive, unlike the effects in the
                            // loop, which use soundActive.
                            if(musicActive)
                            	SoundManager.getInstance(game).playSound(R.raw.lose, 1f, 1f, 1, 0);
                            break;
                        // The loop has already added the combo bonus to score before sending this.
                        case MESSAGE_COMBO:
                            scoreLayout.setText("Score: " + BugsInvasionViewSupermarket.this.score);
                            combo = true;
                            break;
                        // doDrawLoser1 sends this on every frame once 2500 ms have passed in
                        // STATE_LOSE, so this case runs repeatedly and sets the same texts each
                        // time. The total shown is initialScore alone, without this run's score.
                        case MESSAGE_LOSE1:
                            scoreLoser.setText(score + "");
                            totalScore = initialScore;
                            scoreLoser_total.setText(totalScore + "");
                            loserGame.setVisibility(LinearLayout.VISIBLE);
                            break;
                        // A cut bomb both costs a life and lowers the score by 1500, so this case
                        // refreshes the icons and the score text together.
                        case MESSAGE_KBOOM:
                            if(lifes<=TOTAL_LIFES){
                                for (int i = 0; i < lifes; i++)
                                    ((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
                            }
                            scoreLayout.setText("Score: "+ BugsInvasionViewSupermarket.this.score);
                            break;
                        default:
                            break;
                    }
                }
            }, level,tubers);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The loop and the Handler read these fields each time they play a sound, so values set
        // here, after the loop object exists, still apply from the first frame.
        soundActive = Settings.getSound(game);
        musicActive = Settings.getMusic(game);
    }


    /**
     * Returns the loop's list object itself. The constructor reuses a non-null list as is, and
     * setSurfaceSize creates targets only when the list is empty, so passing this list to a new
     * view keeps the same layout.
     */
    public ArrayList<Tuber> getTubers(){
        return bugsInvasionThread.getTubers();
    }


    /**
     * Forwarded as raw coordinates; the loop object acts on them only on level 1, while the help
     * sign is showing.
     */
    public void onTouchCartelExplicacion(float x, float y){
        bugsInvasionThread.onTouchCartelExplicacion(x,y);
    }

    /**
     * Pass touch data to BugsInvasionThread
     * @param inputObject
     */
    public void onTouch(InputObject inputObject){
        // The point is queued under the input mutex and consumed by the next frame's
        // updateGameState.
        bugsInvasionThread.onTouch(inputObject);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size must be set before the loop starts, because it lays out the tubers and bugs.
        // It is set for the first surface only; a surface that comes back goes on with them.
        if (gameLoop == null)
            bugsInvasionThread.setSurfaceSize(width,height);
        // A new Thread wraps the same loop object whenever the previous one has ended, because a
        // Java Thread can be started only once. run is set to true first so the loop's while does
        // not exit at once.
        if (gameLoop == null || !gameLoop.isAlive()) {
            bugsInvasionThread.setRunning(true);
            // The loop object is itself a Thread, but here it serves only as the Runnable of
            // gameLoop; its own start is not called in this file.
            gameLoop = new Thread(bugsInvasionThread);
            gameLoop.start();
        }
    }

    /**
     * Left empty because Android calls surfaceChanged at least once after creating a surface, and
     * the loop is started there.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        boolean retry = true;
        // Clearing run makes the loop leave its while after the current frame. The canvas must not
        // be locked after this callback returns, so the method waits for the thread below.
        bugsInvasionThread.setRunning(false);
        try {
            // give the game loop time to release the canvas
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // join is retried until it returns normally, so an interrupt of the calling thread does
        // not end the wait before the loop has stopped.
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
            // Recycling runs only after join, so no frame can draw a recycled bitmap. A cancelled
            // Timer cannot be scheduled again.
            bugsInvasionThread.recycleAll();
            bugsInvasionThread.timer.cancel();
        }
    }

    /**
     * This BugsInvasionThread class will handle the whole view logic
     * which will consider the sprites collisions, animations
     * and the game loop itself
     */
    class BugsInvasionThread extends Thread {

        /** Game States **/
        public static final int STATE_START = 0;
        /**
         * Traced through run: level 1 starts in STATE_CARTEL_FIN until the close button is
         * touched. STATE_START shows the ready image and, after Util.READY_TIME, moves to
         * STATE_GO; after Util.GO_TIME it moves to STATE_RUNNING, which starts the spawn timer.
         * STATE_LOSE is set when the third life is lost.
         */
        public static final int STATE_PLAY = 1;
        public static final int STATE_LOSE = 2;
        public static final int STATE_PAUSE = 3;
        public static final int STATE_RUNNING = 4;
        public static final int STATE_GO = 6;
        public static final int STATE_CARTEL_FIN = 8;

        /** Bug Appareance */
        public static final int APPAREANCE_UP = 0;
        /**
         * createBugs uses random.nextInt(4) directly as one of these values, and its position and
         * rotation code depends on this order.
         */
        public static final int APPAREANCE_DOWN = 1;
        public static final int APPAREANCE_LEFT = 2;
        public static final int APPAREANCE_RIGHT = 3;

		/**
		 * Kills made by the current cut stroke; reset to 0 when auxResetPath is back at 0 and when
		 * a bomb is cut.
		 */
		private int combo;
        
    	/**
    	 * Frame counter for a cut stroke, from 0 to 3. Each frame with queued input advances it
    	 * and wraps 3 to 0, and a frame with no input sets it to 0. At 0 the path is rewound and
    	 * combo cleared, and at 3 the combo bonus is checked, so a stroke spans at most four
    	 * frames of input.
    	 */
    	private int auxResetPath=0;
    	/**
    	 * Position of the last bug hit, used as the centre of the combo and kaboom labels.
    	 */
    	private int xx=0;
		private int yy=0;
    	/**
    	 * Time the cut sound last started; a stroke that starts within 500 ms of it plays no new
    	 * sound.
    	 */
    	private long timeRayo = 0;
    	/**
    	 * Stamped by setGameState(STATE_LOSE); doDrawLoser1 waits 2500 ms from it before asking
    	 * for the lose panel.
    	 */
    	public long timeLose;

        /** cartel explicar nivel y boton cerrar**/
        private int xCerrarCartel;
        /**
         * Top-left of the close button on the help sign. It is set in setSurfaceSize only when the
         * button bitmap was loaded, which happens on level 1, and onTouchCartelExplicacion
         * hit-tests against it.
         */
        private int yCerrarCartel;
        /**
         * Parsed from the level name by Util.getLevelNumber; the value 1 enables the help sign and
         * its start state.
         */
        private int levelNumber=-1;
        private int cartelWidth, cartelHeight;
        private int botonCerrarHeight;
        private int botonCerrarWidth;

        //Physics related attributes
        public static final int MAX_FPS = 20;

        /**
         * updateGameState moves the bugs only once the accumulated frame time exceeds this many
         * milliseconds, so speed is measured in pixels per move, not per millisecond.
         */
        public static final int FRAME_PERIOD = 50; // 50 millis aprox. - min = 1000/MAX_FPS

        /**
         * To avoid bugs overlaps
         */
        public static final double POR_CIENTO_COLISION_BUG = 0.9;
        private int bugsCount;
        private int bugsKaboomCount;
        private int tuberCount;
        /**
         * Pixels added per move along the bug's longer axis of travel; the other axis gets a
         * scaled share.
         */
        private double speed;
        private int bug;
        /**
         * Bugs released from allBugs per Timer tick; the last batch can be smaller.
         */
        private int bugsPerAppareance;
        /**
         * Period of the spawn Timer; the first tick fires with no delay when play starts.
         */
        private int taskCreationBugIntervalInMillis;
        private String levelName;
        /**
         * bugsCount plus bugsKaboomCount. It sizes allBugs and ends the game when bugsPassed
         * reaches it.
         */
        private int totalBugs;
        /**
         * Built in full by createBugs and released in index order through bugsCreated.
         */
        private Bug[] allBugs;

        /** Bitmaps **/
        private Bitmap backgroundBitmap;
        private Bitmap carritoBitmap;
        private Bitmap autoBitmap;
        private Bitmap readyBitmap;
        /**
         * A one-element array, so the resize and recycle loops can treat the target image as a
         * list; only index 0 is drawn.
         */
        private Bitmap tuberBitmap[] = new Bitmap[1];
        private Bitmap goBitmap;
        private Bitmap greatBitmap;
        private Bitmap excellentBitmap;
        private Bitmap awesomeBitmap;
        private Bitmap kaboomBitmap;
        private Bitmap transparenciaBitmap;
        private Bitmap cartelLevelFinBitmap;
        private Bitmap botonCerrarCartel;

        /**
         * Two animation frames per state, picked by bug.animationIndex, which moving and eating
         * bugs toggle between 0 and 1. colaCrashedBitmap has three frames because a crashed bug
         * steps its index from 0 to 2.
         */
        private Drawable[] bugsBitmap = new Drawable[2];
        private Drawable[] bugsKaboomBitmap = new Drawable[2];
        private Drawable[] bugsEatingBitmap = new Drawable[2];
        private Drawable[] bugsCrashedBitmap = new Drawable[2];
        private Drawable[] colaCrashedBitmap = new Drawable[3];

        /**
         * bugs holds released bugs in every state until they are removed. bugsCrashed holds the
         * double-speed clones of killed bugs, which slide until they leave the screen.
         */
        private Vector<Bug> bugs;
        private Vector<Bug> bugsCrashed;

        private ArrayList<Tuber> tubers;
        /**
         * Labels to draw, each with its creation time; updateGameState drops them after 1000 ms.
         */
        private Vector<ComboObject> combos;

        /**
         * Also used as the lock for the frame body, setSurfaceSize and setGameState, so a state
         * change from another thread cannot land in the middle of a frame.
         */
        private SurfaceHolder surfaceHolder;
        private Handler handler;
        private Context context;
        /**
         * Start at 1 and are replaced in setSurfaceSize before targets and bugs are laid out.
         */
        private int canvasHeight = 1;
        private int canvasWidth = 1;
        //cartel que dice el puntaje del bug
        private int comboWidth;
        private int kaboomBitmapWidth;

        private boolean run = false;
        /**
         * Set by the Timer thread through onBugCreation, and cleared by the loop after it releases
         * a batch.
         */
        private boolean createBugs = false;

        private Random random = new Random();
        /**
         * Created with the loop object, and cancelled once every bug is released or when the
         * screen is going away.
         */
        private Timer timer = null;
        private TimerTask timerTask = null;
        private int tuberHeight;

        /**
         * Holds touch points between the input side and the loop; its capacity is
         * Util.INPUT_QUEUE_SIZE.
         */
        private ArrayBlockingQueue<InputObject> inputQueue
                = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);

        /**
         * Guards both the put in onTouch and the drain in updateGameState.
         */
        private Object inputQueueMutex = new Object();

        private long beginTime = 0; // the time when the draw process beguns
        /**
         * Time since the bugs last moved, compared with FRAME_PERIOD; see the end of run.
         */
        private long elapsedTime = 0; // the elapsed time from last drawing
        public int state;
        private int tuberWidth;
        /**
         * Set once the ready image has been drawn, so the ready pause starts only after a posted
         * frame has shown it.
         */
        private boolean drawReady = false;
        private int bugWidth;
        private int bugHeight;
        /**
         * Edge used by the previous bug. It starts at 0, so the first bug cannot start from the
         * top edge.
         */
        private int lastAppareance;
        /**
         * The previous bug built by createBugs, kept for the overlap check with the next one.
         */
        private Bug lastBug;
        /**
         * Result of the last updateGameState: true when bugs moved or there were none to move. It
         * decides whether elapsedTime restarts.
         */
        private boolean aux;
        private Resources resources;

        private Paint mPaint;
        private Paint strokePaint;
        private Path mPath;
        /**
         * Index of the next bug in allBugs to release, and so the count already released.
         */
        private int bugsCreated;
        /**
         * Resource id of the target image, decoded below.
         */
        private int tuber;

        /**
         * Copies the level settings, picks the first state, allocates the collections and decodes
         * every bitmap at its file size. Scaling, target placement and bug creation wait for
         * setSurfaceSize, since the canvas size is unknown here.
         */
        public BugsInvasionThread(SurfaceHolder holder, Context ctx, Handler msgHandler, Level level, ArrayList<Tuber> tuberList) {
            //get reference to the parameters
            this.surfaceHolder = holder;

            this.handler = msgHandler;

            this.context = ctx;

            this.resources = this.context.getResources();

            this.bugsCount = level.getCountBugs();

            this.tuberCount = level.getCountTubers();

            this.speed = level.getSpeed();

            this.tuber = level.getTuber();

            this.bug = level.getBug();

            this.bugsPerAppareance = level.getBugsPerAppearance();

            this.taskCreationBugIntervalInMillis = level.getAppearanceSpeed();

            this.bugsKaboomCount = level.getCountBugsKaboom();

            this.levelName = level.getName();
            this.levelNumber = Util.getLevelNumber(this.levelName);

            this.totalBugs = this.bugsCount + this.bugsKaboomCount;
            // Level 1 opens on the help sign, which must be closed before the ready image shows.
            if(levelNumber==1){
                   state = STATE_CARTEL_FIN;
            }else {
                state = STATE_START;
            }

            // Not scheduled yet; doDraw schedules the spawn task on the first STATE_RUNNING frame.
            this.timer = new Timer();

            this.allBugs = new Bug[this.totalBugs];

            this.bugs = new Vector<Bug>();
            this.bugsCrashed = new Vector<Bug>();


            // A list passed in is reused with its targets, so setSurfaceSize skips createTubers
            // for it.
            if (tuberList != null) {
                this.tubers = tuberList;
            } else {
                this.tubers = new ArrayList<Tuber>(tuberCount);
            }

            this.combos = new Vector<ComboObject>();

            mPath = new Path();
            mPaint = new Paint();
            strokePaint = new Paint();
            Util.setAzStyle(mPaint, strokePaint, 2);

            // Resets the outer score and lost lives for the new run.
            score = 0;
            lifes = 0;

            bugsCreated = 0;

            if (backgroundBitmap == null) {
                backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.m2_fondo);
            }
            if (carritoBitmap == null) {
                carritoBitmap = BitmapFactory.decodeResource(resources, R.drawable.m2_carrito);
            }
            if (autoBitmap == null) {
                autoBitmap = BitmapFactory.decodeResource(resources, R.drawable.m2_auto);
            }
            if (readyBitmap == null) {
                readyBitmap = BitmapFactory.decodeResource(resources, R.drawable.ready);
            }
            if (goBitmap == null) {
                goBitmap = BitmapFactory.decodeResource(resources, R.drawable.go);
            }
            if (greatBitmap == null) {
                greatBitmap = BitmapFactory.decodeResource(resources, R.drawable.great);
            }
            if (excellentBitmap == null) {
                excellentBitmap = BitmapFactory.decodeResource(resources, R.drawable.excellent);
            }
            if (awesomeBitmap == null) {
                awesomeBitmap = BitmapFactory.decodeResource(resources, R.drawable.awesome);
            }
            if (kaboomBitmap == null) {
                kaboomBitmap = BitmapFactory.decodeResource(resources, R.drawable.kboom);
            }
            if (transparenciaBitmap == null) {
                transparenciaBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparencia_pierde);
            }

            if (tuberBitmap[0] == null) {
                tuberBitmap[0] = BitmapFactory.decodeResource(resources, tuber);
            }
            // The five drawable arrays are filled only in the ResourcesID.BUG_MOUSE case. The draw
            // and recycle code indexes them without null checks, so the level's bug must be that
            // value.
            switch (bug) {
                case ResourcesID.BUG_MOUSE:
                    bugsBitmap[0] = resources.getDrawable(R.drawable.m2_rata1);
                    bugsBitmap[1] = resources.getDrawable(R.drawable.m2_rata2);
                    bugsKaboomBitmap[0] = resources.getDrawable(R.drawable.m2_rata_bomba1);
                    bugsKaboomBitmap[1] = resources.getDrawable(R.drawable.m2_rata_bomba2);
                    bugsEatingBitmap[0] = resources.getDrawable(R.drawable.m2_rata_comiendo1);
                    bugsEatingBitmap[1] = resources.getDrawable(R.drawable.m2_rata_comiendo2);
                    bugsCrashedBitmap[0] = resources.getDrawable(R.drawable.m2_rata_muerta1);
                    bugsCrashedBitmap[1] = resources.getDrawable(R.drawable.m2_rata_muerta2);
                    colaCrashedBitmap[0] = resources.getDrawable(R.drawable.m2_cola_desapareciendo_1);
                    colaCrashedBitmap[1] = resources.getDrawable(R.drawable.m2_cola_desapareciendo_2);
                    colaCrashedBitmap[2] = resources.getDrawable(R.drawable.m2_cola_desapareciendo_3);
                    break;
            }

            // Only level 1 loads the help sign and close button. On other levels both stay null,
            // which setSurfaceSize and recycleAll check.
            if(levelNumber == 1){
                cartelLevelFinBitmap = BitmapFactory.decodeResource(resources,R.drawable.m211);
                botonCerrarCartel = BitmapFactory.decodeResource(resources,R.drawable.ayuda_cerrar);
            }
            puntosPorMuerte = Util.puntosPorMuerte(bug);
        }

        public ArrayList<Tuber> getTubers(){
            return tubers;
        }


        /**
         * Each value is uniform over lo to hi inclusive: (hi - lo + 1) * Math.random() lies in [0,
         * hi - lo + 1), and the cast truncates after lo is added. With lo 2 and hi 4 the results
         * are 2, 3 or 4.
         */
        public int[] random(int n, int lo, int hi) {
            int[] resultado = new int[n];
            for (int i = 0; i < resultado.length; i++) {
                resultado[i] = (int) ((hi - lo + 1) * Math.random() + lo);
            }
            return resultado;
        }

        /**
         * The canvas is split into tenths on each axis, and each target gets a column cell and a
         * row cell from 2 to 4. A choice that shares a column or a row with an earlier target is
         * thrown away and i is stepped back to retry, so every placed target has its own column
         * and row.
         */
        private void createTubers() {
            for (int i = 0; i < tuberCount; i++) {
                boolean isColision = false;
                int cuadranteX = random(1, 2, 4)[0];
                int cuadranteY = random(1, 2, 4)[0];
                for (int j = 0; j < i; j++) {
                    if (cuadranteX == tubers.get(j).cuadranteX || cuadranteY == tubers.get(j).cuadranteY) {
                        isColision = true;
                        i--;
                        break;
                    }
                }
                if (!isColision) {
                    Tuber tuber = new Tuber();
                    // With width 1000 and cell 3, x is drawn from 300 to 400 inclusive.
                    tuber.x = random(1, (canvasWidth / 10) * cuadranteX, (canvasWidth / 10) * cuadranteX + canvasWidth / 10)[0];
                    tuber.y = random(1, (canvasHeight / 10) * cuadranteY, (canvasHeight / 10) * cuadranteY + canvasHeight / 10)[0];
                    // The centre of the target image; createBugs aims bugs at this point.
                    tuber.touchedX = tuber.x + tuberWidth / 2;
                    tuber.touchedY = tuber.y + tuberHeight / 2;
                    // Rejected tries add nothing, so i equals the list size here and the insert
                    // appends.
                    tubers.add(i, tuber);
                }
            }
        }

        /**
         * First marks which slots of allBugs are bombs, then builds every bug with its start edge,
         * position, velocity toward a random target, rotation and hit boxes. The bugs are released
         * later in slot order.
         */
        private void createBugs() {

            boolean[] bombas = new boolean[totalBugs];
            int cantBombas = bugsKaboomCount;
            // pos comes from 0 to totalBugs - 2 and slot 0 is rejected, so neither the first nor
            // the last bug is a bomb and pos + 1 stays in range. Bombs are never adjacent, and the
            // loop only ends if they fit: with totalBugs 10 the slots are 1 to 8, which hold at
            // most four bombs.
            while (cantBombas > 0) {
                int pos = random.nextInt(totalBugs - 1);
                if (pos == 0 || bombas[pos] || bombas[pos - 1] || bombas[pos + 1]) {
                    continue;
                }
                bombas[pos] = true;
                cantBombas--;
            }

            for (int i = 0; i < totalBugs; i++) {
                Bug bug = new Bug();
                int r = random.nextInt(4);
                // The same edge twice in a row is avoided by remapping: 0 goes to 2, 1 to 3, 2 to
                // 4 and then 0, and 3 to 5 and then 1. So up and left swap, and down and right
                // swap.
                if (r == lastAppareance) {
                    r += 2;
                    if (r == 4) {
                        r = 0;
                    } else if (r > 4) {
                        r = 1;
                    }
                }
                lastAppareance = r;
                // Bugs from the top or left start fully off screen by one bug size; bugs from the
                // bottom or right start with their top-left corner on that edge.
                if (r == APPAREANCE_UP) {
                    bug.x = random.nextInt(canvasWidth);
                    bug.y = 0 - bugHeight;
                } else if (r == APPAREANCE_DOWN) { // from down to up
                    bug.x = random.nextInt(canvasWidth);
                    bug.y = canvasHeight;
                } else if (r == APPAREANCE_LEFT) {
                    bug.x = 0 - bugWidth;
                    bug.y = random.nextInt(canvasHeight);
                } else if (r == APPAREANCE_RIGHT) {
                    bug.x = canvasWidth;
                    bug.y = random.nextInt(canvasHeight);
                }
                // A bug that Util.isBugCollision reports as overlapping the previous one is
                // dropped, and its slot is rebuilt with new random values; lastAppareance has
                // already been updated by then.
                if (Util.isBugCollision(bug, lastBug, bugWidth, bugHeight)) {
                    i--;
                    continue;
                }
                lastBug = bug;
                bug.touchedX = bug.x + bugWidth / 2;
                bug.touchedY = bug.y + bugHeight / 2;
                /**
                 * this to take the full tuber ,bug and compute the speed for that shape
                 */
                Tuber tuber = tubers.get(random.nextInt(tuberCount));
                // The velocity aims the bug's centre at the target's centre: the axis with the
                // larger gap gets full speed and the other is divided by the ratio. With gaps of
                // 300 by 100 and speed 6, the ratio is 3 and the steps are 6 and 2. Each step is
                // negative when the bug is past the target on that axis, and equal gaps take the
                // second branch with ratio 1.
                double deltaX = bug.touchedX > tuber.touchedX ? bug.touchedX - tuber.touchedX : tuber.touchedX - bug.touchedX;
                double deltaY = bug.touchedY > tuber.touchedY ? bug.touchedY - tuber.touchedY : tuber.touchedY - bug.touchedY;

                double razon;
                if (deltaX > deltaY) {
                    razon = deltaX / deltaY;
                    bug.xSpeed = bug.touchedX > tuber.touchedX ? -speed : speed;
                    bug.ySpeed = bug.touchedY > tuber.touchedY ? -(speed / razon) : speed / razon;
                } else {
                    razon = deltaY / deltaX;
                    bug.xSpeed = bug.touchedX > tuber.touchedX ? -(speed / razon) : speed / razon;
                    bug.ySpeed = bug.touchedY > tuber.touchedY ? -speed : speed;
                }
                // The constant is 180/π, so angulo is the path's angle from the horizontal in
                // degrees, from 0 to 90.
                double angulo = Math.atan(deltaY / deltaX) * 57.29577951308232;
                // Each edge turns angulo into a heading. A bug from the top with its centre left
                // of the target and angulo 30 gets 90 + 30 = 120.
                if (r == APPAREANCE_UP) {
                    if (bug.touchedX > tuber.touchedX) {
                        bug.rotation = 270 - angulo;
                    } else {
                        bug.rotation = 90 + angulo;
                    }
                } else if (r == APPAREANCE_DOWN) {
                    if (bug.touchedX > tuber.touchedX) {
                        bug.rotation = 270 + angulo;
                    } else {
                        bug.rotation = 90 - angulo;
                    }
                } else if (r == APPAREANCE_LEFT) {
                    if (bug.touchedY > tuber.touchedY) {
                        bug.rotation = 90 - angulo;
                    } else {
                        bug.rotation = 90 + angulo;
                    }
                } else if (r == APPAREANCE_RIGHT) {
                    if (bug.touchedY > tuber.touchedY) {
                        bug.rotation = 270 + angulo;
                    } else {
                        bug.rotation = 270 - angulo;
                    }
                }
                // The target's hit box shrinks by a factor that depends on the heading and stays
                // centred: a target 100 wide with factor 0.6 gives a box 60 wide, starting 20 in.
                double porCientoColisionTuber = getPorcientoTuber(bug.rotation);
                bug.colWidthTuber = tuberWidth * porCientoColisionTuber;
                bug.colHeightTuber = tuberHeight * porCientoColisionTuber;

                bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2;
                bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2;

                // The bug's own box is 90 percent of its size, centred: a bug 80 wide gives a box
                // 72 wide with an offset of 4.
                bug.colWidthBug = bugWidth * POR_CIENTO_COLISION_BUG;
                bug.colHeightBug = bugHeight * POR_CIENTO_COLISION_BUG;

                bug.xOffsetBug = (bugWidth - bug.colWidthBug) / 2;
                bug.yOffsetBug = (bugHeight - bug.colHeightBug) / 2;

                if(bombas[i]){
                    bug.kaboom = true;
                }
                // Slot i matches bombas[i], so the kaboom flag follows the slot chosen above.
                allBugs[i] = bug;
            }
        }


        /**
         * Maps a heading in degrees to the fraction of the target used as its hit box. Bands are
         * tested from the highest down and the first match wins; headings above 320 or at most 40
         * keep 0.5. For example, 250 gives 0.9 and 90 gives 1.0.
         */
        public double getPorcientoTuber(double rotation) {

            double ret = 0.5d;
            if (rotation > 340) {
                // se mantiene el valor por defecto
            } else if (rotation > 320) {
                // se mantiene el valor por defecto
            } else if (rotation > 300) {
                ret = 0.8d;
            } else if (rotation > 280) {
                ret = 1.0d;
            } else if (rotation > 260) {
                ret = 1.0d;
            } else if (rotation > 240) {
                ret = 0.9d;
            } else if (rotation > 230) {
                ret = 1.0d;
            } else if (rotation > 220) {
                ret = 0.6d;
            } else if (rotation > 215) {
                ret = 0.6d;
            } else if (rotation > 200) {
                ret = 0.4d;
            } else if (rotation > 190) {
                ret = 0.6d;
            } else if (rotation > 170) {
                ret = 0.6d;
            } else if (rotation > 160) {
                ret = 0.7d;
            } else if (rotation > 140) {
                ret = 0.6d;
            } else if (rotation > 120) {
                ret = 1.0d;
            } else if (rotation > 100) {
                ret = 1.0d;
            } else if (rotation > 80) {
                ret = 1.0d;
            } else if (rotation > 60) {
                ret = 1.0d;
            } else if (rotation > 40) {
                ret = 0.8d;
            }
            return ret;
        }


        /**
         * Recycles every bitmap and detaches the drawables' callbacks. Nothing may draw with this
         * object afterwards, so it is called only after the loop thread has been joined.
         */
        public void recycleAll(){

            backgroundBitmap.recycle();
            autoBitmap.recycle();
            carritoBitmap.recycle();
            readyBitmap.recycle();
            goBitmap.recycle();
            awesomeBitmap.recycle();
            kaboomBitmap.recycle();
            excellentBitmap.recycle();
            greatBitmap.recycle();
            transparenciaBitmap.recycle();

            if(cartelLevelFinBitmap != null){
                cartelLevelFinBitmap.recycle();
            }
            if(botonCerrarCartel != null){
                botonCerrarCartel.recycle();
            }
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
            for (int i = 0; i < colaCrashedBitmap.length; i++) {
                colaCrashedBitmap[i].setCallback(null);
            }
        }

        /**
         * Each bitmap is replaced by a copy scaled to the canvas, and the old one is recycled, all
         * under the holder lock. On a 1200 by 720 canvas, targets are 90 square and bugs 85 by
         * 200. Combo labels are 300 by 100, the kaboom label 240 square, the cart 400 square and
         * the car 200 by 720.
         */
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (surfaceHolder) {
                canvasWidth = width;
                canvasHeight = height;
                // don't forget to resize the background image
                Bitmap backgroundBitmapAux = this.backgroundBitmap;
                this.backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmapAux, width, height, true);
                backgroundBitmapAux.recycle();

                Bitmap carritoBitmapAux = this.carritoBitmap;
                this.carritoBitmap = Bitmap.createScaledBitmap(carritoBitmapAux, width / 3, width / 3, true);
                carritoBitmapAux.recycle();

                Bitmap autoBitmapAux = this.autoBitmap;
                this.autoBitmap = Bitmap.createScaledBitmap(autoBitmapAux, width / 6, height, true);
                autoBitmapAux.recycle();

                Bitmap transparenciaBitmapAux = this.transparenciaBitmap;
                this.transparenciaBitmap = Bitmap.createScaledBitmap(transparenciaBitmapAux, width, height, true);
                transparenciaBitmapAux.recycle();

                Bitmap readyBitmapAux = this.readyBitmap;
                this.readyBitmap = Bitmap.createScaledBitmap(readyBitmapAux, width, width / 3, true);
                readyBitmapAux.recycle();

                Bitmap goBitmapAux = this.goBitmap;
                this.goBitmap = Bitmap.createScaledBitmap(goBitmapAux, width, width / 2, true);
                goBitmapAux.recycle();

                // Targets are sized from the height and so are square; the other sizes follow the
                // width.
                tuberWidth = canvasHeight / 8;
                tuberHeight = canvasHeight / 8;

                comboWidth = canvasWidth / 4;
                kaboomBitmapWidth = canvasWidth / 5;
                bugWidth = (canvasWidth / 14);
                bugHeight = (canvasWidth / 6);

                Bitmap awesomeBitmapAux = this.awesomeBitmap;
                this.awesomeBitmap = Bitmap.createScaledBitmap(awesomeBitmapAux, comboWidth, comboWidth / 3, true);
                awesomeBitmapAux.recycle();

                Bitmap kaboomBitmapAux = this.kaboomBitmap;
                this.kaboomBitmap = Bitmap.createScaledBitmap(kaboomBitmapAux, kaboomBitmapWidth, kaboomBitmapWidth, true);
                kaboomBitmapAux.recycle();

                Bitmap greatBitmapAux = this.greatBitmap;
                this.greatBitmap = Bitmap.createScaledBitmap(greatBitmapAux, comboWidth, comboWidth / 3, true);
                greatBitmapAux.recycle();

                Bitmap excellentBitmapAux = this.excellentBitmap;
                this.excellentBitmap = Bitmap.createScaledBitmap(excellentBitmapAux, comboWidth, comboWidth / 3, true);
                excellentBitmapAux.recycle();
                for (int i = 0; i < tuberBitmap.length; i++) {
                    Bitmap tb = this.tuberBitmap[i];
                    this.tuberBitmap[i] = Bitmap.createScaledBitmap(tb, tuberWidth, tuberHeight, true);
                    tb.recycle();
                }

                // The help sign is half the width by a third of it, centred. The close button is
                // width/15 square, with its top on the sign's top edge and its left a quarter of
                // the sign width right of centre.
                cartelWidth = (canvasWidth/2);
                cartelHeight = canvasWidth/3;
                botonCerrarWidth = canvasWidth /15;
                botonCerrarHeight = canvasWidth /15;
               if(cartelLevelFinBitmap != null){ Bitmap cartelLevel2BitmapAux = this.cartelLevelFinBitmap;
                cartelLevelFinBitmap = Bitmap.createScaledBitmap(cartelLevel2BitmapAux,cartelWidth,cartelHeight,true);
                cartelLevel2BitmapAux.recycle();}
                if(botonCerrarCartel != null){Bitmap botonCerrarCartelAux = this.botonCerrarCartel;
                botonCerrarCartel = Bitmap.createScaledBitmap(botonCerrarCartelAux,botonCerrarWidth,botonCerrarHeight,true);
                botonCerrarCartelAux.recycle();
                xCerrarCartel = (canvasWidth / 2) + cartelWidth/4;
                yCerrarCartel = (canvasHeight / 2) - cartelHeight/2;}

                // Targets must exist before createBugs, which aims bugs at them; a reused
                // non-empty list keeps its positions.
                if (tubers.size() == 0) {
                    createTubers();
                }
                // Runs on every call, rebuilding allBugs for the current size.
                createBugs();

            }

        }

        /**
         * Starts or stops the game loop
         * @param b
         */
        public void setRunning(boolean b) {
            // The loop reads this at the top of each frame, so a false value takes effect after
            // the frame in progress.
            this.run = b;
        }

        /**
         * Called on the Timer thread. It only sets a flag, and the loop releases the batch on its
         * next update.
         */
        public void onBugCreation() {
            createBugs = true;
        }

        public void onTouch(InputObject inputObject) {
            synchronized (inputQueueMutex) {
                try {
                    inputQueue.put(inputObject);
                } catch (InterruptedException e) {
                }
            }
        }
        /**
         * The hit test is inclusive on all edges. Closing the sign moves to STATE_START, which
         * begins the ready and go sequence.
         */
        public void onTouchCartelExplicacion(float x, float y) {
            if (levelNumber == 1) {
                if ((state == STATE_CARTEL_FIN) && (x >= xCerrarCartel && x <= xCerrarCartel + botonCerrarWidth  &&  y >= yCerrarCartel && y <= yCerrarCartel + botonCerrarHeight)) {
                   setGameState(STATE_START);
                }
            }
        }
        /**
         * Main run method where all the sprites should be update
         * and validated
         */
        @Override
        public void run() {
            // Each frame draws, in order: background and targets, the update and cut path (skipped
            // in STATE_LOSE), bugs, then the car and cart over them, the labels, and the overlay
            // for the state. All of it runs while holding the holder lock.
            Canvas c = null;
            while (run) {
                try {
                    c = surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        // update the state of your vars (sprites)
                        beginTime = System.currentTimeMillis();

                        drawBackground(c); // draw the background and the tubers
                        if (state != STATE_LOSE) {
                            aux = updateGameState(elapsedTime, c);
                        }
                        doDraw(c);
                        drawBackground1(c); // AUTO
                        drawCombos(c);
                        if (state == STATE_START) {
                            doDrawReady(c);
                            drawReady = true;
                        } else if (state == STATE_GO) {
                            doDrawGo(c);
                        } else if (state == STATE_LOSE) {
                            doDrawLoser1(System.currentTimeMillis(),c);
                        }else if(state == STATE_CARTEL_FIN){
                            c.drawBitmap(cartelLevelFinBitmap, (canvasWidth / 2) - cartelWidth/2, (canvasHeight / 2) - cartelHeight/2, null);
                            c.drawBitmap(botonCerrarCartel, xCerrarCartel, yCerrarCartel,null);
                        }
                        // When bugs moved, elapsedTime restarts at this frame's time; otherwise it
                        // keeps adding. With 20 ms frames it goes 20, 40, 60, and the frame that
                        // sees 60 moves the bugs and restarts the count at its own 20.
                        if (aux) {
                            elapsedTime = System.currentTimeMillis() - beginTime;
                        } else {
                            elapsedTime += System.currentTimeMillis() - beginTime;
                        }
                    }
                } finally {
                    if (c != null) {
                        surfaceHolder.unlockCanvasAndPost(c);
                        // The ready and go pauses sleep after the canvas is posted, so the image
                        // stays visible during the sleep. The state then moves on, and nothing
                        // else runs on this thread meanwhile.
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

        /**
         * Draws the background and the tubers
         * @param canvas
         */
        private void drawBackground(Canvas canvas) {

            // Targets are drawn at their top-left positions, using the first tuberCount entries of
            // the list.
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            for (int i = 0; i < tuberCount; i++) {
                canvas.drawBitmap(tuberBitmap[0], tubers.get(i).x, tubers.get(i).y, null);
            }
        }

        /**
         * Draws the car and the cart over the bugs
         * @param canvas
         */
        private void drawBackground1(Canvas canvas) {
            // The car fills the rightmost sixth of the width at full height. updateGameState uses
            // the same offset to ignore cut points on its opaque pixels.
            canvas.drawBitmap(autoBitmap, canvasWidth - (canvasWidth / 6), 0, null);
            canvas.drawBitmap(carritoBitmap, 0, canvasHeight - (canvasWidth / 3), null);
        }

        /**
         * Update the sprite state and check
         * for collisions
         *
         * @param time
         */
        private boolean updateGameState(long time,Canvas c) {

        	// Labels older than 1000 ms are dropped, so each shows for about one second.
        	if(combos.size()!=0){
	    		for(int i=0; i<combos.size(); i++){
	    			ComboObject comboObject = combos.elementAt(i);
	    			 if(System.currentTimeMillis() - comboObject.time > 1000)
	    				combos.removeElementAt(i);
	    		}
	    	}
            // A tick releases up to bugsPerAppareance bugs in allBugs order. The Timer is
            // cancelled after the last one, and the flag is cleared even when no bugs remain.
            if (createBugs) {
                if (bugsCreated < totalBugs) {
                    for (int m = 0; m < bugsPerAppareance; m++) {
                        bugs.add(allBugs[bugsCreated]);
                        ++bugsCreated;
                        if (bugsCreated == totalBugs) {
                            this.timer.cancel();
                            break;
                        }
                    }
                }
                createBugs = false;
            }                

        	// A new stroke starts with an empty path and no kills.
        	if(auxResetPath ==0){
        		mPath.rewind();
        		combo=0;
        	}
			boolean first = true;
			boolean in=false;
			boolean capture = true;
            synchronized (inputQueueMutex) {
            	ArrayBlockingQueue<InputObject> colaAux = inputQueue;
            	// The cut sound plays only at the start of a stroke, and at most once per 500 ms.
            	if(!colaAux.isEmpty()){
            		if(auxResetPath==0){
            			if(System.currentTimeMillis()-timeRayo>500){
            				if(soundActive)
                            	SoundManager.getInstance(game).playSound(R.raw.cut_1, 0.5f, 0.5f, 1, 0);
            				timeRayo=System.currentTimeMillis();
            			}
            		}
            	}
                //se arma el trazo del corte y se verifica si toco algun bicho

                while (!colaAux.isEmpty()) {
                	in=true;
                    try {
                    	InputObject input = colaAux.take();

            			// capture starts true each frame and flips on every point, so only
            			// odd-numbered points of a frame are joined with lineTo. The first point
            			// of a new stroke opens the path with moveTo instead, and every point is
            			// still hit-tested.
            			if (first && auxResetPath==0) {
            				first = false;
            				mPath.moveTo(input.x, input.y);
            			} else if (capture) {
            				mPath.lineTo(input.x, input.y);
            			}

            			if (capture) {
            				capture = false;
            			} else {
            				capture = true;
            			}
            			//se verifica que no toque el auto
                        if(input.x >= canvasWidth - (canvasWidth / 6) && input.x >= 0 && input.y >= 0
                                && input.x < canvasWidth && input.y < canvasHeight){
                        	// The point's offset in the car image is its x minus the car's left
                        	// edge. A zero alpha byte means a transparent pixel; an opaque pixel
                        	// means the point is on the car, so it is dropped without hit-testing.
                        	int color=autoBitmap.getPixel(input.x-(canvasWidth - (canvasWidth / 6)), input.y);
                    		boolean transparent = (color & 0xff000000) == 0x00000000; // it's transparencia!
                        	if(!transparent){
                        		input.returnToPool();
                        		continue;
                        	}
                        }
                        // Every point is tested against every moving bug's centred box in
                        // unrotated coordinates, so one point can kill several overlapping bugs.
                        for (int i = 0; i < bugs.size(); i++) {
                            Bug bug = bugs.elementAt(i);
                            if (bug.moving) {

                                if (input.x >= bug.x + bug.xOffsetBug && input.x <= bug.x + bug.xOffsetBug + bug.colWidthBug
                                        && input.y >= bug.y + bug.yOffsetBug && input.y <= bug.y + bug.yOffsetBug + bug.colHeightBug) {
                                	xx=input.x;
                                	yy=input.y;
                                	// A cut bomb costs a life, ends its run and takes 1500 points.
                                	// If it was the last bug, a third lost life still loses before
                                	// the win is checked. Returning early ends this frame's
                                	// update, and the remaining points stay queued for the next
                                	// frame.
                                	if (bug.kaboom) {
                                		if(soundActive)
                                        	SoundManager.getInstance(game).playSound(R.raw.bug_bomb, 1.0f, 1.0f, 1, 0);
                                        combos.add(new ComboObject(KABOOM_COMBO,xx,yy,System.currentTimeMillis()));
		
                                        combo=0;
                                        bug.moving = false;
                                        bug.crashed = true;
                                        bug.animationIndex = 0;
                                        score-=1500;
                                        bugsPassed++;
                                        lifes++;
                                        Message msg = handler.obtainMessage();
                                        if(bugsPassed==totalBugs){
                                            if(lifes==TOTAL_LIFES){
                                                msg.what = MESSAGE_LOSE;
                                                handler.sendMessage(msg);
                                                setGameState(STATE_LOSE);
                                                return true;
                                            }
                                            msg.what = MESSAGE_WIN;
                                            handler.sendMessage(msg);
                                            return true;
                                        }else if(lifes==TOTAL_LIFES){
                                            msg.what = MESSAGE_LOSE;
                                            handler.sendMessage(msg);

                                            setGameState(STATE_LOSE);
                                            return true;
                                        }else{
                                            msg.what = MESSAGE_KBOOM;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        if(soundActive)
                                        	SoundManager.getInstance(game).playSound(R.raw.rat_dead, 1.0f, 1.0f, 1, 0);
                                        // A normal kill scores puntosPorMuerte and adds to the
                                        // stroke's combo. The last bug wins at once. Otherwise a
                                        // double-speed clone is added to bugsCrashed, and the
                                        // original stays in bugs as crashed to play its tail
                                        // animation.
                                        combo++;
                                        bug.moving = false;
                                        bug.crashed = true;
                                        bug.animationIndex = 0;
                                        score += puntosPorMuerte;
                                        bugsPassed++;


                                        Message msg = handler.obtainMessage();
                                        if(bugsPassed==totalBugs){
                                            msg.what = MESSAGE_WIN;
                                            handler.sendMessage(msg);
                                            return true;
                                        }

                                        msg.what = MESSAGE_SCORE;
                                        handler.sendMessage(msg);
                                        bugsCrashed.add(bug.cloneRataDoubleSpeed());
                                    }
                                }
                            }
                        }
						input.returnToPool();
                    } catch (InterruptedException e) {
                    }
                }
                // The path is drawn twice, with the fill and stroke paints set up by
                // Util.setAzStyle.
                c.drawPath(mPath, mPaint);
                c.drawPath(mPath,strokePaint);
            
	            // The bonus is checked once per stroke, on its fourth frame. Three kills add GREAT
	            // and Util.getPuntosCombo(1), four add EXCELLENT and getPuntosCombo(2), and five
	            // or more add AWESOME and getPuntosCombo(3), each label placed at the last hit.
	            if(auxResetPath==3){
	            if(combo>=3){	            		
	        			Message msg = handler.obtainMessage();
	        			msg.what = MESSAGE_COMBO;
	            	    if(combo==3){
	                		combos.add(new ComboObject(GREAT_COMBO,xx,yy,System.currentTimeMillis()));
		                    score += Util.getPuntosCombo(1);
	                	}else if (combo == 4){
	                		combos.add(new ComboObject(EXCELLENT_COMBO,xx,yy,System.currentTimeMillis()));
	                		score += Util.getPuntosCombo(2);
	                	}else if(combo >= 5){
	                		combos.add(new ComboObject(AWESOME_COMBO,xx,yy,System.currentTimeMillis()));
	                		score += Util.getPuntosCombo(3);
	                	}
	                	handler.sendMessage(msg);
	            	}            	
            	}
        	}
            // With input this frame, the counter goes 1, 2, 3 and then wraps to 0, starting a new
            // stroke; a frame with no input ends the stroke.
            if(in){
        		auxResetPath++;
				if (auxResetPath > 3) {
					auxResetPath = 0;
				}
        	}else{
        		auxResetPath=0;
        	}

            // update the sprite players positions
            if (time > FRAME_PERIOD) {
                // Bugs move at most once per FRAME_PERIOD of accumulated time; returning false
                // keeps elapsedTime growing.
                return updateBugsPosition();
            }
            return false;
        }

        /**
         * Move the bug's position
         */
        private boolean updateBugsPosition() {

            // An empty list returns true, so elapsedTime restarts even with nothing to move.
            if (bugs == null || bugs.size() == 0) {
                return true;
            }

            for (int i = 0; i < bugs.size(); i++) {
                Bug bug = bugs.elementAt(i);

                /**
                 * if the bug is this area, that means is going to collision with
                 * the tuber, so we can start dismiss the other tubers
                 */

                if (bug.moving) {

                    // A moving bug's box is tested against each target's box, shrunk by the bug's
                    // own factor from createBugs.
                    for (int j = 0; j < tuberCount; j++) {
                        double xBug = bug.x + bug.xOffsetBug;
                        double xTuber = tubers.get(j).x + bug.xOffsetTuber;

                        double yBug = bug.y + bug.yOffsetBug;
                        double yTuber = tubers.get(j).y + bug.yOffsetTuber;

                        if (yBug + bug.colHeightBug >= yTuber
                                &&
                                yBug <= yTuber + bug.colHeightTuber
                                &&
                                xBug + bug.colWidthBug >= xTuber
                                &&
                                xBug <= xTuber + bug.colWidthTuber) {
                            // A bomb that reaches a target is removed and counts as passed, but
                            // costs no life.
                            if(bug.kaboom){
                                bugs.removeElementAt(i);
                                bugsPassed++;
                                Message msg = handler.obtainMessage();
                                if(bugsPassed==totalBugs){
                                    msg.what = MESSAGE_WIN;
                                    handler.sendMessage(msg);
                                    return true;
                                }else{
                                    break;
                                }
                            }
                            // A normal bug that reaches a target costs a life and stops to eat.
                            // The third lost life loses before the win check. Otherwise the device
                            // vibrates for 500 ms, the bite sound plays and the icons are
                            // refreshed.
                            Message msg = handler.obtainMessage();
                            lifes++;
                            bugsPassed++;
                            bug.moving = false;
                            bug.eating = true;
                            bug.animationIndex = 0;
                            if (lifes == TOTAL_LIFES) {
                                msg.what = MESSAGE_LOSE;
                                handler.sendMessage(msg);
                                setGameState(STATE_LOSE);
                                return true;
                            }else if(bugsPassed==totalBugs){
                                msg.what = MESSAGE_WIN;
                                handler.sendMessage(msg);
                                return true;
                            }else{
                                BugsInvasionGameSupermarket.vibrator.vibrate(500);
                                if(soundActive)
                                	SoundManager.getInstance(game).playSound(R.raw.rat_bite, 1f, 1f, 1, 1);
                                msg.what = MESSAGE_LIFES;
                                handler.sendMessage(msg);
                            }
                            // the bug is already eating, the other tubers are not checked
                            break;
                        }
                    }

                    // Moving bugs step by their velocity and toggle between frames 0 and 1 on each
                    // move.
                    if (bug.moving) {
                        // update the position of the screen objects
                        bug.x += bug.xSpeed;
                        bug.y += bug.ySpeed;
                        if(bug.animationIndex == 1){
                            bug.animationIndex = 0;
                        }else{
                            bug.animationIndex += 1;
                        }
                    }
                }else if(bug.eating){
                    // Eating bugs stay where they stopped and keep animating.
                    if(bug.animationIndex == 1){
                        bug.animationIndex = 0;
                    }else{
                        bug.animationIndex += 1;
                    }

                }else if(bug.crashed){
                    // A cut bomb is removed at once; its kaboom label in combos marks the spot. A
                    // normal crashed bug steps its tail frame every 500 ms and is removed after
                    // frame 2.
                    if(bug.kaboom){
                        bugs.removeElementAt(i);
                        continue;
                    }
                    if(System.currentTimeMillis()-bug.lastChangeAnimationIndex>500){
                        if(bug.animationIndex == 2){
                            bugs.removeElementAt(i);
                        }else{
                            bug.animationIndex += 1;
                            bug.lastChangeAnimationIndex = System.currentTimeMillis();
                        }
                    }
                }
            } // end for

            // Clones slide on until they are more than one bug size beyond an edge, then are
            // dropped.
            if (bugsCrashed.size() != 0) {
                for (int i = 0; i < bugsCrashed.size(); i++) {
                    Bug bug = bugsCrashed.elementAt(i);
                    if (bug.x < (0 - bugWidth) || bug.x > (canvasWidth + bugWidth)) {
                        bugsCrashed.removeElementAt(i);
                        continue;
                    }
                    if (bug.y < (0 - bugHeight) || bug.y > (canvasHeight + bugHeight)) {
                        bugsCrashed.removeElementAt(i);
                        continue;
                    }
                    bug.x += bug.xSpeed;
                    bug.y += bug.ySpeed;
                    if(bug.animationIndex == 1){
                        bug.animationIndex = 0;
                    }else{
                        bug.animationIndex += 1;
                    }
                }
            }
            return true;
        }


        /**
         * Draws the bugs according to the current state
         *
         * @param canvas
         */
        private void doDraw(Canvas canvas) {

            // The first STATE_RUNNING frame schedules the spawn task with no delay, then every
            // taskCreationBugIntervalInMillis ms. timerTask stays set afterwards, so it is
            // scheduled once per loop object.
            if (state == STATE_RUNNING) {
                if (timerTask == null) {
                    this.timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            onBugCreation();
                        }
                    };
                    this.timer.schedule(timerTask, 0, taskCreationBugIntervalInMillis);
                }
                doDrawRunning(canvas);

            } else if (state == STATE_LOSE) {
                doDrawLoser(canvas);
            }
        }


        public void doDrawReady(Canvas canvas) {
            // The ready image is width/3 tall, so placing its top at canvasHeight/2 -
            // canvasWidth/6 centres it vertically.
            canvas.drawBitmap(readyBitmap, 0, (canvasHeight / 2) - (canvasWidth / 3 / 2), null);
        }


        private void doDrawGo(Canvas canvas) {
            // The go image is width/2 tall, so this offset centres it vertically.
            canvas.drawBitmap(goBitmap, 0, (canvasHeight / 2) - ((canvasWidth / 2) / 2), null);
        }

        private void doDrawLoser(Canvas canvas) {
            // In STATE_LOSE the update step is skipped, so this draws the bugs frozen where they
            // were.
            if (bugs == null | bugs.size() == 0) {
                return;
            }
            for (int i = 0, length = bugs.size(); i < length; i++) {
                Bug bug = bugs.elementAt(i);
                canvas.save();
                // The canvas is rotated about the bug's centre and the drawable bounds are set in
                // unrotated coordinates, so each bug turns in place to its heading. restore undoes
                // the rotation before the next bug.
                canvas.rotate((float) bug.rotation, (float) bug.x + (bugWidth / 2), (float) bug.y + (bugHeight / 2));
                if (bug.moving) {
                    if(bug.kaboom){
                        bugsKaboomBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                        bugsKaboomBitmap[bug.animationIndex].draw(canvas);
                    }else{
                        bugsBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                        bugsBitmap[bug.animationIndex].draw(canvas);
                    }
                }else if(bug.eating){
                    bugsEatingBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                    bugsEatingBitmap[bug.animationIndex].draw(canvas);
                }else if(bug.crashed ){
                    colaCrashedBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                    colaCrashedBitmap[bug.animationIndex].draw(canvas);
                }

                canvas.restore();
            }
            if (bugsCrashed.size() == 0) {
                return;
            }
            for (int i = 0, length = bugsCrashed.size(); i < length; i++) {
                Bug bug = bugsCrashed.elementAt(i);
                canvas.save();
                canvas.rotate((float) bug.rotation, (float) bug.x + (bugWidth / 2), (float) bug.y + (bugHeight / 2));
                bugsCrashedBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                bugsCrashedBitmap[bug.animationIndex].draw(canvas);
                canvas.restore();
            }
        }


        /**
         * Muestra la transparencia por un tiempo antes de mostrar el cartel de lose
         * @param now
         * @param canvas
         */
     
        private void doDrawLoser1(long now, Canvas canvas){
            // The overlay is drawn every frame, and from 2500 ms after timeLose the lose panel
            // message goes out on every frame.
            canvas.drawBitmap(transparenciaBitmap, 0, 0, null);  
            if ((now - timeLose) >= 2500) {
                Message msg = handler.obtainMessage();                    	               
                msg.what = MESSAGE_LOSE1;
                handler.sendMessage(msg);
            }
         }

        /**
         * Sets the current state for a game thread
         *
         * @param state int (STATE_START || STATE_GO || STATE_RUNNING || STATE_LOSE || STATE_CARTEL_FIN)
         */
        public void setGameState(int state) {
            // Called from the loop and from onTouchCartelExplicacion, so it takes the holder lock.
            // Entering STATE_RUNNING sets the activity's static runningGame flag, and entering
            // STATE_LOSE stamps timeLose.
            synchronized (surfaceHolder) {
                if (state == STATE_RUNNING) {
                    BugsInvasionGameSupermarket.runningGame = true;
                }
                if(state == STATE_LOSE){
                    timeLose = System.currentTimeMillis();
                }
                this.state = state;
            }
        }


        private void drawCombos(Canvas canvas) {
            if(combos.size()==0) return;
            for(int i=0; i< combos.size(); i++){
                ComboObject comboObject = combos.elementAt(i);
                // Labels are centred on the hit point. The three combo images are comboWidth by
                // comboWidth/3, and the kaboom image is kaboomBitmapWidth square.
                if (comboObject.typeCombo == 0) {
                    canvas.drawBitmap(greatBitmap, comboObject.x - (comboWidth/2), comboObject.y-((comboWidth/3)/2), null);
                } else if (comboObject.typeCombo == 1) {
                    canvas.drawBitmap(excellentBitmap, comboObject.x - (comboWidth/2), comboObject.y-((comboWidth/3)/2), null);
                } else if (comboObject.typeCombo == 2) {
                    canvas.drawBitmap(awesomeBitmap, comboObject.x - (comboWidth/2), comboObject.y-((comboWidth/3)/2), null);
                }else{
                	canvas.drawBitmap(kaboomBitmap,  comboObject.x-(kaboomBitmapWidth/2), comboObject.y-(kaboomBitmapWidth/2), null);
                }
            }
        }

        private void doDrawRunning(Canvas canvas) {
            // Same drawing as doDrawLoser, used while play runs. Clones are drawn after the other
            // bugs, so they appear on top.
            if (bugs == null || bugs.size() == 0) {
                return;
            }

            for (int i = 0, length = bugs.size(); i < length; i++) {
                Bug bug = bugs.elementAt(i);
                canvas.save();
                canvas.rotate((float) bug.rotation, (float) bug.x + (bugWidth / 2), (float) bug.y + (bugHeight / 2));
                if (bug.moving) {
                    if(bug.kaboom){
                        bugsKaboomBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                        bugsKaboomBitmap[bug.animationIndex].draw(canvas);
                    }else{
                        bugsBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                        bugsBitmap[bug.animationIndex].draw(canvas);
                    }
                }else if(bug.eating){
                    bugsEatingBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                    bugsEatingBitmap[bug.animationIndex].draw(canvas);
                }else if(bug.crashed ){
                    colaCrashedBitmap[bug.animationIndex].setBounds((int) bug.x, (int) bug.y, (int) bug.x + bugWidth, (int) bug.y + bugHeight);
                    colaCrashedBitmap[bug.animationIndex].draw(canvas);
                }

                canvas.restore();
            }
            if (bugsCrashed.size() == 0) {
                return;
            }
            for (int i = 0, length = bugsCrashed.size(); i < length; i++) {
                Bug bug = bugsCrashed.elementAt(i);
                canvas.save();
                canvas.rotate((float)bug.rotation , (float)bug.x + (bugWidth / 2), (float)bug.y + (bugHeight / 2));
                bugsCrashedBitmap[bug.animationIndex].setBounds((int)bug.x, (int)bug.y, (int)bug.x + bugWidth, (int)bug.y+bugHeight);
                bugsCrashedBitmap[bug.animationIndex].draw(canvas);
                canvas.restore();
            }
        }
    }

    public void setVidasLayout(LinearLayout vidasLayout){
        // These setters must be called before the loop sends its first message, since the Handler
        // uses the views without null checks.
        this.vidasLayout = vidasLayout;
    }

    public void setScoreLayout(TextView scoreLayout) { this.scoreLayout = scoreLayout;}

    public void setWinnerGame(LinearLayout winnerGame) { this.winnerGame = winnerGame; }

    public void setLoserGame(LinearLayout loserGame) { this.loserGame = loserGame; }

    public void setScoreLoser(TextView scoreLoser) { this.scoreLoser = scoreLoser; }

    public void setScoreWin(TextView scoreWin) { this.scoreWin = scoreWin; }

    public void setScoreWin_total(TextView scoreWin_total) { this.scoreWin_total = scoreWin_total; }

    public void setScoreLoser_total(TextView scoreLoser_total) { this.scoreLoser_total = scoreLoser_total; }

    /**
     * Replaces the activity taken from the constructor's context.
     */
    public void setGame(BugsInvasionGameSupermarket game) { this.game = game; }

    /**
     * Base score added into the totals on the win and lose panels.
     */
    public void setInitialScore(int initialScore) { this.initialScore = initialScore; }
}
