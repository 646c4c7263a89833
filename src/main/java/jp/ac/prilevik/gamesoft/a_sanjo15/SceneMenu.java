/*
 * Runs the main menu scene. The constructor builds the background, menu buttons, held weapon and
 * hand, chapter banners, slide arrows and option button, and picks one talk script from the
 * tutorial flags or the `_talk` argument. `update()` runs each frame and works through several
 * jobs: it steps through the quest result queue via `resultFlag`, places the tutorial pointer when
 * `mFlag` is `TUTORIAL`, rebuilds the weapon note whenever `wepChange` is set, and opens the
 * option screens. The touch and scroll handlers mostly record `watchWeapon` and `wepChange`,
 * leaving object creation to the next `update()`. `draw()` renders the menu and pages of talk
 * text, four lines per page.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

public class SceneMenu extends SceneBase {
	
	//	定数
	final char TITLE_TIPS_MAX		= 8;
	final char FORGE_TIPS_MAX		= 9;
	final char SHOP_TIPS_MAX		= 4;
	final char DEAD_TIPS_MAX		= 4;
	final char DUNGEON_TIPS_MAX		= 6;
	/**
	 * Scene state set by `onDown` when the last talk page closes; `update` handles it only inside
	 * its `mFlag >= ENABLE` branch, places the pointer, then returns `mFlag` to `ENABLE`.
	 */
	final char TUTORIAL				=	30;
	final String STR_CHARA		= "Graphic/Character/";
	
	//	オブジェクト
	private ObjectFire		mFire;
	private ObjectButton	mButtonOption;
	
	/**
	 * Rotating weapon drawn in the hero's hand; `createWeaponNote` replaces it when the viewed
	 * weapon changes.
	 */
	private ObjectRotate	mWeapon			= null;
	private ObjectButton	mWeaponNote;
	/**
	 * "New" badges, created only when `newAdvFlag` or `newWepFlag` equals 2; folding a banner back
	 * sets the badge's `mFlag` to 50.
	 */
	private ObjectRotate	mAdvNew			= null,
							mWepNew			= null;
	
	/**
	 * Six buttons filled by `createMenu`; the tutorial steps point at indices 0, 4, 1 and 3 in
	 * that order.
	 */
	private ObjectButton	mMenu[]			= null;
	private ObjectButton	mHeroHand		= null;
	private ObjectPointing	mPoint;
	/**
	 * Index of the weapon shown in the note, which can differ from `wepSelect`; the slide code
	 * only moves it to indices 0 to 2 whose `wepFlag` is 3.
	 */
	private int		watchWeapon;
	/**
	 * Direction request from touch or scroll: -1 left, 1 right, 0 none; `update` passes it to
	 * `createWeaponNote` and clears it.
	 */
	private int		wepChange;
	/**
	 * Number of weapons whose `wepFlag` is 3, counted only when `createMenu` succeeds; the arrows
	 * are enabled only when it is above 1.
	 */
	private int		wepCount;
	/**
	 * Left arrow at index 0, right arrow at index 1.
	 */
	private ObjectButton	mSlide[];
	
	/**
	 * Popup for the head of `resultList` while it is being shown.
	 */
	private ObjectResult	mResult			= null;
	
	private ObjectButton	mOption[]		= null;
	private ObjectDialog	mOptionDecide	= null;
	
	private ObjectChara		mAssistant		= null;
	private ObjectMoney		mMoney			= null;
	
	/**
	 * Talk window; it stays null unless the loaded script has at least four lines.
	 */
	private ObjectButton	mTalk			= null;
	
	//	メンバ変数
	private boolean initFlag;			//	タイトルへ戻る
	/**
	 * Result of `checkItemFlag(true)`; it gates tutorial step 2 in both the constructor and
	 * `update`.
	 */
	private boolean itemFlag;
	
	/**
	 * Flat list of talk lines, four strings per page.
	 */
	private String mTalkList[];
	private int mTalkCnt;			//	現在のセリフ
	private int mTalkMax;			//	セリフの最大表示数
	/**
	 * Result queue state: 0 none, 1 build the next popup, 2 popup waiting for a tap, 3 apply the
	 * reward and pop it.
	 */
	private int resultFlag;
	/**
	 * Chapter banners, created only once `tutorialFlag[3]` is set; otherwise they stay null.
	 */
	private ObjectButton chapAdv,chapWep;
	
	//	コンストラクタ
	SceneMenu( int _talk ) {
		
		BG = new ObjectBack(SCREEN_X, SCREEN_Y, asloader.loadImage("Graphic/Back/BackMenu.png"));
		
		mFire		= new ObjectFire( asloader.loadImage("Graphic/Effect/ForgeFire.png") );
		mMoney		= new ObjectMoney(false,true);
		mAssistant	= new ObjectChara(asloader.loadImage("Graphic/Character/Assistant.png"), 220, SCREEN_Y - 390, 4);
	
		mMenu	= new ObjectButton[6];
		// The weapon, hand and `wepCount` are set only when `createMenu` returns true.
		if( createMenu(mMenu,MENU) ) {
		
		mWeapon = new ObjectRotate(
				createWeaponImage( wepSt[wepSelect], 0.5, true),
				1.0,58,		//	size,speed
				138,		//	x
				(float)(672+Math.sin(mFrame / 14.00f) * 2),			//	y
				0.0,0.0);	//	center

		// Anchors the weapon image at its grip. The destination is moved left by half the width
		// and up by the height minus half of (handle height minus the second data number).
		// Example: height 200, `handleH` 120, point 40 gives an upward shift of 200 - 40 = 160.
		int[] handle_point = asloader.loadNumbers("Data/Weapon/Handle"+wepSt[wepSelect].mHandle+".txt");
		Bitmap handle = asloader.loadImage("Graphic/Weapon/Handle" + wepSt[wepSelect].mHandle + ".png");
		int handleH = handle.getHeight();
		// The handle bitmap is loaded only to read its height, so it is recycled at once.
		handle.recycle();
		mWeapon.mDst.offsetTo(-mWeapon.mHalfWidth, (int) -(mWeapon.height - (handleH - handle_point[1]) * 0.5f));
		
		mHeroHand = new ObjectButton(
					asloader.loadImage("Graphic/Character/Hand.png"), 1.0,
					152,			//	x
					666);			//	y
		// Applies the same ±2 pixel sine bob that `update` uses; `sin(mFrame/14)` repeats about
		// every 88 frames.
		mHeroHand.mPosY = (float)(668 + Math.sin(mFrame / 14.0f) * 2);
		
		watchWeapon = wepSelect;
		
		for( int i=0; i<MAX_WEAPON; i++)
			if( wepFlag[i] == 3 ) wepCount++;
		
		}
		
		itemFlag = checkItemFlag(true);
		//	チュートリアル
		initFlag = false;
		// The else-if chain takes the first unfinished tutorial step; random tips from `_talk`
		// come only after all of them.
		if(!tutorialFlag[0]) {
			mTalkList = asloader.loadSentence("Data/Talk/Tutorial/Tutorial0.txt");
		}
		else if(!tutorialFlag[1]) {
			mTalkList = asloader.loadSentence("Data/Talk/Tutorial/Tutorial1.txt");
		}
		else if(!tutorialFlag[2] && itemFlag) {
			mTalkList = asloader.loadSentence("Data/Talk/Tutorial/Tutorial2.txt");
			// Step 2 sets menu button 1 to `ATTACK`.
			mMenu[1].mFlag = ObjectBase.ATTACK;
		}
		else if(tutorialFlag[2] && !tutorialFlag[3]) {
			mTalkList = asloader.loadSentence("Data/Talk/Tutorial/Tutorial3.txt");
			// The tutorial request is copied into free quest slot 0 only when that slot's `mFlag`
			// is false.
			if( !freeQuest[0].mFlag ) {
				freeQuest[0].copyRequest( asloader.loadRequest("Data/Request/Tutorial.txt") );
				freeQuest[0].mNum = 0;
			}
		}
		else if(tutorialFlag[3] && !tutorialFlag[7]) {
			mTalkList = asloader.loadSentence("Data/Talk/Tips/DungeonTips/RandomTips2.txt");
			// Steps 7 and 9 are marked done as soon as their text loads, so each is shown once.
			tutorialFlag[7] = true;
		}
		else if(tutorialFlag[7] && !tutorialFlag[9]) {
			mTalkList = asloader.loadSentence("Data/Talk/Tips/DungeonTips/RandomTips3.txt");
			tutorialFlag[9] = true;
		}
		else if( _talk >= 0 ) {
		
		//	ランダム表示
			if(_talk == 0) {
				//	ストーリー進行
				int storyCnt = 0;
				// `storyCnt` sums `charaFlag[0..3]`. Story tips play while `storyFlag` is under
				// the cap for the band: 0 needs < 2, 1-2 needs < 5, 4-5 needs < 8, 7-8 needs < 11.
				// Counts of 3, 6 or 9+ match no band. Example: `storyCnt` 2 with `storyFlag` 4
				// loads `StoryTips4` and raises the flag to 5.
				for(int i=0;i<4;i++) storyCnt += charaFlag[i];
						
				if(
					( ( storyCnt <= 0 ) && storyFlag < 2 ) 
					|| ( ( storyCnt >= 1) && ( storyCnt < 3 ) && storyFlag < 5 ) 
					|| ( ( storyCnt >= 4) && ( storyCnt < 6 ) && storyFlag < 8 ) 
					|| ( ( storyCnt >= 7) && ( storyCnt < 9 ) && storyFlag < 11 ) 
						)  {
					mTalkList = asloader.loadSentence("Data/Talk/Tips/ShopTips/StoryTips"+storyFlag+".txt");
					storyFlag++;
				}		
				else {
					// `100-70` is 30, so a tip loads about 70% of the time; its index is 0 to 8.
					if(Math.random() * 100 >= 100-70) {
						int tip = (int)(Math.random()*9);
						mTalkList = asloader.loadSentence("Data/Talk/Tips/AnnealTips/AnnealTips"+tip+".txt");
					}
				}
			}
			else if(_talk == 3) {
				//	ストーリー進行
				int storyCnt = 0;
				for(int i=0;i<4;i++) storyCnt += charaFlag[i];
						
				if(
					( ( storyCnt <= 0 ) && storyFlag < 2 ) 
					|| ( ( storyCnt >= 1) && ( storyCnt < 3 ) && storyFlag < 5 ) 
					|| ( ( storyCnt >= 4) && ( storyCnt < 6 ) && storyFlag < 8 ) 
					|| ( ( storyCnt >= 7) && ( storyCnt < 9 ) && storyFlag < 11 ) 
						)  {
					mTalkList = asloader.loadSentence("Data/Talk/Tips/ShopTips/StoryTips"+storyFlag+".txt");
					storyFlag++;
				}		
				else {
					if(Math.random() * 100 >= 100-50) {
						// Index 0 to 6 (`SHOP_TIPS_MAX+2`): 0-3 shop tips, 4 the current story tip
						// without advancing `storyFlag`, 5-6 fame tips by `resQuest/10` (so
						// `resQuest` 23 loads `FameTips2`).
						int tip = (int)(Math.random() * (SHOP_TIPS_MAX+2+1));
						Log.d("ScShop", "tip "+tip);
						if(tip < SHOP_TIPS_MAX)
							mTalkList = asloader.loadSentence("Data/Talk/Tips/ShopTips/ShopTips"+tip+".txt");
						else if( tip == SHOP_TIPS_MAX )
							mTalkList = asloader.loadSentence("Data/Talk/Tips/ShopTips/StoryTips"+storyFlag+".txt");
						else
							mTalkList = asloader.loadSentence("Data/Talk/Tips/ShopTips/FameTips"+(resQuest / 10)+".txt");
					}
				}
			}
			else if(_talk == 4) {
				// Index 0 to 7: 7 loads an anneal tip, 6 a fame tip, 0 to 5 a dungeon tip.
				int tip = (int)( Math.random() * (DUNGEON_TIPS_MAX+1+1) );
				if( tip == DUNGEON_TIPS_MAX+1) {
					tip = (int)(Math.random()*9);
					mTalkList = asloader.loadSentence("Data/Talk/Tips/AnnealTips/AnnealTips"+tip+".txt");
				} else if( tip == DUNGEON_TIPS_MAX) {
					mTalkList = asloader.loadSentence("Data/Talk/Tips/ShopTips/FameTips"+(resQuest / 10)+".txt");
				} else
					mTalkList = asloader.loadSentence("Data/Talk/Tips/DungeonTips/RandomTips"+tip+".txt");
			}
			else if(_talk == 5) {
				//	ストーリー進行
				int storyCnt = 0;
				for(int i=0;i<4;i++) storyCnt += charaFlag[i];
						
				if(
					( ( storyCnt <= 0 ) && storyFlag < 2 ) 
					|| ( ( storyCnt >= 1) && ( storyCnt < 3 ) && storyFlag < 5 ) 
					|| ( ( storyCnt >= 4) && ( storyCnt < 6 ) && storyFlag < 8 ) 
					|| ( ( storyCnt >= 7) && ( storyCnt < 9 ) && storyFlag < 11 ) 
						)  {
					mTalkList = asloader.loadSentence("Data/Talk/Tips/ShopTips/StoryTips"+storyFlag+".txt");
					storyFlag++;
				}		
				else {
					int tip = (int)(Math.random() * TITLE_TIPS_MAX);
					mTalkList = asloader.loadSentence("Data/Talk/Tips/TitleTips/TitleTips"+tip+".txt");
				}
			}
			else {
					int tip = (int)(Math.random() * DEAD_TIPS_MAX);
					mTalkList = asloader.loadSentence("Data/Talk/Tips/DeadTips/DeadTips"+tip+".txt");
			}
			
		}	
		//	セリフウィンドウ
		if( mTalkList == null ) ;
		else if( mTalkList.length >= 4 ) {
			mTalk = new ObjectButton(
					asloader.loadImage("Graphic/System/WindowTalk.png"),
					1.0,
					SCREEN_X/2,				//	x
					170);					//	y
			// The window waits closed; `startUp` or the result loop sets it to `ATTACK` once no
			// results remain.
			mTalk.mFlag = ObjectBase.WAIT;
			mTalkCnt = 0;
			mTalkMax = mTalkList.length / 4 - 1;
			if( mTalkMax < 0 ) mTalkMax = 0;	//	無駄だけど一応
		}
		
		if( tutorialFlag[3] ) {
		//	章表示
			while ( adventureChapterCheck() ) ;
			while ( weaponChapterCheck(wepSt[wepSelect]) ) ;
			
			Bitmap	bmpAdv	= Bitmap.createBitmap(SCREEN_X,60,Bitmap.Config.ARGB_8888);
			Bitmap	bmpWep	= Bitmap.createBitmap(SCREEN_X,60,Bitmap.Config.ARGB_8888);
			Bitmap	winAdv	= asloader.loadImage("Graphic/System/WindowAdventure.png");
			Bitmap  winWep	= asloader.loadImage("Graphic/System/WindowWeapon.png");
			Canvas	canvAdv	= new Canvas(bmpAdv),
					canvWep	= new Canvas(bmpWep);
			
			canvAdv.drawBitmap(winAdv, 0,0,null);
			canvWep.drawBitmap(winWep, 0,0,null);
			
			String ss[];
			String ss1[];
			ss = new String[asloader.loadNumber("Data/Result/ChapterAdventure.txt")];
			ss1 = new String[asloader.loadNumber("Data/Result/ChapterWeapon.txt")];
			String strAdv[] = asloader.loadSentence("Data/Result/ChapterAdventure.txt");
			String strWep[] = asloader.loadSentence("Data/Result/ChapterWeapon.txt");
			
			fontPaint.setTextSize(23);
			fontPaint.setColor(Color.WHITE);
			// The chapter flag indexes the loaded title list and is shown 1-based.
			canvAdv.drawText("冒险 "+(chapterAdvFlag+1)+"章 : "+strAdv[chapterAdvFlag],20,37,fontPaint);
			canvWep.drawText("锻造 "+(chapterWepFlag+1)+"章 : "+strWep[chapterWepFlag],20,37,fontPaint);

			// Parked with its centre at `SCREEN_X*1.5-140`; for a `SCREEN_X`-wide bitmap this
			// leaves its left 140 pixels on screen.
			chapAdv = new ObjectButton(
						bmpAdv,
						1.0,
						SCREEN_X*1.5f - 140,	//	x
						SCREEN_Y - 165);		//	y
			
			chapWep = new ObjectButton(
						bmpWep,
						1.0,
						SCREEN_X*1.5f - 140,	//	x
						SCREEN_Y - 245);		//	y
			
			// A new chapter slides its banner fully in; value 2 also adds the badge. Both flags
			// are cleared afterwards, so this happens once.
			if( newAdvFlag > 0 ) {
				chapAdv.mPosX = SCREEN_X / 2;
				if( newAdvFlag == 2 ) {
					mAdvNew = new ObjectRotate(
							asloader.loadImage("Graphic/System/New.png"), 1.0,
							350,			//	x
				(chapAdv.mPosX - chapAdv.mHalfWidth) + 50,
					chapAdv.mPosY - chapAdv.mHalfHeight,
					0.5,0.5);
				}
			}
			if( newWepFlag > 0 ) {
				chapWep.mPosX = SCREEN_X / 2;
				if( newWepFlag == 2 ) {
					mWepNew = new ObjectRotate(
							asloader.loadImage("Graphic/System/New.png"), 1.0,
							350,			//	x
				(chapWep.mPosX - chapWep.mHalfWidth) + 50,
						chapWep.mPosY - chapWep.mHalfHeight,
					0.5,0.5);
				}
			}
			newAdvFlag = 0;
			newWepFlag = 0;
		}
		
		gameSpeed = 1;
		
	//	クエスト結果
		if( resultList.size() > 0) {
			resultFlag = 1;
		}
		else
			resultFlag = 0;
		
		mSlide = new ObjectButton[2];
		mSlide[0] = new ObjectButton(
					asloader.loadImage("Graphic/System/ArrowL.png"), 1.0,
					25,			//	x
					126);			//	y
		// Arrows start in `WAIT`; `createWeaponNote` sets each one to `ATTACK` or `DAMAGE`.
		mSlide[0].adFlag = true;
		mSlide[0].mFlag = ObjectBase.WAIT;
		mSlide[1] = new ObjectButton(
					asloader.loadImage("Graphic/System/ArrowR.png"), 1.0,
					SCREEN_X - 25,			//	x
					126);			//	y
		mSlide[1].adFlag = true;
		mSlide[1].mFlag = ObjectBase.WAIT;
		
		//	optionOpen
		mButtonOption = new ObjectButton(
				asloader.loadImage("Graphic/Button/ButtonOption.png"), 1.0,
				70,		//	x
				30);	//	y
		// Halves the width, half width, source and destination so only the left half of the sheet
		// is drawn and touchable; `offsetTo(0,0)` is applied before the right edge is halved.
		mButtonOption.width			/= 2;
		mButtonOption.mHalfWidth			/= 2;
		mButtonOption.mSrc.right	/= 2;
		mButtonOption.mDst.offsetTo(0,0);
		mButtonOption.mDst.right	/= 2;
		
		//	読み込みだけのもの	
		asloader.loadListImage("Graphic/System/Attention.png");
		asloader.loadListImage("Graphic/System/ResultFlash.png");
		asloader.loadListImage("Graphic/System/Subject.png");
		
		
		// With a talk showing, the note is built later by `update` after the talk ends.
		if( mTalk == null && wepFlag[wepSelect] == 3 ) {
			watchWeapon = wepSelect;
			createWeaponNote(0);					//	最初の武器
		}
	}
	
	@Override
	protected void init() {}
	@Override
	protected void end() {
		ObjectBase.listAllDelete();
	}
	
	@Override
	public void update() { 
		super.update();
		
		if( mFlag >= ENABLE ) {

			// Popup for the next queued result, or, when the queue is empty, opens the talk
			// window.
			if( resultFlag == 1) {
				if(resultList.size( ) > 0) {
					if( mResult != null) mResult = null;
					mResult = new ObjectResult(
									createResultImage( resultList.get(0) ),
									asloader.bmpList.get(1));
					
					resultFlag = 2;
				} else {
					resultFlag = 0;
					if( mTalk != null ) mTalk.mFlag = ObjectBase.ATTACK;
				}
			} else if( resultFlag == 3) {
				// `mSpeed` encodes the reward: negative goes to money, up to 10 adds HP, 11-20
				// attack (v-10), 21-30 speed (v-20), under 1000 `carryMetal[v-100]` (105 gives
				// index 5), else `carryMat[v-1000]`; item counts stop at `MAX_CARRY_ITEM`.
				if( resultList.get(0).mSpeed < 0 ) {
					mMoney.closing( resultList.get(0).mSpeed );
					Audio.sound(AudioControl.SE_MONEY, 1.0f, 1.0f);
				}
				else if( resultList.get(0).mSpeed <= 10 )		plusHp += resultList.get(0).mSpeed;
				else if( resultList.get(0).mSpeed <= 20 )		plusAt += resultList.get(0).mSpeed - 10;
				else if( resultList.get(0).mSpeed <= 30 )		plusSp += resultList.get(0).mSpeed - 20;
				else if( resultList.get(0).mSpeed < 1000)		{
					if( carryMetal[resultList.get(0).mSpeed - 100] < StatesItem.MAX_CARRY_ITEM ) 
						carryMetal[resultList.get(0).mSpeed - 100]++;
				}
				else {
					if( carryMat[resultList.get(0).mSpeed - 1000] < StatesItem.MAX_CARRY_ITEM ) 
						carryMat[resultList.get(0).mSpeed - 1000]++;
				}
					
				resultList.remove(0);
				resultNum++;
				// Every 12th applied result calls `goodFortune(true)`.
				if(resultNum%12 == 0) goodFortune(true);
				// Back to 1 so the next frame shows the following result or ends the queue.
				resultFlag = 1;
			}
			
			// Reached after the last talk page: points at the button for the current step, then
			// builds the note if the selected weapon has `wepFlag` 3.
			if( mFlag == TUTORIAL ) {
				if( !tutorialFlag[0] ) {
					mPoint = new ObjectPointing(
									mMenu[0].mPosX + 10,
									mMenu[0].mPosY - 120,
									0);
					mPoint.pointTap(mMenu[0].mPosY - 70,0);
				}
				else if( !tutorialFlag[1] ) {
					mPoint = new ObjectPointing(
									mMenu[4].mPosX - 10,
									mMenu[4].mPosY - 120,
									0);
					mPoint.pointTap(mMenu[4].mPosY - 80,0);
				}
				else if( !tutorialFlag[2] && itemFlag) {
					mPoint = new ObjectPointing(
									mMenu[1].mPosX,
									mMenu[1].mPosY - 120,
									0);
					mPoint.pointTap(mMenu[1].mPosY - 70,0);
				}
				else if( tutorialFlag[2] && !tutorialFlag[3] ) {
					mPoint = new ObjectPointing(
									mMenu[3].mPosX,
									mMenu[3].mPosY - 120,
									0);
					mPoint.pointTap(mMenu[3].mPosY - 70,0);
				}
				
				mFlag = ENABLE;
				//	武器
				if( wepFlag[wepSelect] == 3 ) {
					watchWeapon = wepSelect;
					createWeaponNote(0);					//	最初の武器
				}
			}
		
			if( wepChange != 0 ) {
				createWeaponNote( wepChange );
				wepChange = 0;
				}
			
			// 89 and 90 ask for the option screen and its reset dialog. With OPTION_FLAG (99) and
			// OPTION_DECIDE (100) they are the only states of 89 or more, so the checks for mFlag >= 89
			// send touches to the options and block menu and scroll input.
			if( mFlag == 89 ) {
				if( mOption != null) mOption = null;
				mOption = new ObjectButton[MAX_OPTION];
				createOption(mOption);
			} else if( mFlag == 90 ) {
				if( mOptionDecide != null ) mOptionDecide = null;
				mOptionDecide = createOptionDecide();
			}

			// Bobs the weapon and hand in step, 4 pixels apart.
			if( wepFlag[wepSelect] == 3 ) {
				mWeapon.mPosY = (float)(672 + Math.sin(mFrame / 14.0f) * 2);
				mHeroHand.mPosY = (float)(668 + Math.sin(mFrame / 14.0f) * 2);
			}
			
			//	遷移
			if( initFlag ) {
				mFlag = SHUT_DOWN;
				mNext = 99;
			}
		}
	}
	
	@Override
	public void draw( Canvas _canvas ) {
		super.draw(_canvas);
	
		if( mFlag == ENABLE ) {
			drawMenu( mMenu, _canvas );
		
			if( mTalk != null ) {
				drawTalk( _canvas );
				// The page marker appears only while the window is fully open and waiting.
				if( mTalkCnt <= mTalkMax ) {
					if( mTalk.mFrame == 25 && mTalk.mFlag == ObjectBase.WAIT )
						_canvas.drawBitmap(asloader.bmpList.get(0),SCREEN_X - 85,mTalk.mPosY + 10,ObjectBase.anti);
				}
			}
			
			// Restores full alpha on the shared paint for later drawing.
			ObjectBase.anti.setAlpha(255);
		}
	}
	
	@Override
	public void startUp() {
		super.startUp();
		
		//	セリフ
		if( mCount >= SCENE_CHANGE_TIME ) {
			// The talk opens only after the scene-change time has passed and with no results
			// pending.
			if	( mTalk != null && resultFlag == 0 ) mTalk.mFlag = ObjectBase.ATTACK;
		}
	}
	
	@Override
	public void shutDown() {
		super.shutDown();
		
		// When the countdown reaches zero, `mNext` 99 creates the title scene; `sceneMenu()` is
		// called in both cases.
		if( mCount <= 0 ) {
		//	次のシーン
			if( mNext == 99 ) new SceneTitle();
			sceneMenu();
		}
	}
	
	@Override
	protected scene getScene() {
		return scene.MENU;
	}
	
	@Override
	protected void changeScene() {
		ObjectBase.changeFlag( ObjectBase.type.CHARA , ObjectBase.DAMAGE);
		
		// Weapon and hand are created together, so the hand check covers `mWeapon` as well.
		if( mHeroHand != null) {
			mWeapon.mFlag = 50;
			mHeroHand.mFlag = ObjectBase.DAMAGE;
		}
		
		if( mTalk != null ) mTalk.mFlag = ObjectBase.DAMAGE;
	
		if( mPoint != null ) {
			mPoint.mVecY = 0;
			mPoint.mFlag = 50;
		}
		mFlag = SHUT_DOWN;
	}
	
	//	--------------------Draw--------------------
	
	private void drawTalk( Canvas _canvas ) {
		// Text is drawn only once the window has waited for at least 25 frames.
		if( mTalk.mFlag == ObjectBase.WAIT && mTalk.mFrame >= 25 ) {
			final int fontSize = 27;
			int shadow = 2;			//	影
			int talkCnt = mTalkCnt;
			
			fontPaint.setTextSize(fontSize);
			fontPaint.setColor(Color.WHITE);
			// Keeps the index at the last page after `mTalkCnt` passes `mTalkMax`.
			if( mTalkCnt > mTalkMax) talkCnt = mTalkMax;
			
			// Two passes: a white copy offset by 2 pixels, then dark text on top; lines are 34
			// pixels apart, starting 43 below the window top.
			for(int i=0;i<2;i++) {
				for(int line=0, end=4;line<end;line++)
					_canvas.drawText(
							mTalkList[ talkCnt * 4 + line ]	,
							40+shadow,43+line * 34+shadow+mTalk.mDst.top,	fontPaint
							);
			
				fontPaint.setColor(Color.rgb(25,5,5));
				shadow = 0;
			}
		}
	}
	
	/**
	 * `_x` 0 builds the note in place. ±1 builds it one screen to that side and slides it to the
	 * centre, while the old note slides out the other way. Example: `_x` 1 places the new note at
	 * `SCREEN_X*1.5` and sends the old one to `-SCREEN_X/2`.
	 */
	private void createWeaponNote( int _x ) {

		ObjectButton wepNote = new ObjectButton(
				createWindowImage(640, 130, asloader.loadImage("Graphic/System/WindowNote.png")),
				1.0,
				SCREEN_X / 2 + SCREEN_X * _x,
				126);
		Canvas canvas = new Canvas(wepNote.mImg);
	
		//	 --------------武器--------------
		final int name = 24;
		final int stP = 22, note = 20;
		int posX,
			posY;
		
		// The icon sheet is cut into 60x30 cells stacked vertically; rows at y 0, 30, 60 and 150
		// are used.
		Rect	src = new Rect(0,0,60,30);
		Rect	dst = new Rect(0,0,60,30);
		
		//	ステータスアイコン
		posY = 50;
		dst.offsetTo( 60,posY);
		canvas.drawBitmap(asloader.bmpList.get(2),src,dst,null);
		src.offsetTo(0,30);
		dst.offsetTo(220,posY);
		canvas.drawBitmap(asloader.bmpList.get(2),src,dst,null);
		src.offsetTo(0,60);
		dst.offsetTo(430,posY);
		canvas.drawBitmap(asloader.bmpList.get(2),src,dst,null);
		//	アイコン
		posY += 35;
		src.offsetTo(0,150);
		dst.offsetTo( 60,posY);
		canvas.drawBitmap(asloader.bmpList.get(2),src,dst,null);
		
		fontPaint.setTextSize(name);
		fontPaint.setColor( Color.BLACK );
		//	武器名
		canvas.drawText(wepSt[watchWeapon].itm.st.mName, 62,40, fontPaint);
		fontPaint.setColor( Color.WHITE );
		canvas.drawText( wepSt[watchWeapon].itm.st.mName, 60,38, fontPaint);
		
		fontPaint.setColor( Color.BLACK );
		// Black shadow pass at +2, then a white pass at 0; colour tints apply only on the front
		// pass.
		for(int i=0, shadow = 2;i<2;i++) {

			posX = shadow + 125;
			posY = shadow + 15  + name + 32;
			
			fontPaint.setTextSize(stP);
			//	攻撃力			
			canvas.drawText( ""+ wepSt[watchWeapon].itm.st.mAtk, posX,posY,fontPaint);
			
			//	耐久値
			int per = (wepSt[watchWeapon].itm.st.mLife * 100) / wepSt[watchWeapon].maxLife;
			if(i==1) {
				if(per < 15) fontPaint.setColor( Color.rgb(255,155,180) );
				else if(per < 40) fontPaint.setColor( Color.rgb(255,255,180) );	
			}
			String strPer = " ("+ per + "%)";
			canvas.drawText( wepSt[watchWeapon].itm.st.mLife + strPer, posX + 160,posY, fontPaint);
			if(i==1) fontPaint.setColor( Color.WHITE );	
			
			//	スピード
			canvas.drawText( ""+ wepSt[watchWeapon].itm.st.mSpeed, posX + 370,posY, fontPaint);
			
			//	特殊攻撃
			posY += 38;
			fontPaint.setTextSize(note);
			canvas.drawText( wepSt[watchWeapon].itm.mSpecial, posX,posY, fontPaint);

			// Switches to white so the second pass draws the front text.
			fontPaint.setColor( Color.WHITE );
			shadow = 0;
		}
			
		if( _x != 0 ) {
		//	スライド
			if( mWeaponNote != null) {
				mWeaponNote.slide(25, (SCREEN_X / 2 - SCREEN_X*_x), mWeaponNote.mPosY);
				mWeaponNote.dead = true;
				mWeaponNote = null;
			}
			mWeaponNote = wepNote;
			mWeaponNote.slide(25, SCREEN_X / 2, mWeaponNote.mPosY);
			
		//	武器と腕変更
			if( mWeapon != null ) {
				// The old weapon is flagged 50 and the hand marked `DEAD` before both are rebuilt
				// for `watchWeapon`; the new hand starts at frame 25.
				mWeapon.mFlag = 50;
				mWeapon = null;
			}
			//	元の高さ
			mWeapon = new ObjectRotate(
								createWeaponImage( wepSt[watchWeapon], 0.5, true),
								1.0,58,		//	size,speed
								138,		//	x
								(float)(672 + Math.sin(mFrame / 14.0f) * 2),	//	y
								0.0,0.0);	//	center
			
			int[] handle_point = asloader.loadNumbers("Data/Weapon/Handle"+wepSt[watchWeapon].mHandle+".txt");
			Bitmap handle = asloader.loadImage("Graphic/Weapon/Handle"+wepSt[watchWeapon].mHandle+".png");
			int handleH = handle.getHeight();
			handle.recycle();
			
			mWeapon.mDst.offsetTo(-mWeapon.mHalfWidth, (int) -(mWeapon.height - (handleH - handle_point[1]) * 0.5f));

			if( mHeroHand != null) {
				mHeroHand.mFlag = ObjectBase.DEAD;
				mHeroHand = null;
			}
		
			mHeroHand = new ObjectButton(
							asloader.loadImage("Graphic/Character/Hand.png"), 1.0,
							152,			//	x
							666);			//	y
			mHeroHand.mFrame = 25;
			
		} else {
			if( mWeaponNote != null ) {
				mWeaponNote.mFlag = ObjectBase.DAMAGE;
				mWeaponNote.dead = true;
				mWeaponNote = null;
			}
			mWeaponNote = wepNote;
		}

		// Index 0 hides the left arrow, 2 hides the right, and 1 enables each side only if that
		// neighbour has `wepFlag` 3.
		if( wepCount > 1 ) {
			switch( watchWeapon ) {
			case 0:
				mSlide[0].mFlag = ObjectBase.DAMAGE;
				mSlide[1].mFlag = ObjectBase.ATTACK;
				break;
			case 1:
				if( wepFlag[0] == 3) mSlide[0].mFlag = ObjectBase.ATTACK;
					else mSlide[0].mFlag = ObjectBase.DAMAGE;
				if( wepFlag[2] == 3 )mSlide[1].mFlag = ObjectBase.ATTACK;
					else mSlide[1].mFlag = ObjectBase.DAMAGE;
				break;
			case 2:
				mSlide[0].mFlag = ObjectBase.ATTACK;
				mSlide[1].mFlag = ObjectBase.DAMAGE;
				break;
			default:break;
			}
		} else {
			mSlide[0].mFlag = ObjectBase.DAMAGE;
			mSlide[1].mFlag = ObjectBase.DAMAGE;
		}

		// Also cleared here, so a direct call does not leave a stale request.
		wepChange = 0;
	}

	//	--------------タッチ関連--------------

	@Override
	public void onDown( MotionEvent _event ) {
		// In the option states, touches go only to the options.
		if( mFlag >= 89 ) {
			int x = (int)_event.getX();
			int y = (int)_event.getY();
			
			if( touchOption( mOption, mOptionDecide, x, y ) ) initFlag = true;
		}
		else if( mFlag >= ENABLE ) {
			int x = (int)_event.getX();
			int y = (int)_event.getY();
			
			// While results are pending, a tap dismisses the popup once its window reaches frame
			// 25, and state 3 tells `update` to apply it.
			if( resultFlag > 0 ) {
				if(mResult != null && mResult.mWindow.mFrame >= 25) {
					Audio.sound(AudioControl.SE_OK, 0.8f, 1.0f);
					mResult.mFlag = 50;
					resultFlag = 3;
				}
			}
			else {
				// Only touches that `touchMenu` does not take reach the controls below.
				if( !touchMenu( mMenu, x, y) ) {
					
				//	武器スライド
					if( mSlide[0].mDst.contains(x,y) ) {
						// Steps to the nearest lower weapon with `wepFlag` 3; the handler returns
						// whether or not one is found.
						if( mSlide[0].mFrame >= 25 ) {
							for( int i = watchWeapon - 1; i >= 0;i--) {
								if( wepFlag[i] == 3 ) {
									watchWeapon = i;
									wepChange = -1;
									return;
								}
							}
						}	return;
					} else if( mSlide[1].mDst.contains(x,y)) {
						for( int i = watchWeapon + 1; i <= 2;i++) {
							if( wepFlag[i] == 3 ) {
								watchWeapon = i;
								wepChange = 1;
								return;
							}
						}
						return;
					}
					else if( chapAdv != null && chapAdv.mDst.contains(x,y)) {
						// A banner parked at `SCREEN_X` or beyond slides in to the centre;
						// otherwise it slides back and dismisses its badge.
						if(chapAdv.mPosX >= SCREEN_X)
							chapAdv.slide(-1,SCREEN_X / 2,chapAdv.mPosY);
						else {
							chapAdv.slide(-1,SCREEN_X*1.5f - 140,chapAdv.mPosY);
							if( mAdvNew != null ) mAdvNew.mFlag = 50;
							}
					} else if( chapAdv != null && chapWep.mDst.contains(x,y)) {
						if(chapWep.mPosX >= SCREEN_X)
							chapWep.slide(-1,SCREEN_X / 2,chapWep.mPosY);
						else {
							chapWep.slide(-1,SCREEN_X*1.5f - 140,chapWep.mPosY);
							if( mWepNew != null ) mWepNew.mFlag = 50;
						}
					}
			//	-------オプション-------
					else if( mButtonOption.mDst.contains(x,y) ) {
						mFlag = 89;
						Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
					}
					else if( mTalk != null ) {
						// A page advances only while the window is settled; leaving the last page
						// closes the window and enters `TUTORIAL`. Example: `mTalkMax` 1 at page 1
						// goes to 2, is clamped back to 1, and the window closes.
						if( mTalk.mFlag == ObjectBase.WAIT && mTalk.mFrame == 25 ) {
							if( mTalkCnt <= mTalkMax) {
								mTalkCnt++;
								mTalk.sizeUp(1);
								Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
		
								if( mTalkCnt > mTalkMax) {
									mTalkCnt = mTalkMax;
									mTalk.mFlag = ObjectBase.DAMAGE;
									mFlag = TUTORIAL;
								}
							} 
						}
					}
				}
			}
		}
	}
	
	@Override
	public void scroll( MotionEvent downEv, MotionEvent scrollEv, float _flingX, float _flingY ) {
		// Swipes are ignored before the scene is enabled and in the option states.
		if( mFlag < ENABLE || mFlag >= 89 ) ;
		else {
			if( mSlide[1].mFrame >= 25 ) {
				// A leftward drag over 100 pixels selects the next weapon; resetting the down
				// point means a longer drag needs another 100 pixels to slide again.
				if( downEv.getX() - scrollEv.getX() > 100) {
					for( int i = watchWeapon + 1; i <= 2;i++) {
						if( wepFlag[i] == 3 ) {
							watchWeapon = i;
							wepChange = 1;
							break;
						}
					}
					downEv.setLocation(scrollEv.getX(),scrollEv.getY());
				}
			}
			if( mSlide[0].mFrame >= 25 ) {
				if( downEv.getX() - scrollEv.getX() < -100) {
					
					for( int i = watchWeapon - 1; i >= 0;i--) {
						if( wepFlag[i] == 3 ) {
							watchWeapon = i;
							wepChange = -1;
							break;
						}
					}
					downEv.setLocation(scrollEv.getX(),scrollEv.getY());
				}
			}
		}			
	}
}
