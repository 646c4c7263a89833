/*
 * Draws a full-screen background bitmap centred on the 640x960 screen. It is drawn in either the
 * normal pass or the UI pass, depending on adFlag, and fades in while mFrame is under 25.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

//背景
public class ObjectBack extends ObjectBase {

    ObjectBack(int _width, int _height, Bitmap _img){
        super(_width, _height, 1, _img , 1.00);

        mPosX = SCREEN_X/2;
        mPosY = SCREEN_Y/2;
        // Starting at 25 skips the fade and draws the image fully opaque.
        mFrame = 25;
    }

    @Override public void init() {}
    @Override public type getType() {return type.BACK;}

    @Override public void update() {
        super.update();
    }

    @Override public void draw(Canvas _canvas) {

        if (!adFlag) {
            //mFrameが25未満のとき、透明化を行う
            Paint paint = new Paint();
            if (mFrame < 25) {
                // Alpha is mFrame*10, so mFrame 20 draws at alpha 200.
                paint.setAlpha(mFrame*10);
            }
            //描画
            setDraw();
            _canvas.drawBitmap(mImg, mSrc, mDst, paint);
        }
    }

    @Override public void drawUI(Canvas _canvas) {
        // The reverse of the check in draw, so each frame the image is drawn in exactly one of the
        // two passes.
        if (adFlag) {
            Paint paint = new Paint();
            if (mFrame < 25) {
                paint.setAlpha(mFrame * 10);
            }
            //描画
            setDraw();
            _canvas.drawBitmap(mImg, mSrc, mDst, paint);
        }
    }

}
