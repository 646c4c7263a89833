/*
 * Plays the forge screen and then the anneal screen through Host taps, reading private fields
 * through Reflect. forge() reaches the compose screen from the title or the menu, pick() takes
 * cards, and anneal() enters the anneal scene, plays hammer hits and skips to the rank screen.
 * Tests then follow the weapon into storage, replacement, discard or a shop delivery. Before
 * forging, tests may write SceneBase statics such as carried metals, money, unlocked slots and the
 * active quest, and afterwards they assert the statics the screens update. Navigation retries taps
 * until a scene class and flag are reached, so a tap that comes too early is simply repeated.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Issue 4: the forge (SceneCompose) and the anneal (SceneAnneal), played from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ForgeAnnealTest {

    /**
     * Each test method runs on a new instance and so gets a new Host. Teardown always pauses it,
     * because these tests never leave it paused.
     */
    final Host host = new Host();

    @Before
    public void open() { host.start(); }

    @After
    public void close() { host.pause(); }

    static SceneBase scene() { return SceneBase.sceneList.get(0); }

    /**
     * The supplier checks the current scene again on every call, so it can be polled while scenes
     * change.
     */
    static BooleanSupplier at(Class<?> c, int flag) {
        return () -> c.isInstance(scene()) && scene().mFlag == flag;
    }

    /** Taps (x,y) every few frames until the game reaches a state. */
    void tapUntil(float x, float y, BooleanSupplier reached) {
        // At most 60 taps, each followed by a short bounded wait. The final assert fails the test
        // if the state is never reached.
        for (int i = 0; i < 60 && !reached.getAsBoolean(); i++) {
            host.tap(x, y);
            host.until(reached, 4);
        }
        assertTrue(reached.getAsBoolean());
    }

    /**
     * Takes flat (index, count) pairs, so {0, 3, 1, 1} sets metal 0 to 3 and metal 1 to 1. Counts
     * are cast to char.
     */
    static void give(int[] metals, int[] mats) {
        for (int i = 0; i < metals.length; i += 2) SceneBase.carryMetal[metals[i]] = (char) metals[i + 1];
        for (int i = 0; i < mats.length; i += 2) SceneBase.carryMat[mats[i]] = (char) mats[i + 1];
    }

    /** From the menu (title skipped by taps) through the Forge button to a compose screen ready for taps. */
    SceneCompose forge() {
        // From the title: tap until title flag 10, then tap Start until the menu is enabled. From
        // the menu these steps are skipped.
        if (scene() instanceof SceneTitle) {
            tapUntil(320, 480, at(SceneTitle.class, 10));
            tapUntil(320, 780, at(SceneMenu.class, SceneBase.ENABLE));
        }
        tapUntil(50, 910, at(SceneCompose.class, 3));
        SceneCompose c = (SceneCompose) scene();
        ObjectButton[] cards = Reflect.get(c, "mMetalItem");
        // Waits until the first metal card is showing and selectable before any test taps it.
        assertTrue(host.until(() -> cards[0].mFrame > 7 && cards[0].mFlag == 0, 100));
        return c;
    }

    /** Anneal button, READY tap, the hammer's hits while the heat lasts, the sparkles skipped: the rank shown. */
    SceneAnneal anneal(float... hits) {
        tapUntil(320, 910, at(SceneAnneal.class, 6));
        SceneAnneal a = (SceneAnneal) scene();
        // The READY tap switches to hammering (flag 7) at once. Hits are then read as x,y pairs,
        // and flag 9 marks the end of the heat.
        host.tap(320, 480);
        assertEquals(7, a.mFlag);
        for (int i = 0; i < hits.length; i += 2) host.tap(hits[i], hits[i + 1]);
        assertTrue(host.until(() -> a.mFlag == 9, 600));
        // Taps skip the sparkles until flag 10 shows the rank.
        tapUntil(320, 480, () -> a.mFlag == 10);
        return a;
    }

    /** Taps a card once it is shown and selectable. */
    void pick(ObjectButton card) {
        assertTrue(host.until(() -> card.mFrame > 7 && card.mFlag == 0, 100));
        host.tap(card.mPosX, card.mPosY);
    }

    static ObjectButton[] choices(SceneBase s, String dialog) {
        ObjectDialog d = Reflect.get(s, dialog);
        return d.mChoices;
    }

    void yes(SceneBase s, String dialog) {
        ObjectButton[] c = choices(s, dialog);
        // Yes only counts as tappable once its frame reaches 25. Below that it is greyed, as other
        // tests assert.
        assertTrue(host.until(() -> c[0].mFrame >= 25, 100));
        host.tap(c[0].mPosX, c[0].mPosY);
    }

    @Test
    public void forgeButtonComposesTheFallbackMetalAndGoesToAnneal() {
        SceneCompose c = forge();
        // Before forging, a fresh game holds two of metal 0. Picking it as the base is enough to
        // forge.
        assertEquals("a fresh game gets two of metal 0", 2, SceneBase.carryMetal[0]);
        ObjectButton[] slots = Reflect.get(c, "mChoice");
        pick(((ObjectButton[]) Reflect.get(c, "mMetalItem"))[0]);
        assertEquals(0, slots[0].mNum);
        StatesItem mix = Reflect.get(c, "mBareMetal");
        assertEquals("铁", mix.st.mName);
        assertEquals("无", mix.mSpecial);
        assertEquals("一般的", Reflect.get(c, "strSpeed"));
        tapUntil(320, 910, at(SceneAnneal.class, 6));
        SceneAnneal a = (SceneAnneal) scene();
        StatesWeapon w = Reflect.get(a, "mWepSt");
        assertEquals("铁之剑", w.itm.st.mName);
        assertEquals(0, w.mHandle);
        assertEquals(1, (int) Reflect.get(a, "mMix"));
        assertEquals("heat lasts cold+100 frames", 200, (int) Reflect.get(a, "mHeatPow"));
    }

    @Test
    public void mixStatsComeFromBaseSubMetalsAndMaterials() {
        host.frames(2);
        // Gives three of metal 0, one each of metals 1 to 8, and one each of materials 0 and 2.
        // The lock loop then opens all ten slots.
        give(new int[]{0, 3, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8, 1}, new int[]{0, 1, 2, 1});
        for (int i = 0; i < 10; i++) SceneBase.lockChoice[i] = true;
        SceneCompose c = forge();
        StatesItem mix = Reflect.get(c, "mBareMetal");
        ObjectButton[] slots = Reflect.get(c, "mChoice");
        // nine metals fill two pages of eight cards; the arrows turn them
        host.tap(320, 825);
        assertEquals(1, (int) Reflect.get(c, "pageMetal"));
        host.tap(320, 435);
        assertEquals(0, (int) Reflect.get(c, "pageMetal"));
        ObjectButton[] metals = Reflect.get(c, "mMetalItem");
        pick(metals[0]);                        // base: iron 100/100/300/100/400
        pick(metals[0]);                        // sub: iron, +20%
        pick(metals[1]);                        // sub: copper 140/90/280/150/250, exp 115, +20%
        assertEquals(1, slots[2].mNum);
        assertEquals("one pure and one mixed metal is a steel", "★铁钢", mix.st.mName);
        assertEquals(155, mix.st.mLife);        // (100+20+28)*1.05
        assertEquals(144, mix.st.mAtk);         // (100+20+18)*1.05
        assertEquals(416, mix.st.mSpeed);
        assertEquals(150, mix.mCold);
        assertEquals(530, mix.mHard);
        assertEquals("经验值Lv2 ", mix.mSpecial);
        // the material tab: bone (life 115%) and scale (life 125%, hard 110%) multiply
        host.tap(420, 375);
        assertEquals(1, (int) Reflect.get(c, "mMode"));
        ObjectButton[] mats = Reflect.get(c, "mMatItem");
        pick(mats[0]);
        pick(mats[1]);
        assertEquals(2, slots[6].mNum);
        assertEquals(221, mix.st.mLife);        // 155 * 1.15 * 1.25
        assertEquals(144, mix.st.mAtk);
        assertEquals(583, mix.mHard);           // 530 * 1.10
        // removing the copper leaves one pure sub: a pure iron, only attack raised
        ObjectButton[] tabs = Reflect.get(c, "mSlide");
        assertTrue(host.until(() -> tabs[1].mFrame == 25, 50));
        host.tap(220, 375);
        assertEquals(0, (int) Reflect.get(c, "mMode"));
        host.frames(30);
        host.tap(320, 300);
        // 999 marks an emptied slot. Removing the copper also returns its use count to 0.
        assertEquals(999, slots[2].mNum);
        assertEquals(0, ((int[]) Reflect.get(c, "mMetalUse"))[1]);
        assertEquals("★纯粹铁", mix.st.mName);
        assertEquals(171, mix.st.mLife);        // 120 * 1.43
        assertEquals(126, mix.st.mAtk);         // 120 * 1.05
        assertEquals("无", mix.mSpecial);
    }

    @Test
    public void lockedSlotOpensOnlyWithEnoughMoney() {
        host.frames(2);
        give(new int[]{0, 1}, new int[]{0, 1});
        // One short of the 1200 the first sub slot costs.
        SceneBase.carryMoney = 1199;
        SceneCompose c = forge();
        host.tap(220, 300);                     // sub slot 1: SlotMetal.txt[0] = 1200
        assertTrue(host.until(() -> c.mFlag == 53, 10));
        ObjectButton[] yn = choices(c, "mDecide");
        host.frames(30);
        assertTrue("Yes greyed when money is short", yn[0].mFrame < 25);
        // A greyed Yes has no effect. The dialog stays at flag 53 and the slot stays locked.
        host.tap(yn[0].mPosX, yn[0].mPosY);
        assertEquals(53, c.mFlag);
        assertFalse(SceneBase.lockChoice[1]);
        host.tap(yn[1].mPosX, yn[1].mPosY);
        assertEquals(3, c.mFlag);

        SceneBase.carryMoney = 1200;
        host.frames(20);
        host.tap(220, 300);
        assertTrue(host.until(() -> c.mFlag == 53, 10));
        yes(c, "mDecide");
        assertTrue(SceneBase.lockChoice[1]);
        // The money drains to 0 over frames rather than at once, hence the wait.
        assertTrue(host.until(() -> SceneBase.carryMoney == 0, 40));

        // the next metal slot costs SlotMetal.txt[1] = 4500; the material row its own 1500
        SceneBase.carryMoney = 4499;
        host.frames(20);
        host.tap(320, 300);
        assertTrue(host.until(() -> c.mFlag == 53, 10));
        host.frames(30);
        // 4499 is one short of 4500 for the next metal slot, so Yes is greyed again.
        assertTrue(choices(c, "mDecide")[0].mFrame < 25);
        host.tap(choices(c, "mDecide")[1].mPosX, choices(c, "mDecide")[1].mPosY);
        ObjectButton[] tabs = Reflect.get(c, "mSlide");
        assertTrue(host.until(() -> tabs[0].mFrame == 25, 50));
        host.tap(420, 375);
        host.frames(30);
        host.tap(220, 300);                     // material slot 6
        assertTrue(host.until(() -> c.mFlag == 53, 10));
        yes(c, "mDecide");
        assertTrue(SceneBase.lockChoice[6]);
        // The material row's slot is bought for 1500 out of the 4499, which leaves 2999.
        assertTrue(host.until(() -> SceneBase.carryMoney == 4499 - 1500, 40));
    }

    @Test
    public void hammeringMovesTheBarAndTheBladeIsStoredToItsShape() {
        pick(((ObjectButton[]) Reflect.get(forge(), "mMetalItem"))[0]);
        SceneAnneal a = anneal(320, 780, 320, 760, 300, 740, 340, 740, 320, 720);
        float[] v = ((ObjectMetal) Reflect.get(a, "mMetal")).mVerts;
        StatesWeapon w = Reflect.get(a, "mWepSt");
        int rl = Reflect.get(a, "rankLife"), ra = Reflect.get(a, "rankAtk"), rs = Reflect.get(a, "rankSpeed");
        boolean moved = false;
        // The bar starts with x alternating 285 and 355, and y = 720 + 20 × (i / 4), so i = 5
        // expects 740. Any coordinate more than 0.5 away shows that a hit moved the bar.
        for (int i = 0; i < 44; i++) moved |= Math.abs(v[i] - (i % 2 == 0 ? 285 + 70 * ((i / 2) % 2) : 720 + 20 * (i / 4))) > 0.5;
        assertTrue("the hammer moved the bar", moved);
        for (int r : new int[]{rl, ra, rs}) assertTrue(r >= 0 && r <= 4);
        // rankAll is the integer mean of the three ranks, so ranks 1, 0 and 1 give 0.
        assertEquals((rl + ra + rs) / 3, (int) Reflect.get(a, "rankAll"));
        assertTrue(w.itm.st.mLife >= 100 && w.itm.st.mAtk >= 100);
        assertEquals(w.itm.st.mLife, w.maxLife);
        float top = 960, bottom = 0;
        // Takes the extremes of the odd (y) slots after int truncation. The stored height must
        // equal bottom minus top.
        for (int i = 1; i < 44; i += 2) { top = Math.min(top, (int) v[i]); bottom = Math.max(bottom, (int) v[i]); }
        assertEquals("blade height is the bar's own", (int) (bottom - top), w.height);
        float stored = 960;
        for (int i = 1; i < 44; i += 2) stored = Math.min(stored, w.verts[i]);
        // The stored outline is shifted so that its topmost y is at 0 or just above it.
        assertTrue("no empty band above the blade", stored < 1);
        assertNotNull(Reflect.get(a, "mWepFinish"));
    }

    @Test
    public void unhammeredBarScoresByThePointFilesAndKeepsItsHeight() {
        pick(((ObjectButton[]) Reflect.get(forge(), "mMetalItem"))[0]);
        SceneAnneal a = anneal();
        StatesWeapon w = Reflect.get(a, "mWepSt");
        // bar x 285/355, y 720..920: LifePoint 4 x 25, AttackPoint 0, SpeedPoint 58 + 58
        assertEquals(200, w.itm.st.mLife);
        assertEquals(100, w.itm.st.mAtk);
        assertEquals(648, w.itm.st.mSpeed);    // (100+116) * (600-300) / 100
        assertEquals(1, (int) Reflect.get(a, "rankLife"));
        assertEquals(0, (int) Reflect.get(a, "rankAtk"));
        assertEquals(1, (int) Reflect.get(a, "rankSpeed"));
        assertEquals(0, (int) Reflect.get(a, "rankAll"));
        // The unhammered bar spans x 285 to 355, a width of 70.
        assertEquals(70, w.width);
        assertEquals("top 720 to bottom 920", 200, w.height);
        assertEquals(0f, w.verts[1], 0f);
    }

    @Test
    public void firstWeaponIsKeptThenASecondBuysAFreeSlot() {
        pick(((ObjectButton[]) Reflect.get(forge(), "mMetalItem"))[0]);
        SceneAnneal a = anneal();
        StatesWeapon first = Reflect.get(a, "mWepSt");
        assertEquals("one of two metals used", 1, SceneBase.carryMetal[0]);
        assertEquals(1, SceneBase.resWeapon);
        States r = SceneBase.resultList.get(0);
        // The first weapon adds a result card whose life, attack and speed fields read 52, 1 and
        // 100.
        assertEquals("weapon 1 earns metal 0", 52 + "/1/100", r.mLife + "/" + r.mAtk + "/" + r.mSpeed);
        host.tap(320, 480);
        assertTrue(host.until(at(SceneMenu.class, SceneBase.ENABLE), 200));
        assertEquals(3, SceneBase.wepFlag[0]);
        // The stored slot holds the same object the anneal scene built, not another instance.
        assertSame(first, SceneBase.wepSt[0]);

        // One short of the 3000 needed to buy weapon slot 1.
        SceneBase.carryMoney = 2999;
        pick(((ObjectButton[]) Reflect.get(forge(), "mMetalItem"))[0]);
        SceneAnneal a2 = anneal();
        StatesWeapon second = Reflect.get(a2, "mWepSt");
        host.tap(320, 480);
        assertTrue(host.until(() -> a2.mFlag == 61, 20));
        ObjectButton[] rows = choices(a2, "mSelect");
        assertTrue(host.until(() -> rows[2].mFrame >= 25, 100));
        // In this list row 0 is discard, row 1 is slot 0 and row 2 is slot 1.
        host.tap(320, rows[2].mPosY);           // slot 1 is locked: SlotWeapon.txt[0] = 3000
        assertTrue(host.until(() -> a2.mFlag == 67, 10));
        ObjectButton greyed = choices(a2, "mDecide")[0];
        host.frames(30);
        assertTrue(greyed.mFrame < 25);
        host.tap(greyed.mPosX, greyed.mPosY);
        assertEquals(0, SceneBase.wepFlag[1]);
        ObjectButton no = choices(a2, "mDecide")[1];
        host.tap(no.mPosX, no.mPosY);
        assertEquals(61, a2.mFlag);
        SceneBase.carryMoney = 3000;
        host.tap(320, rows[2].mPosY);
        assertTrue(host.until(() -> a2.mFlag == 67, 10));
        yes(a2, "mDecide");
        // Buying moves slot 1 from flag 0 to 2. The next tap on the row stores the weapon and sets
        // flag 3.
        assertEquals(2, SceneBase.wepFlag[1]);
        assertTrue(host.until(() -> SceneBase.carryMoney == 0, 40));
        host.tap(320, rows[2].mPosY);
        assertSame(second, SceneBase.wepSt[1]);
        assertEquals(3, SceneBase.wepFlag[1]);
        assertTrue(host.until(at(SceneMenu.class, SceneBase.ENABLE), 200));
    }

    @Test
    public void laterWeaponReplacesAStoredOneOrIsDiscarded() {
        host.frames(2);
        give(new int[]{0, 2}, new int[0]);
        // The weapon counter starts at 5 and must rise by one for each forged weapon, whether it
        // is kept or discarded.
        SceneBase.resWeapon = 5;
        StatesWeapon kept = SceneBase.wepSt[0];
        kept.itm.st.mName = "旧剑";
        kept.itm.st.mLife = kept.maxLife = kept.itm.st.mAtk = 150;
        kept.width = 70;
        kept.height = 200;
        // Gives the kept weapon a simple outline: x alternates 0 and 70, and y steps by 20 every
        // four slots.
        for (int i = 0; i < 44; i++) kept.verts[i] = i % 2 == 0 ? 70 * ((i / 2) % 2) : 20 * (i / 4);
        SceneBase.wepFlag[0] = 3;
        pick(((ObjectButton[]) Reflect.get(forge(), "mMetalItem"))[0]);
        SceneAnneal a = anneal();
        StatesWeapon made = Reflect.get(a, "mWepSt");
        assertEquals(1, SceneBase.carryMetal[0]);
        assertEquals(6, SceneBase.resWeapon);
        host.tap(320, 480);
        assertTrue(host.until(() -> a.mFlag == 61, 20));
        ObjectButton[] rows = choices(a, "mSelect");
        assertTrue(host.until(() -> rows[1].mFrame >= 25, 100));
        // Slot 0 already holds a weapon, so its row asks to replace it (flag 66) instead of
        // storing directly.
        host.tap(320, rows[1].mPosY);           // slot 0 holds a weapon: replace it
        assertTrue(host.until(() -> a.mFlag == 66, 10));
        yes(a, "mDecide");
        assertSame(made, SceneBase.wepSt[0]);
        assertTrue(host.until(at(SceneMenu.class, SceneBase.ENABLE), 200));

        pick(((ObjectButton[]) Reflect.get(forge(), "mMetalItem"))[0]);
        SceneAnneal b = anneal();
        assertEquals("the metal is used even if the weapon is discarded", 0, SceneBase.carryMetal[0]);
        host.tap(320, 480);
        assertTrue(host.until(() -> b.mFlag == 61, 20));
        ObjectButton[] rows2 = choices(b, "mSelect");
        assertTrue(host.until(() -> rows2[0].mFrame >= 25, 100));
        // Row 0 discards. After Yes the stored weapon is left in place and only the counter rises.
        host.tap(320, rows2[0].mPosY);          // discard
        assertTrue(host.until(() -> b.mFlag == 65, 10));
        yes(b, "mDecide");
        assertTrue(host.until(at(SceneMenu.class, SceneBase.ENABLE), 200));
        assertSame("the stored weapon stays", made, SceneBase.wepSt[0]);
        assertEquals(7, SceneBase.resWeapon);
    }

    @Test
    public void orderedWeaponIsDeliveredToTheShop() {
        host.frames(2);
        // An active quest makes the anneal end go to flag 62, with five rows headed by a deliver
        // choice.
        StatesRequest q = SceneBase.actQuest;
        q.mFlag = true;
        q.mName = "练习用的剑";
        q.mClient = "客人";
        q.mAtk = 50;
        q.reward = 300;
        pick(((ObjectButton[]) Reflect.get(forge(), "mMetalItem"))[0]);
        SceneAnneal a = anneal();
        StatesWeapon made = Reflect.get(a, "mWepSt");
        host.tap(320, 480);
        assertTrue(host.until(() -> a.mFlag == 62, 20));
        ObjectButton[] rows = choices(a, "mSelect");
        assertEquals(5, rows.length);
        assertTrue(host.until(() -> rows[0].mFrame >= 25, 100));
        host.tap(320, rows[0].mPosY);           // deliver
        assertTrue(host.until(() -> a.mFlag == 64, 10));
        yes(a, "mDecide");
        assertTrue(host.until(() -> scene() instanceof SceneShop, 200));
        assertSame(made, Reflect.get(scene(), "weapon"));
        // Delivery hands the same weapon object to the shop and does not store it, so slot 0 stays
        // at flag 2.
        assertEquals("the weapon is not stored", 2, SceneBase.wepFlag[0]);
    }
}
