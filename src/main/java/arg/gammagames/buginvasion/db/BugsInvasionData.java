/*
 * Creates and seeds the game's local SQLite database, then reads and updates it. There are two
 * tables: place, which holds worlds shown by position and flagged locked or not, and level, which
 * holds per-place level settings plus a saved score. On first creation, onCreate builds both
 * tables and insertData seeds six places and 101 levels through addPlace and addLevel. The
 * addLevelN helpers carry their local settings forward from one level to the next, so each step
 * only changes what differs. Reads return cursors ordered by position or by _id, while the unblock
 * and score methods update rows by position or _id and close the database after writing.
 */
package arg.gammagames.buginvasion.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import arg.gammagames.buginvasion.R;

/**
 * SQLiteOpenHelper subclass, so the framework calls onCreate when the file does not exist yet and
 * onUpgrade when the stored version is lower than DATABASE_VERSION; callers then only use
 * getPlaces, getLevelsByPlace and the update and score methods.
 */
public class BugsInvasionData extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "buginvasion.db";
    /**
     * Raising this number makes the framework run onUpgrade on existing installs, which drops both
     * tables and reseeds them, so saved scores and unlocked flags are reset.
     */
    private static final int DATABASE_VERSION = 1;

   private static final String TABLE_PLACE = "place";
    /**
     * The projection returned by getPlaces; its order fixes the column indices in the returned
     * cursor, so reordering it changes what an index-based reader gets.
     */
    private static String [] SELECT_PLACES = new String[]{"_id", "position", "name", "thumbnail", "background", "blocked"};

    private static final String TABLE_LEVEL = "level";
    /**
     * The projection returned by getLevelsByPlace. The difficulty column is written by addLevel
     * but is not listed here, so readers of these cursors never receive it.
     */
    private static String [] SELECT_LEVELS = new String[]{"_id", "name", "thumbnail", "scene", "id_place", "blocked", "bug", "bug_count", "tuber", "tuber_count", "speed", "appearance_speed", "bugs_per_appearance", "lifes", "score", "count_bugs_kaboom"};



    /**
     * Passing a null CursorFactory makes SQLiteOpenHelper use the default cursors; nothing is
     * opened until a get*Database call.
     */
    public BugsInvasionData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // blocked is stored as INTEGER 0 or 1 because SQLite has no boolean type; addPlace and the
        // unblock method write those two values.
        db.execSQL("CREATE TABLE " + TABLE_PLACE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL, name TEXT NOT NULL, " +
                "thumbnail INTEGER, background INTEGER, blocked INTEGER" +
                ");");

        // Each level row links to a place through id_place, which holds the place's position value
        // (0 to 5), not its _id; there is no foreign key, so nothing checks that the place exists.
        db.execSQL("CREATE TABLE " + TABLE_LEVEL + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_place INTEGER, " +
                "name TEXT NOT NULL, " +
                "thumbnail INTEGER, " +
                "scene INTEGER, " +
                "difficulty INTEGER, " +
                "blocked INTEGER, " +
                "bug INTEGER, " +
                "bug_count INTEGER, " +
                "tuber INTEGER, " +
                "tuber_count INTEGER, " +
                "speed FLOAT, " +
                "appearance_speed INTEGER, " +
                "bugs_per_appearance INTEGER, " +
                "lifes INTEGER, " +
                "score INTEGER, " +
                " count_bugs_kaboom INTEGER " +
                ");");
        // Seeding runs inside onCreate so the rows exist before the first query. addPlace and
        // addLevel use insertOrThrow, so a failed insert throws out of onCreate instead of
        // silently leaving a partial seed.
        insertData(db);
    }

    /**
     * Drops both tables and recreates them from scratch whatever the old and new versions are; all
     * player progress stored in score and blocked is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both drops must happen before onCreate, because CREATE TABLE without IF NOT EXISTS would
        // fail on a table that is still present.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLACE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEVEL);
        onCreate(db);
    }

    /**
     * Seeds six places and then the levels in a fixed order. Because _id is AUTOINCREMENT and
     * getLevelsByPlace and getScore sort or filter by _id, this order defines level ids: in a
     * newly created table, place 0 gets _ids 1-20, place 1 gets 21-40, place 2 gets 41-60, place 3
     * gets 61-80, place 4 gets 81 and place 5 gets 82-101. Reordering these calls renumbers every
     * level.
     */
    private void insertData(SQLiteDatabase db){
        // Places
        addPlace(db, 0, "Mundo1", R.drawable.place_1, R.drawable.bg_level_1, false);
        // Only position 0 is seeded unlocked; the other five start with blocked = 1 until
        // unblockPlace clears them by position.
        addPlace(db, 1, "Mundo2", R.drawable.place_2, R.drawable.bg_place_2, true);
        addPlace(db, 2, "Mundo3", R.drawable.place_3, R.drawable.bg_place_3, true);
        addPlace(db, 3, "Mundo4", R.drawable.place_5, R.drawable.bg_place_5, true);
        addPlace(db, 4, "Mundo5", R.drawable.place_6, R.drawable.bg_place_6, true);
        addPlace(db, 5, "Mundo6", R.drawable.place_4, R.drawable.bg_place_4, true);

        // Levels
        // Level Place 1
        addLevel1(db);

        //Level Place 2
        addLevel2(db);

        //Level Place 3
        addLevel3(db);

        // Level Place 4
        addLevel4(db);

        // Level Place 5: a single level
        String name = "Level 1";
        // id_place 4 is the fifth place (position 4). Unlike the others, it gets a single level
        // built inline, with 100 bugs, speed getSpeed(2f) = 4.0, appearance_speed 500, one bug per
        // appearance and count_bugs_kaboom 10.
        int id_place = 4;
        int thumbnail = R.drawable.potato_1;
        int scene = R.drawable.background;
        int difficulty = 1;
        boolean blocked = false;
        int bug = 0;
        int bug_count = 100;
        int tuber = R.drawable.papa_frita;
        int tuber_count = 1;
        float speed = getSpeed(2f);
        long appearance_speed = 500;
        int bugs_per_appearance = 1;
        int lifes = 3;
        int count_bugs_kaboom = 10;

        // Inserted between addLevel4 and addLevel6, so this lone level receives _id 81 in a fresh
        // table.
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        // Level Place 6
        addLevel6(db);
    }

    /**
     * Seeds the 20 levels of place position 0. Locals are set once for Level 1 and then mutated;
     * every value not reassigned before an addLevel call is reused from the previous level. For
     * example, Level 4 repeats Level 3's bug_count 10 and speed 3.0 with only a new name and
     * thumbnail.
     */
    private void addLevel1 (SQLiteDatabase db){
        String name = "Level 1";
        int id_place = 0;
        int thumbnail = R.drawable.potato_1;
        int scene = R.drawable.background;
        int difficulty = 1;
        boolean blocked = false;
        int bug = 0;
        int bug_count = 5;
        int tuber = R.drawable.papa_frita;
        int tuber_count = 1;
        // getSpeed doubles the value, so 1f is stored as 2.0; every speed in the seed goes through
        // this doubling.
        float speed = getSpeed(1f);
        long appearance_speed = 1500;
        int bugs_per_appearance = 3;
        int lifes = 3;
        int count_bugs_kaboom = 0;

        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 2";
        thumbnail = R.drawable.potato_2;
        // blocked is never set back to false after this point, so Levels 2 to 20 of this place are
        // all stored locked and only Level 1 starts playable.
        blocked = true;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 3";
        thumbnail = R.drawable.potato_3;
        // From here bug_count grows in steps of 5 every second level (10, 15, 20, 25, 30) and
        // stays at 30 from Level 11 to Level 20.
        bug_count = 10;
        speed = getSpeed(1.5f);
        // count_bugs_kaboom rises with the bug count: 1 from Level 3, 2 from Level 7 and 3 from
        // Level 11 through Level 20.
        count_bugs_kaboom = 1;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 4";
        thumbnail = R.drawable.potato_4;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 5";
        thumbnail = R.drawable.potato_5;
        bug_count = 15;
        speed = getSpeed(2f);
        count_bugs_kaboom = 1;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 6";
        thumbnail = R.drawable.potato_6;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 7";
        thumbnail = R.drawable.potato_7;
        bug_count = 20;
        // Stored speed becomes 2.5 × 2 = 5.0.
        speed = getSpeed(2.5f);
        count_bugs_kaboom = 2;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 8";
        // Set once and inherited, so Levels 8 to 14 all spawn 4 bugs per appearance until Level 15
        // raises it to 5.
        bugs_per_appearance = 4;
        thumbnail = R.drawable.potato_8;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 9";
        thumbnail = R.drawable.potato_9;
        bug_count = 25;
        // 2.7f doubles to about 5.4, which is kept for Levels 9 to 11 before Level 12 moves to 2.9
        // × 2 = 5.8.
        speed = getSpeed(2.7f);
        count_bugs_kaboom = 2;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 10";
        thumbnail = R.drawable.potato_10;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 11";
        thumbnail = R.drawable.potato_11;
        bug_count = 30;
        speed = getSpeed(2.7f);
        count_bugs_kaboom = 3;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 12";
        thumbnail = R.drawable.potato_12;
        speed = getSpeed(2.9f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 13";
        thumbnail = R.drawable.potato_13;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 14";
        thumbnail = R.drawable.potato_14;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 15";
        bugs_per_appearance = 5;
        thumbnail = R.drawable.potato_15;
        // From Level 15, bugs_per_appearance 5 and speed 6.0 apply; later steps to 3.2 (6.4) at
        // Level 18 and 3.5 (7.0) at Level 20 only change speed.
        speed = getSpeed(3f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 16";
        thumbnail = R.drawable.potato_16;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 17";
        thumbnail = R.drawable.potato_17;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 18";
        thumbnail = R.drawable.potato_18;
        speed = getSpeed(3.2f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 19";
        thumbnail = R.drawable.potato_19;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 20";
        thumbnail = R.drawable.potato_20;
        // The final level of the place runs at 3.5 × 2 = 7.0 with 30 bugs, 5 per appearance and
        // count_bugs_kaboom 3; appearance_speed stays 1500 and lifes 3 for all 20 levels.
        speed = getSpeed(3.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

    }

    /**
     * Seeds the 20 levels of place position 1, with the same carry-forward pattern as addLevel1
     * but bug type 1, the m2_comida tuber and bug counts in multiples of 6 (6, 12, 18, 24, 30,
     * 36).
     */
    private void addLevel2 (SQLiteDatabase db){
        String name = "Level 1";
        int id_place = 1;
        int thumbnail = R.drawable.potato_1;
        int scene = R.drawable.background;
        int difficulty = 1;
        boolean blocked = false;
        int bug = 1;
        int bug_count = 6;
        int tuber = R.drawable.m2_comida;
        int tuber_count = 1;
        float speed = getSpeed(1f);
        long appearance_speed = 1500;
        int bugs_per_appearance = 3;
        int lifes = 3;
        int count_bugs_kaboom = 0;

        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 2";
        thumbnail = R.drawable.potato_2;
        // As in every place, this is the first locked level; all later ones inherit blocked =
        // true.
        blocked = true;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 3";
        thumbnail = R.drawable.potato_3;
        bug_count = 12;
        speed = getSpeed(1.5f);
        count_bugs_kaboom = 1;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 4";
        thumbnail = R.drawable.potato_4;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 5";
        thumbnail = R.drawable.potato_5;
        bug_count = 18;
        speed = getSpeed(2f);
        count_bugs_kaboom = 1;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 6";
        thumbnail = R.drawable.potato_6;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 7";
        thumbnail = R.drawable.potato_7;
        bug_count = 24;
        speed = getSpeed(2.5f);
        count_bugs_kaboom = 2;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 8";
        bugs_per_appearance = 4;
        thumbnail = R.drawable.potato_8;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 9";
        thumbnail = R.drawable.potato_9;
        bug_count = 30;
        speed = getSpeed(2.7f);
        // count_bugs_kaboom reaches 3 here and is not changed again, so Levels 9 to 20 of this
        // place share it.
        count_bugs_kaboom = 3;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 10";
        thumbnail = R.drawable.potato_10;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 11";
        thumbnail = R.drawable.potato_11;
        // Level 11 raises bug_count to 36, the value kept through Level 20; it reassigns speed to
        // the same 2.7f already in use, so the stored speed stays about 5.4.
        bug_count = 36;
        speed = getSpeed(2.7f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 12";
        thumbnail = R.drawable.potato_12;
        speed = getSpeed(2.9f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 13";
        thumbnail = R.drawable.potato_13;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 14";
        thumbnail = R.drawable.potato_14;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 15";
        bugs_per_appearance = 5;
        thumbnail = R.drawable.potato_15;
        speed = getSpeed(3f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 16";
        thumbnail = R.drawable.potato_16;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 17";
        thumbnail = R.drawable.potato_17;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 18";
        thumbnail = R.drawable.potato_18;
        speed = getSpeed(3.2f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 19";
        thumbnail = R.drawable.potato_19;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 20";
        thumbnail = R.drawable.potato_20;
        speed = getSpeed(3.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

    }

    /**
     * Seeds the 20 levels of place position 2: bug type 2, the tostada tuber, and bug counts 7,
     * 14, 21, 28, 36 and 43 as the levels advance.
     */
    private void addLevel3 (SQLiteDatabase db){
        String name = "Level 1";
        int id_place = 2;
        int thumbnail = R.drawable.potato_1;
        int scene = R.drawable.background;
        int difficulty = 1;
        boolean blocked = false;
        int bug = 2;
        int bug_count = 7;
        int tuber = R.drawable.tostada;
        int tuber_count = 1;
        float speed = getSpeed(1f);
        long appearance_speed = 1500;
        int bugs_per_appearance = 3;
        int lifes = 3;
        int count_bugs_kaboom = 0;

        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 2";
        thumbnail = R.drawable.potato_2;
        blocked = true;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 3";
        thumbnail = R.drawable.potato_3;
        bug_count = 14;
        speed = getSpeed(1.5f);
        count_bugs_kaboom = 1;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 4";
        thumbnail = R.drawable.potato_4;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 5";
        thumbnail = R.drawable.potato_5;
        bug_count = 21;
        speed = getSpeed(2f);
        // count_bugs_kaboom jumps to 2 at Level 5 and is not changed at Level 7, so Levels 5 to 8
        // share it before Level 9 sets 3 and Level 11 sets 4.
        count_bugs_kaboom = 2;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 6";
        thumbnail = R.drawable.potato_6;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 7";
        thumbnail = R.drawable.potato_7;
        bug_count = 28;
        speed = getSpeed(2.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 8";
        bugs_per_appearance = 4;
        thumbnail = R.drawable.potato_8;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 9";
        thumbnail = R.drawable.potato_9;
        bug_count = 36;
        speed = getSpeed(2.7f);
        count_bugs_kaboom = 3;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 10";
        thumbnail = R.drawable.potato_10;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 11";
        thumbnail = R.drawable.potato_11;
        // 43 bugs from Level 11 to Level 20, with count_bugs_kaboom 4 carried to the last level.
        bug_count = 43;
        speed = getSpeed(2.7f);
        count_bugs_kaboom = 4;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 12";
        thumbnail = R.drawable.potato_12;
        speed = getSpeed(2.9f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 13";
        thumbnail = R.drawable.potato_13;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 14";
        thumbnail = R.drawable.potato_14;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 15";
        bugs_per_appearance = 5;
        thumbnail = R.drawable.potato_15;
        speed = getSpeed(3f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 16";
        thumbnail = R.drawable.potato_16;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 17";
        thumbnail = R.drawable.potato_17;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 18";
        thumbnail = R.drawable.potato_18;
        speed = getSpeed(3.2f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 19";
        thumbnail = R.drawable.potato_19;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 20";
        thumbnail = R.drawable.potato_20;
        speed = getSpeed(3.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

    }

    /**
     * Seeds the 20 levels of place position 5, the sixth place, despite the helper's number; it
     * runs last, so its levels take _ids 82-101 in a fresh table. It uses bug type 3 and the
     * manzana tuber.
     */
    private void addLevel6 (SQLiteDatabase db){
        String name = "Level 1";
        int id_place = 5;
        int thumbnail = R.drawable.potato_1;
        int scene = R.drawable.background;
        int difficulty = 1;
        boolean blocked = false;
        int bug = 3;
        int bug_count = 7;
        int tuber = R.drawable.manzana;
        int tuber_count = 1;
        float speed = getSpeed(1f);
        long appearance_speed = 1500;
        int bugs_per_appearance = 3;
        int lifes = 3;
        int count_bugs_kaboom = 0;

        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 2";
        thumbnail = R.drawable.potato_2;
        blocked = true;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 3";
        thumbnail = R.drawable.potato_3;
        bug_count = 14;
        speed = getSpeed(1.5f);
        count_bugs_kaboom = 1;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 4";
        thumbnail = R.drawable.potato_4;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 5";
        thumbnail = R.drawable.potato_5;
        bug_count = 21;
        speed = getSpeed(2f);
        count_bugs_kaboom = 2;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 6";
        thumbnail = R.drawable.potato_6;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 7";
        thumbnail = R.drawable.potato_7;
        bug_count = 28;
        // count_bugs_kaboom climbs faster here than in places 1 and 2: 1, 2, 3, 4 and then 5 at
        // Level 11.
        count_bugs_kaboom = 3;
        speed = getSpeed(2.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 8";
        bugs_per_appearance = 4;
        thumbnail = R.drawable.potato_8;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 9";
        thumbnail = R.drawable.potato_9;
        bug_count = 36;
        speed = getSpeed(2.7f);
        count_bugs_kaboom = 4;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 10";
        thumbnail = R.drawable.potato_10;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 11";
        thumbnail = R.drawable.potato_11;
        // Level 11 does not touch speed, so it keeps Level 9's 2.7 × 2 ≈ 5.4 together with the new
        // 43 bugs and count_bugs_kaboom 5.
        bug_count = 43;
        count_bugs_kaboom = 5;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 12";
        thumbnail = R.drawable.potato_12;
        speed = getSpeed(2.9f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 13";
        thumbnail = R.drawable.potato_13;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 14";
        thumbnail = R.drawable.potato_14;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 15";
        bugs_per_appearance = 5;
        thumbnail = R.drawable.potato_15;
        speed = getSpeed(3f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 16";
        thumbnail = R.drawable.potato_16;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 17";
        thumbnail = R.drawable.potato_17;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 18";
        thumbnail = R.drawable.potato_18;
        speed = getSpeed(3.2f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 19";
        thumbnail = R.drawable.potato_19;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 20";
        thumbnail = R.drawable.potato_20;
        speed = getSpeed(3.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

    }

    /**
     * Seeds the 20 levels of place position 3, the fourth place. It is called before the inline
     * place-4 level, so its levels take _ids 61-80. It reuses bug type 0 with the m5_comida tuber.
     */
    private void addLevel4 (SQLiteDatabase db){
        String name = "Level 1";
        int id_place = 3;
        int thumbnail = R.drawable.potato_1;
        int scene = R.drawable.background;
        int difficulty = 1;
        boolean blocked = false;
        int bug = 0;
        int bug_count = 7;
        int tuber = R.drawable.m5_comida;
        int tuber_count = 1;
        float speed = getSpeed(1f);
        long appearance_speed = 1500;
        int bugs_per_appearance = 3;
        int lifes = 3;
        // Unlike places 0 to 2 and 5, this place's Level 1 already has count_bugs_kaboom 1 and
        // then steps 2, 3, 4, 5, 6 through Level 11.
        int count_bugs_kaboom = 1;

        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 2";
        thumbnail = R.drawable.potato_2;
        blocked = true;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 3";
        thumbnail = R.drawable.potato_3;
        bug_count = 14;
        speed = getSpeed(1.5f);
        count_bugs_kaboom = 2;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 4";
        thumbnail = R.drawable.potato_4;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 5";
        thumbnail = R.drawable.potato_5;
        bug_count = 21;
        speed = getSpeed(2f);
        count_bugs_kaboom = 3;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 6";
        thumbnail = R.drawable.potato_6;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 7";
        thumbnail = R.drawable.potato_7;
        bug_count = 28;
        count_bugs_kaboom = 4;
        speed = getSpeed(2.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 8";
        bugs_per_appearance = 4;
        thumbnail = R.drawable.potato_8;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 9";
        thumbnail = R.drawable.potato_9;
        bug_count = 36;
        speed = getSpeed(2.7f);
        count_bugs_kaboom = 5;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 10";
        thumbnail = R.drawable.potato_10;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 11";
        thumbnail = R.drawable.potato_11;
        bug_count = 43;
        // Level 11 keeps speed from Level 9 (about 5.4) and sets count_bugs_kaboom to 6.
        count_bugs_kaboom = 6;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 12";
        thumbnail = R.drawable.potato_12;
        speed = getSpeed(2.9f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 13";
        thumbnail = R.drawable.potato_13;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 14";
        // Lowers count_bugs_kaboom from 6 to 2, and that value is inherited by Levels 15 to 20.
        count_bugs_kaboom = 2;
        thumbnail = R.drawable.potato_14;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 15";
        bugs_per_appearance = 5;
        thumbnail = R.drawable.potato_15;
        speed = getSpeed(3f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 16";
        thumbnail = R.drawable.potato_16;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 17";
        thumbnail = R.drawable.potato_17;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 18";
        thumbnail = R.drawable.potato_18;
        speed = getSpeed(3.2f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 19";
        thumbnail = R.drawable.potato_19;
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

        name = "Level 20";
        thumbnail = R.drawable.potato_20;
        speed = getSpeed(3.5f);
        addLevel(db, name, id_place, thumbnail, scene, difficulty, blocked, bug, bug_count, tuber,
                tuber_count, speed, appearance_speed, bugs_per_appearance, lifes, count_bugs_kaboom);

    }

    /**
     * Every seeded speed is passed through this doubling before storage, so the stored range is
     * 2.0 (from 1f) up to 7.0 (from 3.5f); changing the factor rescales all levels at once.
     */
    private float getSpeed(float speed){
        return  speed * 2;
    }

    /**
     * Builds one place row; _id is left to AUTOINCREMENT, and blocked is converted to 1 or 0 for
     * the INTEGER column.
     */
    private void addPlace(SQLiteDatabase db, int position, String name, int thumbnail, int background, boolean blocked){
        ContentValues values = new ContentValues();
        values.put("position", position);
        values.put("name", name);
        values.put("thumbnail", thumbnail);
        values.put("background", background);
        values.put("blocked", blocked ? 1 : 0);
        // insertOrThrow throws SQLException if the row is rejected, for example when name is null
        // and violates NOT NULL.
        db.insertOrThrow(TABLE_PLACE, null, values);
    }

    /**
     * Builds one level row from the seed values. difficulty is stored even though SELECT_LEVELS
     * does not read it back, and the last parameter is written to the count_bugs_kaboom column.
     */
    private void addLevel(SQLiteDatabase db, String name,int id_place,int thumbnail,int scene,int difficulty,boolean blocked,
                          int bug,int bug_count,int tuber,int tuber_count,float speed,long appearance_speed,int bugs_per_appearance,int lifes,
                          int count_bugs_to_kaboom){
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("id_place", id_place);
        values.put("thumbnail", thumbnail);
        values.put("scene", scene);
        values.put("difficulty", difficulty);
        values.put("blocked", blocked ? 1 : 0);
        values.put("bug", bug);
        values.put("bug_count", bug_count);
        values.put("tuber", tuber);
        values.put("tuber_count", tuber_count);
        // ContentValues keeps the float; the FLOAT column has REAL affinity, so values like 5.4
        // are stored as floating point, not truncated.
        values.put("speed", speed);
        values.put("appearance_speed", appearance_speed);
        values.put("bugs_per_appearance", bugs_per_appearance);
        values.put("lifes", lifes);
        // Every level starts with score 0, so a new database sums to 0 in getScore until
        // setLevelScore writes real scores.
        values.put("score", 0);
        values.put("count_bugs_kaboom", count_bugs_to_kaboom);
        db.insertOrThrow(TABLE_LEVEL, null, values);
    }

    /**
     * Returns all six places sorted by position, not _id, so display order follows the position
     * values passed to addPlace. The caller owns the returned cursor and must close it.
     */
    public Cursor getPlaces() {
        return getReadableDatabase()
                .query(TABLE_PLACE,
                        SELECT_PLACES,
                        null, null, null, null, "position ASC");
    }

    /**
     * Returns the levels of one place, where the argument is the place's position value stored in
     * id_place. The bound argument is sent as text, and SQLite converts it for comparison with the
     * INTEGER column. Ordering by _ID (column names are case-insensitive) yields Level 1 to Level
     * 20 in seed order. The caller must close the cursor.
     */
    public Cursor getLevelsByPlace(int id_place) {
        return getReadableDatabase()
                .query(TABLE_LEVEL,
                        SELECT_LEVELS,
                        "id_place = ?", new String [] {id_place +""}, null, null, "_ID ASC");
    }


    /**
     * The WHERE clause matches position, not _id, so pass the same 0-5 value used as id_place; for
     * example unblockPlace(1) unlocks the place seeded as Mundo2. Closing the helper's database
     * afterwards makes the next get*Database call reopen it.
     */
    public void unblockPlace(int idPlace) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_PLACE + " SET blocked=0 WHERE position = " + idPlace);
        db.close();
    }

    /**
     * Matches the level's _id, which is unique across all places; for example 21 is Level 1 of
     * place 1 in a fresh seed. An id with no row updates nothing and raises no error.
     */
    public void unblockLevel(int idLevel) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_LEVEL + " SET blocked=0 WHERE _ID = " + idLevel);
        db.close();
    }

    /**
     * Sums the score of every level whose _id is below the given one, across all places, since ids
     * run continuously through the seed order. For example, getScore(25) adds _ids 1-24, which
     * covers all 20 levels of place 0 plus Levels 1-4 of place 1. An aggregate query always
     * returns one row, but when no level qualifies (level 1 or lower) SUM gives SQL NULL instead
     * of 0.
     */
    public int getScore(int level) {
        Cursor obj = getReadableDatabase().rawQuery("select sum(score) from " + TABLE_LEVEL + " where _ID < " + level, null);
        // The single aggregate row must be selected before getInt can read column 0.
        obj.moveToFirst();
        int result = obj.getInt(0);
        // The cursor is closed before returning because only the int leaves this method.
        obj.close();
        return result;
    }

    /**
     * Reads the stored score of one level by _id. When no level has that id, moveToFirst returns
     * false and the cursor has no row for getInt to read, so the call fails rather than returning
     * 0.
     */
    public int getScoreByLevel(int idLevel) {
        Cursor obj = getReadableDatabase().rawQuery("select score from " + TABLE_LEVEL + " where _ID =" + idLevel, null);
        obj.moveToFirst();
        int result = obj.getInt(0);
        obj.close();
        return result;
    }

    /**
     * Overwrites the level's score unconditionally, so a lower newScore replaces a higher one;
     * keeping the best result is up to the caller, for example by comparing with getScoreByLevel
     * first.
     */
    public void setLevelScore(int idLevel, int newScore) {
        ContentValues values = new ContentValues(1);
        values.put("score", newScore);
        SQLiteDatabase db = getWritableDatabase();
        // The id is concatenated into the WHERE clause and no selection arguments are passed; an
        // id with no matching row updates nothing.
        db.update(TABLE_LEVEL, values, "_ID = " + idLevel, null);
        db.close();
    }
}
