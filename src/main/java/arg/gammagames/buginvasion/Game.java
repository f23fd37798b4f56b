/*
 * Exposes a fixed array with one unlocked place that has no levels; initialize does nothing.
 */
package arg.gammagames.buginvasion;

public class Game {
	public Place [] places = {
			new Place(1, "Kitchen",
			R.drawable.place_1,
			R.drawable.place_1,
			false,
			null)
	};
	
	public void initialize() {
	}
	public Place [] getPlaces() {
		return places;
	}
}
