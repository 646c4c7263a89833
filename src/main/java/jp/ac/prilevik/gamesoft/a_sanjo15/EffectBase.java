/*
 * Each update counts mFrame down and marks the effect DEAD once it was already at zero or below.
 * It then runs the motion case for mFlag, and movePos applies the velocity afterwards. Several
 * cases set SceneDungeon.ATKflag at a fixed frame, so the battle scene reacts in step with the
 * animation.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A short-lived animated sprite. mFlag picks a motion case in update, and DEAD ends it.
 */
public class EffectBase extends ObjectBase{
	 static final char SWEAT = 5;

	//コンストラクタ
	EffectBase(int _width,int _height,int _page,Bitmap _img,float _x,float _y,double _scale,int _speed){
		super(_width,_height,_page,_img,_scale);

		//アニメ間隔設定
		aniFrame /= _speed;
		// Integer division: speed 2 gives 2, and speeds 3 and 4 both give 1.
		mSub = 4/_speed;
		//中心座標
		mPosX = _x;
		mPosY = _y;
		//拡縮アンチエイリアスを有効にする
		adFlag = true;
	}

	//初期化
	public void init(){}

	//更新
	public void update(){
		//フレームをデクリメントし、尽きたら終了フラグを立てる
		if(mFrame-- <= 0)
			mFlag = DEAD;
		switch(mFlag){
		case 4://ブレス
			if(mFrame== 6)SceneDungeon.ATKflag = true;
			mVecX*=0.96;
			break;
		case SWEAT://冷や汗
			mVecY+=0.5;
			break;

		case 20://マジックボルト
			mVecX-=1.8f;
			// Pulls vertical speed toward y=450: at mPosY 350 it adds 2 per frame, and past 450 it
			// subtracts.
			mVecY+=(450-mPosY)/50f;
			double rad = Math.atan2(mVecY,mVecX);
			SceneBase.ef.select(mPosX,mPosY,0.5+Math.random()*1.0,Math.random()-rad,(char)1);
			if(mPosX < SCREEN_X/3){
				mFlag = DEAD;
				SceneDungeon.ATKflag = true;
				mPosX = SCREEN_X + 100;
			}
			break;

		case 21://炎（プレイヤー）
			if(mFrame > 5){
				mVecY = 4 * (float)Math.sin(mFrame/4f);
				mDst.left-=2;
				mDst.right+=2;
				mDst.top-=2;
				mDst.bottom+=2;
				mHalfWidth+=1;
				mHalfHeight+=1;
			}
			else if(mFrame == 5){
				// Sets a speed that covers the gap to a third of the screen width in the five
				// frames left.
				mVecX = (SCREEN_X/3-mPosX)/ 5f;
			}
			else if(mFrame < 5){
				mVecY = (550-mPosY) / 5f;
				//ティルグング発生
				if(mFrame == 0)SceneDungeon.ATKflag = true;
			}
			//ファイアフレア
			SceneBase.ef.select(mPosX,mPosY,0.5+Math.random()*3.0,4.2+Math.random(),(char)0);
			break;

		case 22://ティルグング(プレイヤー)


			if(mFrame == 6)SceneDungeon.ATKflag = true;
			break;

		case 23://ティルグング(敵)
			if(mFrame == 3)SceneDungeon.ATKflag = true;

			break;
		default:


		}
		movePos();
	}
	//表示
	public void draw(Canvas canvas){

		if(mPosX > -mHalfWidth || mPosX < mHalfWidth+SCREEN_X || mPosY > -mHalfWidth || mPosY < mHalfWidth+SCREEN_Y){
			if(aniPage == 1)setDraw(0,0);
			else{
				setDraw(aniPage - (mFrame%aniFrame)/mSub,mNum);
			}
			canvas.drawBitmap(mImg,mSrc,mDst,add);
		}
	}

	//タイプ設定
	public type getType(){return type.EFFECT;}
}
