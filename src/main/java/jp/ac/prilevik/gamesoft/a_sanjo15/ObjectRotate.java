/*
 * Draws a bitmap rotated about a pivot at its position, with either normal or additive blending. A
 * flag-driven set of effects runs on it: fade-in, a narrowing back-and-forth swing, a hold, a
 * grow-from-centre and three fade-outs that end in DEAD. Every update applies the state step
 * first, then adds mAuto degrees of spin, then calls movePos.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ObjectRotate extends ObjectBase {
    /**
     * Angle in degrees, passed to Canvas.rotate.
     */
    int mRot;
    /**
     * Degrees added to mRot every update; 0 means no automatic spin.
     */
    int mAuto;

    ObjectRotate( Bitmap _img, double _scale, int _rot, float _posX, float _posY, double _pivotX, double _pivotY ){
        super(_img.getWidth(), _img.getHeight(), 1, _img, _scale);

        // 汎用初期化
        mRot = _rot;
        mPosX = _posX;
        mPosY = _posY;
        // Moves the destination rect so the pivot sits at the fraction (_pivotX, _pivotY) of the
        // scaled image; 0.5, 0.5 rotates about the centre.
        mDst.offsetTo((int)(-width * _pivotX * _scale),(int)(-height * _pivotY * _scale)); // 描画基準点へ移動
        mFlag = 10; // フェードイン中
        mAuto= 0; // 自動回転
    }

    public void init(){}

    public type getType(){
        return type.ROT;
    }

    public void update(){
        // フラグ状態に合わせて動く //
        switch(mFlag) {
            case 9: //ウィンドウの重力
                mVecY++;
                break;

            case 10: // フェードイン
                mFrame++;
                if(mFrame >= 25) {
                    mFrame = 25;
                    mFlag = 0; //何もない
                }
                break;

            case 11: //星背景
                // Swing length in updates; state 12 counts it down to 0.
                mSub =25;
                mFlag++; // 進行
                break;

            case 12: // 星背景回転
                // ウィンドウの透過フェードインと合わせて終了待ち
                mFrame++;
                mSub--;
                mNum++;
                // 反転回転
                mRot =(int) (Math.sin(mNum / (float)mSub) * mSub );
                if(mSub <=0 ){
                    mFrame = 25;
                    mFlag++; // 進行
                }
                break;

            case 13: // 星背景待機
                // Holds for 25 more updates (frame 25 to 50) before fading out.
                mFrame++;
                if(mFrame >= 50){
                    mFlag = 50; // フェードアウト
                }
                break;

            case 15: // ウィンドウ拡大
                if(mSub > 0) {
                    // mSub is the growth still to apply and must be set before entering state 15.
                    // Each side moves by a twelfth plus one; for example, 24 gives steps of 3, 2,
                    // 2, 1, 1, 1, 1, 1 before reaching 0.
                    int step = (mSub / 12)+1;
                    mDst.left -= step;
                    mDst.top -= step;
                    mDst.right += step;
                    mDst.bottom += step;
                    mSub -= step * 2;
                } else {
                    mFlag = 0; //何もない
                }
                break;

            case 50: // 逆再生 フェードアウト
                // From 25 this reaches 0 in five updates.
                mFrame -= 5;
                if(mFrame <= 0){
                    mFrame = 0;
                    mFlag = DEAD;
                }
                break;

            case 51: // 回転フェードアウト
                mFrame -= 1;
                // Spins back 12 degrees and shrinks the rect by 4 pixels in each dimension per
                // update.
                mRot -= 12;
                mDst.left += 2;
                mDst.top += 2;
                mDst.right -= 2;
                mDst.bottom -= 2;
                if(mFrame <= 0){
                    mFrame = 0;
                    mFlag = DEAD;
                }
                break;

            case 52: // フェードアウト
                mFrame --;
                if(mFrame <= 0){
                    mFrame = 0;
                    mFlag = DEAD;
                }
                break;
        }// スイッチ終了

        // Auto rotation is added in every state, including after a fade sets mFlag to DEAD.
        mRot += mAuto;
        movePos();
    }

    public void draw(Canvas _canvas){
        if(!adFlag) {
            if(mPosX > -mHalfWidth || mPosX < mHalfWidth+SCREEN_X || mPosY > -mHalfHeight || mPosY < mHalfHeight + SCREEN_Y) {
                // 状態と色に合わせて描画
                if (mFrame < 25) {
                    // Alpha follows the frame (at most 240) only during fades. It is reset to 255
                    // after drawing because the same paint object is used on later draws.
                    anti.setAlpha(mFrame * 10);
                }

                _canvas.save();
                // Translating before rotating makes mPosX, mPosY the pivot, since mDst puts the
                // pivot at the origin.
                _canvas.translate(mPosX, mPosY);
                _canvas.rotate(mRot);
                _canvas.drawBitmap(mImg, mSrc, mDst, anti);
                _canvas.restore();
                anti.setAlpha(255);
            }
        }  else {
            if(mPosX > -mHalfWidth || mPosX < mHalfWidth+SCREEN_X || mPosY > -mHalfHeight || mPosY < mHalfHeight + SCREEN_Y) {
                // 状態と色に合わせて描画
                if (mFrame < 25) {
                    add.setAlpha(mFrame * 10);
                }
                _canvas.save();
                _canvas.translate(mPosX, mPosY);
                _canvas.rotate(mRot);
                _canvas.drawBitmap(mImg, mSrc, mDst, add);
                _canvas.restore();
                add.setAlpha(255);
            }
        }
    }
}
