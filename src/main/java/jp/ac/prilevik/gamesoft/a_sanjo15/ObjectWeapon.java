/*
 * Builds a weapon sprite from a blade shape and a handle. A vertex mesh warps a metal texture into
 * the blade, and the handle is attached below it. The result is scaled and mirrored, and both
 * copies are packed side by side in mImg. The draw rect is offset so position and rotation act on
 * a grip point on the handle, and drawing stops once the frame count reaches 0.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class ObjectWeapon extends ObjectBase {
    int mRot;

    /**
     * Handle height in pixels; after construction it holds the height scaled by the rate.
     */
    int handleH;
    boolean dead; // 倒れて消える用

    ObjectWeapon(StatesWeapon _weaponSt, double _rate){
        // 汎用初期化
        super(1,1,1,null,1);

        // 金属 生成用 //
        Bitmap metal =asloader.loadImage("Graphic/Metal/Metal" + _weaponSt.mMat + ".png");

        // 持ち手の画像 //
        Bitmap handle =asloader.loadImage("Graphic/Weapon/Handle" + _weaponSt.mHandle + ".png");
        int[] handle_point = asloader.loadNumbers("Data/Weapon/Handle" + _weaponSt.mHandle +".txt");

        float verts[] = new float[ObjectMetal.VERTS_SIZE];

        // 頂点情報 //
        int tempWidth, left;
        // The canvas takes the wider of blade and handle. For example, a 40-pixel blade on a
        // 60-pixel handle gets left = 10, which centres the blade's x vertices.
        if(_weaponSt.width > handle.getWidth()) {
            // widthの方が大きい場合
            left = 0;
            tempWidth = _weaponSt.width;
        } else {
            // handleの方が大きい場合
            left = (handle.getWidth() - _weaponSt.width) / 2;
            tempWidth = handle.getWidth();
        }
        // x座標のみを 中心合わせにする ( 本当の意味で頂点情報を切り替える )
        for(int i = 0; i < ObjectMetal.VERTS_SIZE; i++){
            // Even entries are x coordinates and odd ones are y, so only x is shifted.
            if(i % 2 == 0){
                verts[i] = (_weaponSt.verts[i] + left);
            } else {
                verts[i] = _weaponSt.verts[i];
            }
        }

        // 刀身・柄を統合 //
        Bitmap weaponBase = Bitmap.createBitmap(tempWidth,_weaponSt.height+handle.getHeight()-handle_point[0], Bitmap.Config.ARGB_8888);
        Canvas canvasWep = new Canvas(weaponBase);

        // 金属画像を 自由変形用 に 貼り付け
        canvasWep.drawBitmapMesh( metal, ObjectMetal.SPLIT_W, ObjectMetal.SPLIT_H, verts, 0, null, 0, null );

        // 持ち手画像を 刀身画像と中心あわせにして 貼り付け
        canvasWep.drawBitmap(handle ,(tempWidth - handle.getWidth()) / 2 , _weaponSt.height - handle_point[0], null);

        // 不要画像を開放
        metal.recycle();
        // Read before the handle bitmap is recycled, because the scaled size and the pivot below
        // use it.
        handleH = handle.getHeight();
        handle.recycle();

        // Bitmapを拡縮して貼り付け
        Bitmap wepImg = Bitmap.createBitmap((int)(tempWidth * _rate) ,(int)((_weaponSt.height+handleH-handle_point[0]) * _rate), Bitmap.Config.ARGB_8888);
        Canvas canvasRate = new Canvas(wepImg);

        // 倍率変更
        Rect rect = new Rect(0, 0, wepImg.getWidth(), wepImg.getHeight());
        // The drawable stretches weaponBase to fill its bounds, which scales it by _rate.
        BitmapDrawable drawableRate = new BitmapDrawable(getResources(), weaponBase); // 情報を転送
        drawableRate.setBounds(rect); // 描画範囲を変更
        drawableRate.draw(canvasRate); // 描画

        // 合成前のBitmapを開放
        weaponBase.recycle();

        // 反転
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        Bitmap weaponRev = Bitmap.createBitmap( wepImg, 0, 0, wepImg.getWidth(), wepImg.getHeight(), matrix, false);

        // 反転させた画像同士を再度合成しなおす
        mImg = Bitmap.createBitmap(wepImg.getWidth() * 2, wepImg.getHeight(), Bitmap.Config.ARGB_8888);
        // 合成用キャンバス生成 ここでwepImgが一本分の刀画像だと確定
        Canvas canvas = new Canvas(mImg);
        // 転送してみる
        canvas.drawBitmap(wepImg, null, rect, null);
        // The same rect is reused: first as the left half for the original, then shifted one width
        // right for the mirror.
        rect.offsetTo(wepImg.getWidth(), 0);
        canvas.drawBitmap(weaponRev, null, rect, null);

        // 不要画像を開放
        wepImg.recycle();
        weaponRev.recycle();

        // 汎用初期化
        mSrc.offsetTo(0,0); // 転送元
        mDst.offsetTo(0,0); // 転送先
        // width is half of mImg, so mSrc and mDst each cover one copy, and mSrc starts on the
        // left, unflipped copy.
        width = mImg.getWidth()/2;
        mHalfWidth = width / 2;
        height = mImg.getHeight();
        mHalfHeight = height/2;
        mSrc.right = width;
        mDst.right = width;
        mSrc.bottom = height;
        mDst.bottom = height;
        mRot = 0;

        // 刀を中心合わせ
        mDst.offsetTo( -mHalfWidth, (int)-(height - (handleH - handle_point[1]) * _rate) );
        handleH = (int)(handleH * _rate);

        adFlag = false; // 加算合成しない
        dead = false; // 生存
    }

    // 常にnullを返す
    private Resources getResources() {
        return null;
    }

    public void init(){}

    public void update(){
        // 常に動く
        movePos();

        // フラグ状態に応じた処理
        switch(mFlag) {
            case 10: // フェードイン中
                mFrame++;
                if(mFrame >= 25) {
                    mFlag = 0;
                }
                break;
            case 11: // 画面下端へ移動
                mVecY = (SCREEN_Y - mPosY) / 10  - 5;

                if(mPosY < SCREEN_Y ) {
                    mPosY = SCREEN_Y;
                    mVecY = 0;
                    mFlag = 0;
                }
                break;
            case 50: // フェードアウト
                // From 25, thirteen steps of 2 take the frame to -1.
                mFrame -= 2;
                if(mFrame <= 0) {
                    // Only a weapon marked dead goes to state DEAD; otherwise it stays at zero alpha
                    // in state 0.
                    if( dead ) { // 死亡
                        mFlag = DEAD ;
                    } else {
                        mFrame = 0;
                        mFlag = 0;
                    }
                }
                break;
            case 51: // 画面外へ移動
                float target = SCREEN_Y*1.5f;
                // Speed is a fifth of the gap plus 5; for example, it is 105 when 500 pixels
                // short.
                mVecY = (target - mPosY) / 5 +5;
                if(mPosY > target ) {
                    mPosY = target;
                    mVecY = 0;
                    mFlag = 0;
                }
                break;
        }
    }

    public void draw(Canvas _canvas){
        // Nothing is drawn at frame 0, so a weapon left in state 0 after a fade stays invisible.
        if(mFrame > 0 && (mPosX > -mHalfWidth || mPosX < mHalfWidth+SCREEN_X || mPosY > -mHalfHeight || mPosY < mHalfHeight + SCREEN_Y)) {
            // 状態と色に合わせて描画
            if ( mFrame < 25 ) {
                anti.setAlpha( mFrame * 10 );
            }

            _canvas.save();
            _canvas.translate( mPosX, mPosY);
            _canvas.rotate( mRot );
            _canvas.drawBitmap(mImg, mSrc, mDst, anti);
            _canvas.restore();
            anti.setAlpha( 255 );
        }
    }

    public type getType() {
        return type.WEAPON;
    }
}
