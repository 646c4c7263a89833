/*
 * Drives the game under Robolectric through a Host that starts, pauses, resumes, taps, drags and
 * runs frames. Each test sets SceneBase statics such as weapon slots, money, carried materials and
 * room flags, then reaches the dungeon select screen through the title and menu, and enters a
 * room. From there it either plays frames and taps, or pauses the loop to write private fields and
 * call private methods by reflection, and then asserts the statics and result cards the game
 * leaves behind. The paused flag keeps teardown from pausing a host that a test already left
 * paused.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** Issue 6: choosing a weapon and room, exploring, battle, events and coming back. */
@RunWith(RobolectricTestRunner.class)
public class DungeonTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own Host.
     */
    final Host host = new Host();
    /**
     * True while this test holds the host paused, so that close() does not pause it a second time.
     */
    boolean paused;

    @Before
    public void open() { host.start(); }

    @After
    public void close() { if (!paused) host.pause(); }

    /**
     * The scene being played is taken to be element 0 of the shared scene list. Each helper below
     * reads it again, so it follows scene changes.
     */
    static SceneBase scene() { return SceneBase.sceneList.get(0); }

    /**
     * getDeclaredField only looks at the runtime class, so a field inherited from a superclass is
     * not found here. Any lookup or access failure becomes an AssertionError, which fails the
     * test.
     */
    static void set(Object o, String name, Object v) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, v);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static Object call(Object o, String name, Object... args) {
        // Matches on name and argument count only, and the first match in getDeclaredMethods order
        // is invoked. Two same-arity overloads would be ambiguous. Boxed arguments such as the int
        // in dropItem(mob, 1, true) are unboxed by invoke.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try { m.setAccessible(true); return m.invoke(o, args); }
                catch (ReflectiveOperationException e) { throw new AssertionError(e); }
            }
        }
        // Reached only when no declared method has this name and arity.
        throw new AssertionError("no method " + name);
    }

    /** A forged weapon as SceneAnneal stores it: neutral drop, exp and fire rates. */
    static StatesWeapon weapon(int life, int atk) {
        StatesWeapon w = new StatesWeapon();
        w.itm.setStates(life, atk, 100, 0, 0, 165, 175, 100, 100);
        w.maxLife = life;
        w.width = 40;
        w.height = 200;
        // Fills 11 rows of four floats, indices 0 to 43. Slots 4k+1 and 4k+3 get y = 20k and slot
        // 4k+2 gets x = 40, so k = 10 writes 200, 40 and 200, matching height 200 and width 40.
        for (int k = 0; k <= 10; k++) {
            w.verts[4 * k + 1] = w.verts[4 * k + 3] = 20 * k;
            w.verts[4 * k + 2] = 40;
        }
        return w;
    }

    /** Title, a weapon in slot 0, Start, then the menu's Dungeon button. */
    void toSelect() {
        SceneBase title = scene();
        // Each wait is bounded, and the assert fails the test if the title never reaches flag 10.
        assertTrue(host.until(() -> title.mFlag == 10, 600));
        // The weapon is placed before Start is tapped, so the menu and select screens see slot 0
        // as equipped (flag 3).
        SceneBase.wepSt[0] = weapon(500, 200);
        SceneBase.wepFlag[0] = 3;
        SceneBase.wepSelect = 0;
        host.tap(320, 780);
        assertTrue(host.until(() -> scene() instanceof SceneMenu && scene().mFlag == SceneBase.ENABLE, 200));
        host.frames(30);
        // Taps the Dungeon button up to 20 times, 5 frames apart, and stops as soon as the select
        // scene is in front, in case a tap arrives before the button accepts input.
        for (int i = 0; i < 20 && !(scene() instanceof SceneSelectDungeon); i++) {
            host.tap(590, 910);
            host.frames(5);
        }
        assertTrue(host.until(() -> scene() instanceof SceneSelectDungeon && scene().mFlag == SceneBase.ENABLE, 100));
        host.frames(30);
    }

    /**
     * Only valid while SceneSelectDungeon is in front, since mSelect is read from the current
     * scene.
     */
    ObjectDialog rooms() { return Reflect.get(scene(), "mSelect"); }

    /** Taps room r of the shown dungeon and waits until the hero is walking in it. */
    SceneDungeon enter(int r) {
        // Taps every shown room button whose number is r. If no button has that number, nothing is
        // tapped and walking() fails its wait.
        for (ObjectButton b : rooms().mChoices) {
            if (b.mNum == r) host.tap(b.mPosX, b.mPosY);
        }
        return walking();
    }

    SceneDungeon walking() {
        // Flag 6 is the walking state that the other tests also restore by hand before calling
        // searchDungeon.
        assertTrue(host.until(() -> scene() instanceof SceneDungeon && scene().mFlag == 6, 300));
        return (SceneDungeon) scene();
    }

    void pause() { host.pause(); paused = true; }

    void resume() { host.resume(); paused = false; }

    /** Stops the render thread and clears the room's random tables. */
    StatesDungeon quiet(SceneDungeon d) {
        pause();
        StatesDungeon t = Reflect.get(d, "dungeon");
        t.mEncount = 0;
        t.mFind = 0;
        t.eventSeed = 0;
        return t;
    }

    /**
     * A result card matches when its mLife, mAtk and mSpeed equal the three arguments. The third
     * argument carries the reward, which may be negative, as in hasResult(0, 5, -100).
     */
    static boolean hasResult(int life, int atk, int reward) {
        for (States s : SceneBase.resultList) {
            if (s.mLife == life && s.mAtk == atk && s.mSpeed == reward) return true;
        }
        return false;
    }

    @Test
    public void choosingShowsWeaponsDungeonsAndRoomsAndPaysTheFee() {
        SceneBase title = scene();
        assertTrue(host.until(() -> title.mFlag == 10, 600));
        // Opens rooms (0,0), (0,4) and (1,0) and leaves 30 money. That is enough for room 0's fee
        // of 10, but not for the 60 that greys room 4.
        SceneBase.dungeonRoom[0][0] = true;
        SceneBase.dungeonRoom[0][4] = true;
        SceneBase.dungeonRoom[1][0] = true;
        SceneBase.carryMoney = 30;
        SceneBase.wepSt[2] = weapon(300, 50);
        SceneBase.wepFlag[2] = 3;
        toSelect();
        SceneSelectDungeon s = (SceneSelectDungeon) scene();
        ObjectButton[] list = rooms().mChoices;
        assertEquals("rooms 0, 4 and 5", 3, list.length);
        assertEquals(4, list[1].mNum);
        // A button frame below 25 is how these tests detect a greyed choice. A frame of 25 or more
        // counts as enabled.
        assertTrue("fee 60 > 30 greys room 4", list[1].mFrame < 25);
        assertTrue(list[0].mFrame >= 25);
        host.tap(528, 265);                                   // a stored weapon is equipped
        assertEquals(2, SceneBase.wepSelect);
        host.tap(317, 265);                                   // a locked slot asks to be bought
        // The buy dialog state is the char 'C'. Tapping No afterwards returns to flag 3 and leaves
        // slot 1 at flag 0.
        assertTrue(host.until(() -> s.mFlag == 'C', 20));
        ObjectDialog ask = Reflect.get(s, "mDecide");
        host.frames(30);
        assertTrue("3000 > 30: Yes stays greyed", ask.mChoices[0].mFrame < 25);
        host.tap(ask.mChoices[1].mPosX, ask.mChoices[1].mPosY);
        assertEquals(3, s.mFlag);
        assertEquals(0, SceneBase.wepFlag[1]);

        host.frames(30);
        host.tap(590, 380);                                   // the arrow pages to dungeon 1
        assertEquals(1, SceneBase.dungeonSelect);
        host.frames(30);
        // A rightward drag across the list turns back from dungeon 1 to dungeon 0.
        host.drag(100, 720, 500, 720);                        // a drag pages back
        assertEquals(0, SceneBase.dungeonSelect);
        host.frames(30);

        enter(0);
        assertEquals(0, SceneBase.roomSelect);
        // 30 money minus the room 0 fee of 10 leaves 20.
        assertEquals("the fee of 10 is paid", 20, SceneBase.carryMoney);
    }

    @Test
    public void exploringScrollsFillsTheGaugeCollectsAndRetreatCreditsTheLoot() {
        toSelect();
        SceneDungeon d = enter(5);
        StatesDungeon t = quiet(d);
        t.mFind = 10000;                                      // something is found every update
        // Uses a single material entry with threshold 100, so every find yields item 1000.
        // carryMat[0] starts at 19 so that crediting the loot hits the cap of 20.
        t.matSeed = 1;
        t.mMat = new int[] {1000};
        t.mMatPer = new int[] {100};
        SceneBase.carryMat[0] = 19;
        resume();
        ObjectDungeonBack[] back = Reflect.get(d, "dungeonBack");
        // Each later background layer must move left faster than the one before it.
        assertTrue(back[0].mVecX < 0 && back[1].mVecX < back[0].mVecX && back[2].mVecX < back[1].mVecX);
        host.tap(100, 805);
        assertEquals(3, SceneBase.gameSpeed);
        int before = Reflect.get(d, "searchCnt");
        host.frames(20);
        int after = Reflect.get(d, "searchCnt");
        // Twenty frames at three updates a frame would give 60. The bound of 40 leaves slack for
        // frames spent before the speed change takes effect.
        assertTrue("x3 searches 3 updates a frame", after - before >= 40);
        // Five right-to-left swipes across the item band, at y = 560, 580, 600, 620 and 640.
        for (int y = 560; y <= 640; y += 20) host.drag(630, y, 10, y);
        host.tap(540, 805);                                   // stop
        assertEquals(0, SceneBase.gameSpeed);
        int stopped = Reflect.get(d, "searchCnt");
        host.frames(10);
        // At speed 0 the search counter must not advance.
        assertEquals(stopped, (int) Reflect.get(d, "searchCnt"));
        host.tap(540, 805);
        host.frames(20);
        int[] itemMat = Reflect.get(d, "itemMat");
        int got = itemMat[0];
        assertTrue("a swipe collects materials", got > 0);
        assertTrue((int) Reflect.get(d, "perComplete") > 0);

        host.tap(320, 805);                                   // retreat
        assertTrue(host.until(() -> scene() instanceof SceneMenu, 300));
        assertEquals("credited and capped at 20", 20, SceneBase.carryMat[0]);
        assertTrue("the first run opens room 0", SceneBase.tutorialFlag[1] && SceneBase.dungeonRoom[0][0]);
        // Retreating records the room's progress, which is at least the count reached when the
        // search was stopped.
        assertTrue(SceneBase.dungeonComp[0][5] >= stopped);
    }

    @Test
    public void tablesTakeTheFirstEntryWhoseCumulativeThresholdIsAboveTheRoll() {
        toSelect();
        SceneDungeon d = enter(5);
        StatesDungeon t = quiet(d);
        t.mFind = 10000;
        t.matSeed = 2;
        // Material roll: the entry with threshold 0 is skipped, so item 101 is chosen. Monster
        // roll: the same rule makes {1, 0} with {0, 100} pick monster 0.
        t.mMat = new int[] {0, 101};
        t.mMatPer = new int[] {0, 100};                       // a threshold of 0 is never taken
        t.mEncount = 10000;
        t.mobSeed = 2;
        t.mMob = new int[] {1, 0};
        t.mMobPer = new int[] {0, 100};
        call(d, "searchDungeon");
        List<ObjectItem> items = Reflect.get(d, "objItemList");
        assertEquals(101, items.get(items.size() - 1).mNum);
        List<ObjectBattler> battlers = Reflect.get(d, "battlerList");
        // The battler list holds the hero at index 0 and the monster at index 1.
        assertEquals(2, battlers.size());
        assertEquals("monster 0 (life 100), not 1", 100, battlers.get(1).st.mLife);
        assertEquals(7, d.mFlag);                             // ENCOUNT

        // Clears the wanted flag and puts the scene back into walking (flag 6) with one battler,
        // so a second searchDungeon call starts from a clean state.
        SceneBase.wantedBoss[0] = false;
        battlers.remove(1);
        d.mFlag = 6;
        t.mFind = 0;
        t.mobSeed = 1;
        t.mMob = new int[] {2000};
        t.mMobPer = new int[] {100};
        call(d, "searchDungeon");                            // a wanted id in a mob table
        assertEquals(2000, (int) Reflect.get(d, "eventFlag"));
        assertEquals(20, d.mFlag);                            // ENTRY_BOSS with the Wanted banner
        assertNotNull(Reflect.get(d, "mAlert"));
    }

    @Test
    public void damageCriticalGuardFireAndWearToBreaking() {
        SceneBase title = scene();
        assertTrue(host.until(() -> title.mFlag == 10, 600));
        SceneBase.wepSt[2] = weapon(300, 50);
        SceneBase.wepFlag[2] = 3;
        toSelect();
        SceneDungeon d = enter(5);
        StatesDungeon t = quiet(d);
        t.mEncount = 10000;
        t.mobSeed = 1;
        t.mMob = new int[] {0};
        t.mMobPer = new int[] {100};
        call(d, "searchDungeon");
        List<ObjectBattler> battlers = Reflect.get(d, "battlerList");
        ObjectBattler hero = battlers.get(0), mob = battlers.get(1);
        StatesMonster m = Reflect.get(d, "monster");
        StatesItem w = SceneBase.wepSt[0].itm;
        hero.st.mAtk = 100;
        // With guard 10: a normal hit is 100 − 10 = 90, and a critical is 100 × 1.2 − 10 = 110.
        hero.st.mSpeed = 0;                                   // no spread: damage is exactly mAtk
        m.mGuard = 10;
        m.mHard = 0;
        int[][] heroHits = {{0, 90}, {15, 110}};              // normal, critical (x1.2), before the guard
        for (int[] h : heroHits) {
            mob.mSub = 0;
            set(d, "cntCritical", (char) h[0]);
            call(d, "attack", hero);
            assertEquals(h[1], mob.mSub);
        }
        mob.mSub = 0;
        set(d, "cntCritical", (char) 19);                    // SP critical: twice the critical rate
        call(d, "attack", hero);
        // An SP critical at 2.4 × 100 gives 240, and minus the guard of 10 that is 230.
        assertEquals(230, mob.mSub);
        m.mGuard = 500;                                       // a guard above the hit leaves 1 (2 on a critical)
        mob.mSub = 0;
        call(d, "attack", hero);
        assertEquals(1, mob.mSub);
        m.mGuard = 0;
        w.mFire = 150;                                        // +50 % fire, a tenth on a monster without fire
        m.mFire = true;
        mob.mSub = 0;
        call(d, "attack", hero);
        assertEquals(150, mob.mSub);
        m.mFire = false;
        mob.mSub = 0;
        call(d, "attack", hero);
        // On a monster without fire, only a tenth of the extra 50 applies: 100 + 5 = 105.
        assertEquals(105, mob.mSub);

        mob.st.mAtk = 40;
        mob.st.mSpeed = 0;
        mob.ATKrate = 1;
        // The monster hits for 40. A guard at count 15 halves this to 20, and an SP guard at count
        // 19 takes it to 0.
        int[][] guards = {{0, 40}, {15, 20}, {19, 0}};        // no guard, guard halves, SP guard nulls
        for (int[] g : guards) {
            hero.mSub = 0;
            mob.action = 0;
            set(d, "cntGuard", (char) g[0]);
            call(d, "attack", mob);
            assertEquals(g[1], hero.mSub);
        }
        w.mFire = 150;                                        // breath (skill 4x) is fire: resisted by 200-fire
        hero.mSub = 0;
        mob.action = 40;
        call(d, "attack", mob);
        assertEquals(20, hero.mSub);

        w.st.mLife = 10;                                      // wear: each swing or guard costs the monster's hardness
        m.mHard = 4;
        call(d, "attack", hero);
        call(d, "attack", hero);
        // Two swings at hardness 4 take life from 10 to 2. The guarded hit that follows costs 4
        // more and breaks the weapon.
        assertEquals(2, w.st.mLife);
        assertFalse(hero.wepBreak);
        set(d, "cntGuard", (char) 15);
        mob.action = 0;
        call(d, "attack", mob);
        assertTrue(hero.wepBreak);
        assertEquals(2, SceneBase.wepFlag[0]);
        // Slot 0 drops to flag 2, and the next equipped weapon is slot 2, the weapon(300, 50)
        // stored at the start of the test.
        assertEquals("the spare is taken", 2, SceneBase.wepSelect);
        assertTrue(hasResult(53, 1, 100));
    }

    @Test
    public void aBattleIsWonWithDropsAndExperienceAndTheResultsReachTheMenu() {
        toSelect();
        SceneBase.wepSt[0].itm.mDropExp = 200;                // 2 exp x 2 > 2 x Lv 1
        SceneDungeon d = enter(5);
        StatesDungeon t = quiet(d);
        t.mEncount = 10000;
        t.mobSeed = 1;
        t.mMob = new int[] {0};
        t.mMobPer = new int[] {100};
        resume();
        assertTrue(host.until(() -> d.mFlag == 8, 200));     // BATTLE
        t.mEncount = 0;
        List<ObjectBattler> battlers = Reflect.get(d, "battlerList");
        ObjectBattler mob = battlers.get(1);
        // Up to 40 rounds, each tapping just above the monster and then the guard area, until the
        // battle flag 8 ends.
        for (int i = 0; i < 40 && d.mFlag == 8; i++) {         // taps time criticals and guards
            host.tap(mob.mPosX, mob.mPosY - 40);
            host.tap(160, 500);
        }
        assertTrue(host.until(() -> d.mFlag == 6, 300));
        assertEquals(1, SceneBase.resKill);
        assertEquals(2, SceneBase.advLv);
        List<ObjectItem> items = Reflect.get(d, "objItemList");
        // Coins count if money is already credited, pending in moneyPlan, or still lying as an
        // item with a negative id.
        boolean coin = (int) Reflect.get(d, "getMoney") + (int) Reflect.get(d, "moneyPlan") > 0;
        for (ObjectItem i : items) coin |= i.mNum < 0;
        assertTrue("the slime's 8 gold drop as coins", coin);
        pause();
        // Called while paused so the loop cannot remove items in the middle of the call. After
        // resume the drop must expire and leave the list empty.
        call(d, "dropItem", mob, 1, true);
        resume();
        assertTrue("drops left lying flash and go", host.until(items::isEmpty, 400));

        host.tap(320, 805);
        assertTrue(host.until(() -> scene() instanceof SceneMenu, 300));
        SceneMenu menu = (SceneMenu) scene();
        // resultFlag 2 is the point from which the menu's result list is asserted.
        assertTrue(host.until(() -> (int) Reflect.get(menu, "resultFlag") == 2, 200));
        assertEquals("the first-kill card", 55, SceneBase.resultList.get(0).mLife);
        assertEquals(1, SceneBase.resultList.get(0).mAtk);
    }

    @Test
    public void aDefeatLosesTheLootAndTheWeapon() {
        toSelect();
        SceneDungeon d = enter(5);
        StatesDungeon t = quiet(d);
        t.mEncount = 10000;
        t.mobSeed = 1;
        t.mMob = new int[] {0};
        t.mMobPer = new int[] {100};
        set(d, "getMat", 2);
        ((int[]) Reflect.get(d, "itemMat"))[3] = 2;
        set(d, "getMoney", 50);
        resume();
        assertTrue(host.until(() -> d.mFlag == 8, 200));
        List<ObjectBattler> battlers = Reflect.get(d, "battlerList");
        // A pending damage of 100000 is far above the hero's life, so the loop ends the battle in
        // defeat.
        battlers.get(0).mSub = 100000;
        assertTrue(host.until(() -> scene() instanceof SceneMenu, 400));
        assertEquals(0, SceneBase.carryMat[3]);
        assertEquals(0, SceneBase.carryMoney);
        assertEquals("the weapon is lost", 2, SceneBase.wepFlag[0]);
        assertEquals(1, SceneBase.resDead);
        assertTrue(SceneBase.resultList.stream().anyMatch(s -> s.mLife == 54));
    }

    @Test
    public void completingARoomGivesItsResultAndTheLastRoomTheDungeonResult() {
        toSelect();
        // Rooms 0 to 4 are already at 900. Setting searchCnt to 599 lets one searchDungeon call
        // finish room 5, which completes the dungeon as well.
        for (int r = 0; r < 5; r++) SceneBase.dungeonComp[0][r] = 900;
        SceneDungeon d = enter(5);
        quiet(d);
        set(d, "searchCnt", 599);
        call(d, "searchDungeon");
        assertTrue(hasResult(0, 5, -100));                    // room (0,5): 100 money
        assertTrue(hasResult(20, 0, 12));                     // the whole dungeon 0
        assertEquals(2, SceneBase.resDungeon);
        assertEquals("the DungeonCompleted dialog", 50, d.mFlag);
        assertNotNull(Reflect.get(d, "complete"));
    }

    @Test
    public void aBossOpensTheRoomItGuardsAndFoundRoomsAreEnteredWithHpAndLoot() {
        SceneBase title = scene();
        assertTrue(host.until(() -> title.mFlag == 10, 600));
        SceneBase.dungeonRoom[0][2] = true;
        SceneBase.carryMoney = 100;
        for (int r = 0; r < 6; r++) SceneBase.dungeonComp[0][r] = 900;
        SceneBase.dungeonComp[0][2] = 792;                    // the last room left, at 99 %
        toSelect();
        SceneDungeon d = enter(2);                            // its event 1003 fires at 99 %
        assertTrue(host.until(() -> d.mFlag == 8, 300));
        assertEquals(1003, (int) Reflect.get(d, "eventFlag"));
        List<ObjectBattler> battlers = Reflect.get(d, "battlerList");
        // Overwhelming damage on the boss (index 1) ends the fight, and the room it guards opens.
        battlers.get(1).mSub = 100000;
        assertTrue(host.until(() -> d.mFlag == 51, 300));    // the DungeonFindNew0 dialog
        assertTrue(SceneBase.dungeonRoom[0][3]);
        assertTrue(hasResult(0, 2, 100));
        assertTrue("dungeon 0 complete through the boss: money", hasResult(20, 0, -40000));
        pause();
        // Life and money are changed while paused so the next room can be shown to carry them over
        // unchanged.
        battlers.get(0).nowLife = 33;
        set(d, "getMoney", 77);
        resume();
        ObjectDialog find = Reflect.get(d, "findNew");
        host.frames(30);
        host.tap(find.mChoices[0].mPosX, find.mChoices[0].mPosY);
        // Taking the find dialog's first choice builds a new SceneDungeon instance, not the old
        // one.
        assertTrue(host.until(() -> scene() != d && scene() instanceof SceneDungeon, 200));
        SceneDungeon d3 = (SceneDungeon) scene();
        assertEquals(3, SceneBase.roomSelect);
        assertEquals(33, ((ObjectBattler) Reflect.get(d3, "battler")).nowLife);
        assertEquals(77, (int) Reflect.get(d3, "getMoney"));
        assertTrue(host.until(() -> d3.mFlag == 51, 300));   // room 3 finds dungeon 1
        assertEquals(1, (int) Reflect.get(d3, "eventFlag"));
        assertTrue(SceneBase.dungeonRoom[1][0]);
        ObjectDialog find1 = Reflect.get(d3, "findNew");
        host.frames(30);
        host.tap(find1.mChoices[0].mPosX, find1.mChoices[0].mPosY);
        assertTrue(host.until(() -> scene() != d3 && scene() instanceof SceneDungeon, 200));
        assertEquals(1, SceneBase.dungeonSelect);
        assertEquals(0, SceneBase.roomSelect);
    }
}
