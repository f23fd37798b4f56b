/*
 * Holds a combo type, its screen position and a timestamp in public fields.
 */
package arg.gammagames.buginvasion;

public class ComboObject {
	public int typeCombo, x, y;
	public long time;
	public ComboObject(int type, int tx, int ty, long mytime){
		typeCombo = type;
		x=tx;
		y=ty;
		time = mytime;
	}
	
}
