/*
 * Tests the database wrapper under Robolectric, with a new instance built before each test and
 * closed after it. The tests check the seeded places and levels by cursor column index, check that
 * unblocking a place or level clears only that row's flag in column 5, and check per-level scores
 * and their sums over earlier level ids.
 */
package arg.gammagames.buginvasion.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import arg.gammagames.buginvasion.R;

@RunWith(RobolectricTestRunner.class)
public class BugsInvasionDataTest {
    private BugsInvasionData data;

    @Before
    public void open() {
        data = new BugsInvasionData(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        data.close();
    }

    @Test
    public void freshDatabaseSeedsSixPlacesWithOnlyTheFirstOpen() {
        Cursor c = data.getPlaces();
        assertEquals(6, c.getCount());
        for (int position = 0; c.moveToNext(); position++) {
            // Column 1 must equal the row position, so places come back ordered by that column
            // starting at 0.
            assertEquals(position, c.getInt(1));
            // Column 5 holds 0 only for the first place and 1 for the other five.
            assertEquals(position == 0 ? 0 : 1, c.getInt(5));
        }
        c.moveToFirst();
        assertEquals("Mundo1", c.getString(2));
        assertEquals(R.drawable.place_1, c.getInt(3));
        assertEquals(R.drawable.bg_level_1, c.getInt(4));
        c.close();
    }

    @Test
    public void levelsAreSeededInPlaceOrderWithTheFirstOfEachOpen() {
        // Each pair is the first and last level id for that place, so the expected count is last
        // minus first plus one; place 1 gives 40 - 21 + 1 = 20, and place 4 holds the single level
        // 81.
        int[][] idsByPlace = {{1, 20}, {21, 40}, {41, 60}, {61, 80}, {81, 81}, {82, 101}};
        for (int place = 0; place < 6; place++) {
            Cursor c = data.getLevelsByPlace(place);
            int first = idsByPlace[place][0];
            assertEquals(idsByPlace[place][1] - first + 1, c.getCount());
            while (c.moveToNext()) {
                int number = c.getPosition() + 1;
                // Level ids run without gaps inside a place, so the id is the first id plus the
                // row position.
                assertEquals(first + c.getPosition(), c.getInt(0));
                assertEquals("Level " + number, c.getString(1));
                assertEquals(place, c.getInt(4));
                assertEquals(number == 1 ? 0 : 1, c.getInt(5));
                assertEquals(0, c.getInt(14));
            }
            c.close();
        }
        Cursor kitchen = data.getLevelsByPlace(0);
        kitchen.moveToFirst();
        assertEquals(R.drawable.potato_1, kitchen.getInt(2));
        assertEquals(5, kitchen.getInt(7));
        assertEquals(2.0, kitchen.getDouble(10), 0);
        assertEquals(1500, kitchen.getInt(11));
        assertEquals(3, kitchen.getInt(13));
        kitchen.close();
        Cursor bonus = data.getLevelsByPlace(4);
        bonus.moveToFirst();
        assertEquals(100, bonus.getInt(7));
        assertEquals(4.0, bonus.getDouble(10), 0);
        assertEquals(10, bonus.getInt(15));
        bonus.close();
    }

    @Test
    public void unblockingOpensOnlyTheGivenPlaceOrLevel() {
        // Place id 2 is the row at position 1, which is why position 1 reads 0 and position 2
        // still reads 1.
        data.unblockPlace(2);
        data.unblockLevel(22);
        Cursor places = data.getPlaces();
        places.moveToPosition(1);
        assertEquals(1, places.getInt(5));
        places.moveToPosition(2);
        assertEquals(0, places.getInt(5));
        places.close();
        Cursor levels = data.getLevelsByPlace(1);
        levels.moveToPosition(1);
        assertEquals(22, levels.getInt(0));
        assertEquals(0, levels.getInt(5));
        levels.moveToPosition(2);
        assertEquals(1, levels.getInt(5));
        levels.close();
    }

    @Test
    public void scoresAreStoredPerLevelAndSummedOverEarlierIds() {
        data.setLevelScore(1, 1000);
        data.setLevelScore(2, 250);
        data.setLevelScore(21, 700);
        // A second score for level 2 replaces the 250, so only 300 counts from here on.
        data.setLevelScore(2, 300);
        assertEquals(300, data.getScoreByLevel(2));
        assertEquals(0, data.getScore(1));
        // getScore(n) sums stored scores of lower level ids, so getScore(21) is 1000 + 300 and
        // getScore(22) adds the 700 to make 2000.
        assertEquals(1000, data.getScore(2));
        assertEquals(1300, data.getScore(21));
        assertEquals(2000, data.getScore(22));
    }
}
