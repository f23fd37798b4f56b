package arg.gammagames.buginvasion;

/**
 * Integer codes 0 to 3, each naming one kind of bug.
 */
public class ResourcesID {
	public static final int BUG_COCKROACH = 0;
	public static final int BUG_MOUSE = 1;
	public static final int BUG_DUG = 2;
	public static final int BUG_WORM = 3;
}
