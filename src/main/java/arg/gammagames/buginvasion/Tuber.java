/*
 * Serializable holder of six public int fields, so an ArrayList of them can travel as an intent
 * extra.
 */
package arg.gammagames.buginvasion;

import java.io.Serializable;

public class Tuber implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int cuadranteX;
	public int cuadranteY;
	public int touchedX;
	public int touchedY;

}
