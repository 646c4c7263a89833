/*
 * Darkens the screen behind a result window and a spinning additive light. The overlay fades in
 * and plays a sound once. While idle it steps the window's and light's frame counters up to 25.
 * State 50 hands both children their exit states, and the overlay then fades itself out to DEAD.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class ObjectResult extends ObjectBase {
    public ObjectButton mWindow = null;
    public ObjectRotate mLight = null;

    ObjectResult(Bitmap _window, Bitmap _light) {
        // The base gets a 1x1 bitmap because only a full-screen colour is drawn.
        super(1,1,1,Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888),1);

        // 汎用初期化
        mPosX = SCREEN_X / 2;
        mPosY = SCREEN_Y / 2;
        mFlag = 10; // フェードイン
        // 回転するライト
        mLight = new ObjectRotate(_light,1,0,SCREEN_X/2,SCREEN_Y/2 - 130,0.5,0.5);
        mLight.mAuto = 4;  // 時計回転にする
        mLight.adFlag = true; // 加算合成
        // State 0 skips the light's own fade-in; this object's state 0 advances the light's frame
        // instead.
        mLight.mFlag = 0;
        // リザルトウィンドウ
        mWindow = new ObjectButton(_window,1,SCREEN_X/2,SCREEN_Y/2 - 130);
        mWindow.mFlag = WAIT;  // ボタンさせない!
    }

    public void init(){}

    public void update(){
        // フラグ状態 //
        switch(mFlag) {
            case 0: // 何もない
                if(mWindow.mFrame < 25) {
                    mWindow.mFrame++;
                    mLight.mFrame++;
                }
                break;
            case 10: // フェードイン
                // Steps of 3 reach 27 on the ninth update, which is clamped to 25.
                mFrame += 3;
                if(mFrame >= 25){
                    mFrame = 25;
                    mFlag = 0;
                    // リザルトSE
                    SceneBase.Audio.sound(AudioControl.SE_WEAPON,0.8f, 0.7f);
                }
                break;
            case 50: // 完全フェードアウト指令
                mWindow.mFlag = DAMAGE;
                mLight.mFlag = 50;
                mFlag++;
                break;
            case 51: // 完全フェードアウト
                // Each update removes a tenth plus one (25, 22, 19, 17, 15, ...), so the fade
                // slows near zero.
                mFrame -= (mFrame /  10)+1;
                if(mFrame <= 0){
                    mFrame = 0;
                    mFlag = DEAD;
                }
                break;
        }
    }

    public void draw(Canvas _canvas){
        // 背景
        if(mFrame > 0){
            // Alpha peaks at 125 (25 × 5), a half-dark veil.
            _canvas.drawColor(Color.argb(mFrame * 5,0,0,0));
        }
    }

    public type getType() {
        return type.BUTTON;
    }
}
