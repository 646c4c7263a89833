/*
 * Shows the money carried in a panel at the top right and applies changes to SceneBase.carryMoney
 * a bit each frame. closing adds to the pending mNum, and each update moves part of it over: a
 * positive amount is taken away, while a negative one is added to carryMoney and also to
 * resultMoney. Each change starts a short stretch-and-settle of the panel height (flags 15 then
 * 17). Flag 10 fades the panel in and flag 50 fades it out before removal. adFlag picks draw or
 * drawUI as the drawing layer.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ObjectMoney extends ObjectBase {
	//	プレイヤーの所持金を表示する
	
	ObjectMoney(boolean _flag, boolean _shown) {
		super(240, 50, 1, asloader.loadImage("Graphic/System/Money.png"), 1);
		mPosX = SCREEN_X-125;
		mPosY = 30;

		// A panel already shown starts fully visible; otherwise it fades in by 4 per frame.
		if(_shown)	mFrame = 25;
		else	mFlag = 10;
		adFlag = _flag;
		setDraw();
	}
	@Override
	public void init() {
	}
	@Override
	public void update() {
		switch (mFlag){
		case 10:	//登場
			mFrame += 4;
			if(mFrame >=25){
				mFrame = 25;
				mFlag = 0;
			}
			break;
		case 15:
			// With mSub 25, aniPage grows by 7 to 7, then 14, which is capped at 12; flag 17 then
			// shrinks it by 3 per frame to 0. The drawn height is 2*mSub + aniPage.
			aniPage += (mSub/4)+1;
			mHalfHeight = mSub + aniPage/2;
			if(aniPage >= mSub/2){
				aniPage = mSub/2;
				mFlag = 17;
			}
			mDst.offsetTo(0, 0);
			mDst.bottom = (mSub*2 + aniPage);
			break;
		case 17:
			aniPage -= (mSub/10)+1;
			mHalfHeight = mSub + aniPage/2;
			if(aniPage <= 0){
				aniPage = 0;
				mHalfHeight = mSub;
				mFlag = 0;
			}
			mDst.offsetTo(0, 0);
			mDst.bottom = (mSub*2 + aniPage);
			break;
		case 50:	//回収
			mFrame -= 6;
			if(mFrame <= 0){
				mFrame = 0;
				mFlag = DEAD;
			}
			break;
		}

		movePos();
		//mnumを差し引く処理をする
		if(mNum != 0){
			int _num;
			if(mNum > 0){
				// The step is mNum/5 + 1, never zero: pending 100 moves 21 and leaves 79, then 16
				// and leaves 63. Pending -100 gives -21, so carryMoney and resultMoney each rise
				// by 21.
				SceneBase.carryMoney -= ((mNum/5)+1);
				_num = ((mNum/5)+1);
				mNum -= _num;
			}else{
				SceneBase.carryMoney -= ((mNum/5)-1);
				SceneBase.resultMoney -= ((mNum/5)-1);
				_num = ((mNum/5)-1);
				mNum -= _num;
			}
			// The bounce starts only when the panel is idle, so it never restarts mid-bounce or
			// during a fade.
			if(mFlag == 0){
				mSub = mHalfHeight;
				aniPage = 0;
				mFlag = 15;
			}
		}
		// On removal, whatever is still pending is settled at once so no money is lost; as above,
		// only money coming in counts toward resultMoney.
		if(mFlag == DEAD && mNum != 0){
			SceneBase.carryMoney -= mNum;
			if(mNum < 0) SceneBase.resultMoney -= mNum;
			mNum = 0;
		}
		// Clamping drops anything still pending, so no later frame pushes past the limits.
		if(SceneBase.carryMoney > SceneBase.MAX_MONEY){
			SceneBase.carryMoney = SceneBase.MAX_MONEY;
			mNum = 0;
		}
		else if(SceneBase.carryMoney < 0){
			SceneBase.carryMoney = 0;
			mNum = 0;
		}
	}
	@SuppressLint("DefaultLocale")
	@Override
	public void draw(Canvas _canvas) {
		if(!adFlag){
			Paint paint = new Paint();
			if(mFrame < 25){
				paint.setAlpha(mFrame*10);
			}
			setDraw();
			_canvas.drawBitmap(mImg, mSrc, mDst,paint);

			// "%,d" uses the default locale's grouping separator, hence the lint suppression.
			int _size = 26;
			
			//3桁ごとに,を入れる
			String _money = String.format("%,d", SceneBase.carryMoney);
			//表示する位置を計算
			int _showCnt = _money.length()*15;

			// About 15 pixels per character, less 10 per comma, keeps the right edge roughly
			// fixed: "12,345" gives 6*15 - 10 = 80.
			if(SceneBase.carryMoney >= 1000000){
				_showCnt -= 20;
			}
			else if(SceneBase.carryMoney >= 1000){
				_showCnt -= 10;
			}
			paint.setTextSize(_size);
			paint.setColor(Color.GRAY);
			// A gray copy 2 pixels lower and to the right acts as a shadow under the white text.
			_canvas.drawText(_money, mPosX-_showCnt+92, mPosY+12, paint);
			paint.setColor(Color.WHITE);
			_canvas.drawText(_money, mPosX-_showCnt+90, mPosY+10, paint);

		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void drawUI(Canvas _canvas) {
		// Same drawing as draw, but on the UI layer when adFlag is set.
		if(adFlag){
			Paint paint = new Paint();
			if(mFrame < 25){
				paint.setAlpha(mFrame*10);
			}
			setDraw();
			_canvas.drawBitmap(mImg, mSrc, mDst,paint);

			int _size = 26;
			
			//3桁ごとに,を入れる
			String _money = String.format("%,d", SceneBase.carryMoney);
			//表示する位置を計算
			int _showCnt = _money.length()*15;

			if(SceneBase.carryMoney >= 1000000){
				_showCnt -= 20;
			}
			else if(SceneBase.carryMoney >= 1000){
				_showCnt -= 10;
			}
			paint.setTextSize(_size);
			paint.setColor(Color.GRAY);
			_canvas.drawText(_money, mPosX-_showCnt+92, mPosY+12, paint);
			paint.setColor(Color.WHITE);
			_canvas.drawText(_money, mPosX-_showCnt+90, mPosY+10, paint);

		}
	}
	public type getType(){
		return type.MONEY;
	}

	//そのタイミングによって値を変化させる
	public void closing(int _money){
		// Amounts add up, so several calls in one frame are applied together over the next frames.
		mNum += _money;
	}
}
