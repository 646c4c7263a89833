/*
 * Moves a sprite that, once setTarget gives it a point, spirals inward onto that point; it can
 * later be flicked up and dropped. setTarget measures the distance and angle from the target and
 * starts state 12. The spiral then shrinks the radius and turns the angle each update, placing the
 * sprite on that circle directly.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

public class ObjectStream extends ObjectBase {
    ObjectBase mTarget = null;
    /**
     * Angle in radians from the target to the sprite during the spiral; state 10 subtracts it from
     * mNum instead.
     */
    double mRad;
    float mTargetX;
    float mTargetY;

    ObjectStream(Bitmap _img,float _posX, float _posY){
        super(_img.getWidth(), _img.getHeight(), 1, _img,1);
        // 汎用初期化
        mPosX = _posX;
        mPosY = _posY;
        mFlag = 0;
       setDraw();
    }

    public void init(){}

    public void update(){
        // フラグに合わせて動く
        switch (mFlag) {
            case 10: // 飛行中
                mFrame++;
                mNum -= mRad;
                if(mNum <= 0) {
                    mPosX = mTargetX;
                    mPosY = mTargetY;
                    mFlag++;
                    mVecX = 0;
                    mVecY = 0;
                }
                break;

            case 12: // 渦巻き吸い込み
                mFrame++;
                // The radius loses a tenth plus one each update (100, 89, 80, 71, ...) while the
                // angle turns by 0.26 rad.
                mNum -= (mNum / 10) + 1;
                mRad -= 0.26;
                mPosX = mTargetX + (float)(Math.cos( mRad ) * mNum);
                mPosY = mTargetY + (float)(Math.sin( mRad ) * mNum);

                if(mNum <= 0) {
                    mFlag =1;
                    mVecX = 0;
                    mVecY = 0;
                }
                break;

            case 30: // 消え始め
                // A one-time change of -20; state 31 then adds 4 per update, bringing mVecY back
                // to 0 after five updates.
                mVecY -= 20;
                mFlag++;
                break;

            case 31: // 消え中
                mVecY += 4;
                break;
        }

        movePos();
    }

    public void draw(Canvas _canvas) {
        // フェードインアウト
        Paint paint = new Paint();
        LightingColorFilter li;
        if (mFrame < 25) {
            // The multiply colour's alpha is ignored by the filter, so the RGB channels stay
            // white and the fade-in is the paint's alpha.
            li = new LightingColorFilter(Color.argb(mFrame * 25, 255, 255, 255), 0);
            paint.setAlpha(mFrame * 10);
        } else {
            li = new LightingColorFilter(0xffffff, 0);
        }
        paint.setFilterBitmap(true);
        paint.setColorFilter(li);

        setDraw();
        _canvas.drawBitmap(mImg, mSrc, mDst, paint);
    }

    public type getType() {
        return type.BUTTON;
    }

    public void setTarget(float _x,float _y) {
        mTargetX = _x;
        mTargetY = _y;

        float x = mPosX - mTargetX;
        float y = mPosY - mTargetY;

        mNum = (int)Math.sqrt(x*x + y * y);
        mRad = Math.atan2( y, x );

        mFlag = 12; // 吸い込み開始!
    }
}
