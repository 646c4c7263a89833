/*
 * Darkens the screen while waiting for player input, fading a black overlay in under flag 10 and
 * out under flag 50. It creates two buttons, one 150 pixels above the centre and one 150 below,
 * but does not update or draw them itself.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class ObjectJudge extends ObjectBase {
	//プレイヤー入力の待機状態に使用するクラス
	ObjectJudge(Bitmap _img,Bitmap _wep){
		// A 1×1 blank bitmap, since only a fill colour is drawn.
		super(1,1,1,Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888),1);
		mPosX = SCREEN_X/2;
		mPosY = SCREEN_Y/2;
		mFlag = 10;

		request = new ObjectButton(_img, 1.0, SCREEN_X/2, SCREEN_Y/2-150);
		weapon = new ObjectButton(_wep, 1.0, SCREEN_X/2, SCREEN_Y/2+150);
	}
	@Override
	public void init() {
	}
	@Override
	public void update() {
		switch (mFlag){
		case 10:	//登場
			mFrame += 2;
			if(mFrame >=25){
				mFrame = 25;
				mFlag = 0;
			}
			break;
		case 50:	//退場
			// Fading out slows as mFrame shrinks: 25, 22, 19, 17, and so on down to 0.
			mFrame -= (mFrame/10)+1;
			if(mFrame <= 0){
				mFrame = 0;
				mFlag = 0;
			}
			break;
		}
	}

	@Override
	public void draw(Canvas _canvas) {
		if(mFrame > 0){
			// At most mFrame 25 gives alpha 125, about half dark.
			_canvas.drawColor(Color.argb(mFrame * 5, 0, 0, 0));	
		}
	}
	public type getType(){
		return type.BUTTON;
	}

	//タッチを行うボタン
	public ObjectButton weapon = null;
	public ObjectButton request = null;
}
