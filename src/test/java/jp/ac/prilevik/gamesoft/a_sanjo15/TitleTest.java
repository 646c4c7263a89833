/*
 * Runs two game paths through a Host: the title animates to its Start button, and a tap there
 * opens the menu with every menu button registered as a live object; then a resume while the
 * surface is invalid must not stop drawing. Each test boots the activity before and pauses it
 * after.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {

    final Host host = new Host();

    @Before
    public void open() { host.start(); }

    @After
    public void close() { host.pause(); }

    @Test
    public void startOnTheTitleLeadsToTheMenuWithItsFiveButtons() {
        SceneBase title = SceneBase.sceneList.get(0);
        assertTrue(title instanceof SceneTitle);
        // The wait is capped at 600 frames, and until returns false rather than throwing, so the
        // assertion's message names the stalled stage.
        assertTrue("the title's animation reaches its Start button", host.until(() -> title.mFlag == 10, 600));
        ObjectButton smith = Reflect.get(title, "mFontSmith"), logo = Reflect.get(title, "mLogo");
        assertEquals("the last word has landed first", logo.mPosY + 135, smith.mPosY, 0);

        host.tap(320, 780);
        assertTrue(host.until(() -> SceneBase.sceneList.get(0) instanceof SceneMenu
                && SceneBase.sceneList.get(0).mFlag == SceneBase.ENABLE, 100));
        ObjectButton[] bar = Reflect.get(SceneBase.sceneList.get(0), "mMenu");
        for (int i = 0; i < SceneBase.MAX_MENU; i++) {
            assertTrue("menu button " + i, ObjectBase.objList.contains(bar[i]));
        }
    }

    @Test
    public void aResumeWaitsForTheSurfaceBeforeDrawing() throws InterruptedException {
        host.frames(5);
        host.pause();
        HostScreen.valid = false;                    // the device makes the surface again
        try {
            host.controller.resume();
            // Real time rather than frames, because lockCanvas returns null while invalid and no
            // frame is posted.
            Thread.sleep(300);
        } finally {
            // Restored in finally so later tests always get a surface.
            HostScreen.valid = true;
        }
        host.frames(5);                              // throws if the render thread has died
    }
}
