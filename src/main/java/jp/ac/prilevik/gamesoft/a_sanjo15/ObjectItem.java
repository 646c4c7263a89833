/*
 * Item that pops out at a random upward angle, falls under gravity and bounces to rest at height
 * mLand. After resting it waits, then flashes faster and faster until it dies. setVec instead
 * pulls it toward a target by an eighth of the distance each frame. findItem makes it drift left 8
 * pixels per frame until it leaves the screen.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ObjectItem extends ObjectBase {
	static final char ITEM_MOVE = 8;
	final float ITEM_GRAVITY = 1.4f;
	static final int ITEM_SIZE = 48;

	private int mCnt;
	private int mFlash;			//点滅カウンタ
	private int mLand;			//着地する高さ

	ObjectItem(Bitmap _img,double _scale,float _posX,float _posY,int _land,int _num){
		super(_img.getWidth(),_img.getHeight(),1,_img,_scale);

		mPosX = _posX;
		mPosY = _posY;
		mFlag = 10;
		mFrame = 25;

		// Angle between 3.925 and 5.495 rad: with y pointing down, sin is negative, so it always
		// flies up, and cos within about ±0.71 sends it left or right.
		double _rad = (Math.random()*1.57)+3.925;
		double _speed = 4+Math.random()*8;
		
		mVecX = (float) (Math.cos(_rad)*_speed);
		mVecY = (float) (Math.sin(_rad)*_speed);

		mLand = _land;
		mNum = _num;
		setDraw();
	}
	@Override
	public void init() {
	}
	@Override
	public void update() {
		switch(mFlag){
		case WAIT:		//待機
			mCnt++;
			if(mCnt > 100)	mFlag = 50;
			break;
		case 10:	//登場　かっ飛ばす
			mVecY += ITEM_GRAVITY;
			// Each landing keeps 70% of the sideways speed and reverses 20% of the fall; falling
			// at 10 bounces at -2 and goes on, falling at 4 gives -0.8, which is at least -1, so
			// it stops.
			if(mPosY >= mLand){
				mVecX *= 0.7f;
				mVecY *= -0.2f;
				mPosY = mLand;
				if(mVecY >= -1){
					mVecX = 0;
					mVecY = 0;
					mPosY = mLand-1;	//これにより確実に落ちなくなる
					mFlag = WAIT;
				}
			}
			break;
		case 11:	//移動
			mVecX = (targetX - mPosX)/8;
			mVecY = (targetY - mPosY)/8;
			// Step squared at most ITEM_MOVE (8) means the target is within about 22.6 pixels,
			// since (d/8)² ≤ 8 gives d² ≤ 512.
			if(mVecX*mVecX + mVecY*mVecY <= ITEM_MOVE )	aniPage = 10;
			break;
		case 50:	//回収（正確には回収のための準備状態に移行）
			mCnt--;
			mFlash++;
			if(mCnt <= 0){
				mFrame = 0;
				mFlag = DEAD;
			}
			// mCnt falls each frame, so the cosine period shortens and the flashing speeds up;
			// negative results hide the item through the mFrame > 0 check in draw.
			mFrame = (int) ( Math.cos(mFlash/(mCnt/4.0))*12 );
			break;
		}
		
		//払いのける
		if(mSub == 10 && mFlag != 11){
			mPosX -= 8;
		}

		if(mPosX + mHalfWidth < 0)	mFlag = DEAD;
		movePos();
	}

	@Override
	public void draw(Canvas _canvas) {
		if(mFrame > 0){
			Paint paint = new Paint();
			if(mFrame < 25){
				paint.setAlpha(mFrame*10);
			}
			setDraw();
			_canvas.drawBitmap(mImg, mSrc, mDst,paint);
		}
	}
	public type getType(){
		return type.ITEM;
	}

	//指定座標へアイテムを移動させる
	@Override
	public void setVec(float _x, float _y){
		targetX = (int)_x;
		targetY = (int)_y;
		mFlag = 11;
	}
	private int targetX;
	private int targetY;

	public void findItem(){
		mVecX = 0;
		mVecY = 0;
		mPosY = mLand;
		mSub = 10;		//払いのけ状態
	}
}
