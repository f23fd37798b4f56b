/*
 * Mutable record of a position, an animation frame that starts at -1, a floor flag and collision
 * box sizes and offsets.
 */
package arg.gammagames.buginvasion;

public class Hoja {
	public int x;
	public int y;
	public int animationIndex = -1;
	public long lastChangeAnimationIndex = 0;
	public boolean isInTheFloor = false;
	public double colWidth = 0;
	public double colHeight = 0;
	public double xOffset = 0;
	public double yOffset = 0;
}
