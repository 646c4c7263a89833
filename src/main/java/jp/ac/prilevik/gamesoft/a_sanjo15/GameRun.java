/*
 * Runs the game on its own thread. Each loop updates the game and draws it into a fixed 640x960
 * back buffer, which is then scaled and letterboxed onto the surface. resume() starts the thread,
 * and pause() stops BGM, saves data, then stops and joins the thread. run() keeps polling until
 * the surface is valid, then repeats update, draw and a wait that caps the loop near 22 cycles per
 * second. Touches are mapped from device pixels into the 640x960 space and passed to a
 * GestureDetector, whose callbacks forward to SceneBase. linkURL, flash_pow, flash_col and shake
 * are static so other code can set them; this class only consumes or decays them.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

//スレッドでメインループ関係の進行をやってくれるクラス
public class GameRun extends SurfaceView implements GestureDetector.OnDoubleTapListener , GestureDetector.OnGestureListener , Runnable {

    //ＵＲＬリンク先
    static int linkURL = 0;

    //画面サイズ
    static final int SCREEN_X = 640;
    static final int SCREEN_Y = 960;

    //フレーム用変数
    static final long MAX_FPS = 22;
    static final long ONE_SEC_TO_NANO = TimeUnit.SECONDS.toNanos(1);
    /**
     * When false, the next gameDraw skips drawing. waitFunc clears it when a loop overruns its
     * time slot, and gameDraw sets it back right after, so each overrun drops one drawn frame.
     */
    private boolean drawFlag;
    /**
     * Set at the end of waitFunc, so the next measured span covers one update plus one draw.
     */
    private long startTime;

    //スレッド、描画関連
    Thread renderThread = null;
    SurfaceHolder holder = null;
    /**
     * Written by the UI thread in pause and resume, and read by the render thread's loop.
     */
    volatile boolean running = false;
    /**
     * Becomes true only after gBufferRect has been computed, so touch mapping never divides by an
     * unset rectangle.
     */
    private boolean surfaceFlag = false;
    private Rect gDeviceRect = null;
    /**
     * Source rectangle covering the whole back buffer, used by the non-high-mode blit.
     */
    static Rect gBuffer = null;
    /**
     * Letterboxed destination rectangle in device pixels.
     */
    private Rect gBufferRect;
    private Bitmap gBackBuffer = null;
    private Canvas gBufferCanvas = null;

    //画面表示用
    private BitmapDrawable drawable = null;
    public static boolean drawHighMode;

    //フラッシュ関連
    public static int flash_pow;
    public static  int flash_col;
    static final char
            COL_WHITE = 0,
            COL_BLACK = 1,
            COL_RED = 2;

    /**
     * Unshaken left edge of gBufferRect; each shake offset is applied from this value, not from
     * the already shifted position.
     */
    private float bufferPos;

    //画面振動
    public static float shake;




    //ジェスチャー
    GestureDetector gGestureDetector = null;

    //メインの仕組みを実行する
    public GameRun(Context context) {
        super(context);
        holder = getHolder();
        gGestureDetector = new GestureDetector(context , this);

        gBuffer = new Rect(0, 0, SCREEN_X, SCREEN_Y);

        setFocusable(true);

        //静的フィールドの中身を登録
        ObjectBase.initStaticField(context , SCREEN_X , SCREEN_Y);
        FontObject.fontList = new ArrayList<FontObject>();
        drawHighMode = true;

        //オーディオ
        SceneBase.initStaticField(context,SCREEN_X,SCREEN_Y);

        //シーンを表示させる
        new SceneTitle();

        //リンクＵＲＬのリセット
        linkURL = 0;
    }

    //スレッドの実行時間に呼ばれる
    @Override
    public void run() {
        //ゲーム情報などの初期化
        init();

        while (running) {
            // beginSurface returns true while the surface is not ready. The loop then skips
            // update, draw and wait, and checks again right away.
            if (!beginSurface()) {
                gameUpdate();
                gameDraw();
                waitFunc();
            }
        }
    }

    //サスペンドを考慮（スレッドの強制処理）
    public void pause() {

        SceneBase.Audio.stopBGM(false);

        //データセーブ
        SceneBase.dataManager.saveData();

        running = false;
        // The join is retried after each interrupt, so pause returns only once the render thread
        // has ended and no longer touches the surface.
        while (true) {
            try {
                renderThread.join();
                break;
            } catch (InterruptedException e) {}
        }
        // The surface is made again after a pause, so the next run waits until it is valid.
        surfaceFlag = false;
    }

    //再開時に実行する処理
    public void resume() {
        //実行を再開
        running = true;
        // A new Thread is made on every resume because a finished Thread cannot be started again.
        renderThread = new Thread(this);
        renderThread.start();

        //リジューム処理を行う
        SceneBase.resumeFlag = true;

        //オーディオの再開
        SceneBase.Audio.startBGM();
    }

    //サーフェイスから取得したタッチ情報を自作のタッチイベントとして変換・領域外のタッチを無視する
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //タッチイベントの管理
        if(surfaceFlag){
            //座標の修正
            float x = (event.getX() - gBufferRect.left) *
                    ((float)SCREEN_X / (gBufferRect.right - gBufferRect.left));
            // Each coordinate is shifted by the letterbox offset and scaled to game units. With
            // gBufferRect = (0,150)-(1080,1770), a touch at (540,960) becomes (540*640/1080,
            // 810*960/1620) = (320,480).
            float y = (event.getY() - gBufferRect.top) *
                    ((float)SCREEN_Y / (gBufferRect.bottom - gBufferRect.top));

            //設定
            event.setLocation(x, y);

            // Returning true below keeps the rest of the gesture coming to this view. Before the
            // surface is ready, touches are refused.
            gGestureDetector.onTouchEvent(event);

            return true;
        }

        return false;
    }

    //自作タッチシステムへのトランスファー
    @Override public boolean onDown(MotionEvent _event) {SceneBase.listGetOnDown(_event);return false;}
    /**
     * The gesture callbacks return false, and that value is not used by onTouchEvent, which
     * returns true by itself.
     */
    @Override public boolean onSingleTapConfirmed(MotionEvent _event) {return false;}
    @Override public boolean onScroll(MotionEvent downEv, MotionEvent scrollEv, float distX, float distY) {
        SceneBase.listGetScroll(downEv, scrollEv, distX, distY);
        return false;
    }
    @Override public boolean onFling(MotionEvent downEv, MotionEvent fligEv, float _flingX, float _flingY) {
        SceneBase.listGetFling(downEv,fligEv,_flingX,_flingY);
        return false;
    }
    @Override public void onLongPress(MotionEvent arg0) {}
    @Override public void onShowPress(MotionEvent arg0) {}
    @Override public boolean onSingleTapUp(MotionEvent _event) {SceneBase.listGetSingleTap(_event);return false;}
    @Override public boolean onDoubleTap(MotionEvent arg0) {return false;}
    @Override public boolean onDoubleTapEvent(MotionEvent arg0) {return false;}


    //１ループ内の処理が速いときに、処理待ちを起こす
    private void waitFunc() {
        // 1,000,000,000 / 22 = 45,454,545 ns, about 45.5 ms per loop.
        long oneCycle = (ONE_SEC_TO_NANO/MAX_FPS);
        long elapsedTime = (System.nanoTime() - startTime);
        long sleepTime = (oneCycle - elapsedTime);
        if (sleepTime < 0) {
            drawFlag = false;
        }
        try {
            // A negative sleepTime makes TimeUnit.sleep return at once, so an overrun loop goes on
            // without waiting.
            TimeUnit.NANOSECONDS.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startTime = System.nanoTime();
    }

    //ゲームしてきな初期化
    private void init()
    {
        // The back buffer and the drawable both wrap the same bitmap, so whatever the scenes draw
        // into gBufferCanvas is what either blit path shows.
        gBackBuffer = Bitmap.createBitmap(SCREEN_X, SCREEN_Y, Bitmap.Config.ARGB_8888);
        gBufferCanvas = new Canvas(gBackBuffer);
        drawable = new BitmapDrawable(getResources(), gBackBuffer);

        //フラッシュ
        flash_pow = 0;
        flash_col = COL_WHITE;
    }

    //サーフェイスからキャンバスを取得できる状態かどうかをセット
    private boolean beginSurface() {
        // The surface size and letterbox are read only on the false-to-true transition of
        // surfaceFlag.
        boolean pause = true;
        // Size and letterbox are computed once the surface is valid, after the start and after each
        // pause; a size change while running is not picked up.
        if (!surfaceFlag) {if (holder.getSurface().isValid()){surfaceFlag = true;gDeviceRect = holder.getSurfaceFrame();setBufferSize();pause = false;}else {pause = true;}}
        else {pause = false;}
        return pause;
    }

    //描画領域の座標を求める
    void setBufferSize(){
        // Fits the 640x960 buffer by the smaller scale factor. For a 1080x1920 surface, rateW =
        // 1.6875 and rateH = 2.0, so the buffer becomes 1080x1620 and is moved down by
        // (1920-1620)/2 = 150.
        gBufferRect = new Rect();
        int tRight = gDeviceRect.right ,
                tBottom = gDeviceRect.bottom;

        double rateW = gDeviceRect.right / (double)SCREEN_X;
        double rateH = gDeviceRect.bottom/ (double)SCREEN_Y;
        double rate = Math.min(rateW, rateH);

        gBufferRect.right = (int)(SCREEN_X * rate);
        gBufferRect.bottom = (int)(SCREEN_Y * rate);

        //画面比に応じて、余白のある方向で描画領域を中央にそろえる
        if (rateW<rateH) {
            int tCenter = Math.abs((tBottom - gBufferRect.bottom)/2);
            gBufferRect.offsetTo(0, tCenter);
        } else {
            int tCenter = Math.abs((tRight - gBufferRect.right)/2);
            gBufferRect.offsetTo(tCenter, 0);
        }

        bufferPos = gBufferRect.left;

    }

    //ゲーム上のすべてのオブジェクトの動作
    private void gameUpdate() {
        // Runs gameSpeed logic steps per drawn frame; a gameSpeed of 0 or less skips updating
        // entirely.
        for (int x = 0; x < SceneBase.gameSpeed; x++)
        {
            SceneBase.listUpdate();
            ObjectBase.listUpdate();
            FontObject.listUpdateFont();
            // The flash fades by 10 per step, so a flash_pow of 255 reaches 0 after 26 steps (the
            // last step clamps -5 up to 0).
            if (flash_pow > 0) {
                flash_pow -= 10;
                if (flash_pow < 0) {
                    flash_pow = 0;
                }
            }

            //画面振動
            gBufferRect.offsetTo((int) (bufferPos + shake), gBufferRect.top);
            // The sign flips and the size shrinks each step, so the buffer shakes left and right:
            // 10, -8, 6.4, and so on. The int cast truncates the offset.
            shake *= -0.8;
        }

        if (linkURL > 0) {

            // loadSentence skips the file's count line, so index linkURL reads line linkURL+2 of
            // the file. Index 0 is never used, because only positive values reach this point.
            String[] URL = ObjectBase.asloader.loadSentence("Data/Link/URL.txt");

            //指定されたページを表示
            Uri link = Uri.parse(URL[linkURL]);

            // Cleared before the activity starts, so the next update does not open the same link
            // again.
            linkURL = 0;

            getContext().startActivity(new Intent(Intent.ACTION_VIEW,link));
        }
    }

    //ゲーム描画（今回は透け透け有効）
    private void gameDraw() {
        if(drawFlag){
            SceneBase.listDraw(gBufferCanvas);
            ObjectBase.listDrawUI(gBufferCanvas);

            //フラッシュ描画
            if (flash_pow > 0) {
                switch (flash_col) {
                    case COL_WHITE:
                        gBufferCanvas.drawARGB(flash_pow, 255, 255, 255);
                        break;
                    case COL_BLACK:
                        gBufferCanvas.drawARGB(flash_pow, 0, 0, 0);
                        break;
                    case COL_RED:
                        gBufferCanvas.drawARGB(flash_pow, 255, 0, 0);
                        break;
                    default:
                }
            }

            // Locks the surface only after the whole frame, flash included, is finished in the
            // back buffer, so the surface receives a complete frame.
            Canvas canvas = holder.lockCanvas();

            // The high mode draws through BitmapDrawable bounds; the other mode blits the full
            // buffer rectangle straight into gBufferRect.
            if(drawHighMode){
                drawable.setBounds(gBufferRect);
                drawable.draw(canvas);
            }else{
                canvas.drawBitmap(gBackBuffer, gBuffer, gBufferRect, null);
            }

            // Posting must pair with the lockCanvas above, or the surface stays locked for the
            // next frame.
            holder.unlockCanvasAndPost(canvas);
        }
        //処理落ちしたフレームの次だけ描画を飛ばす
        drawFlag = true;
    }
}
