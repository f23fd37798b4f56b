/*
 * Pins the results of the Util helpers and of Bug.cloneRataDoubleSpeed to fixed numbers. No
 * Android runtime is needed.
 */
package arg.gammagames.buginvasion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

    @Test
    public void levelNumberComesFromTheNameEnding() {
        assertEquals(1, Util.getLevelNumber("Level 1"));
        // With "Level 12" the result is 12, so more than one trailing digit is read.
        assertEquals(12, Util.getLevelNumber("Level 12"));
        // These pairs fix where the count steps up: 2 at level 5, 3 from 6 through 19, and 4 at
        // 20.
        assertEquals(2, Util.cantHojasMundoWild("Level 5"));
        assertEquals(3, Util.cantHojasMundoWild("Level 6"));
        assertEquals(3, Util.cantHojasMundoWild("Level 19"));
        assertEquals(4, Util.cantHojasMundoWild("Level 20"));
    }

    @Test
    public void pointsDependOnBugTypeAndCombo() {
        assertEquals(250, Util.puntosPorMuerte(ResourcesID.BUG_COCKROACH));
        assertEquals(300, Util.puntosPorMuerte(ResourcesID.BUG_MOUSE));
        assertEquals(350, Util.puntosPorMuerte(ResourcesID.BUG_DUG));
        assertEquals(500, Util.puntosPorMuerte(ResourcesID.BUG_WORM));
        // The combo value rises by 250 per step in these cases: 500, 750, 1000.
        assertEquals(500, Util.getPuntosCombo(1));
        assertEquals(750, Util.getPuntosCombo(2));
        assertEquals(1000, Util.getPuntosCombo(3));
    }

    @Test
    public void bugBoxesCollideWhenTheyOverlapOrTouch() {
        Bug a = new Bug();
        Bug b = new Bug();
        b.x = 10;
        b.y = 20;
        // Bug a sits at the origin and the box is 10 by 20, so b at (10,20) touches the edge and
        // counts. One unit more in x or y misses, and a null bug gives false rather than throwing.
        assertTrue(Util.isBugCollision(a, b, 10, 20));
        b.x = 11;
        assertFalse(Util.isBugCollision(a, b, 10, 20));
        b.x = 0;
        b.y = 21;
        assertFalse(Util.isBugCollision(a, b, 10, 20));
        assertFalse(Util.isBugCollision(a, null, 10, 20));
    }

    @Test
    public void aKilledRatTurnsBackAtDoubleSpeed() {
        Bug rat = new Bug();
        rat.rotation = 90;
        rat.xSpeed = 3;
        rat.ySpeed = -1;
        Bug back = rat.cloneRataDoubleSpeed();
        // The rotation turns by 180 (90 to 270), and each speed is negated and doubled: 3 becomes
        // -6 and -1 becomes 2.
        assertEquals(270, back.rotation, 0);
        assertEquals(-6, back.xSpeed, 0);
        assertEquals(2, back.ySpeed, 0);
    }
}
