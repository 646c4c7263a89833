// Stand-in for the device around the game: the host's media set-up, the activity's life cycle, the
// finger on the touch screen and the screen's pixels, all in the game's 640x960 space. The start
// (StartGame) and the tests drive MainActivity through it.
package jp.ac.prilevik.gamesoft.a_sanjo15;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import dalvik.system.CloseGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public class Host {

    ActivityController<MainActivity> controller;

    /** Boots MainActivity as the launcher does: create, start, resume (which starts the render thread). */
    public MainActivity start() {
        // As on a device, a player without data fails quietly, and any data source plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A device does not print a stack for each asset handle the game leaves open.
        CloseGuard.setReporter((message, allocationSite) -> {});
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    public MainActivity activity() { return controller.get(); }

    /** Waits until the game has drawn n more frames, letting the main thread run meanwhile. */
    public void frames(int n) {
        int target;
        synchronized (HostScreen.class) { target = HostScreen.frames + n; }
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (HostScreen.class) {
                if (HostScreen.frames >= target) return;
                if (System.currentTimeMillis() > deadline) throw new IllegalStateException("the game stopped drawing");
                try { HostScreen.class.wait(20); } catch (InterruptedException e) { return; }
            }
        }
    }

    /** Waits frame by frame until the game reaches a state; false if it has not within max frames. */
    public boolean until(BooleanSupplier reached, int max) {
        for (int i = 0; i < max; i++) {
            if (reached.getAsBoolean()) return true;
            frames(1);
        }
        return reached.getAsBoolean();
    }

    private void touch(int action, long down, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity().running.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        touch(MotionEvent.ACTION_UP, down, x, y);
        frames(2);
    }

    /** A finger moving from (x1,y1) to (x2,y2) in ten steps of 10 ms: scrolls, then flings. */
    public void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x1, y1);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            touch(i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, down,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        frames(2);
    }

    public void pause() { controller.pause(); }

    /** Resumes and, as a device shows the screen again before the next touch, waits for a frame. */
    public void resume() { controller.resume(); frames(1); }

    /** The player closes the game and opens it again: a new MainActivity on the same app files. */
    public MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /** The next activity the game started (a link's ACTION_VIEW), or null. */
    public Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public Bitmap screen() {
        HostScreen.drawing.lock();
        try { return HostScreen.screen.copy(Bitmap.Config.ARGB_8888, false); }
        finally { HostScreen.drawing.unlock(); }
    }

    public void shot(File png) throws IOException {
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
