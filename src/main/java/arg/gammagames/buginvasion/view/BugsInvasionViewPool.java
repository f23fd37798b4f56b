/*
 * Runs a swipe game on a SurfaceView: bugs are built just off-screen and fly in straight lines
 * toward tubers, while touch points queued from the UI thread cut them down inside a loop that
 * draws each frame. The outer view is the UI side. Its Handler, created on the thread that builds
 * the view, turns the loop's what codes into score, heart and end-panel updates, reading the
 * score, lifes and bugsPassed fields that the loop writes. The inner runnable holds the bitmaps,
 * the spawn timer and the game state. surfaceChanged sizes everything and starts the runnable on a
 * new Thread, and surfaceDestroyed stops that thread and joins it. The layout setters must be
 * called before the loop posts its first message.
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
import arg.gammagames.buginvasion.activity.BugsInvasionGamePool;
import arg.gammagames.buginvasion.activity.Settings;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The view itself only routes touches, tracks the surface lifecycle and updates widgets. All game
 * logic sits in the inner BugsInvasionThread, which is null when the view is built in the layout
 * editor.
 */
public class BugsInvasionViewPool extends SurfaceView implements SurfaceHolder.Callback {

	//layouts
	private LinearLayout vidasLayout;
	/**
	 * The widgets below are injected by setters after construction. The handler uses them without
	 * null checks, so each one must be set before the matching message can arrive.
	 */
	private TextView scoreLayout;
	private LinearLayout winnerGame;
	private LinearLayout loserGame;
	private TextView scoreLoser;
	private TextView scoreWin;
	private TextView scoreWin_total;
	private TextView scoreLoser_total;

	//layout game messages
	public static final int MESSAGE_SCORE = 0;
	/**
	 * These are the Message.what values the loop thread posts to the handler built in the
	 * constructor. Each one selects a case in handleMessage.
	 */
	public static final int MESSAGE_LIFES = 1;
	public static final int MESSAGE_WIN = 2;
	public static final int MESSAGE_PLAY = 4;
	public static final int MESSAGE_END_TRANSPARENCIA_LOSER = 5;
	public static final int MESSAGE_END_WIN = 6;
	public static final int MESSAGE_LOSE = 8;
	public static final int MESSAGE_COMBO = 9;
	public static final int MESSAGE_LOSE1 = 10;
	public static final int MESSAGE_KBOOM = 11;
	
	//Initial point of the game
	private int initialScore;

	/**
	 * lifes counts lives lost, not lives left. It starts at 0, goes up by one per bite or bomb
	 * hit, and the game is lost when it reaches TOTAL_LIFES. puntosPorMuerte is the score added
	 * per kill and is set in the inner constructor.
	 */
	public int lifes = 0;
	public int score = 0;
	public int puntosPorMuerte = 0;

	/**
	 * The combo constants are the typeCombo codes stored in ComboObject. drawCombos treats any
	 * value that is not GREAT, EXCELLENT or AWESOME as the kaboom label.
	 */
	public static final int TOTAL_LIFES = 3;
	public static final int GREAT_COMBO = 0;
	public static final int EXCELLENT_COMBO = 1;
	public static final int AWESOME_COMBO = 2;
	public static final int KABOOM_COMBO = 3;

	/**
	 * bugsPassed counts bugs that are resolved: killed, bitten or bombed. The loop compares it
	 * with totalBugs to decide a win.
	 */
	public boolean combo = false;
	public boolean win = false;
	public int bugsPassed = 0;
	/**
	 * Both flags are overwritten from Settings at the end of the constructor. soundActive gates
	 * effects in the loop, and musicActive gates only the lose sound.
	 */
	public boolean soundActive = true;
	public boolean musicActive = true;
	
	//score base of the level
	private final int lastScore;
	
	/**
	 * This is the game runnable. It extends Thread but is never started itself; each surface wraps
	 * it in a new Thread stored in gameLoop.
	 */
	private BugsInvasionThread bugsInvasionThread;
	/** Runs bugsInvasionThread's loop while a surface exists; each new surface gets a new one. */
	private Thread gameLoop;
	private BugsInvasionGamePool game;
	
	
	/**
	 * The context must be a BugsInvasionGamePool, because it is cast without a check. The loop
	 * object is built here, so the inner constructor resets score and lifes before the view is
	 * shown.
	 */
	public BugsInvasionViewPool(Context context, Level level, ArrayList<Tuber> tubers) {
		super(context);

		game = (BugsInvasionGamePool) context;

		lastScore = level.getScore();

		SurfaceHolder holder = getHolder();

		holder.addCallback(this);

		if (!isInEditMode()) {
			// A Handler built with no Looper argument binds to the current thread, which is the UI
			// thread here. That lets the loop post messages from its own thread while widget
			// changes run where Android allows them.
			bugsInvasionThread = new BugsInvasionThread(getHolder(), getContext(), new Handler() {
				@Override
				public void handleMessage(Message m) {
					switch (m.what) {
					case MESSAGE_SCORE:
						scoreLayout.setText("Score: " + score);
						break;
					case MESSAGE_LIFES:
						// This marks the first lifes hearts as broken, counting from the left. For
						// example, lifes 2 turns children 0 and 1 to life_broken. The guard keeps
						// the loop from indexing past TOTAL_LIFES children.
						if (lifes <= TOTAL_LIFES) {
							for (int i = 0; i < lifes; i++)
								((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
						}
						break;
					// This case shows the same score text as MESSAGE_SCORE and also raises the
					// outer combo flag.
					case MESSAGE_COMBO:
						scoreLayout.setText("Score: " + score);
						combo = true;
						break;
					case MESSAGE_WIN:
						// The total adds initialScore to the better of the stored best and this
						// run, and the run is saved only when it is not lower. For example,
						// initialScore 1000, lastScore 800 and score 600 give a total of 1800 and
						// no save, while score 900 gives 1900 and saveScore(900).
						int total = 0;

						scoreWin.setText(score + "");

						if(lastScore > score){
							total = initialScore + lastScore;
						}else{
							total = initialScore + score;
							game.saveScore(score);
						}
						scoreWin_total.setText(total + "");

						if (game.isLastLevel()) {
							// pone en visibildiad gone el boton de ir al siguiente nivel xq ya estas en el ultimo
							game.findViewById(R.id.bt_next).setVisibility(View.GONE);
						}

						// After the panel is shown, the level is unblocked and the static
						// runningGame flag is cleared for the activity.
						winnerGame.setVisibility(View.VISIBLE);
						win = true;
						game.unblockLevel();
						BugsInvasionGamePool.runningGame = false;
						break;
					// The hearts are updated and the game is stopped here, but the loser panel
					// waits for MESSAGE_LOSE1. The loop posts that message after its fade-out
					// delay.
					case MESSAGE_LOSE:
						if (lifes <= TOTAL_LIFES) {
							for (int i = 0; i < lifes; i++)
								((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
						}
						BugsInvasionGamePool.runningGame = false;
						if (musicActive) {
							SoundManager.getInstance(game).playSound(R.raw.lose, 1f, 1f, 1, 0);
						}
						break;
					// A bomb hit that does not end the game costs a heart and 1500 points, so both
					// the hearts and the score text are refreshed.
					case MESSAGE_KBOOM:
						if (lifes <= TOTAL_LIFES) {
							for (int i = 0; i < lifes; i++)
								((ImageView) vidasLayout.getChildAt(i)).setImageResource(R.drawable.life_broken);
						}
						scoreLayout.setText("Score: " + score);
						break;

					// doDrawLoser1 posts this message on every frame once its delay has passed, so
					// this case runs many times. It only writes the same values again, so
					// repeating it changes nothing on screen.
					case MESSAGE_LOSE1:
						scoreLoser.setText(score + "");

						// On a loss the total is only initialScore, so the score of this run is
						// not added.
						int totaL = initialScore ;
						
						scoreLoser_total.setText(totaL + "");

						loserGame.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}

			}, level, tubers);
		}
		setFocusable(true); // hacerlo enfocable
		setFocusableInTouchMode(true);

		this.soundActive = Settings.getSound(game);
		this.musicActive = Settings.getMusic(game);

	}
	
	/**
	 * This returns the runnable's own list object rather than a copy, so the caller sees the tuber
	 * positions the game uses.
	 */
	public ArrayList<Tuber> getTubers(){
		return bugsInvasionThread.getTubers();
	}
	
	/**
	 * The call has an effect only on level 1 while the help board is shown, and only when (x, y)
	 * falls inside the close button.
	 */
	public void onTouchCartelExplicacion(float x , float y) {
		bugsInvasionThread.onTouchCartelExplicacion(x, y);
	}
	
	/**
	 * The input is queued for the loop thread, which drains the queue and tests for hits on its
	 * next frame.
	 */
	public void onTouch(InputObject inputObject) {
		bugsInvasionThread.onTouch(inputObject);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Sizes and bugs are set up before the loop starts, for the first surface only. A Thread
		// can be started only once, so each surface gets a new one, and a surface that comes back
		// goes on where the game stopped.
		if (gameLoop == null)
			bugsInvasionThread.setSurfaceSize(width, height);
		// isAlive is false once surfaceDestroyed has joined the old thread, so a returning surface
		// gets a fresh Thread. When surfaceChanged fires again while the loop is alive, for
		// example on a resize, nothing restarts and the bitmaps keep their first sizes.
		if (gameLoop == null || !gameLoop.isAlive()) {
			bugsInvasionThread.setRunning(true);
			gameLoop = new Thread(bugsInvasionThread);
			gameLoop.start();
		}
	}

	/**
	 * Nothing happens here because sizing needs the width and height that only surfaceChanged
	 * receives.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// retry keeps the join loop going until join returns normally.
		boolean retry = true;
		// run() checks the flag only at the top of each frame. join is retried until it returns
		// without interruption.
		bugsInvasionThread.setRunning(false);

		// Sleep es usado para darle tiempo al thread para que se baje solo.
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {}

		// Se espera a que el thread baje completamente.
		while (retry) {
			try {
				// join blocks the UI thread until run() has finished its current frame and seen
				// the cleared flag.
				gameLoop.join();
				retry = false;
			} catch (InterruptedException e) {}
		}

		// Once the loop has ended, the bitmaps and the bug timer are released if the screen is
		// going away. Otherwise, as after Home, the next surface goes on with them.
		if (game.isFinishing() || game.isChangingConfigurations()) {
			// These steps run only when the screen is finishing or being recreated. After cancel
			// the Timer can no longer schedule tasks, and recycled bitmaps cannot be drawn, so
			// this view cannot resume after them.
			bugsInvasionThread.recycleAll();
			bugsInvasionThread.timer.cancel();
		}

	}
	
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
	
	public void setScoreLoser (TextView juego){
		this.scoreLoser = juego;
	}
	
	public void setScoreWin(TextView juego){
		scoreWin = juego;
	}
	
	public void setScoreWin_total(TextView juego){
		scoreWin_total = juego;
	}
	
	public void setScoreLoser_total(TextView juego){
		scoreLoser_total = juego;
	}
	
	/**
	 * This replaces the activity that the constructor took from the context cast.
	 */
	public void setGame(BugsInvasionGamePool juego){
		game = juego;
	}
	
	/**
	 * initialScore is the base of the totals shown by MESSAGE_WIN and MESSAGE_LOSE1.
	 */
	public void setInitialScore(int score){
		initialScore = score;
	}
	
	/**
	 * The inner class holds all per-level state and runs the frame loop. As a non-static inner
	 * class it writes the outer view's score, lifes and bugsPassed directly, and it reads
	 * soundActive and musicActive.
	 */
	class BugsInvasionThread extends Thread{

		// estado del juego
		public static final int STATE_START = 0;
		/**
		 * Level 1 starts at STATE_CARTEL_FIN and every other level at STATE_START. A touch on the
		 * close button moves the board to START. run() then moves START to GO and GO to RUNNING
		 * after sleeping, and updateGameState moves the game to LOSE.
		 */
		public static final int STATE_PLAY = 1;
		public static final int STATE_LOSE = 2;
		public static final int STATE_PAUSE = 3;
		public static final int STATE_RUNNING = 4;
		public static final int STATE_GO = 6;
		public static final int STATE_CARTEL_FIN = 8;


		/**
		 * These values name the screen edge a bug enters from and are the values of r in
		 * createBugs.
		 */
		public static final int APPAREANCE_UP = 0;
		public static final int APPAREANCE_DOWN = 1;
		public static final int APPAREANCE_LEFT = 2;
		public static final int APPAREANCE_RIGHT = 3;

		/**
		 * updateGameState moves the bugs only when the time piled up since the last move exceeds
		 * FRAME_PERIOD milliseconds.
		 */
		public static final int FRAME_PERIOD = 50;
		public static final int MAX_FPS = 20;
		/**
		 * A bug's hit box is this fraction of its sprite on each axis, centred on the sprite.
		 */
		public static final double POR_CIENTO_COLISION_BUG = 0.5;

		/**
		 * timeLose is set when the state becomes LOSE. doDrawLoser1 measures its 2500 ms delay
		 * from it.
		 */
		public long timeLose;

		/**
		 * state is written through setGameState under the surfaceHolder lock. It is read both by
		 * the loop and by onTouchCartelExplicacion on the UI thread.
		 */
		public int state;

		/**
		 * The canvas is split into a 10 by 10 grid. Each tuber gets a column from random(1, 4, 4),
		 * which is always 4, and a row from random(1, 2, 4), which is 2, 3 or 4. The tuber is then
		 * placed at a random pixel inside that cell. This needs tuberWidth and tuberHeight, so it
		 * runs only from setSurfaceSize.
		 */
		private void createTubers(){
			for(int i = 0; i<tuberCount; i++){
				boolean isColision = false;
				int cuadranteX = random(1, 4, 4)[0];
				int cuadranteY = random(1, 2, 4)[0];

				for(int j=0; j < i; j++){
					// When the column or row matches the cuadranteX or cuadranteY field of an
					// earlier tuber, i is decremented so the same slot is drawn again.
					if(cuadranteX == tubers.get(j).cuadranteX || cuadranteY == tubers.get(j).cuadranteY){
						isColision = true;
						i--;
						break;
					}
				}

				if(!isColision){
					Tuber tuber = new Tuber();

					// The bounds of random are inclusive. For example, with canvasWidth 800 each
					// cell is 80 px wide, so column 4 gives x between 320 and 400.
					tuber.x = random(1, (canvasWidth/10)*cuadranteX, (canvasWidth/10)*cuadranteX+(canvasWidth/10))[0];
					tuber.y = random(1, (canvasHeight/10)*cuadranteY, (canvasHeight/10)*cuadranteY+(canvasHeight/10))[0];

					//calculo el centro del tuber para saber a donde le voy a tirar los bugs.
					tuber.touchedX = tuber.x + tuberWidth / 2;
					tuber.touchedY= tuber.y + tuberHeight / 2;

					// The tuber is inserted at index i. Retries never advance i, so the list stays
					// in slot order.
					tubers.add(i, tuber);
				}
			}
		}
		
		public ArrayList<Tuber> getTubers(){
			return tubers;
		}

		//creo los bugs y designo si es un bug bomba
		private void createBugs() {
			// Bomb slots are chosen first, and each bug then reads its flag by slot index.
			int cantBombas = bugsKaboomCount;
			boolean[] bombas = new boolean[totalBugs];

			// Primero pongo en true la cantidad necesaria de bombas aleatoreamente
			while (cantBombas > 0) {
				// pos ranges over 1 to totalBugs-2, so the first and last bugs are never bombs.
				// The neighbour checks keep two bombs from being adjacent. For example, with 10
				// bugs only slots 1 to 8 can be bombs.
				int pos = random.nextInt(totalBugs - 1);
				if (pos != 0 && !bombas[pos] && !bombas[pos - 1] && !bombas[pos + 1]) {
					bombas[pos] = true;
					cantBombas--;
				}
			}

			for (int i = 0; i < totalBugs; i++) {
				Bug bug = new Bug();

				int r = random.nextInt(4);

				// Me aseguro de que la aparicion no sea del mismo lado que el ultimo bug.
				if (r == lastAppareance) {
					// Adding 2 maps the edges 0→2, 1→3, 2→0 and 3→1, so two accepted bugs in a row
					// never come from the same side. lastAppareance starts at 0, so the first bug
					// never enters from the top.
					r += 2;
					if (r == 4) {
						r = 0;
					} else if (r > 4) {
						r = 1;
					}
				}
				lastAppareance = r;

				// Puedo aparecer por arriba
				if (r == APPAREANCE_UP) {
					// Each spawn sits one sprite size outside the chosen edge, so the bug slides
					// onto the screen.
					bug.x = random.nextInt(canvasWidth);
					bug.y = 0 - bugHeight;
				} // Puedo aparecer por abajo
				else if (r == APPAREANCE_DOWN) {
					bug.x = random.nextInt(canvasWidth);
					bug.y = canvasHeight;
				} // Puedo aparecer por la izquierda
				else if (r == APPAREANCE_LEFT) {
					bug.x = 0 - bugWidth;
					bug.y = random.nextInt(canvasHeight);
				} // Puedo aparecer por la derecha
				else if (r == APPAREANCE_RIGHT) {
					bug.x = canvasWidth;
					bug.y = random.nextInt(canvasHeight);
				}

				// When Util.isBugCollision reports a collision with the last accepted bug, the
				// slot is drawn again. lastAppareance has already moved to the rejected side, so
				// the retry also avoids that side.
				if (Util.isBugCollision(bug, lastBug, bugWidth, bugHeight)) {
					//le decremento a I asi vuelve a ejecutar el ciclo
					i--;
				} else {
					lastBug = bug;

					//calculo el centro del bug para saber para donde me voy a mover
					bug.touchedX = bug.x + bugWidth / 2;
					bug.touchedY = bug.y + bugHeight / 2;

					// elijo un tuber random para apuntar como target el bicho
					Tuber tuber = tubers.get(random.nextInt(tuberCount));

					// Both deltas are absolute distances between centres, and their signs are
					// applied per axis below.
					double deltaX, deltaY, razon;
					//calculo para donde se le mueve al bug segun donde aparecio.
					if (bug.touchedX > tuber.touchedX) {
						deltaX = bug.touchedX - tuber.touchedX;
					} else {
						deltaX = tuber.touchedX - bug.touchedX;
					}

					if (bug.touchedY > tuber.touchedY) {
						deltaY = bug.touchedY - tuber.touchedY;
					} else {
						deltaY = tuber.touchedY - bug.touchedY;
					}

					// The longer axis moves at the full speed and the shorter one at speed divided
					// by the ratio, so the bug travels a straight line to the tuber centre. For
					// example, deltaX 300, deltaY 100 and speed 6 give a ratio of 3, so xSpeed is
					// ±6 and ySpeed is ±2.
					if (deltaX > deltaY) {
						razon = deltaX / deltaY;

						if (bug.touchedX > tuber.touchedX) {
							bug.xSpeed = -speed;
						} else {
							bug.xSpeed = speed;
						}

						if (bug.touchedY > tuber.touchedY) {
							bug.ySpeed = -(speed / razon);
						} else {
							bug.ySpeed = (speed / razon);
						}
					} else {
						razon = deltaY / deltaX;

						if (bug.touchedX > tuber.touchedX) {
							bug.xSpeed = -(speed / razon);
						} else {
							bug.xSpeed = (speed / razon);
						}

						if (bug.touchedY > tuber.touchedY) {
							bug.ySpeed = -speed;
						} else {
							bug.ySpeed = speed;
						}
					}

					//tambien calculo la rotacion del bicho.
					double angulo = Math.atan(deltaY / deltaX) * (180 / Math.PI);

					// Rotation is measured clockwise from facing up. A bug from the top heading
					// straight down has angulo 90 and gets 180. A bug from the left heading level
					// to the right gets 90.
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

					//calculo los offset para la colision
					double porCientoColisionTuber = getPorcientoTuber(bug.rotation);

					// getPorcientoTuber always returns 0.9, so the tuber box is 90% of the sprite,
					// centred. For example, an 80 px tuber gives a 72 px box with a 4 px offset on
					// each side.
					bug.colWidthTuber = tuberWidth * porCientoColisionTuber;
					bug.colHeightTuber = tuberHeight * porCientoColisionTuber;
					
					//calculo hasta cuanto puede llegar o que tanto se puede acercar hacia el borde del tuber
					bug.xOffsetTuber = (tuberWidth - bug.colWidthTuber) / 2;
					bug.yOffsetTuber = (tuberHeight - bug.colHeightTuber) / 2;

					//calculo los offset del bug para la colision
					bug.colWidthBug = bugWidth * POR_CIENTO_COLISION_BUG;
					bug.colHeightBug = bugHeight * POR_CIENTO_COLISION_BUG;

					//calculo hasta cuanto puede llegar o que tanto se puede acercar hacia el borde del bug
					bug.xOffsetBug = (bugWidth - bug.colWidthBug) / 2;
					bug.yOffsetBug = (bugHeight - bug.colHeightBug) / 2;

					if (bombas[i]) {
						bug.kaboom = true;
					}

					// guardo el bug que acabo de crear en un vector para poder recorrelo mas facilmente.
					allBugs[i] = bug;
				}
			}
		}

		/**
		 * Anguloo es el grado de rotación hacia el tuber y se usa para calcular el rectangulo que le correcpondería.
		 * @param angulo
		 * @return El porcentaje del tuber usado para la colision
		 */
		public double getPorcientoTuber(double angulo) {
			// TODO calcular en base a la rotacion
			return 0.9;
		}

		//liberar los bitmaps
		public void recycleAll() {
			// Bitmaps are recycled, while the Drawables only lose their callback. Drawing a
			// recycled bitmap fails, so this runs only after the loop has been joined.
			backgroundBitmap.recycle();
			trampolinBitmap.recycle();
			readyBitmap.recycle();
			goBitmap.recycle();
			

			awesomeBitmap.recycle();
			kaboomBitmap.recycle();
			excellentBitmap.recycle();
			greatBitmap.recycle();
			transparenciaBitmap.recycle();

			// These two boards are decoded only on level 1, so they are null on every other level.
			if(cartelLevelFinBitmap != null) cartelLevelFinBitmap.recycle();
			if(botonCerrarCartel != null) botonCerrarCartel.recycle();

			for(int i = 0; i < tuberBitmap.length; i++) {
				tuberBitmap[i].recycle();
			}
			for(int i = 0; i < bugsBitmap.length; i++){
				bugsBitmap[i].setCallback(null);
			}
			for(int i = 0; i < bugsCrashedBitmap.length; i++){
				bugsCrashedBitmap[i].setCallback(null);
			}
			for(int i = 0; i < bugsEatingBitmap.length; i++){
				bugsEatingBitmap[i].setCallback(null);
			}
			for(int i = 0; i < bugsKaboomBitmap.length; i++){
				bugsKaboomBitmap[i].setCallback(null);
			}
		}

		/**
		 * Every size and scaled bitmap comes from the surface width and height. Tubers and bugs
		 * are built last because their positions and hit boxes depend on those sizes.
		 */
		public void setSurfaceSize(int width, int height) {

			// This takes the same lock as each frame in run() and as setGameState, so a frame
			// never sees a half-resized set of bitmaps.
			synchronized (surfaceHolder) {
				canvasWidth = width;
				canvasHeight = height;

				/** * background matriz ** */
				Bitmap backgroundBitmapAux = backgroundBitmap;
				// Each bitmap is replaced by a scaled copy and the source is recycled, so only the
				// copy at surface size stays in memory.
				backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmapAux, width, height, true);
				backgroundBitmapAux.recycle();

				// For example, on an 800x1280 surface the trampoline is 200x213 and its top is at
				// 640 - 50 = 590.
				trampolinWidth = canvasWidth/4;
				trampolinHeight = canvasHeight/6;
				trampolinY = (canvasHeight/2) - ((canvasWidth/8)/2);
				Bitmap trampolinAux = trampolinBitmap;
				trampolinBitmap = Bitmap.createScaledBitmap(trampolinAux, trampolinWidth, trampolinHeight, true);
				trampolinAux.recycle();

				Bitmap transparenciaBitmapAux = transparenciaBitmap;
				transparenciaBitmap = Bitmap.createScaledBitmap(transparenciaBitmapAux, width, height, true);
				transparenciaBitmapAux.recycle();

				/** * Textos matriz ** */
				Bitmap readyBitmapAux = readyBitmap;
				// The ready and go images span the full width at width/3 and width/2 tall.
				// doDrawReady and doDrawGo centre them using the same heights.
				readyBitmap = Bitmap.createScaledBitmap(readyBitmapAux, width, width /3, true);
				readyBitmapAux.recycle();

				Bitmap goBitmapAux = goBitmap;
				goBitmap = Bitmap.createScaledBitmap(goBitmapAux, width, width / 2, true);
				goBitmapAux.recycle();

				/** *tamaño de los sprites *** */
				tuberWidth = canvasWidth / 10;
				tuberHeight = canvasWidth / 10;
				bugWidth = canvasWidth /8;
				bugHeight = canvasWidth /6;
				comboWidth = canvasWidth / 4;
				kaboomBitmapWidth = canvasWidth / 5;

				/** * combos matriz ** */
				Bitmap awesomeBitmapAux = awesomeBitmap;
				awesomeBitmap = Bitmap.createScaledBitmap(awesomeBitmapAux, comboWidth, comboWidth /3, true);
				awesomeBitmapAux.recycle();

				Bitmap kaboomBitmapAux = kaboomBitmap;
				kaboomBitmap = Bitmap.createScaledBitmap(kaboomBitmapAux, kaboomBitmapWidth, kaboomBitmapWidth, true);
				kaboomBitmapAux.recycle();

				Bitmap greatBitmapAux = greatBitmap;
				greatBitmap = Bitmap.createScaledBitmap(greatBitmapAux, comboWidth, comboWidth /3, true);
				greatBitmapAux.recycle();

				Bitmap excellentBitmapAux = excellentBitmap;
				excellentBitmap = Bitmap.createScaledBitmap(excellentBitmapAux, comboWidth, comboWidth /3, true);
				excellentBitmapAux.recycle();

				for(int i=0; i < tuberBitmap.length; i++){
					Bitmap tb = tuberBitmap[i];

					tuberBitmap[i] = Bitmap.createScaledBitmap(tb, tuberWidth, tuberHeight, true);
					tb.recycle();
				}

				// For example, on 800x1280 the board is 400x266 and the 53 px close button sits at
				// (500, 507), level with the board's top. onTouchCartelExplicacion tests touches
				// against this box.
				cartelWidth = canvasWidth / 2;
				cartelHeight = canvasWidth / 3;

				botonCerrarWidth = canvasWidth / 15;
				botonCerrarHeight = canvasWidth / 15;

				if(cartelLevelFinBitmap != null) {
					Bitmap cartelLevel2BitmapAux = cartelLevelFinBitmap;
					cartelLevelFinBitmap = Bitmap.createScaledBitmap(cartelLevel2BitmapAux, cartelWidth, cartelHeight, true);
					cartelLevel2BitmapAux.recycle();
				}

				if(botonCerrarCartel != null) {
					Bitmap botonCerrarCartelAux = botonCerrarCartel;
					botonCerrarCartel = Bitmap.createScaledBitmap(botonCerrarCartelAux, botonCerrarWidth, botonCerrarHeight, true);
					botonCerrarCartelAux.recycle();

					xCerrarCartel = (canvasWidth/2)+(cartelWidth / 4);
					yCerrarCartel = (canvasHeight/2)-(cartelHeight / 2);
				}

				// A tuber list passed into the constructor keeps its positions, and new tubers are
				// placed only when the list is empty.
				if(tubers.size() == 0){
					createTubers();
				}

				// Bugs are built after the tubers because each one targets a tuber centre.
				createBugs();
			}
		}
		
		/**
		 * run() checks this flag only at the top of each frame.
		 */
		public void setRunning(boolean run) {
			this.run = run;
		}

		private Bitmap trampolinBitmap;

		private Context context;
		private Handler handler;
		private Resources resources;
		private SurfaceHolder surfaceHolder;

		/**
		 * The sizes start at 1 as placeholders until setSurfaceSize sets the real values.
		 */
		private int canvasHeight = 1;
		private int canvasWidth = 1;
		private int tuberWidth;
		private int tuberHeight;
		private int bugWidth;
		private int bugHeight;
		private int kaboomBitmapWidth = 1;
		private int comboWidth;
		private int cartelWidth;
		private int cartelHeight;
		private int botonCerrarWidth;
		private int botonCerrarHeight;
		private int xCerrarCartel;
		private int yCerrarCartel;

		private int trampolinHeight;
		private int trampolinWidth;
		private int trampolinY;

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
		 * The two tuber frames swap once a second while bugs are on screen. Index 0 comes from the
		 * level's tuber resource.
		 */
		private Bitmap[] tuberBitmap = new Bitmap[2];
		private int tuberAnimationIndex = 0;
		private long tuberTime = 0;

		/**
		 * Flying and eating bugs use two frames and crashed bugs use four. The arrays are filled
		 * only for ResourcesID.BUG_DUG.
		 */
		private Drawable[] bugsBitmap = new Drawable[2];
		private Drawable[] bugsKaboomBitmap = new Drawable[2];
		private Drawable[] bugsEatingBitmap = new Drawable[2];
		private Drawable[] bugsCrashedBitmap = new Drawable[4];

		//bugs
		private int bugsCount;
		/**
		 * tuberCount bounds every tuber loop, so tubers must hold at least that many entries.
		 */
		private int tuberCount;
		private double speed;

		/**
		 * bugs holds the bugs currently in play. They are appended in batches from allBugs and
		 * removed once their crash animation ends.
		 */
		private Vector<Bug> bugs;
		private int lastAppareance;
		private Bug lastBug;
		private int tuber;
		private int bug;
		/**
		 * allBugs holds every bug of the level, built ahead of time in spawn order by createBugs.
		 */
		private Bug[] allBugs;

		/**
		 * The timer's task only raises createBugs. It is cancelled once every bug has been added,
		 * or when the screen goes away.
		 */
		private Timer timer = null;
		private TimerTask timerTask = null;

		/**
		 * auxResetPath counts consecutive frames with touch input, from 0 to 3. At 0 the swipe
		 * path and the kill count are cleared.
		 */
		private int auxResetPath = 0;

		/**
		 * combo counts the normal kills in the current swipe window, and a bomb hit resets it.
		 */
		private int combo;
		private int levelNumber = -1;

		//Trace
		private int xx = 0;
		/**
		 * xx and yy hold the last hit point, where combo and kaboom labels are drawn.
		 */
		private int yy = 0;

		/**
		 * combos holds the labels on screen. Each is dropped about one second after it was added.
		 */
		private Vector<ComboObject> combos;

		/**
		 * These two level values set how many bugs enter per timer tick and the tick interval in
		 * milliseconds.
		 */
		private int bugsPerAppareance;
		private int taskCreationBugIntervalInMillis;
		private ArrayList<Tuber> tubers;
		private Random random = new Random();

		private Path mPath;
		private Paint mPaint;
		private Paint strokePaint;

		private int bugsKaboomCount;
		/**
		 * timeRayo spaces the cut sound at least 500 ms apart.
		 */
		private long timeRayo = 0;

		private boolean run = false;
		/**
		 * createBugs is set on the Timer thread and cleared by the loop, so bugs are added to the
		 * vector only on the loop thread.
		 */
		private boolean createBugs = false;
		private boolean aux;
		/**
		 * drawReady makes sure the READY image has been posted at least once before the loop
		 * sleeps and moves on to GO.
		 */
		private boolean drawReady = false;
		private int totalBugs;
		/**
		 * bugsCreated is the index of the next allBugs slot to release.
		 */
		private int bugsCreated;

		private String levelName;

		//input
		private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(Util.INPUT_QUEUE_SIZE);
		/**
		 * onTouch and updateGameState both hold this lock while using the queue.
		 */
		private Object inputQueueMutex = new Object();

		//time animation
		private long beginTime = 0;
		/** Elapsed time used for simulation */
		private long elapsedTime = 0;

		/**
		 * Bitmaps are decoded at their full size here and scaled later in setSurfaceSize. The
		 * tuber list is reused when one is passed in.
		 */
		public BugsInvasionThread(SurfaceHolder surfaceHolder, Context context, Handler handler, Level level, ArrayList<Tuber> tubers) {
			this.surfaceHolder = surfaceHolder;
			this.handler = handler;
			this.context = context;

			this.resources = this.context.getResources();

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

			// Only level 1 opens with the help board. It must be closed by a touch before READY
			// shows.
			if(levelNumber == 1) {
				state = STATE_CARTEL_FIN;
			} else {
				state = STATE_START;
			}

			// The timer is created now but scheduled only when doDraw first sees STATE_RUNNING.
			timer = new Timer();

			allBugs = new Bug[totalBugs];
			bugs = new Vector<Bug>();

			if(tubers != null) {
				this.tubers = tubers;
			} else {
				this.tubers = new ArrayList<Tuber>(tuberCount);
			}

			//Los combos se uslizan para pintar los textos de los combos tipo "GREAT"
			combos = new Vector<ComboObject>();

			//paint para dibujar el trace
			mPath = new Path();
			mPaint = new Paint();
			strokePaint = new Paint();
			// The fill paint and stroke paint are both styled by Util.setAzStyle and used to draw
			// the swipe path.
			Util.setAzStyle(mPaint, strokePaint, 3);

			//inicializo variables
			score = 0;
			// The score and lives reset here clear the outer view's fields for the new level.
			lifes = 0;
			bugsCreated = 0;

			//Creo los bitmap completos.
			if(backgroundBitmap == null)
				backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.pileta_sin_trampolin);

			if(trampolinBitmap == null)
				trampolinBitmap = BitmapFactory.decodeResource(resources, R.drawable.trampolin);

			if(readyBitmap == null) readyBitmap = BitmapFactory.decodeResource(resources, R.drawable.ready);
			if(goBitmap == null) goBitmap = BitmapFactory.decodeResource(resources, R.drawable.go);
			if(greatBitmap == null) greatBitmap = BitmapFactory.decodeResource(resources, R.drawable.great);
			if(excellentBitmap == null) excellentBitmap = BitmapFactory.decodeResource(resources, R.drawable.excellent);
			if(awesomeBitmap == null) awesomeBitmap = BitmapFactory.decodeResource(resources, R.drawable.awesome);
			if(kaboomBitmap == null) kaboomBitmap = BitmapFactory.decodeResource(resources, R.drawable.kboom);
			if(transparenciaBitmap == null) transparenciaBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparencia_pierde);

			// Tuber frame 0 is the level's tuber resource and frame 1 is fixed.
			if(tuberBitmap[0] == null)
				tuberBitmap[0] = BitmapFactory.decodeResource(resources, tuber);
			if(tuberBitmap[1] == null)
				tuberBitmap[1] = BitmapFactory.decodeResource(resources, R.drawable.tostada1);

			// Only BUG_DUG loads sprites. For any other bug id the arrays stay null.
			switch(bug) {
			case ResourcesID.BUG_DUG:
				bugsBitmap[0] = resources.getDrawable(R.drawable.m3_patito1);
				bugsBitmap[1] = resources.getDrawable(R.drawable.m3_patito2);

				bugsKaboomBitmap[0] = resources.getDrawable(R.drawable.m3_patito_bomba1);
				bugsKaboomBitmap[1] = resources.getDrawable(R.drawable.m3_patito_bomba2);

				bugsEatingBitmap[0] = resources.getDrawable(R.drawable.patito_comiendo1);
				bugsEatingBitmap[1] = resources.getDrawable(R.drawable.patito_comiendo2);

				bugsCrashedBitmap[0] = resources.getDrawable(R.drawable.patito_muerto1);
				bugsCrashedBitmap[1] = resources.getDrawable(R.drawable.patito_muerto2);
				bugsCrashedBitmap[2] = resources.getDrawable(R.drawable.patito_muerto3);
				bugsCrashedBitmap[3] = resources.getDrawable(R.drawable.patito_muerto4);
				break;

			default:
				break;
			}

			// The help board and its close button exist only on level 1, which is why recycleAll
			// and setSurfaceSize check them for null.
			if(levelNumber == 1) {
				cartelLevelFinBitmap = BitmapFactory.decodeResource(resources, R.drawable.m311);
				botonCerrarCartel = BitmapFactory.decodeResource(resources, R.drawable.ayuda_cerrar);
			}

			// The points per kill depend on the bug type.
			puntosPorMuerte = Util.puntosPorMuerte(bug);
		}
		
		/**
		 * Each value is drawn uniformly from minimo to maximo, both inclusive. For example, minimo
		 * 2 and maximo 4 give 3 * r + 2 in [2, 5), truncated to 2, 3 or 4.
		 */
		public int[] random(int aCantRandom,int minimo, int maximo){
			int[] resultado = new int[aCantRandom];

			for(int i=0; i<resultado.length; i++){
				resultado[i] = (int) ((maximo-minimo+1) * Math.random()+ minimo);
			}
			return resultado;
		}
		
		//cada vez que se llama se crea un grupo de bugs
		public void onBugCreation() {
			// This runs on the Timer thread and only raises a flag. The actual insertion happens
			// in updateGameState on the loop thread.
			createBugs = true;
		}
		
		public void onTouch(InputObject inputObject) {
			// This runs on the UI thread. The queued inputs are drained and hit-tested by the loop
			// on its next frame.
			synchronized (inputQueueMutex) {
				try {
					inputQueue.put(inputObject);
				} catch (InterruptedException e) {}
			}
		}
		
		public void onTouchCartelExplicacion(float x , float y) {
			if(levelNumber == 1 && state == STATE_CARTEL_FIN) {
				// The hit box uses the button position and size computed in setSurfaceSize.
				if(x >= xCerrarCartel && x <= xCerrarCartel + botonCerrarWidth && y >= yCerrarCartel && y <= yCerrarCartel + botonCerrarHeight) {
					setGameState(STATE_START);
				}
			}
		}

		@Override
		public void run() {
			Canvas c = null;
			// The frame order is background and tubers, then update (which also draws the swipe
			// path), then bugs, trampoline and overlays. Drawing the trampoline after the bugs
			// makes it cover them.
			while (run) {
				try {
					c = surfaceHolder.lockCanvas(null);
					synchronized (surfaceHolder) {
						//Record when we started
						beginTime = System.currentTimeMillis();
						
						drawBackground(c);

						// In LOSE nothing updates, so the bugs freeze and aux keeps its last
						// value.
						if (state != STATE_LOSE) 
							aux = updateGameState(elapsedTime, c);
						doDraw(c);
						drawBackground1(c);
						if(state == STATE_START){
							doDrawReady(c);
							drawReady = true;
						}
						else if (state == STATE_GO)
							doDrawGo(c);
						else if (state == STATE_LOSE)
							doDrawLoser1(System.currentTimeMillis(), c);
						else if(state == STATE_CARTEL_FIN) {
							c.drawBitmap(cartelLevelFinBitmap, (canvasWidth / 2) - (cartelWidth / 2), (canvasHeight / 2) - (cartelHeight / 2), null);
							c.drawBitmap(botonCerrarCartel, xCerrarCartel, yCerrarCartel, null);
						}
						
						//When did we finish updating and drawing?
						if (aux) {
							elapsedTime = System.currentTimeMillis() - beginTime;
						} else {
							elapsedTime += System.currentTimeMillis() - beginTime;
						}
					}
				} finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
						if (state == STATE_GO) {
							//Time to let the go picture show before bugs start to drop
							try { Thread.sleep(Util.GO_TIME); } catch (InterruptedException e) {}
							setGameState(STATE_RUNNING);
						} else if (state == STATE_START && drawReady) {
							//Time to let the ready picture show before the go picture
							try { Thread.sleep(Util.READY_TIME); } catch (InterruptedException e) {}
							setGameState(STATE_GO);
						}
					}
				}
			}
		}
		
		private void drawBackground(Canvas canvas) {		
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);

			for (int i=0; i < tuberCount; i++){
				// All tubers share one animation frame index, so they flip together.
				canvas.drawBitmap(tuberBitmap[tuberAnimationIndex], tubers.get(i).x, tubers.get(i).y, null);
			}
		}
		
		private void drawBackground1(Canvas canvas) {
			// The trampoline is pinned to the left edge at trampolinY. Touches over it are ignored
			// when testing for hits.
			canvas.drawBitmap(trampolinBitmap, 0, trampolinY, null);
		}
		
		private boolean updateGameState(long elapsedTime, Canvas c) {

			// Labels older than 1000 ms are removed before this frame draws.
			if (combos.size() != 0) {
				for (int i = 0; i < combos.size(); i++) {
					ComboObject comboObject = combos.elementAt(i);
					if (System.currentTimeMillis() - comboObject.time > 1000) {
						combos.removeElementAt(i);
					}
				}
			}
			
			// Bugs are released in batches of bugsPerAppareance. For example, 10 bugs in batches
			// of 3 enter as 3, 3, 3 and then 1, and the timer is cancelled at that last one.
			if (createBugs) {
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

			// A zero counter means a new swipe window, so the old path and kill count are dropped.
			if (auxResetPath == 0) {
				mPath.rewind();
				combo = 0;
			}

			boolean first = true, in = false, capture = true;
			synchronized (inputQueueMutex) {
				ArrayBlockingQueue<InputObject> inputQueue = this.inputQueue;
				// The cut sound plays only at the start of a window, and only when at least 500 ms
				// have passed since the last one.
				if (!inputQueue.isEmpty() && auxResetPath == 0 && System.currentTimeMillis() - timeRayo > 500) {

					if (soundActive) {
						SoundManager.getInstance(game).playSound(R.raw.cut_1, 0.5f, 0.5f, 1, 0);
					}
					timeRayo = System.currentTimeMillis();
				}

				while (!inputQueue.isEmpty()) {
					in = true;
					try {
						InputObject input = inputQueue.take();
						// The first point of a window starts the path, and after that only every
						// other point adds a segment. For example, points p1 to p4 give moveTo(p1)
						// and lineTo(p3). Every point is still hit-tested.
						if (first && auxResetPath == 0) {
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

						//verifico que no le haya dado al trampolin
						if (input.x >= 0 && input.x <= trampolinWidth
								&& input.y >= trampolinY && input.y <= trampolinY + trampolinHeight) {
							input.returnToPool();
						} else {
							//Si no le dio al trampolin verifico la colision con los bichos.
							for (int i = 0 ; i < bugs.size(); i++) {
								Bug bug = bugs.elementAt(i);

								if (bug.moving) {
									// Only flying bugs can be hit. The test uses the unrotated
									// inner 50% box.
									if (input.x >= bug.x + bug.xOffsetBug
											&& input.x <= bug.x + bug.xOffsetBug + bug.colWidthBug
											&& input.y >= bug.y + bug.yOffsetBug
											&& input.y <= bug.y + bug.yOffsetBug + bug.colHeightBug) {

										xx = input.x;
										yy = input.y;

										// A bomb costs 1500 points and a life and shows the KABOOM
										// label. It still counts toward bugsPassed. When it is the
										// last bug, the life check runs first, so a third lost
										// life means a loss even then.
										if (bug.kaboom) {
											if (soundActive) {
												SoundManager.getInstance(game).playSound(R.raw.bug_bomb, 1f, 1f, 1, 0);
											}

											combos.add(new ComboObject(KABOOM_COMBO, xx, yy, System.currentTimeMillis()));
											combo = 0;

											bug.moving = false;
											bug.crashed = true;
											bug.animationIndex = 0;

											score -= 1500;
											bugsPassed++;
											lifes++;

											Message msg = handler.obtainMessage();

											if (bugsPassed == totalBugs) {
												if (lifes == TOTAL_LIFES) {
													msg.what = MESSAGE_LOSE;
													handler.sendMessage(msg);
													setGameState(STATE_LOSE);
													// Returning here ends the frame early. Points still
													// queued wait for the next frame, and the path is
													// not drawn this frame.
													return true;
												}

												msg.what = MESSAGE_WIN;
												handler.sendMessage(msg);
												return true;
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
										} else {

											if (soundActive) {
												SoundManager.getInstance(game).playSound(R.raw.duck_dead, 1f, 1f, 1, 0);
											}
											
											// A normal kill adds puntosPorMuerte and one to the
											// window's combo. When it resolves the last bug, the
											// game is won at once.
											combo++;
											bug.moving = false;
											bug.crashed = true;
											bug.animationIndex = 0;

											score += puntosPorMuerte;
											bugsPassed++;

											Message msg = handler.obtainMessage();

											if (bugsPassed == totalBugs) {
												msg.what = MESSAGE_WIN;
												handler.sendMessage(msg);
												return true;
											} else {
												msg.what = MESSAGE_SCORE;
												handler.sendMessage(msg);
											}
										}
									}
								}
							}

							input.returnToPool();
						}
					} catch (InterruptedException e) {}
				}

				// The path is drawn twice, first with the fill paint and then with the stroke
				// paint, so the stroke sits on top.
				c.drawPath(mPath, mPaint);
				c.drawPath(mPath, strokePaint);

				// The bonus is checked on the fourth frame of a window. With 3 kills the player
				// gets GREAT, with 4 EXCELLENT and with 5 or more AWESOME, each with
				// Util.getPuntosCombo of 1, 2 or 3. The window then wraps to 0, so it is awarded
				// once.
				if (auxResetPath == 3 && combo >= 3) {
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_COMBO;

					if (combo == 3) {
						combos.add(new ComboObject(GREAT_COMBO, xx, yy, System.currentTimeMillis()));
						score += Util.getPuntosCombo(1);
					} else if (combo == 4) {
						combos.add(new ComboObject(EXCELLENT_COMBO, xx, yy, System.currentTimeMillis()));
						score += Util.getPuntosCombo(2);
					} else if (combo >= 5) {
						combos.add(new ComboObject(AWESOME_COMBO, xx, yy, System.currentTimeMillis()));
						score += Util.getPuntosCombo(3);
					}
					handler.sendMessage(msg);
				}			
			}

			// Four frames with input in a row cycle the counter 0, 1, 2, 3 and back to 0. Any
			// frame without input ends the window.
			if (in) {
				auxResetPath++;
				if (auxResetPath > 3) {
					auxResetPath = 0;
				}
			} else {
				auxResetPath = 0;
			}
			
			// Movement happens only once enough time has piled up. The true return makes run()
			// restart the count.
			if (elapsedTime > FRAME_PERIOD) {
				return updateBugsPosition();
			}
			return false;
		}
		
		//cambio de posicion del bug en el run. Manejo las posibles colisiones (bug-tuber)
		private boolean updateBugsPosition() {
			
			if(bugs != null && bugs.size() != 0) {
				// The tuber frame flips at most once per second, and only while the bug list is
				// non-empty.
				if (System.currentTimeMillis() - tuberTime > 1000) {
					//restore tiempo para el proximo cambio de animación
					tuberTime = System.currentTimeMillis();

					//cambio de animación
					if (tuberAnimationIndex == 0) tuberAnimationIndex = 1;
					else tuberAnimationIndex = 0;
				}

				for (int i = 0; i < bugs.size(); i++) {
					Bug bug = bugs.elementAt(i);

					/* consigo la posicion actual de cada bug y verifico la colision con los tubers
					 * solo si el bug esta volando.
					 */
					if (bug.moving) {
						// This is a box-overlap test between the bug's inner box and each tuber's
						// 90% box. Despite their names, rightValue and bottomValue hold the tuber
						// box's left and top.
						for (int j = 0; j < tuberCount; j++) {
							double leftValue   = (bug.x + bug.xOffsetBug); // left bug
							double rightValue  = tubers.get(j).x + bug.xOffsetTuber; // left tuber
							double topValue    = (bug.y + bug.yOffsetBug); // top bug
							double bottomValue = tubers.get(j).y + bug.yOffsetTuber; // top tuber

							if ((topValue + bug.colHeightBug >= bottomValue) && (topValue <= (bottomValue + bug.colHeightTuber)) && 
									((leftValue + bug.colWidthBug) >= rightValue) && (leftValue <= (rightValue + bug.colWidthTuber))) {
								// A bomb that reaches a tuber is removed without costing a life.
								// It still counts toward bugsPassed.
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
									// A normal bug that reaches a tuber costs a life and starts
									// eating. The loss check runs before the win check, so a third
									// lost life on the last bug is a loss.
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
									}

									if (bugsPassed == totalBugs) {
										msg.what = MESSAGE_WIN;
										handler.sendMessage(msg);
										return true;
									}

									BugsInvasionGamePool.vibrator.vibrate(500);

									if (soundActive) {
										SoundManager.getInstance(game).playSound(R.raw.duck_bite, 1f, 1f, 1, 1);
									}

									msg.what = MESSAGE_LIFES;
									handler.sendMessage(msg);
								}
								// Each bug is tested against tubers only until its first overlap
								// in a step.
								break;
							}
						}	
						// Voy moviendo el bug segun su velocidad.
						if (bug.moving) {
							// The bug moves one step by its fixed speeds, and its two-frame flap
							// toggles on every move.
							bug.x += bug.xSpeed;
							bug.y += bug.ySpeed;

							if (bug.animationIndex == 1) {
								bug.animationIndex = 0;
							} else {
								bug.animationIndex++;
							}
						}
					} else if (bug.eating) {
						if (bug.animationIndex == 1) {
							bug.animationIndex = 0;
						} else {
							bug.animationIndex++;
						}
					} else if (bug.crashed) {
						// A crashed bomb disappears on the next step, but its KABOOM label stays
						// on screen through combos. A normal crashed bug advances one frame every
						// 500 ms and is removed after frame 3.
						if (bug.kaboom) {
							bugs.removeElementAt(i);
						} else {
							if (System.currentTimeMillis() - bug.lastChangeAnimationIndex > 500) {
								if (bug.animationIndex == 3) {
									bugs.removeElementAt(i);
								} else {
									bug.animationIndex++;
									bug.lastChangeAnimationIndex = System.currentTimeMillis();
								}
							}
						}
					}	
				}
			}
			// This always returns true, so any frame that reaches this method resets elapsed time
			// in run().
			return true;
		}
		
		private void doDraw(Canvas canvas) {
			// The spawn task is scheduled once, on the first RUNNING frame. It fires at once and
			// then every taskCreationBugIntervalInMillis.
			if (state == STATE_RUNNING) {

				if (timerTask == null) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							onBugCreation();
						}
					};
					timer.schedule(timerTask, 0, taskCreationBugIntervalInMillis);
				}

				doDrawRunning(canvas);
			} else if (state == STATE_LOSE)
				doDrawLoser(System.currentTimeMillis(), canvas);
		}
		
		public void doDrawReady(Canvas c) {
			// For example, on 800x1280 the 266 px tall READY image is drawn at y = 640 - 133 =
			// 507.
			c.drawBitmap(readyBitmap, 0, (canvasHeight / 2) - (((canvasWidth/3) / 2)), null);
		}
		
		private void doDrawGo(Canvas c) {
			c.drawBitmap(goBitmap, 0, (canvasHeight / 2) - (((canvasWidth/2) / 2)), null);
		}
		
		//onLose, dibuja a los bugs que quedan en el vector.
		private void doDrawLoser(long elapsedTime, Canvas c) {
			// This draws the same way as doDrawRunning. In LOSE it keeps the frozen scene under
			// the dimming overlay that run() draws afterwards.
			if (!(bugs == null | bugs.size() == 0)) {
				int length = bugs.size();
				for (int i = 0; i < length; i++) {
					Bug bug = bugs.elementAt(i);

					c.save();

					// Each bug is rotated about its sprite centre between save and restore, so one
					// bug's rotation does not carry over to the next.
					c.rotate((float) bug.rotation, (float) bug.x + bugWidth / 2, (float) bug.y + bugHeight / 2);
					if (bug.moving) {
						if (bug.kaboom) {
							bugsKaboomBitmap[bug.animationIndex].setBounds((int) bug.x,
									(int) bug.y, (int) bug.x + bugWidth,
									(int) bug.y + bugHeight);
							bugsKaboomBitmap[bug.animationIndex].draw(c);
						} else {
							bugsBitmap[bug.animationIndex].setBounds((int) bug.x,
									(int) bug.y, (int) bug.x + bugWidth,
									(int) bug.y + bugHeight);
							bugsBitmap[bug.animationIndex].draw(c);
						}
					} else if (bug.eating) {
						bugsEatingBitmap[bug.animationIndex].setBounds(
								(int) bug.x, (int) bug.y, (int) bug.x + bugWidth,
								(int) bug.y + bugHeight);
						bugsEatingBitmap[bug.animationIndex].draw(c);
					} else if (bug.crashed) {
						bugsCrashedBitmap[bug.animationIndex].setBounds(
								(int) bug.x, (int) bug.y, (int) bug.x + bugWidth,
								(int) bug.y + bugHeight);
						bugsCrashedBitmap[bug.animationIndex].draw(c);
					}

					c.restore();
				}

				//Se usa para dibujar el texto "GREAT, EXCELLENT, AWESOME O KBOOM"
				drawCombos(c);
			}
		}
		
		private void doDrawLoser1(long elapsedTime, Canvas c) {
			// The dimming overlay covers the frozen scene. MESSAGE_LOSE1 is posted on every frame
			// once 2500 ms have passed since timeLose.
			c.drawBitmap(transparenciaBitmap, 0, 0, null);

			if (elapsedTime - timeLose >= 2500) {
				Message msg = handler.obtainMessage();
				msg.what = MESSAGE_LOSE1;
				handler.sendMessage(msg);
			}
		}

		/**
		 * Establece el estado de Juego.
		 * 
		 * @param mode
		 *            uno de los estados de juego
		 */
		public void setGameState(int mode) {
			// The lock is the same one each frame holds, and Java monitors are reentrant. So calls
			// from inside updateGameState proceed at once, while calls from the UI thread wait for
			// the frame to end.
			synchronized (surfaceHolder) {

				if (mode == STATE_RUNNING) {
					BugsInvasionGamePool.runningGame = true;
				}

				if (mode == STATE_LOSE) {
					timeLose = System.currentTimeMillis();
				}

				state = mode;

			}
		}
		
		//dibuja los textos de los combos en la posicion donde se hicieron
		public void drawCombos(Canvas c) {
			// Each label is centred on the point where its combo was scored.
			if (combos.size() != 0) {
				for (int i = 0; i < combos.size(); i++) {
					ComboObject comboObject = combos.elementAt(i);
					if (comboObject.typeCombo == GREAT_COMBO) {
						c.drawBitmap(greatBitmap, comboObject.x - comboWidth / 2, comboObject.y - (comboWidth/3) / 2, null);
					} else if (comboObject.typeCombo == EXCELLENT_COMBO) {
						c.drawBitmap(excellentBitmap, comboObject.x - comboWidth / 2, comboObject.y - (comboWidth/3) / 2, null);
					} else if (comboObject.typeCombo == AWESOME_COMBO) {
						c.drawBitmap(awesomeBitmap, comboObject.x - comboWidth / 2, comboObject.y - (comboWidth/3) / 2, null);
					} else {
						c.drawBitmap(kaboomBitmap, comboObject.x - kaboomBitmapWidth / 2, comboObject.y - kaboomBitmapWidth / 2, null);
					}
				}
			}
		}
				
		
		//este se usa en el run para dibujar a los bugs una vez que fueron creados
		private void doDrawRunning(Canvas c) {
			// The size is read once per frame, because bugs is changed only on this loop thread.
			if(bugs != null && bugs.size() != 0) {
				int length = bugs.size();
				for (int i = 0; i < length; i++) {
					Bug bug = bugs.elementAt(i);

					c.save();

					c.rotate((float) bug.rotation, (float) bug.x + bugWidth / 2, (float) bug.y + bugHeight / 2);

					if (bug.moving) {
						if (bug.kaboom) {
							bugsKaboomBitmap[bug.animationIndex].setBounds((int) bug.x,
									(int) bug.y, (int) bug.x + bugWidth,
									(int) bug.y + bugHeight);
							bugsKaboomBitmap[bug.animationIndex].draw(c);
						} else {
							bugsBitmap[bug.animationIndex].setBounds((int) bug.x,
									(int) bug.y, (int) bug.x + bugWidth,
									(int) bug.y + bugHeight);
							bugsBitmap[bug.animationIndex].draw(c);
						}
					} else if (bug.eating) {
						bugsEatingBitmap[bug.animationIndex].setBounds(
								(int) bug.x, (int) bug.y, (int) bug.x + bugWidth,
								(int) bug.y + bugHeight);
						bugsEatingBitmap[bug.animationIndex].draw(c);
					} else if (bug.crashed) {
						bugsCrashedBitmap[bug.animationIndex].setBounds(
								(int) bug.x, (int) bug.y, (int) bug.x + bugWidth,
								(int) bug.y + bugHeight);
						bugsCrashedBitmap[bug.animationIndex].draw(c);
					}

					c.restore();
				}

				drawCombos(c);
			}
		}
	}	
}
