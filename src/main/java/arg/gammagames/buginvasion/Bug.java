/*
 * Mutable state for one moving enemy: position, speed, rotation, animation frame and timing,
 * status flags, and separate collision box sizes and offsets. It also has a method that spawns a
 * reversed, faster copy.
 */
package arg.gammagames.buginvasion;

public class Bug {
	public int animationIndex = 0;
	public double x = 0;
	public double y = 0;
	public double touchedX = 0;
	public double touchedY = 0;
	public double rotation;
	public boolean crashed = false;
	public boolean eating = false;
	public boolean moving = true;
	public boolean kaboom = false;
	public long lastChangeAnimationIndex = 0;
	public int puntosPorMuerte;
	public double xSpeed = 0;
	public double ySpeed = 0;
	public double colWidthBug = 0;
	public double colHeightBug = 0;
	public double xOffsetBug = 0;
	public double yOffsetBug = 0;
	public double colWidthTuber = 0;
	public double colHeightTuber = 0;
	public double xOffsetTuber = 0;
	public double yOffsetTuber = 0;
	public int type = 0;
	
	public Bug(){
		puntosPorMuerte = 0;
	}
	
	/**
	 * Copies the position and touch point, turns the rotation half a circle, and reverses and
	 * doubles both speeds; the remaining fields keep their constructor defaults, so the points are
	 * 0. Example: rotation 90 and xSpeed 3 give 270 and -6.
	 */
	public Bug cloneRataDoubleSpeed() {

		Bug r = new Bug ();
		r.animationIndex = 0;
		r.y = this.y;
		r.x = this.x;
		r.touchedX = this.touchedX;
		r.touchedY = this.touchedY;
		// Keeps a rotation in 0..360 inside that range, so 200 becomes 20 and 180 becomes 360.
		if (this.rotation <= 180)
			r.rotation = this.rotation + 180;
		else
			r.rotation = this.rotation - 180;
		r.xSpeed = -(this.xSpeed * 2);
		r.ySpeed = -(this.ySpeed * 2);
		return r;
	}
}
