/*
 * Drives the game's menu scene inside a Robolectric-hosted activity by tapping screen points and
 * polling frames until scene flags reach expected values. Shared static state in SceneBase
 * (tutorial flags, carried items, the result queue, stored weapons) is set between title() and
 * menu(), so the menu sees it when it opens. Private scene fields are read by name through
 * field(), which always asks the scene at the front of sceneList and so follows scene changes.
 * Small builders make weapons and result cards, and saving is checked by reading the app's private
 * files and by restarting the host.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import static jp.ac.prilevik.gamesoft.a_sanjo15.SceneBase.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 3: the menu's own jobs (talk, result cards, chapter banners, weapon note), options and saving. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own Host.
     */
    final Host host = new Host();

    /**
     * Each test starts from a freshly started activity.
     */
    @Before
    public void open() { host.start(); }

    @After
    public void close() { host.pause(); }

    /**
     * Index 0 of sceneList is the scene under test, and every helper reads through it, so after a
     * scene change the helpers see the new scene.
     */
    static SceneBase scene() { return sceneList.get(0); }

    /**
     * Searches the current scene's class and then its superclasses, failing with an AssertionError
     * if no class declares the name. The cast to T is unchecked, so a wrong expected type only
     * fails where the value is used.
     */
    static <T> T field(String name) { return Reflect.get(scene(), name); }

    /**
     * Loads the same asset text the game loads, so expectations follow the data files rather than
     * copies of them.
     */
    static String[] text(String path) { return ObjectBase.asloader.loadSentence(path); }

    /** Skips the title's animation and waits for its Start button. */
    SceneTitle title() {
        // Waits up to 200 frames for the title to reach flag 3 or above.
        assertTrue(host.until(() -> scene() instanceof SceneTitle && scene().mFlag >= 3, 200));
        // The skip tap is sent only while the flag is still below 9; either way the helper then
        // waits for flag 10, where Start takes input.
        if (scene().mFlag < 9) host.tap(320, 500);
        assertTrue(host.until(() -> scene().mFlag == 10, 100));
        return (SceneTitle) scene();
    }

    /** Start on the title, then waits for the menu to take input. */
    SceneMenu menu() {
        title();
        host.tap(320, 780);
        // ENABLE is the flag at which the menu accepts taps; tapping earlier could be ignored.
        assertTrue(host.until(() -> scene() instanceof SceneMenu && scene().mFlag == ENABLE, 150));
        return (SceneMenu) scene();
    }

    void waitTalk() {
        // The talk window is ready when its flag is 0 and its frame count has reached 25, the
        // fully shown state.
        assertTrue(host.until(() -> { ObjectButton t = field("mTalk");
            return t.mFlag == 0 && t.mFrame == 25; }, 100));
    }

    /** Pages through the open talk to its end. */
    void readTalk() {
        String[] talk = field("mTalkList");
        // Each page is four lines of mTalkList, so there are length/4 pages. The loop starts from
        // the current mTalkCnt so it can finish a talk already partly read: 12 lines with mTalkCnt
        // at 1 means taps for pages 1 and 2.
        for (int page = field("mTalkCnt"); page < talk.length / 4; page++) {
            waitTalk();
            host.tap(320, 500);
        }
        assertTrue("past the last page the window closes", host.until(() -> scene().mFlag == ENABLE
                && ((ObjectButton) field("mTalk")).mFrame < 25, 20));
    }

    /** Menu, Option, Reset, and Yes or No in the dialog. */
    void reset(boolean yes) {
        // The top-left button opens the options, then the Reset row, whose dialog sets gameSpeed
        // to 0 while it waits.
        host.tap(70, 30);
        assertTrue(host.until(() -> scene().mFlag == OPTION_FLAG, 50));
        host.tap(470, 110);
        assertTrue(host.until(() -> scene().mFlag == OPTION_DECIDE && gameSpeed == 0, 100));
        // Yes sits at x 180 and No at x 460 on the same row.
        host.tap(yes ? 180 : 460, 460);
    }

    static StatesWeapon weapon(String name, int atk) {
        StatesWeapon w = new StatesWeapon();
        // The first argument is life, the second attack and the third speed, matching weapon() in
        // ShopStorageTest.
        w.setStates(250, atk, 300, 100, 400);
        w.itm.st.mName = name;
        w.itm.mSpecial = "无";
        w.itm.mNote = "-";
        w.width = 60;
        w.height = 200;
        // Lays out 22 points as two columns of 11 rows: i % 2 picks x 0 or 60, and i / 2 steps y
        // by 20, so i = 21 gives (60, 200), the blade's full width and height.
        for (int i = 0; i < 22; i++) { w.verts[2 * i] = (i % 2) * 60; w.verts[2 * i + 1] = (i / 2) * 20; }
        return w;
    }

    /**
     * A result card reuses States fields: mLife holds the kind, mAtk the count shown and mSpeed
     * the reward code.
     */
    static States result(int kind, int count, int reward) {
        States r = new States();
        r.mLife = kind;
        r.mAtk = count;
        r.mSpeed = reward;
        return r;
    }

    @Test
    public void freshGameTalksPageByPageThenPointsAtForge() {
        SceneMenu menu = menu();
        assertArrayEquals(text("Data/Talk/Tutorial/Tutorial0.txt"), field("mTalkList"));
        waitTalk();
        // One tap moves the talk from page 0 to page 1.
        host.tap(320, 500);
        assertEquals(1, (int) field("mTalkCnt"));
        assertNull("no pointer before the last page", field("mPoint"));
        readTalk();
        ObjectPointing hand = field("mPoint");
        assertNotNull(hand);
        ObjectButton[] bar = field("mMenu");
        // The pointer sits 10 px to the right of the first menu button, within 1 px.
        assertEquals(bar[0].mPosX + 10, hand.mPosX, 1);
        // Flag 50 on the talk window is what it holds once closed after the last page.
        assertEquals(50, ((ObjectButton) field("mTalk")).mFlag);
        assertSame(menu, scene());
    }

    @Test
    public void eachTutorialStepTalksOfItsStepAndEveryTipBranchHasAPage() {
        // step: tutorial flags set, expected talk file, menu button the hand points at (-1: none)
        Object[][] steps = {
            {1, "Tutorial/Tutorial1", 4}, {2, "Tutorial/Tutorial2", 1}, {3, "Tutorial/Tutorial3", 3},
            {4, "Tips/DungeonTips/RandomTips2", -1}, {8, "Tips/DungeonTips/RandomTips3", -1},
            {10, "Tips/ShopTips/StoryTips0", -1}};
        // Each step begins at the title, because the reset(true) at the end of the previous step
        // returns a fresh game there.
        for (Object[] step : steps) {
            title();
            int flags = (Integer) step[0];
            // A step value of n sets the first n tutorial flags.
            for (int i = 0; i < flags; i++) tutorialFlag[i] = true;
            carryMetal[3] = 1;                       // an item for the storage step
            menu();
            assertArrayEquals((String) step[1], text("Data/Talk/" + step[1] + ".txt"), field("mTalkList"));
            readTalk();
            ObjectPointing hand = field("mPoint");
            int button = (Integer) step[2];
            if (button < 0) assertNull(hand);
            else assertEquals(((ObjectButton[]) field("mMenu"))[button].mPosX, hand.mPosX, 10.5);
            if (flags == 2) assertEquals("storage opened for its step", 25,
                    ((ObjectButton[]) field("mMenu"))[1].mFrame);
            if (flags == 3) assertTrue("the tutorial quest is offered", freeQuest[0].mFlag);
            if (flags == 4) assertTrue(tutorialFlag[7]);
            if (flags == 8) assertTrue(tutorialFlag[9]);
            if (flags == 10) assertEquals(1, storyFlag);
            // Yes in the reset dialog clears progress before the next step sets its own flags.
            reset(true);
        }
        // Pairs of file stem and file count. Each stem is numbered from 0, so "DeadTips/DeadTips",
        // "4" checks DeadTips0 to DeadTips3.
        String[] tips = {"DungeonTips/RandomTips", "6", "ShopTips/StoryTips", "12", "AnnealTips/AnnealTips", "9",
                "ShopTips/ShopTips", "4", "ShopTips/FameTips", "11", "TitleTips/TitleTips", "8", "DeadTips/DeadTips", "4"};
        for (int k = 0; k < tips.length; k += 2) {
            for (int i = 0; i < Integer.parseInt(tips[k + 1]); i++) {
                String[] page = text("Data/Talk/Tips/" + tips[k] + i + ".txt");
                // Every tip file must hold at least one page and only whole pages of four lines.
                assertTrue(tips[k] + i, page.length >= 4 && page.length % 4 == 0);
                assertFalse(tips[k] + i, Arrays.asList(page).contains(null));
            }
        }
    }

    /**
     * The order is money, HP, attack, speed, metal 4 and material 7, the same positions the
     * decoding below updates.
     */
    static int[] rewards() {
        return new int[] {carryMoney, plusHp, plusAt, plusSp, carryMetal[4], carryMat[7]};
    }

    @Test
    public void resultCardsApplyEachRewardKindAndEvery12thBringsALuckyOne() {
        title();
        tutorialFlag[0] = true;
        // Break cards read their top line from resWeapon, so 60 here matches the break card's
        // count.
        resWeapon = 60;                              // the break card's top line
        // every kind of card at the highest line it reads, each with a reward code
        int[][] cards = {{RESULT_WEAPON, 300, -500}, {RESULT_QUEST, 100, 3}, {RESULT_KILLER, 1000, 12},
                {RESULT_DEAD, 101, 25}, {RESULT_BREAK, 60, 104}, {RESULT_COMP, 66, 1007}, {0, 5, 30},
                {RESULT_DUNGEON, 2, -100}, {RESULT_ADV_CHAP, 15, 0}, {RESULT_WEP_CHAP, 12, 11},
                {RESULT_NUMBER, 1, 21}};
        // Starts the applied-result counter at 12 - 11 = 1, so the eleven cards bring it to
        // exactly 12.
        resultNum = 12 - cards.length;
        for (int[] c : cards) resultList.add(result(c[0], c[1], c[2]));
        menu();
        int[] want = rewards();
        for (int i = 0; i < cards.length; i++) {
            assertTrue(host.until(() -> (int) field("resultFlag") == 2
                    && ((ObjectResult) field("mResult")).mWindow.mFrame >= 25, 100));
            host.tap(320, 500);
            // n = 13 - 11 + i = 2 + i is the counter after card i; the last card (i = 10) brings
            // it to 12.
            int c = cards[i][2], n = 13 - cards.length + i;
            assertTrue(host.until(() -> resultNum == n, 20));
            // Decodes the reward code: a negative code adds its magnitude to money (-500 gives
            // +500), 0 to 10 add to HP, 11 to 20 add c - 10 to attack (12 gives +2), 21 to 30 add
            // c - 20 to speed (25 gives +5), up to 999 adds one to metal 4, and 1000 or more adds
            // one to material 7.
            if (c < 0) want[0] -= c;
            else if (c <= 10) want[1] += c;
            else if (c <= 20) want[2] += c - 10;
            else if (c <= 30) want[3] += c - 20;
            else if (c < 1000) want[4]++;
            else want[5]++;
            // Money may count up over several frames, so the test waits for it before comparing
            // every reward at once.
            assertTrue(host.until(() -> carryMoney == want[0], 60));
            assertArrayEquals("card " + i, want, rewards());
        }
        // The twelfth applied result queues one lucky RESULT_NUMBER card whose count is 12.
        assertEquals("the 12th applied result brings the lucky one", 1, resultList.size());
        assertEquals(RESULT_NUMBER, resultList.get(0).mLife);
        assertEquals(12, resultList.get(0).mAtk);
        assertTrue(host.until(() -> (int) field("resultFlag") == 2, 40));
    }

    @Test
    public void chapterBannersShowTheChapterSlideAndQueueTheClearedOne() {
        title();
        // With all ten tutorial flags set, no tutorial talk opens.
        for (int i = 0; i < 10; i++) tutorialFlag[i] = true;
        storyFlag = 20;
        dungeonRoom[0][2] = true;                    // adventure chapter 1 is met
        wepSt[0] = weapon("练习剑", 100);             // forge chapter 1 is not
        wepFlag[0] = 3;
        menu();
        assertEquals(1, chapterAdvFlag);
        assertEquals(0, chapterWepFlag);
        States card = resultList.get(0);
        assertEquals(RESULT_ADV_CHAP, card.mLife);
        // The queued chapter card's reward is the first code in ResultAdventure.txt.
        assertEquals(ObjectBase.asloader.loadNumbers("Data/Result/ResultAdventure.txt")[0], card.mSpeed);
        ObjectButton adv = field("chapAdv"), wep = field("chapWep");
        // A banner is open when it rests at x 320; closed banners move past x 800.
        assertEquals("a cleared chapter opens its banner", 320, adv.mPosX, 0.5);
        assertNotNull(field("mAdvNew"));
        assertTrue(host.until(() -> (int) field("resultFlag") == 2
                && ((ObjectResult) field("mResult")).mWindow.mFrame >= 25, 100));
        host.tap(320, 500);
        assertTrue(host.until(() -> resultList.isEmpty() && (int) field("resultFlag") == 0, 60));
        // The card must be gone first, with resultFlag 0, before taps reach the banner.
        host.tap(320, adv.mPosY);
        assertTrue("tapped, the open banner slides back", host.until(() -> adv.mPosX > 800, 80));
        assertTrue("its New mark goes", ((ObjectRotate) field("mAdvNew")).mFlag >= 50);
        // A tap on the banner's row at x 600, where the closed banner now sits, brings it back.
        host.tap(600, adv.mPosY);
        assertTrue("tapped again, it slides out", host.until(() -> Math.abs(adv.mPosX - 320) < 1, 80));
        // chapter files hold a title for every chapter flag, and rewards in the reward encoding
        assertEquals(17, text("Data/Result/ChapterAdventure.txt").length);
        assertEquals(14, text("Data/Result/ChapterWeapon.txt").length);
        for (String f : new String[] {"ResultAdventure", "ResultWeapon"}) {
            int[] codes = ObjectBase.asloader.loadNumbers("Data/Result/" + f + ".txt");
            assertTrue(f, codes.length >= (f.equals("ResultWeapon") ? 13 : 16));
            // Each code must fall in a range the reward decoding knows: negative for money, up to
            // 30 for stats, 100 to 114, or 1000 to 1044.
            for (int c : codes) assertTrue(f + " " + c, c < 0 || c <= 30 || c >= 100 && c < 115 || c >= 1000 && c < 1045);
        }
        assertEquals("a fresh game opens the other banner too, without New", 320, wep.mPosX, 0.5);
        assertNull(field("mWepNew"));
        host.tap(320, wep.mPosY);
        assertTrue(host.until(() -> wep.mPosX > 800, 80));
    }

    @Test
    public void weaponNoteArrowsAndDragsPageThroughStoredWeapons() {
        title();
        // Slots 0 and 2 hold weapons (flag 3), while slot 1 is flagged 2 with nothing stored.
        for (int i = 0; i < 10; i++) tutorialFlag[i] = true;
        wepSt[0] = weapon("一号剑", 120);
        wepSt[2] = weapon("三号剑", 340);
        wepFlag[0] = 3;
        wepFlag[1] = 2;
        wepFlag[2] = 3;
        menu();
        readTalk();
        assertTrue(host.until(() -> field("mWeaponNote") != null, 20));
        ObjectButton[] arrow = field("mSlide");
        assertTrue(host.until(() -> arrow[1].mFrame >= 25, 40));
        host.tap(615, 126);
        // From slot 0 the right arrow lands on slot 2, passing over slot 1.
        assertTrue("the right arrow skips the empty slot", host.until(() -> (int) field("watchWeapon") == 2, 20));
        // At the last stored weapon the right arrow hides and the left one shows.
        host.until(() -> arrow[1].mFrame < 25 && arrow[0].mFrame >= 25, 60);
        host.drag(200, 500, 450, 500);
        assertTrue("a drag to the right goes back", host.until(() -> (int) field("watchWeapon") == 0, 20));
        host.until(() -> arrow[1].mFrame >= 25, 60);
        host.drag(450, 500, 200, 500);
        assertTrue("a drag to the left goes on", host.until(() -> (int) field("watchWeapon") == 2, 20));
        host.until(() -> arrow[0].mFrame >= 25, 60);
        Object note = field("mWeaponNote");
        host.tap(25, 126);
        // Paging builds a new note object rather than refilling the old one.
        assertTrue(host.until(() -> (int) field("watchWeapon") == 0 && field("mWeaponNote") != note, 20));
        assertEquals("paging only looks", 0, wepSelect);
        // Filling slot 1 while the note is open makes it a stop for the arrows.
        wepFlag[1] = 3;
        wepSt[1] = weapon("二号剑", 200);
        host.until(() -> arrow[1].mFrame >= 25, 60);
        host.tap(615, 126);
        // In the middle slot both arrows are shown.
        assertTrue(host.until(() -> (int) field("watchWeapon") == 1 && arrow[0].mFrame >= 25 && arrow[1].mFrame >= 25, 60));
        host.drag(200, 500, 450, 500);
        assertTrue("with both arrows shown a drag to the right goes back", host.until(() -> (int) field("watchWeapon") == 0, 20));
    }

    @Test
    public void optionsFromTheTitleToggleTheModeAcrossARestartAndOpenTheEnabledLinks() {
        title();
        host.tap(70, 30);
        assertTrue(host.until(() -> scene().mFlag == OPTION_FLAG, 50));
        ObjectButton[] option = field("mOption");
        // The mode toggle is tapped only once the option rows are fully shown.
        assertTrue(host.until(() -> option[3].mFrame >= 25, 50));
        // Starting from the default, one tap on the mode row turns drawHighMode off.
        host.tap(320, 194);
        assertFalse(GameRun.drawHighMode);
        String[] url = text("Data/Link/URL.txt");
        List<String> opened = new ArrayList<>();
        // Seven link rows, 86 px apart from y 350, are each tapped, and every intent the activity
        // started is drained after each tap.
        for (int k = 0; k < 7; k++) {
            host.tap(174, 350 + 86 * k);
            for (Intent i = host.started(); i != null; i = host.started()) {
                assertEquals(Intent.ACTION_VIEW, i.getAction());
                opened.add(i.getDataString());
            }
        }
        assertEquals(Arrays.asList(url[1], url[2], url[4], url[5], url[6]), opened);
        // Closes the options, returning the title to flag 10.
        host.tap(510, 840);
        assertTrue(host.until(() -> scene().mFlag == 10, 20));
        // The mode survives a restart, so it is saved with the other progress.
        host.restart();
        assertFalse("the mode is kept", GameRun.drawHighMode);
        title();
        host.tap(70, 30);
        assertTrue(host.until(() -> scene().mFlag == OPTION_FLAG, 50));
        host.tap(320, 194);
        assertTrue(GameRun.drawHighMode);
    }

    @Test
    public void resetAsksFirstNoKeepsProgressYesGivesAFreshTitle() {
        title();
        tutorialFlag[0] = true;
        carryMoney = 777;
        wepSt[0] = weapon("旧剑", 100);
        wepFlag[0] = 3;
        menu();
        reset(false);
        // No returns to the option screen with gameSpeed back at 1 and all progress kept.
        assertTrue(host.until(() -> scene().mFlag == OPTION_FLAG && gameSpeed == 1, 20));
        assertEquals(777, carryMoney);
        assertTrue(tutorialFlag[0]);
        host.tap(470, 110);
        assertTrue(host.until(() -> scene().mFlag == OPTION_DECIDE && gameSpeed == 0, 100));
        host.tap(180, 460);
        assertTrue(host.until(() -> scene() instanceof SceneTitle, 80));
        assertEquals(0, carryMoney);
        assertFalse(tutorialFlag[0]);
        // After Yes the slot stays bought (flag 2) but holds no weapon.
        assertEquals(2, wepFlag[0]);
        SceneMenu menu = menu();
        // A reset game opens the menu with the first tutorial talk again.
        assertArrayEquals(text("Data/Talk/Tutorial/Tutorial0.txt"), field("mTalkList"));
        assertNotNull(menu);
    }

    @Test
    public void aCutSaveFileKeepsWhatItHoldsAndTheGameStillStarts() throws Exception {
        title();
        host.controller.pause().stop().destroy();   // the pause saves every file
        // Mode 0 is Context.MODE_PRIVATE, so States.txt is replaced with a file holding only its
        // first two lines.
        try (java.io.FileOutputStream f = host.activity().openFileOutput("States.txt", 0)) {
            f.write("7\n9\n".getBytes());           // cut after advExp
        }
        host.start();
        // The two lines that exist are still read in, and the title is still reached.
        assertEquals(7, advLv);
        assertEquals(9, advExp);
        title();
    }

    /**
     * Returns the first line of one of the app's private files, or null if it is empty.
     */
    String firstLine(String file) throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(host.activity().openFileInput(file)))) {
            return r.readLine();
        }
    }

    @Test
    public void progressIsSavedOnSceneChangeAndPauseAndARestartContinues() throws Exception {
        title();
        tutorialFlag[0] = tutorialFlag[1] = true;
        carryMoney = 4321;
        carryMetal[2] = 7;
        carryMat[40] = 3;
        flagMat[40] = true;
        wepSt[1] = weapon("留存剑", 555);
        // A vertex with a fraction checks that floats are saved without rounding.
        wepSt[1].verts[13] = 77.5f;
        wepFlag[1] = 3;
        wepSelect = 1;
        advLv = 9;
        plusAt = 4;
        chapterWepFlag = 2;
        resultList.add(result(RESULT_KILLER, 100, 1003));
        dungeonRoom[3][4] = true;
        dungeonComp[2][1] = 1170;
        roomSelect = 3;
        menu();
        // Entering the menu changes scene, which wrote money as the first line of Item.txt and the
        // first tutorial flag as the first line of Data.txt.
        assertEquals("the scene change saved the items", "4321", firstLine("Item.txt"));
        assertEquals("true", firstLine("Data.txt"));
        // Changed after the scene-change save, so only the pause in restart() can carry 4400 over.
        carryMoney = 4400;
        host.restart();
        assertEquals("the pause saved", 4400, carryMoney);
        assertEquals(7, carryMetal[2]);
        assertEquals(3, carryMat[40]);
        assertTrue(flagMat[40]);
        assertEquals(3, wepFlag[1]);
        assertEquals(1, wepSelect);
        assertEquals("留存剑", wepSt[1].itm.st.mName);
        assertEquals(555, wepSt[1].itm.st.mAtk);
        assertEquals(77.5f, wepSt[1].verts[13], 0);
        assertEquals(9, advLv);
        assertEquals(4, plusAt);
        assertEquals(2, chapterWepFlag);
        assertTrue(tutorialFlag[1]);
        assertEquals(1, resultList.size());
        assertEquals(1003, resultList.get(0).mSpeed);
        assertTrue(dungeonRoom[3][4]);
        assertEquals(1170, dungeonComp[2][1]);
        assertEquals(3, roomSelect);
        // endTime is restored from the first line of Time.txt.
        assertEquals(Long.parseLong(firstLine("Time.txt")), endTime);
        menu();
        // With tutorial flags 0 and 1 set, the dungeon button (index 4) shows and the Tutorial2
        // talk opens.
        assertTrue("the dungeon is open", host.until(() -> ((ObjectButton[]) field("mMenu"))[4].mFrame >= 25, 40));
        assertArrayEquals(text("Data/Talk/Tutorial/Tutorial2.txt"), field("mTalkList"));
    }
}
