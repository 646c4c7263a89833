/*
 * Scrolls a background image sideways by drawing it as two pieces, the right part from mSrc into
 * mDst and the left part from mExSrc into mExDst right after it, so the image repeats without a
 * gap. The constructor sets the height from _num: 0 is near the top and any other value near the
 * bottom. Only _num 2 sets adFlag, which moves drawing from draw to drawUI, and it alone can get a
 * drift speed. update moves by flow, wraps, eases mFrame between 12 and 25 under flags 7 and 10,
 * and rebuilds both rectangle pairs.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ObjectDungeonBack extends ObjectBase {
	//backgroundを二枚用意し、スクロールさせることで背景スクロールを実現するクラス
	public Rect mExSrc;
	public Rect mExDst;
	public float flow;

	ObjectDungeonBack(Bitmap _img,int _num,int _flow){
		super(_img.getWidth(),_img.getHeight(),1,_img,1);
		if(_num == 0){
			mPosY = 100 + mHalfHeight;
		}else{
			mPosY = 660 - mHalfHeight;
			if(_num == 2){
				adFlag = true;
				// Drift is set only for _flow above 10, otherwise flow stays 0; for example _flow
				// 11 gives -0.8 + -0.8*5 = -4.8 pixels per frame, to the left.
				if(_flow > 10)	flow = -0.8f+-0.8f*(_flow-6);
			}
		}
		mPosX = SCREEN_X/2;
		mFrame = 25;
		setDraw();
		mExSrc = new Rect(0,0,0,mSrc.bottom);
		mExDst = new Rect(0,mDst.top,0,mDst.bottom);
	}
	@Override
	public void init() {
	}
	@Override
	public type getType() {
		return type.BACK;
	}
	@Override
	public void update() {
		super.update();
		mPosX += flow;

		// Wraps by one width once the image has moved past -mHalfWidth, so the position stays within
		// one tile and the two halves keep meeting.
		if(mPosX < -mHalfWidth){
			mPosX += width;
		}
		// Flag 7 fades down by 2 per frame to mFrame 12 (alpha 120), flag 10 fades back up to 25
		// (opaque); both then wait.
		if(mFlag == 7){
			mFrame -= 2;
			if(mFrame <= 12){
				mFrame = 12;
				mFlag = WAIT;
			}
		}else if(mFlag == 10){
			mFrame += 2;
			if(mFrame >= 25){
				mFrame = 25;
				mFlag = WAIT;
			}
		}

		// mSrc.left is how far the image has moved left: with width 800 and mPosX 100 it is 300,
		// so mDst spans 0..500 from source 300..800 and mExDst spans 500..800 from source 0..300;
		// at mPosX 400 the second piece has zero width.
		mSrc.left = mHalfWidth - (int)mPosX;
		mExSrc.right = mSrc.left;
		mDst.offsetTo(0, mDst.top);
		mExDst.offsetTo(0, mDst.top);
		mDst.right = width - mSrc.left;
		mExDst.right = mSrc.left;
		mExDst.offsetTo(mDst.right, mDst.top);
	}
	@Override
	public void draw(Canvas _canvas) {
		if(!adFlag){
			Paint paint = new Paint();
			if(mFrame < 25){
				// mFrame 25 would give 250, so a fully shown image keeps the default opaque paint.
				paint.setAlpha(mFrame*10);
			}
			_canvas.drawBitmap(mImg, mSrc, mDst,paint);
			_canvas.drawBitmap(mImg, mExSrc, mExDst,paint);
		}
	}

	@Override
	public void drawUI(Canvas _canvas) {
		if(adFlag){
			Paint paint = new Paint();
			if(mFrame < 25){
				paint.setAlpha(mFrame*10);
			}
			_canvas.drawBitmap(mImg, mSrc, mDst,paint);
			_canvas.drawBitmap(mImg, mExSrc, mExDst,paint);
		}
	}
	public void moveMent(float _num){
		mVecX = _num;
	}
}
