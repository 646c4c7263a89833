// Stand-in for the device's display: a shadow of SurfaceView whose holder has a valid surface with a
// 640x960 frame and hands out a canvas over a bitmap, so GameRun's own render loop runs and draws.
// Robolectric's stock holder has no surface. Registered in src/test/resources/robolectric.properties.
// A test can take the surface away (valid = false), as a device does while it makes it again: then
// lockCanvas gives null, as on a device.
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class HostScreen extends ShadowSurfaceView {

    static final Bitmap screen = Bitmap.createBitmap(GameRun.SCREEN_X, GameRun.SCREEN_Y, Bitmap.Config.ARGB_8888);
    // frames posted so far; waiters are woken on each post
    static int frames;
    // held from lockCanvas to unlockCanvasAndPost, so a shot never reads a half-drawn frame
    static final ReentrantLock drawing = new ReentrantLock();

    static volatile boolean valid = true;

    private static final Surface surface = new Surface() {
        @Override public boolean isValid() { return valid; }
    };

    private static final SurfaceHolder holder = new SurfaceHolder() {
        @Override public Surface getSurface() { return surface; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, GameRun.SCREEN_X, GameRun.SCREEN_Y); }
        @Override public Canvas lockCanvas() {
            if (!valid) return null;
            drawing.lock();
            return new Canvas(screen);
        }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) {
            drawing.unlock();
            synchronized (HostScreen.class) { frames++; HostScreen.class.notifyAll(); }
        }
        // Callbacks are dropped in this stub, so surfaceCreated, surfaceChanged and
        // surfaceDestroyed never come, unlike Android's holder, which calls them.
        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() { return holder; }
}
