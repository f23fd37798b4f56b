/*
 * Stateless static helpers for the game: a box-overlap test between two bugs, point tables for
 * kills and combos, paint setup whose stroke colours depend on the level, and parsing of a level
 * number from the end of a level name. The count helper builds on that parsing, so both share its
 * assumptions about name length.
 */
package arg.gammagames.buginvasion;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;

public class Util {

	public static final int INPUT_QUEUE_SIZE = 40;
	public static final int READY_TIME = 1000;
	public static final int GO_TIME = 500;

	/**
	 * Both boxes get the same offset and size, radius wide and radius2 high, so the test compares
	 * raw positions. Edges use strict comparisons, so touching boxes collide: a.x 0, b.x 10,
	 * radius 10 gives a right edge of 20 against b's left edge of 20, which counts as a hit.
	 */
	public static boolean isBugCollision(Bug a, Bug b, int radius,
			int radius2) {
		if (a == null || b == null)
			return false;

		double a_x = a.x + radius;
		double b_x = b.x + radius;
		double a_y = a.y + radius2;
		double b_y = b.y + radius2;
		double a_h = radius2;
		double b_h = radius2;
		double a_w = radius;
		double b_w = radius;

		if (a_y + a_h < b_y)
			return false;
		if (a_y > b_y + b_h)
			return false;
		if (a_x + a_w < b_x)
			return false;
		if (a_x > b_x + b_w)
			return false;

		return true;
	}

	/**
	 * Types not listed earn 250.
	 */
	public static int puntosPorMuerte(int tipo_animal) {
		int puntos = 250;
		switch (tipo_animal) {
		case ResourcesID.BUG_MOUSE:
			puntos = 300;
			break;
		case ResourcesID.BUG_DUG:
			puntos = 350;
			break;
		case ResourcesID.BUG_WORM:
			puntos = 500;
			break;
		}
		return puntos;
	}
	
	/**
	 * Combo 2 earns 750, combo 3 earns 1000, any other value 500.
	 */
	public static int getPuntosCombo(int tipoCombo){
		int puntos = 500;
		switch (tipoCombo) {
		case 2:
			puntos = 750;
			break;
		case 3:
			puntos = 1000;
			break;
		
		}
		return puntos;
	}

	/**
	 * Two strokes for the same path: bitmapPrint is the blurred 9-pixel outer colour and paint the
	 * 7-pixel inner colour, so drawing the wider one first leaves a glowing edge around the
	 * narrower one.
	 */
	public static void setAzStyle(Paint bitmapPrint, Paint paint, int level) {
		bitmapPrint.setAntiAlias(true);
		bitmapPrint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
		bitmapPrint.setColor(getColorExterno(level));
		bitmapPrint.setStyle(Paint.Style.STROKE);
		bitmapPrint.setStrokeJoin(Paint.Join.ROUND);
		bitmapPrint.setStrokeCap(Paint.Cap.BUTT);
		bitmapPrint.setStrokeWidth(9);
		paint.setColor(getColorInterno(level));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(7);
		paint.setStrokeCap(Paint.Cap.BUTT);
	}

	/**
	 * Levels outside 1 to 6 use the level 1 colour.
	 */
	private static int getColorInterno(int level) {
		switch (level) {
		case 1:
			return Color.rgb(167, 252, 243);
		case 2:
			return Color.rgb(124, 255, 127);
		case 3:
			return Color.rgb(250, 195, 195);
		case 4:
			return Color.rgb(236, 145, 0);
		case 5:
			return Color.rgb(8, 221, 218);
		case 6:
			return Color.rgb(254, 254, 254);
		default:
			return Color.rgb(167, 252, 243);
		}
	}

	/**
	 * As with the inner colour, levels outside 1 to 6 fall back to level 1.
	 */
	private static int getColorExterno(int level) {
		switch (level) {
		case 1:
			return Color.rgb(40, 111, 255);
		case 2:
			return Color.rgb(24, 115, 26);
		case 3:
			return Color.rgb(121, 30, 31);
		case 4:
			return Color.rgb(236, 138, 0);
		case 5:
			return Color.rgb(74, 8, 106);
		case 6:
			return Color.rgb(239, 250, 1);
		default:
			return Color.rgb(40, 111, 255);
		}
	}

	/**
	 * A 7-character name yields its last character as the number, any other length its last two: a
	 * 7-character name ending in "5" gives 5, an 8-character name ending in "12" gives 12. A
	 * non-digit there throws NumberFormatException.
	 */
	public static int getLevelNumber(String levelName) {
		int levelNumber = 0;
		if (levelName.length() == 7)
			levelNumber = Integer.parseInt(levelName.substring(levelName.length() - 1,
					levelName.length()));
		else
			levelNumber = Integer.parseInt(levelName.substring(levelName.length() - 2, levelName.length()));

		return levelNumber;
	}

	/**
	 * Levels 6 to 19 give 3, level 20 gives 4, all others 2.
	 */
	public static int cantHojasMundoWild(String levelName) {
		int result = 2;
		int levelNumber = Util.getLevelNumber(levelName);
		switch (levelNumber) {
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			result = 3;
			break;
		case 20:
			result = 4;
			break;
		default:
			break;
		}
		return result;
	}

}
