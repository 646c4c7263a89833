/*
 * Drives the storage and shop scenes through the same Host, setting static SceneBase state first
 * and then entering each scene from the menu's bottom buttons. A quest delivery runs through a
 * fixed chain of shop flags (50 once a quest is picked, 64 for the confirm dialog, 70 while
 * judging, then ENABLE), and the helpers wait on each in turn. Judging results are checked through
 * money, fame, counters, weapon slots and the result queue. The rate itself is checked by invoking
 * the private checkQuality through reflection and reading the scene's rate field.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: the storage, the shop's quests (tutorial, board, characters) and the judging. */
@RunWith(RobolectricTestRunner.class)
public class ShopStorageTest {

    /**
     * Each test method gets its own Host, since JUnit makes a new instance per test.
     */
    final Host host = new Host();

    @Before
    public void open() {
        host.start();
        SceneBase.chapterWepFlag = 13; // no weapon chapter window in the menu
    }

    @After
    public void close() { host.pause(); }

    static SceneBase scene() { return SceneBase.sceneList.get(0); }

    /** A stored weapon with a plain 40x200 blade. */
    static StatesWeapon weapon(int atk, int life, int speed, int mat) {
        StatesWeapon w = new StatesWeapon();
        w.setStates(life, atk, speed, 100, 100);
        w.itm.st.mName = "剑"; w.mMat = mat; w.width = 40; w.height = 200;
        // Eleven rows of four floats each: both y values are r * 20 (0 to 200) and the right x is
        // 40, giving a 40-wide, 200-high blade.
        for (int r = 0; r <= 10; r++) {
            w.verts[r * 4 + 1] = w.verts[r * 4 + 3] = r * 20; w.verts[r * 4 + 2] = 40;
        }
        return w;
    }

    /**
     * Flag 3 marks a slot holding a weapon; delivering a weapon leaves its slot at 2.
     */
    static void store(int slot, StatesWeapon w) { SceneBase.wepSt[slot] = w; SceneBase.wepFlag[slot] = 3; }

    static void tutorials(int... n) { for (int i : n) SceneBase.tutorialFlag[i] = true; }

    /**
     * mFlag true puts the quest on the board; reward is the base pay before the rate is applied.
     */
    static StatesRequest quest(int num, int atk, int life, int speed, int mat, int reward) {
        StatesRequest q = new StatesRequest();
        q.mFlag = true; q.mNum = num; q.mAtk = atk; q.mLife = life; q.mSpeed = speed; q.matNum = mat; q.reward = reward;
        return q;
    }

    /** Title, Start, then the menu's bottom button at x (Storage 160, Shop 480) into the given scene. */
    void enter(float x, Class<?> kind) {
        // Captures the title before tapping, since scene() changes once the menu opens.
        SceneBase title = scene();
        host.tap(320, 480); // skips the hammer
        assertTrue(host.until(() -> title.mFlag == 10, 200));
        host.tap(320, 780);
        assertTrue(host.until(() -> scene() instanceof SceneMenu && scene().mFlag == SceneBase.ENABLE, 200));
        // Lets the menu's buttons settle before the bottom row is tapped.
        host.frames(15);
        host.tap(x, 910);
        assertTrue(host.until(() -> kind.isInstance(scene()) && scene().mFlag >= SceneBase.ENABLE, 200));
        host.frames(10);
    }

    /** Board tab, the card at place i, the weapon button, Yes: the judging runs to its end. */
    void deliverFromBoard(int place, SceneShop shop) {
        pickFromBoard(place, shop);
        deliver(shop);
    }

    void pickFromBoard(int place, SceneShop shop) {
        // The board tab is tapped only once it rests at x 430.
        ready(Reflect.get(shop, "mButton_List_Q"), 430);
        host.tap(430, 790);
        ObjectDialog board = Reflect.get(shop, "mListQuest");
        ready(board.mChoices[place], 320);
        // Card places are 154 px apart from y 195, so place 2 is tapped at y 503.
        host.tap(320, 195 + place * 154);
        assertTrue(host.until(() -> shop.mFlag == 50, 40));
        host.frames(20);
    }

    /** Waits until a button has come to rest at x, fully shown and tappable. */
    void ready(ObjectButton b, float x) {
        // A button is tappable once its flag is 0, its frame count has reached 25 and it stands
        // within 1 px of its resting x.
        assertTrue(host.until(() -> b.mFlag == 0 && b.mFrame >= 25 && Math.abs(b.mPosX - x) < 1, 100));
    }

    void deliver(SceneShop shop) {
        // Taps the weapon button to open the confirm dialog (flag 64).
        host.tap(320, 380);
        assertTrue(host.until(() -> shop.mFlag == 64, 40));
        host.frames(15);
        host.tap(180, 460);
        // Yes starts the judging at once, with flag 70 already set on the same tap.
        assertEquals(70, (int) shop.mFlag);
        assertTrue("the judging ends", host.until(() -> shop.mFlag == SceneBase.ENABLE, 300));
    }

    void moneyReaches(int money) {
        // Money may count up over frames; the assert after the wait reports the actual amount if
        // it never arrives.
        host.until(() -> SceneBase.carryMoney == money, 150);
        assertEquals(money, SceneBase.carryMoney);
    }

    @Test
    public void storageShowsWeaponsItemsAndRecordsBuysASlotAndOpensTheShop() {
        tutorials(0, 1);
        // Metal 0 is marked found and five are carried, so its item button shows fully.
        SceneBase.flagMetal[0] = true; SceneBase.carryMetal[0] = 5;
        store(0, weapon(300, 400, 900, 0));
        store(2, weapon(100, 400, 900, 0));
        SceneBase.carryMoney = 5000;
        enter(160, SceneStorage.class);
        SceneStorage st = (SceneStorage) scene();
        assertTrue("the first visit opens the shop", SceneBase.tutorialFlag[2]);
        assertNotNull("slot 0's weapon is shown", Reflect.get(st, "mWeapon"));

        host.tap(110, 480); // locked slot 1: price dialog, Yes
        assertTrue(host.until(() -> st.mFlag == 67, 40));
        host.frames(20);
        host.tap(180, 460);
        // Slot 1 becomes bought but empty (flag 2).
        assertEquals(2, (int) SceneBase.wepFlag[1]);
        // 5000 - 3000 leaves 2000.
        moneyReaches(2000); // SlotWeapon.txt: 3000
        host.tap(110, 580);
        // The tap on the row at y 580 equips slot 2's weapon.
        assertEquals("the tapped weapon is equipped", 2, (int) SceneBase.wepSelect);

        host.tap(320, 102); // Item tab: metal 0 found, metal 1 a silhouette
        host.frames(25);
        assertEquals(1, (int) Reflect.<Integer>get(st, "mode"));
        ObjectButton[] metals = Reflect.get(st, "mMetalItem");
        // A found metal is fully shown at frame 25; an unfound one never reaches it.
        assertEquals(25, metals[0].mFrame);
        assertNotEquals(25, metals[1].mFrame);
        host.tap(40, 200);
        assertTrue("the metal's note opens", host.until(() -> st.mFlag == 10, 20));
        assertNotNull(Reflect.get(st, "mItemNote"));
        // A tap closes the note and returns the scene to ENABLE.
        host.tap(320, 480);
        assertEquals(SceneBase.ENABLE, st.mFlag);

        host.frames(10);
        // A leftward swipe moves the view from items (mode 1) to records (mode 2); the rightward
        // drag below moves it back.
        host.drag(500, 600, 350, 600); // swipe to the records
        host.frames(10);
        assertEquals(2, (int) Reflect.<Integer>get(st, "mode"));
        assertNotNull(Reflect.get(st, "mResultNote"));
        host.drag(200, 600, 350, 600);
        host.frames(10);
        assertEquals(1, (int) Reflect.<Integer>get(st, "mode"));
    }

    @Test
    public void tutorialQuestIsDeliveredPaidAndLeavingEndsTheTutorial() {
        tutorials(0, 1, 2);
        store(0, weapon(200, 100, 900, 0));
        SceneBase.carryMoney = 100;
        enter(480, SceneShop.class);
        SceneShop shop = (SceneShop) scene();
        assertTrue("the menu put the tutorial quest on the board", SceneBase.freeQuest[0].mFlag);
        assertEquals(scene().asloader.loadRequest("Data/Request/Tutorial.txt").mName, SceneBase.freeQuest[0].mName);

        deliverFromBoard(0, shop); // atk 200 > 2 x 50: rate 150, reward 300 + bonus 150
        // The delivered weapon leaves its slot, which stays bought (flag 2).
        assertEquals(2, (int) SceneBase.wepFlag[0]);
        assertFalse(SceneBase.freeQuest[0].mFlag);
        assertEquals(1, SceneBase.resQuest);
        assertEquals(2, SceneBase.fame);
        assertEquals(SceneBase.RESULT_QUEST, SceneBase.resultList.get(0).mLife);
        // 100 + 300 + 150 = 550.
        moneyReaches(550);

        // Leaving the shop for the menu marks the tutorial step done.
        host.tap(320, 910); // Menu
        assertTrue(host.until(() -> scene() instanceof SceneMenu, 100));
        assertTrue(SceneBase.tutorialFlag[3]);
    }

    @Test
    public void acceptingAQuestLeadsToTheForgeWithItAsTheActiveQuest() {
        tutorials(0, 1, 2);
        enter(480, SceneShop.class);
        pickFromBoard(0, (SceneShop) scene());
        // The accept-and-forge choice takes the picked quest as the active quest and opens the
        // forge.
        host.tap(320, 270); // "accept & forge"
        assertTrue(host.until(() -> scene() instanceof SceneCompose, 100));
        assertTrue(SceneBase.actQuest.mFlag);
        assertEquals(SceneBase.freeQuest[0].mName, SceneBase.actQuest.mName);
    }

    @Test
    public void freeQuestsAreAddedForTheTimeAwayAndLeaveAfterAnHour() throws Exception {
        tutorials(0, 1, 2, 3, 7, 9);
        SceneBase.fame = 0; // no quest is made while playing (a chance of fame/10000)
        enter(480, SceneShop.class);
        SceneShop shop = (SceneShop) scene();
        host.pause();
        host.resume(); // no time away: nothing added
        host.frames(10);
        for (StatesRequest q : SceneBase.freeQuest) assertFalse(q.mFlag);

        host.pause();
        try (FileOutputStream f = host.activity().openFileOutput("Time.txt", 0)) {
            // Time.txt holds minutes since the epoch, so this value puts the last save 100000
            // minutes back.
            f.write((System.currentTimeMillis() / 60000 - 100000 + "\n").getBytes());
        }
        host.resume(); // 100000 minutes away: the four places fill
        host.frames(10);
        ObjectDialog board = Reflect.get(shop, "mListQuest");
        for (int i = 0; i < 4; i++) {
            assertTrue(SceneBase.freeQuest[i].mFlag);
            // Each of the four board places shows the quest numbered with its place.
            assertEquals(i, board.mChoices[i].mNum);
        }
        StatesRequest old = SceneBase.freeQuest[1], young = SceneBase.freeQuest[2];
        // startTime is counted in minutes, so 61 minutes old leaves and 59 stays: the limit lies
        // between them.
        old.startTime -= 61;
        young.startTime -= 59;
        assertTrue("a quest leaves after its hour", host.until(() -> !old.mFlag, 220));
        assertTrue(young.mFlag);
    }

    @Test
    public void characterRequestTalksIsJudgedAndTheGuestMovesOn() {
        tutorials(0, 1, 2, 3, 7, 9);
        // requestFlag 1 brings the guest whose talk is in Character1.
        SceneBase.requestFlag = 1;
        store(0, weapon(400, 100, 900, 0));
        SceneBase.carryMoney = 0;
        enter(480, SceneShop.class);
        SceneShop shop = (SceneShop) scene();
        ObjectChara guest = Reflect.get(shop, "mGuest");
        assertNotNull(guest);
        String[] talk = Reflect.get(shop, "mTalkList");
        assertArrayEquals(scene().asloader.loadSentence("Data/Talk/Character1/Talk0.txt"), talk);
        ObjectButton window = Reflect.get(shop, "mTalk");
        // Reads the talk page by page, four lines per page, waiting for the window each time.
        for (int page = 0; page < talk.length / 4; page++) {
            ready(window, 320);
            host.tap(320, 480);
        }
        ready(Reflect.get(shop, "mEpicQuest"), 320); // the request slides in
        host.tap(320, 660);
        assertTrue(host.until(() -> shop.mFlag == 50, 40));
        host.frames(20);
        deliver(shop); // atk 400 > 2 x 150: rate 150, reward 600 + bonus 300

        // A passed request marks the guest's flag, clears requestFlag and switches the talk to
        // Good.txt.
        assertEquals(1, (int) SceneBase.charaFlag[1]);
        assertEquals(0, (int) SceneBase.requestFlag);
        assertArrayEquals(scene().asloader.loadSentence("Data/Talk/Character1/Good.txt"),
                (String[]) Reflect.get(shop, "mTalkList"));
        moneyReaches(900);
    }

    @Test
    public void judgingPaysAndMovesFameByTheRate() {
        tutorials(0, 1, 2, 3, 7, 9);
        SceneBase.fame = 20;
        SceneBase.carryMoney = 0;
        SceneBase.freeQuest[0] = quest(0, 100, 0, 0, 999, 1000); // weapon atk 99: below, fails
        SceneBase.freeQuest[1] = quest(1, -1, 0, 0, 999, 1000);  // as weak as possible, atk 1001: 50
        SceneBase.freeQuest[2] = quest(2, 0, 100, 0, 2, 1000);   // life 100 exactly, metal 2: 100
        enter(480, SceneShop.class);
        SceneShop shop = (SceneShop) scene();
        int[][] cases = { // place, weapon atk, life, speed, metal, then fame, money (rate 150: the tutorial's test)
            {2, 10, 100, 10, 2, 21, 1000}, {1, 1001, 10, 10, 0, 19, 1500}, {0, 99, 10, 10, 0, 17, 1500}};
        int quests = 0;
        for (int[] c : cases) {
            store(0, weapon(c[1], c[2], c[3], c[4]));
            StatesRequest taken = SceneBase.freeQuest[c[0]];
            deliverFromBoard(c[0], shop);
            assertFalse("the quest leaves the board", taken.mFlag);
            assertEquals("fame after place " + c[0], c[5], SceneBase.fame);
            moneyReaches(c[6]);
            // Only passing deliveries raise resQuest, and here only place 0 fails.
            if (c[0] > 0) quests++;
            assertEquals(quests, SceneBase.resQuest);
        }
    }

    @Test
    public void qualityRateForEachKindOfRequirement() throws Exception {
        tutorials(0, 1, 2);
        enter(480, SceneShop.class);
        SceneShop shop = (SceneShop) scene();
        // checkQuality is private, so it is called through reflection and sets the scene's rate
        // field.
        Method check = SceneShop.class.getDeclaredMethod("checkQuality", StatesRequest.class, StatesWeapon.class);
        check.setAccessible(true);
        // The cases show these rules. For attack 100: over 200 earns 150, over 150 earns 125, 100
        // to 150 earns 100, and below 100 fails with 0. A requirement of -1 rewards low values
        // (attack 400 gives 150, 1000 gives 100, 1001 gives 50), and both -1 stats at their worst
        // give 25. Metal 999 asks for no metal, metal 3 needs exactly 3, three top stats give 200,
        // and one failing stat gives 0.
        int[][] cases = { // quest atk, life, speed, metal | weapon atk, life, speed, metal | rate
            {100, 0, 0, 999, 201, 0, 0, 0, 150}, {100, 0, 0, 999, 200, 0, 0, 0, 125},
            {100, 0, 0, 999, 151, 0, 0, 0, 125}, {100, 0, 0, 999, 150, 0, 0, 0, 100},
            {100, 0, 0, 999, 100, 0, 0, 0, 100}, {100, 0, 0, 999, 99, 0, 0, 0, 0},
            {0, 100, 0, 999, 0, 201, 0, 0, 150}, {0, 100, 0, 999, 0, 151, 0, 0, 125},
            {0, 100, 0, 999, 0, 99, 0, 0, 0},
            {0, 0, 800, 999, 0, 0, 1601, 0, 150}, {0, 0, 800, 999, 0, 0, 1201, 0, 125},
            {0, 0, 800, 999, 0, 0, 799, 0, 0},
            {-1, 0, 0, 999, 400, 0, 0, 0, 150}, {-1, 0, 0, 999, 1000, 0, 0, 0, 100},
            {-1, 0, 0, 999, 1001, 0, 0, 0, 50},
            {0, 0, -1, 999, 0, 0, 700, 0, 150}, {0, 0, -1, 999, 0, 0, 1200, 0, 100},
            {0, 0, -1, 999, 0, 0, 1300, 0, 50}, {-1, 0, -1, 999, 1001, 0, 1201, 0, 25},
            {0, 0, 0, 3, 0, 0, 0, 2, 0}, {0, 0, 0, 3, 0, 0, 0, 3, 100},
            {100, 100, 800, 999, 201, 201, 1601, 0, 200}, {100, 100, 0, 999, 201, 99, 0, 0, 0}};
        for (int[] c : cases) {
            check.invoke(shop, quest(0, c[0], c[1], c[2], c[3], 0), weapon(c[4], c[5], c[6], c[7]));
            // The message names the failing row by printing its array.
            assertEquals(java.util.Arrays.toString(c), c[8], (int) Reflect.<Integer>get(shop, "rate"));
        }
    }
}
