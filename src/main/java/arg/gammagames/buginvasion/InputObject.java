package arg.gammagames.buginvasion;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * One pooled touch sample. The game activity fills it from a MotionEvent and hands it to the view,
 * which reads x and y and gives it back to the pool it came from.
 */
public class InputObject {
	public int x;
	public int y;
	private ArrayBlockingQueue<InputObject> pool;

	public InputObject(ArrayBlockingQueue<InputObject> pool) {
		this.pool = pool;
	}

	public void useEvent(MotionEvent event) {
		x = (int) event.getX();
		y = (int) event.getY();
	}

	/**
	 * Takes the historical sample at index i, older than the event's current position.
	 */
	public void useEventHistory(MotionEvent event, int i) {
		x = (int) event.getHistoricalX(i);
		y = (int) event.getHistoricalY(i);
	}

	public void returnToPool() {
		pool.add(this);
	}
}
