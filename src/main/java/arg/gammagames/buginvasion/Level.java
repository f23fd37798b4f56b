/*
 * Immutable-by-default description of one level: the place it belongs to, its images, how many
 * targets and enemies it has, its speed and spawn settings, its lives and its score. The
 * constructor stores the sixteen values as given, with no checks, and the getters return them
 * unchanged.
 */
package arg.gammagames.buginvasion;

public class Level {
	private int id;
	private String name;
	private int idPlace;
	private int scene;
	private int thumbnail;
	private boolean blocked;
	private int countTubers;
	private int countBugs;
	private double speed;
	/**
	 * Read back through getAppearanceSpeed; it is kept as an int, separate from the double
	 * movement speed.
	 */
	private int appearanceSpeed;
	private int bug;
	private int tuber;
	private int bugsPerAppearance;
	private int lifes;
	private int score;
	/**
	 * The one counter that callers can update after construction, through setCountBugsKaboom.
	 */
	private int countBugsKaboom;
	
	/**
	 * Arguments are matched to fields by position, so swapping two int arguments compiles silently
	 * and changes the level.
	 */
	public Level(int id, String name, int idPlace, int scene, int thumbnail,
			boolean blocked, int countTubers, int countBugs, double speed,
			int appearanceSpeed, int bug, int tuber, int bugsPerAppearance,
			int lifes, int score, int countBugsKaboom) {
		this.id = id;
		this.name = name;
		this.idPlace = idPlace;
		this.scene = scene;
		this.thumbnail = thumbnail;
		this.blocked = blocked;
		this.countTubers = countTubers;
		this.countBugs = countBugs;
		this.speed = speed;
		this.appearanceSpeed = appearanceSpeed;
		this.bug = bug;
		this.tuber = tuber;
		this.bugsPerAppearance = bugsPerAppearance;
		this.lifes = lifes;
		this.score = score;
		this.countBugsKaboom = countBugsKaboom;
	}
	
	public int getLifes(){
		return this.lifes;
	}
	
	public int getBugsPerAppearance() {
		return bugsPerAppearance;
	}
	
	public int getBug() {
		return bug;
	}
	
	public int getTuber() {
		return tuber;
	}
	
	public int getThumbnail() {
		return thumbnail;
	}
	
	public int getScene() {
		return scene;
	}
	
	/**
	 * Returns the stored place id, not a Place object; the caller has to look up the matching
	 * Place by that id.
	 */
	public int getPlace() {
		return idPlace;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	
	public int getCountTubers() {
		return countTubers;
	}
	
	public int getCountBugs() {
		return countBugs;
	}
	
	public double getSpeed() {
		return speed;
	}
	
	public int getAppearanceSpeed(){
		return appearanceSpeed;
	}
	
	/**
	 * Only speed, id, blocked and countBugsKaboom can change after construction. The other fields
	 * keep their constructor values.
	 */
	public void setSpeed(double speed){
		this.speed = speed;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getScore(){
		return score;
	}
	
	public void setBlocked(boolean blocked){
		this.blocked = blocked;
	}

	public int getCountBugsKaboom() {
		return countBugsKaboom;
	}
	
	public void setCountBugsKaboom(int countBugsKaboom) {
		this.countBugsKaboom = countBugsKaboom;
	}
}
