/*
 * Animates a flame at a fixed spot from a strip of three frames: update counts mFrame 0 to 63 and
 * draw picks the frame from it.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ObjectFire extends ObjectBase {
	//　炎の描画
	ObjectFire(Bitmap _img) {
		super(_img.getWidth()/3, _img.getHeight(), 3, _img, 1);

		mPosX = 75;
		mPosY = 550;
	}
	@Override
	public void init() {
	}
	@Override
	public type getType() {
		return ObjectBase.type.BACK;
	}
	@Override
	public void update() {
		mFrame++;
		mFrame = mFrame % 64;
	}	
	@Override
	public void draw(Canvas _canvas) {
		int _page =  mFrame % aniFrame / 4;
		// Frame 3 maps to 1, so frames play 0, 1, 2, 1.
		if(_page == 3)	_page = 1;
		setDraw(_page,0);
		_canvas.drawBitmap(mImg, mSrc, mDst,add);
	}
}
