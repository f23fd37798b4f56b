/*
 * Describes one location: its id, name, thumbnail, background, locked flag and level array. Its id
 * and locked flag can be changed after construction.
 */
package arg.gammagames.buginvasion;

public class Place {
	private int thumbnail;
	private Level [] levels;
	private String name;
	private int id;
	private int background;
	private boolean blocked;
	
	/**
	 * These constants are not read by this class; the id field only ever comes from the
	 * constructor or setId.
	 */
	public final static int PLACE_HOME = 0;
	public final static int PLACE_SUPERMARKET = 1;
	public final static int PLACE_POOL = 2;
	public final static int PLACE_WILD = 3;
	public final static int PLACE_BONUS = 4;
	public final static int PLACE_CONSTRUCTION = 5;
	
	/**
	 * The image argument is stored as the thumbnail returned by getImage. The levels array is kept
	 * by reference and may be null, as Game passes it.
	 */
	public Place(int id, String name, int image, int background, boolean block, Level [] levels) {
		thumbnail = image;
		this.levels = levels;
		this.name = name;
		this.id = id;
		this.background = background;
		this.blocked = block;
	}
	public Level [] getLevels() {
		return levels;
	}
	public int getImage() {
		return this.thumbnail;
	}
	public boolean isBlocked() {
		return blocked;
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	public String getName() {
		return name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getBackground() {
		return background;
	}
}
