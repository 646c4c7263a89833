/*
 * Guide cursor that prompts the player to touch, drawn rotated by mRot on the UI layer only.
 * pointTap makes it bounce against a horizontal line, falling onto it under flag 5 and rising onto
 * it under flag 6. pointFling makes it circle a point. Flag 50 fades it out.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Canvas;

public class ObjectPointing extends ObjectBase {
	static final char POINT_TAP = 5;
	static final char POINT_FLING = 10;

	int mPointX;
	int mPointY;
	int mRadius;
	int mRot;
	//	タップを促すカーソルを表示する
	ObjectPointing(float _posX, float _posY, int _rot) {
		super(110, 140, 1, asloader.loadImage("Graphic/System/Guide.png"), 1);

		mPosX = _posX;
		mPosY = _posY;
		mRot = _rot;
		mFlag = 0;
		mFrame = 25;

		// Centring mDst on the origin lets translate and rotate turn the image about its own
		// centre.
		mDst.offsetTo(-mHalfWidth, -mHalfHeight);
	}
	@Override
	public void init() {
	}
	@Override
	public void update() {
		switch (mFlag) {

		case POINT_TAP:
			mVecY += 1;
			if(mPosY > mPointY){
				// Each bounce keeps 90% of the speed, reversed.
				mVecY *= -0.9f;
				mPosY = mPointY;
			}
			break;
		case POINT_TAP+1:
			mVecY -= 1;
			if(mPosY < mPointY){
				mVecY *= -0.9f;
				mPosY = mPointY;
			}
			break;
		case POINT_FLING:
			mNum++;
			// mNum/3 radians means a full circle takes about 19 frames (2π*3).
			mPosX = (float) (mPointX + (Math.cos(mNum/3f)*mRadius) );
			mPosY = (float) (mPointY + (Math.sin(mNum/3f)*mRadius) );
			break;
		case 50:
			mFrame -= (mFrame/10)+1;
			if(mFrame <= 0){
				mFrame = 0;
				mFlag = 0;
			}

			break;
		}
		movePos();
	}

	@Override
	public void draw(Canvas _canvas) {

	}

	@Override
	protected void drawUI(Canvas _canvas) {
		if(mFrame > 0 && (mPosX > -mHalfWidth || mPosX < mHalfWidth+SCREEN_X || mPosY > -mHalfHeight || mPosY < mHalfHeight+SCREEN_Y) ){
			if(mFrame < 25){
				// anti is shared, so it is set back to 255 after drawing.
				anti.setAlpha(mFrame*10);
			}
			_canvas.save();
			_canvas.translate(mPosX,mPosY);
			_canvas.rotate(mRot);
			_canvas.drawBitmap(mImg, mSrc, mDst,anti);
			_canvas.restore();
			anti.setAlpha(255);

		}
	}
	@Override
	public type getType() {
		return type.BUTTON;
	}
	
	public void pointTap(float _y,int _flag){
		mPointY = (int) _y;
		// _flag 0 makes the cursor fall down onto _y and 1 makes it rise up onto it.
		mFlag = POINT_TAP + _flag;
	}
	public void pointFling(float _x,float _y,int _radius){
		mPointX = (int) _x;
		mPointY = (int) _y;
		mRadius = _radius;
		mFlag = POINT_FLING;
	}
}
