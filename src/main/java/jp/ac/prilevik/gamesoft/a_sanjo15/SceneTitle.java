/*
 * Runs the title screen as a state machine on mFlag. update swings the hammer, spawns each logo
 * word with an upward kick and lets it fall onto its rest line; the last landing moves the scene
 * to 9, which clears the animation objects and builds the start and option buttons. onDown reads
 * the same mFlag: a tap during the animation jumps straight to 9, a tap on start begins the
 * shutdown, and the option button moves to the 89/90 option states.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Title scene: the hammer strikes three times (mFlag 3 to 8), each strike drops one word of the
 * logo, then buttons appear at 9 once the last word has landed and the scene waits for input at 10.
 */
public class SceneTitle extends SceneBase{
	private ObjectButton[] mOption;					//ｵﾌﾟｼｮﾝのﾎﾞﾀﾝ達
	/* ｵﾌﾞｼﾞｪｸﾄ */
	private ObjectButton mForge = null;				//Forgeの文字
	private ObjectButton mFontTap1 = null;			//Tapの文字1
	private ObjectButton mFontTap2 = null;			//Tapの文字2
	private ObjectButton mFontSmith = null;			//「Smith」
	private ObjectButton mLogo = null;
	private ObjectButton mButtonOption = null;
	private ObjectRotate mHammer = null;			//ﾊﾝﾏｰ
	private ObjectButton mStart = null;
	private ObjectButton mBack = null;
	private ObjectPointing mPoint = null;			//指さしｵﾌﾞｼﾞｪｸﾄ
	private ObjectDialog mOptionDecide = null;		//ｵﾌﾟｼｮﾝの決定の確認ﾀﾞｲｱﾛｸﾞ

	/* ｺﾝｽﾄﾗｸﾀ */
	SceneTitle(){
		//背景
		this.mBack = new ObjectButton(asloader.loadImage("Graphic/Back/BackForge.png"), 1, SCREEN_X/2, SCREEN_Y/2);

		//ﾛｺﾞとﾊﾝﾏｰの生成
		this.mLogo = new ObjectButton(asloader.loadImage("Graphic/Title/Logo.png"), 1, SCREEN_X/2, SCREEN_Y/2-100);
		this.mLogo.mFlag = ObjectBase.WAIT;
		this.mHammer = new ObjectRotate(asloader.loadImage("Graphic/Title/Hammer.png"), 1, 0, this.mLogo.mPosX+200,
				this.mLogo.mPosY-156, 0.975f, 0.5);
		this.mForge = new ObjectButton(asloader.loadImage("Graphic/Title/Forge.png"), 1, this.mLogo.mPosX, this.mLogo.mPosY);

		//ｴﾌｪｸﾄの準備
		this.ef.loadTitleEffect();
	}

	/* 初期化 */
	protected void init(){

	}

	/* 更新関連 */
	public void update(){
		super.update();

		//ｱﾆﾒｰｼｮﾝ（横に揺れながら中央へ戻る）
		this.mForge.mPosX += (SCREEN_X/2 - this.mForge.mPosX)/10;
		// Each strike adds 24 to mVecX, and this line flips and shrinks it every update (24,
		// -19.2, 15.36…), so the shake dies out.
		this.mForge.mVecX *= -0.8;

		switch(mFlag){
		case 3:	//1段目のﾄﾝﾃﾝｶﾝ
			// The eased term shrinks as mRot nears 38, but the constant 2 keeps it rising, so the
			// > 36 test is always reached.
			this.mHammer.mRot += (38-this.mHammer.mRot)/10+2;
			if(this.mHammer.mRot > 36){
				mFlag++;
			}
			break;
		case 4:
			this.mHammer.mRot -= 12;
			// The hammer swings back 12 per update; dropping below -2 counts as the strike, so
			// mRot snaps to 0 and the first Tap word is spawned.
			if(this.mHammer.mRot < -2){
				this.mHammer.mRot = 0;
				mFlag++;
				this.mFontTap1 = new ObjectButton(asloader.loadImage("Graphic/Title/FontTap1.png"),1,
						mLogo.mPosX-120, this.mLogo.mPosY-26);
				// The velocity starts at -14, and the fall block below adds 1 each update until
				// the word reaches its rest line.
				this.mFontTap1.mVecY = -14;

				this.mForge.mVecX += 24;
				this.ef.forge(this.mLogo.mPosX-120, this.mLogo.mPosY-50, 3);

				GameRun.flash_pow = 100;
				Audio.sound(AudioControl.SE_TITLE, 0.7f, 1.1f);
			}
			break;
		case 5:	//2段目のﾄﾝﾃﾝｶﾝ
			this.mHammer.mRot += 7;
			if(this.mHammer.mRot > 36){
				mFlag++;
			}
			break;
		case 6:
			this.mHammer.mRot -= 12;
			if(this.mHammer.mRot < 0){
				this.mHammer.mRot = 0;
				mFlag++;
				this.mFontTap2 = new ObjectButton(asloader.loadImage("Graphic/Title/FontTap2.png"),1,
						mLogo.mPosX+75, mLogo.mPosY-15);
				this.mFontTap2.mVecY = -14;

				this.mForge.mVecX += 24;
				this.ef.forge(this.mLogo.mPosX-120, this.mLogo.mPosY-50, 3);

				GameRun.flash_pow = 100;
				Audio.sound(AudioControl.SE_TITLE, 0.7f, 1.0f);
			}
			break;
		case 7: //3段目のﾄﾝﾃﾝｶﾝ
			this.mHammer.mRot += (58-this.mHammer.mRot)/12+2;
			if(this.mHammer.mRot > 56){
				mFlag++;
			}
			break;
		case 8:
			this.mHammer.mRot -= 15;
			if(this.mHammer.mRot < -2){
				this.mHammer.mRot = 0;
				// 11 has no step of its own: the scene waits there until the Smith word lands.
				mFlag = 11;
				this.mFontSmith = new ObjectButton(asloader.loadImage("Graphic/Title/FontSmith.png"),1,
						this.mLogo.mPosX-44, this.mLogo.mPosY+135);
				this.mFontSmith.mVecY = -14;

				this.mForge.mVecX += 24;
				this.ef.forge(this.mLogo.mPosX-120, this.mLogo.mPosY-50, 4);

				GameRun.flash_pow = 255;
				Audio.sound(AudioControl.SE_TITLE, 1.0f, 1.2f);
			}
			break;
		case 9:
			if(this.mFontTap1 != null) this.mFontTap1.mFlag = ObjectBase.DEAD;
			if(this.mFontTap2 != null) this.mFontTap2.mFlag = ObjectBase.DEAD;
			if(this.mFontSmith != null) this.mFontSmith.mFlag = ObjectBase.DEAD;
			if(this.mHammer != null) this.mHammer.mFlag = ObjectBase.DEAD;
			if(this.mForge != null) this.mForge.mFlag = ObjectBase.DEAD;

			//ﾀｲﾄﾙのﾛｺﾞ
			this.mLogo.mFrame = 25;

			//ｽﾀｰﾄﾎﾞﾀﾝ
			this.mStart = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonStart.png"), 1, SCREEN_X/2, SCREEN_Y-180);
			this.mStart.adFlag = true;
			this.mStart.mFrame = 25;

			//ｵﾌﾟｼｮﾝﾎﾞﾀﾝ
			this.mButtonOption = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonOption.png"), 1, 70, 30);
			// Cuts the button to the left half of its image: the width, half-width and source
			// rectangle are halved, and the destination is moved to the origin and halved, so the
			// tap test in onDown covers only that half.
			this.mButtonOption.width = this.mButtonOption.width/2;
			this.mButtonOption.mHalfWidth = this.mButtonOption.mHalfWidth/2;
			this.mButtonOption.mSrc.right = this.mButtonOption.mSrc.right/2;
			this.mButtonOption.mDst.offsetTo(0, 0);
			this.mButtonOption.mDst.right = this.mButtonOption.mDst.right/2;

			//指さし
			if(!tutorialFlag[5]){
				this.mPoint = new ObjectPointing(this.mStart.mPosX, this.mStart.mPosY-120, 0);
				this.mPoint.pointTap(this.mStart.mPosY-70, 0);
			}

			//次に
			mFlag++;
			break;
		case 10:
			// Runs every update while waiting, with a random value in [1.5, 3.5) and another in
			// [0, 6.28).
			this.ef.select(this.mStart.mPosX, this.mStart.mPosY, Math.random()*2+1.5, Math.random()*6.28, '\0');
			break;
		case 89: //ｵﾌﾟｼｮﾝ画面を作る
			// Runs on every update while mFlag stays 89, each time passing a fresh empty array to
			// createOption.
			if(mOption != null) mOption = null;
			mOption = new ObjectButton[MAX_OPTION];
			this.createOption(mOption);
			break;
		case 90: //ｵﾌﾟｼｮﾝ変更の確認
			if(this.mOptionDecide != null) this.mOptionDecide = null;
			this.mOptionDecide = this.createOptionDecide();
			break;
		}


		//ﾀｯﾌﾟﾌｫﾝﾄの動き ｽﾀｰﾄﾍﾟｰｼﾞまで落ちる
		if(this.mFontTap1 != null &&this.mFontTap1.mFlag == ObjectBase.WAIT){
			this.mFontTap1.mVecY += 1.0f;

			if(this.mFontTap1.mPosY > mLogo.mPosY-26){
				this.mFontTap1.mPosY = mLogo.mPosY-26;
				this.mFontTap1.mVecY = 0;
				this.mFontTap1.mFlag++;
			}
		}

		//ﾀｯﾌﾟﾌｫﾝﾄの動き ｽﾀｰﾄﾍﾟｰｼﾞまで落ちる2
		if(this.mFontTap2 != null &&this.mFontTap2.mFlag == ObjectBase.WAIT){
			this.mFontTap2.mVecY += 1.0f;

			if(this.mFontTap2.mPosY > mLogo.mPosY-15){
				this.mFontTap2.mPosY = mLogo.mPosY-15;
				this.mFontTap2.mVecY = 0;
				this.mFontTap2.mFlag++;
			}
		}

		//Smithﾌｫﾝﾄの動き ｽﾀｰﾄﾍﾟｰｼﾞまで落ちる
		if(this.mFontSmith != null &&this.mFontSmith.mFlag == ObjectBase.WAIT){
			this.mFontSmith.mVecY += 1.0f;

			if(this.mFontSmith.mPosY > mLogo.mPosY+135){
				this.mFontSmith.mPosY = mLogo.mPosY+135;
				this.mFontSmith.mVecY = 0;
				this.mFontSmith.mFlag++;
				// Smith is the last word to land, so its landing ends the wait at 11.
				this.mFlag = 9;
			}
		}
	}
	/* 描画関連 */
	public void draw(Canvas _canvas){
		super.draw(_canvas);
	}
	/* 画面構築 */
	public void startUp(){
		super.startUp();

		if(mCount >= SCENE_CHANGE_TIME){
			Audio.stopBGM(true);
			Audio.loadBGM("Title");
			Audio.startBGM();
		}

	}
	/* 画面終了 */
	public void shutDown(){
		super.shutDown();

		// The volume is mCount as a fraction of SCENE_CHANGE_TIME, e.g. half gives 0.5; the float
		// cast keeps the division from truncating.
		Audio.volumeBGM((float)mCount/SCENE_CHANGE_TIME);
		if(mCount <= 0){
			new SceneMenu(5);
			Audio.stopBGM(true);
			Audio.loadBGM("Menu");
			Audio.startBGM();
		}

	}

	public scene getScene(){
		return scene.TITLE;
	}

	/* 切り替え関連 */
	protected void changeScene(){

	}

	/* ﾀｯﾁ */
	public void onDown(MotionEvent _event){
		//ｵﾌﾟｼｮﾝ
		if(mFlag >= 89){
			int x = (int)_event.getX();
			int y = (int)_event.getY();
			this.touchOption(mOption, mOptionDecide, x, y);
		}
		//ｼｰﾝの切り替え
		else if(mFlag >= 3){
			// Only state 10 reads the buttons; a tap in any other state from 3 up skips the rest
			// of the animation.
			if(mFlag == 10){
				int x = (int)_event.getX();
				int y = (int)_event.getY();
				if(mStart != null && mStart.mDst.contains(x, y)){
					// Setting SHUT_DOWN (1) drops below 3, so later taps are ignored while the scene changes.
					mFlag = SHUT_DOWN;
					mStart.sizeUp(1);
					Audio.sound(AudioControl.SE_OK, 0.8f, 1.0f);

					if(this.mPoint != null){
						// Recording tutorialFlag[5] keeps case 9 from creating the pointer again.
						this.mPoint.mFlag = 50;
						this.mPoint.mVecY = 0;
						super.tutorialFlag[5] = true;
					}
				}else if(mButtonOption != null && mButtonOption.mDst.contains(x, y)){
					mFlag = 89;
					Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
				}
			}else{
				mFlag = 9;
			}

		}
	}

}
