/*
 * Runs one forging session as a frame-driven state machine: update() advances mFlag each frame and
 * onDown() reacts to touches in the current state. After a zoom-in and a tap, a heat countdown
 * lets each tap push the metal's 22 outline vertices away from the hammer point. When the
 * countdown ends, checkQuality scores the outline against point meshes to scale the weapon's stats
 * and ranks. The player then stores, discards or delivers the weapon through dialogs, which are
 * requested by setting mFlag ten below their target state and built by update(). shutDown() picks
 * the next scene from mNext.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class SceneAnneal extends SceneBase {

	/**
	 * Values of mFlag. Their numeric order matters, since update() rotates the backdrop in every
	 * state numbered FADE_IN or higher.
	 */
	final char	ZOOM_IN		= 5;
	final char	READY		= 6;
	final char	ANNEAL		= 7;
	final char	COMPLETE	= 8;
	final char	FADE_IN		= 9;
	final char	WAIT		= 10;
	final char	RANK		= 11;

	final int	SIZE_TOP		= 560;
	final int	SIZE_LEFT		= 100;
	final int	SIZE_PLUS_TOP	= 100;
	final int	SIZE_PLUS_LEFT	= 40;
	/**
	 * Base distance a tap pushes a vertex, before heat, hardness and area scaling in growMetal.
	 */
	final int	HAMMER_POW		= 15;

	/**
	 * Squared hammer reach: vertices closer than 100 px to the tap are moved, since 100 squared is
	 * 10000.
	 */
	final int	HAMMER_EXT	= 10000;
	/**
	 * Added to a raw rank sum before dividing by 100, so a sum of 50 multiplies a stat by 1.5.
	 */
	final int	PLUS_EXT	= 100;
	final int	CHANGE_SCENE= 30;

	/**
	 * Dialog states. 61 and 62 are the slot lists, and 64 and above are yes/no confirmations
	 * handled by decideQuestion. Each one is requested by assigning ten less.
	 */
	final int	Q_NEW_WEAPON = 61;
	final int	Q_ORDER = 62;
	final int	Q_ORDER_WEAPON = 64;
	final int	Q_TRUSH_WEAPON = 65;
	final int	Q_STORAGE_CHANGE = 66;
	final int	Q_STORAGE_UPGRADE = 67;

	/**
	 * 1 while a quest is active, else 0. It shifts slot rows down by one, because the order list
	 * has an extra row, and it picks the mode-specific dialog text.
	 */
	private int		mode;
	/**
	 * Hammer strength factor derived from the metal's hardness, set once in the constructor.
	 */
	private double	hardRate;
	private boolean	reductionFlag;
	/**
	 * Strength of the white overlay. It is raised during COMPLETE, reduced by one each frame, and
	 * drawn with alpha flash*4.
	 */
	private int		flash;
	/**
	 * True while the view is zoomed on the metal; cleared when reductionView finishes zooming out.
	 */
	private boolean	zoomFlag;
	private boolean	startFlag;
	private int		mHeatPow;
	private int		mMix;
	/**
	 * These hold raw nearness sums from checkQuality, which then reduces them to ranks 0 to 4.
	 */
	private int		rankLife;
	private int		rankAtk;
	private int		rankSpeed;
	private int		rankAll;
	private boolean	rankFlag;
	/**
	 * Set while growMetal runs, so a nested call returns at once.
	 */
	private boolean	bashFlag;
	/**
	 * Slot index picked in a list dialog, read later by decideQuestion and changeScene.
	 */
	private int		select;
	/**
	 * Sum of doubled triangle areas of the outline. areaCollection refreshes it on each hammer
	 * tap, and growMetal compares it with maxArea and minArea.
	 */
	private int nowArea;
	private int maxArea;
	private int minArea;
	private int[] costWep;

	private int[] mMetalUse;
	private int[] mMatUse;

	//-----画像関係-----

	//定型文ウィンドウ
	private ObjectButton	mNote;
	private ObjectButton	mOrder;
	private ObjectButton	mStamp;

	//操作補助
	private ObjectButton tap;
	private ObjectButton start;
	private ObjectButton mRank;

	//鍛錬図工程分
	private ObjectRotate mIntensive;
	private ObjectMetal mMetal;
	private ObjectButton finish;
	private ObjectButton rankFont;
	private ObjectRotate mWepFinish;
	private StatesWeapon mWepSt;

	private ObjectDialog mSelect;
	private ObjectDialog mDecide;
	private ObjectPointing	mPoint;
	private ObjectMoney mMoney;

	final String STR_FORGE	= "Graphic/Forge/";
	final String STR_METAL	= "Graphic/Metal/";

	/**
	 * _base picks the metal image and the weapon material, and _num sets the metal size and area
	 * limits. _met and _mat are the amounts deducted from stock once the weapon is finished.
	 */
	SceneAnneal(StatesItem _metal, int _base, int _num, int[] _met, int[] _mat) {

		BG			= new ObjectBack(SCREEN_X,SCREEN_Y, asloader.loadImage("Graphic/Back/BackForge.png"));
		mMetal		= new ObjectMetal(asloader.loadImage(STR_METAL+"Metal"+_base+".png"),_num,-1);

		mMix = _num;
		// Length of the anneal countdown in frames, counted from this value down to zero in
		// ANNEAL.
		mHeatPow = _metal.mCold+100;
		// Softer metal hammers further: hardness 50 gives 1.0 and 500 gives 0.5. Anything above
		// 860 falls below 0.1 and is clamped to 0.1.
		hardRate = (950-_metal.mHard)/900.0f;
		if(hardRate < 0.1f) {
			hardRate = 0.1f;
		}

		mWepSt = new StatesWeapon();
		mWepSt.itm.copyStates(_metal);
		mWepSt.mMat = _base;
		// Material decides the handle type: 0, 1 and 11 give 0; 2 and 3 give 1; 4 and 5 give 2; 9
		// gives 4; 10 gives 5. 6 to 8 and every other value give 3.
		if(mWepSt.mMat < 2 || mWepSt.mMat == 11) {
			mWepSt.mHandle			= 0;
		} else if(mWepSt.mMat < 4) {
			mWepSt.mHandle			= 1;
		} else if(mWepSt.mMat < 6) {
			mWepSt.mHandle			= 2;
		} else if(mWepSt.mMat == 9) {
			mWepSt.mHandle			= 4;
		} else if(mWepSt.mMat == 10) {
			mWepSt.mHandle			= 5;
		} else{
			mWepSt.mHandle			= 3;
		}
		mWepSt.itm.st.mName = mWepSt.itm.st.mName+"之剑";

		mNext		= 0;
		flash		= 0;
		zoomFlag	= true;
		startFlag	= false;
		rankFlag	= false;
		if(actQuest.mFlag) {
			mode		= 1;
		} else {
			mode		= 0;
		}

		// Area bounds for growMetal's damping, in the same doubled-area units as nowArea. With
		// _num 1 the lower bound is 200*70 = 14000 and the upper bound is ten times that, 140000.
		maxArea = ((_num*60)+140)*((_num*20)+50)*10;
		minArea = ((_num*60)+140)*((_num*20)+50);
		costWep	= asloader.loadNumbers("Data/Cost/SlotWeapon.txt");

		mMetalUse	= _met;
		mMatUse		= _mat;

		// Later code reads bmpList by fixed index: 0 for the rotating backdrop, 1 for stat icons,
		// 2 for the lock, 3 for the coin and 4 for rank tiles. This load order has to line up with
		// those indices.
		ef.loadAnnealEffect();

		asloader.loadListImage("Graphic/System/Intensive.png");
		asloader.loadListImage("Graphic/System/Subject.png");
		asloader.loadListImage("Graphic/System/Lock.png");
		asloader.loadListImage("Graphic/System/Coin.png");
		asloader.loadListImage("Graphic/Forge/RankStates.png");

	}

	@Override
	public void init() {}

	@Override
	public void update() {

		super.update();
		if(flash > 0) {flash--;}

		switch(mFlag) {

			// Over the first nine frames the background source rect shrinks by 360 at the top, 144
			// at each side and 72 at the bottom, magnifying the forge. The tap prompt appears at
			// frame 40.
			case ZOOM_IN:

				mCount ++;
				if(mCount < 10) {

					BG.mSrc.top += 40;
					BG.mSrc.left += 16;
					BG.mSrc.right -= 16;
					BG.mSrc.bottom -= 8;

				} else {
					if(mCount >= 40) {

						tap		= new ObjectButton(asloader.loadImage("Graphic/System/PleaseTap.png"),
								1.0f,
								SCREEN_X/2,
								SCREEN_Y/2);
						tap.mFlag = ObjectBase.ATTACK;
						mFlag = READY;

					}

				}

				break;

			// startFlag is set by onDown's READY case, so this block runs on the first ANNEAL
			// frame only. It swaps the start button for the rising forge title and, before the
			// first tutorial is done, adds a pointer hint.
			case ANNEAL:

				if(startFlag) {

					if(start != null) {
						start.deleteObject();
						start	= null;
					}

					if(!tutorialFlag[0]) {
						mPoint	= new ObjectPointing( mMetal.mPosX, mMetal.mPosY+100, 0 );
						mPoint.pointTap( mMetal.mPosY+150, 0 );
					}
					start		= new ObjectButton(asloader.loadImage("Graphic/Forge/FontForge.png"),
							1.9,
							SCREEN_X/2,
							SCREEN_Y/2);
					start.mVecY	= -2.0f;
					start.mFrame	= 75;
					start.mFlag		= ObjectBase.DAMAGE;

					startFlag	= false;

				}

				// mCount was set to mHeatPow on the tap, so the metal frame is the percentage of
				// heat left. With mHeatPow 300 and mCount 150 it is 50, the point below which
				// growMetal weakens blows.
				mCount--;
				if(mMetal != null) {
					mMetal.mFrame	= (mCount * 100) / mHeatPow;
				}
				if(mCount <= 0) {

					mFlag			= COMPLETE;
					start.mFlag		= ObjectBase.DEAD;

				}

				break;

			// mCount rises from 0 by 5 and reaches 70 in 14 frames, while flash climbs about 5 per
			// frame to roughly 70, past the 64 that draws solid white. At 70 the full background
			// is restored, the metal is removed and checkQuality runs; mCount stays 70 for FADE_IN
			// to count down.
			case COMPLETE:

				mCount += 5;
				flash += 6;
				if(mCount >= 70) {

					BG.mSrc.top = 0;
					BG.mSrc.left = 0;
					BG.mSrc.right = SCREEN_X;
					BG.mSrc.bottom = SCREEN_Y;
					mFlag = FADE_IN;
					mMetal.mFlag		= ObjectBase.DEAD;
					ObjectBase.typeDelete( ObjectBase.type.FORGE );
					checkQuality();
					if(mPoint != null) {
						mPoint.mFlag	= ObjectBase.DEAD;
					}
					Audio.sound(AudioControl.SE_WEAPON, 0.8f, 0.6f);

				}

				break;

			// Sparkles every frame for 70 frames unless a tap zeroes mCount; only then is the note
			// built.
			case FADE_IN:

				ef.splashShine(SCREEN_X/2, SCREEN_Y/2, Math.random()*4+0.5, (int)(Math.random()*2), Math.random()*(6.28));
				mCount--;
				if(mCount <= 0) {

					//定型文
					mFlag = RANK;
					createNote();
					mCount = 0;

				}

				break;

			case RANK:

				// Waits until the sliding note has settled, so that the rank badge is created
				// once.
				if(	mNote  != null &&
						mRank  == null &&
						mNote.mFlag == ObjectBase.WAIT) {

					// Higher ranks give more and faster sparkles; rankAll 4 gives eight.
					for(int i=0;i<rankAll*2;i++) {
						ef.splashShine(SCREEN_X-85, SCREEN_Y-200, Math.random()*2+0.2*rankAll+0.3, (int)(Math.random()*2), Math.random()*(6.28));
					}
					mRank			= new ObjectButton(asloader.loadImage("Graphic/Forge/RankAll.png"),
							1.0f,
							SCREEN_X-85,
							SCREEN_Y-200+8);
					// RankAll.png holds five 108-px tiles, one per rank from 0 to 4. The badge is
					// narrowed to one tile and its source is moved to tile rankAll.
					mRank.width		/= 5;
					mRank.mHalfWidth		/= 5;
					mRank.mSrc.right	= 108;
					mRank.mSrc.offsetTo(rankAll*108, 0);
					mRank.mDst.offsetTo(0, 0);
					mRank.mDst.right /= 5;
					mRank.mFrame	= 25;
					Audio.sound(AudioControl.SE_SUCCESS, 0.8f, 1.3f);
					rankFlag		= true;
					mFlag = WAIT;

					rankFont = new ObjectButton(asloader.loadImage("Graphic/Forge/FontRank.png"),
							1.0f,
							SCREEN_X*0.69f,
							SCREEN_Y-160);

				}


				break;

			case CHANGE_SCENE:

				changeScene();

				break;

			//ダイアログ生成要求は、生成後の状態値の10前
			case Q_ORDER-10:

				makeWeaponList(1);

				break;

			case Q_NEW_WEAPON-10:

				makeWeaponList(0);

				break;

			// Each request case builds its confirmation dialog and switches mFlag to the real
			// state, which also makes decideQuestion start handling taps.
			case Q_ORDER_WEAPON-10:

				if(mDecide != null) {
					mDecide = null;
				}
				mDecide = new ObjectDialog(createWindowImage(560, 160,asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X/2,
						(SCREEN_Y/2)-200,
						asloader.loadSentence("Data/Dialog/Question/QuestReceive.txt"),
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),
						ObjectDialog.Q_CLOSE, true, true, true);

				mFlag = Q_ORDER_WEAPON;

				break;

			case Q_TRUSH_WEAPON-10:

				if(mDecide != null) {
					mDecide = null;
				}
				mDecide = new ObjectDialog(createWindowImage(560, 160,asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X/2,
						(SCREEN_Y/2)-200,
						asloader.loadSentence("Data/Dialog/Question/WeaponDump"+mode+".txt"),
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),
						ObjectDialog.Q_CLOSE, true, true, true);

				mFlag = Q_TRUSH_WEAPON;

				break;

			case Q_STORAGE_CHANGE-10:

				if(mDecide != null) {
					mDecide = null;
				}
				mDecide = new ObjectDialog(createWindowImage(560, 160,asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X/2,
						(SCREEN_Y/2)-200,
						asloader.loadSentence("Data/Dialog/Question/WeaponSelect"+mode+".txt"),
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),
						ObjectDialog.Q_CLOSE, true, true, true);

				mFlag = Q_STORAGE_CHANGE;

				break;

			case Q_STORAGE_UPGRADE-10:

				if(mDecide != null) {
					mDecide = null;
				}
				String[] queWep	= asloader.loadSentence("Data/Dialog/Question/WeaponSlot.txt");
				// The second line of the question is replaced by the price of the chosen slot,
				// formatted with thousands separators.
				queWep[1] = "钱需要"+String.format("%1$,3d",costWep[select-1]);
				mDecide = new ObjectDialog(createWindowImage(560, 160,asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X/2,
						(SCREEN_Y/2)-200,
						queWep,
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),
						ObjectDialog.Q_CLOSE, true, true, true);
				// With too little money the YES choice gets flag 7. decideQuestion also checks the
				// money again before charging.
				if(carryMoney < costWep[select-1]) {
					mDecide.mChoices[ObjectDialog.YES].mFlag = 7;
				}

				mFlag = Q_STORAGE_UPGRADE;

				break;

			default :

		}

		// checkQuality creates mIntensive in the same frame that mFlag becomes FADE_IN, so every
		// state from there up can rotate it.
		if(mFlag >= FADE_IN) {
			mIntensive.mRot++;
		}
		if(reductionFlag) {
			reductionView();
		}

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void draw(Canvas _canvas) {
		super.draw(_canvas);

		// Alpha is clamped at 255, so flash values of 64 or more draw solid white.
		if(flash > 0) {
			Paint paint = new Paint();
			int alpha = flash * 4;
			paint.setColor(Color.argb(Math.min(255, alpha), 255, 255, 255));
			_canvas.drawRect(0, 0, SCREEN_X, SCREEN_Y, paint);
		}

		if(mNote != null) {
			drawNote(_canvas, mWepSt,mNote,true,rankFlag);
		}

		// In quest mode the coin and price sit 40 px higher, on the shorter order rows.
		int offsetY = mode*(-40);

		// Slot overlays are drawn only while a list or confirmation dialog is open. Slot i sits in
		// choice row i+1+mode, matching makeWeaponList.
		if(mFlag >= Q_NEW_WEAPON) {
			for(int i=0;i<MAX_WEAPON;i++) {
				int baseX = (int)(mSelect.mChoices[i+1+mode].mPosX);
				int baseY = (int)(mSelect.mChoices[i+1+mode].mPosY);
				// Flag values up to 1 show the lock, and slots 1 and 2 also show the coin and
				// unlock price. Flag 3 shows the stored weapon's stats instead.
				if(wepFlag[i]<=1) {
					_canvas.drawBitmap(asloader.bmpList.get(2),
							baseX-25,
							baseY-40,
							null);
					fontPaint.setColor(Color.WHITE);
					fontPaint.setTextSize(30.0f);
					if(i==1) {
						String str = String.format("%1$,3d", costWep[i-1]);
						_canvas.drawBitmap(asloader.bmpList.get(3),
								baseX-75,
								baseY+20+offsetY,
								null);
						_canvas.drawText(str,
								baseX-25,
								baseY+55+offsetY,
								fontPaint);
					} else if(i==2) {
						String str = String.format("%1$,3d", costWep[i-1]);
						_canvas.drawBitmap(asloader.bmpList.get(3),
								baseX-80,
								baseY+20+offsetY,
								null);
						_canvas.drawText(str,
								baseX-30,
								baseY+55+offsetY,
								fontPaint);
					}
				} else if(wepFlag[i]==3){
					if(mode==0) {
						drawNote(_canvas, wepSt[i],mSelect.mChoices[i+1+mode],true,false);
					} else {
						drawNote(_canvas, wepSt[i],mSelect.mChoices[i+1+mode],false,false);
					}
				}
			}
		}

	}

	@Override
	public void startUp() {
		super.startUp();

		// The zoom-in starts once the base start-up has reached SCENE_CHANGE_TIME. mCount is reset
		// so that ZOOM_IN can use it for its own timing.
		if(mCount>=SCENE_CHANGE_TIME) {
			mFlag = ZOOM_IN;
			mMetal.mFlag = 10;
			mCount = 0;
		}

	}

	@Override
	public void shutDown() {
		super.shutDown();

		// The next scene depends on mNext, which decideQuestion sets: 0 is the menu, 1 is the shop
		// with the finished weapon, and 2 is the compose scene.
		if(mCount<=0){
			end();

			switch(mNext) {
				case 0 :
					new SceneMenu(0);
					break;
				case 1 :
					new SceneShop(mWepSt);
					break;
				case 2 :
					new SceneCompose();
					break;

			}

		}

	}

	@Override
	public scene getScene() {
		return scene.ANNEAL;
	}

	/**
	 * Lays the weapon's icons, name, attack, life and speed values, and optionally the special
	 * line and rank icons, over _button from its top-left corner. The same layout serves the
	 * result note and the stored-weapon slots.
	 */
	private void drawNote(Canvas _canvas, StatesWeapon _weapon, ObjectButton _button, boolean _special, boolean _rank) {

		int nameSize	= 30,
			statSize	= 32,
			noteSize	= 20,
			shadow		= 2;

		// Taking the half sizes from the centre gives the button's top-left corner.
		int noteY		= (int) _button.mPosY - _button.mHalfHeight;
		int noteX       = (int) _button.mPosX - _button.mHalfWidth;
		int posX		= 0;
		int posY		= 0;
		Rect src		= new Rect(0,0,60,30);
		Rect dst		= new Rect(0,0,60,30);

		// Three 60x30 icons from bmpList 1 are placed 190 px apart, taken from source rows 0, 30
		// and 180. Source row 150 adds a fourth icon 36 px lower when _special is set.
		posX			= noteX+40;
		posY			= noteY+60;
		dst.offsetTo(posX, posY);
		_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
		posX			+= 190;
		src.offsetTo(0, 30);
		dst.offsetTo(posX, posY);
		_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
		posX			+= 190;
		src.offsetTo(0, 180);
		dst.offsetTo(posX, posY);
		_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
		if(_special) {
			posX		= noteX+40;
			posY		+= 36;
			src.offsetTo(0, 150);
			dst.offsetTo(posX, posY);
			_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
		}

		fontPaint.setColor(Color.BLACK);
		String strLife	= _weapon.itm.st.mLife+"";
		String strAtk	= _weapon.itm.st.mAtk+"";
		String strSpeed	= _weapon.itm.st.mSpeed+"";

		// Text is drawn twice: first in black shifted 2 px as a shadow, then in white at the true
		// position once shadow has dropped to 0.
		for(int i=0;i<2;i++) {

			posX		= shadow + 40 + noteX;
			posY		= shadow + 13 + nameSize + noteY;
			fontPaint.setTextSize(nameSize);
			_canvas.drawText(_weapon.itm.st.mName, posX, posY, fontPaint);

			posX		+= 65;
			posY		+= 42;
			fontPaint.setTextSize(statSize);
			_canvas.drawText(strAtk, posX, posY, fontPaint);
			_canvas.drawText(strLife, posX+190, posY, fontPaint);
			_canvas.drawText(strSpeed, posX+380, posY, fontPaint);
			fontPaint.setTextSize(noteSize);
			posY		+= 34;
			if(_weapon.itm.mSpecial != null && _special) {
				_canvas.drawText(_weapon.itm.mSpecial, posX, posY, fontPaint);
			}

			fontPaint.setColor(Color.WHITE);
			shadow = 0;

		}

		// Each rank picks a 36-px tile from bmpList 4 at column rank*36. The tiles sit 20 px left
		// of and 10 px above the stat icons, in attack, life, speed order.
		if(_rank) {
			Rect src1	= new Rect(0,0,36,36); //コピー元
			Rect dst1	= new Rect(0,0,36,36); //コピーする範囲
			posX		= noteX+20;
			posY		= noteY+50;
			src1.offsetTo(rankAtk*36, 0);
			dst1.offsetTo(posX, posY);
			_canvas.drawBitmap(asloader.bmpList.get(4), src1, dst1, null);
			posX		+= 190;
			src1.offsetTo(rankLife*36, 0);
			dst1.offsetTo(posX, posY);
			_canvas.drawBitmap(asloader.bmpList.get(4), src1, dst1, null);
			posX		+= 190;
			src1.offsetTo(rankSpeed*36, 0);
			dst1.offsetTo(posX, posY);
			_canvas.drawBitmap(asloader.bmpList.get(4), src1, dst1, null);
		}

	}

	/**
	 * Computes a blow strength, damps it by the current area, pushes nearby vertices outward, then
	 * keeps them on screen.
	 */
	private void growMetal(MotionEvent _event) {

		if(bashFlag || mMetal == null) {
			return;
		}
		bashFlag = true;

		// Pitch rises as hardRate falls: about 0.7 for hardRate 1.0 and about 2.05 for 0.1, plus
		// up to 0.3 at random.
		Audio.sound(AudioControl.SE_METAL, 0.2f, (float)(Math.random()*(0.3f)+2.2f-(hardRate*1.5)));

		// The touch is mapped through the metal's source rect so that it lands in metal
		// coordinates even while zoomed. With a source half the screen wide, a touch at x 100 maps
		// to 50 past the rect's left edge.
		float sizeW		= mMetal.mSrc.right-mMetal.mSrc.left;
		float sizeH		= mMetal.mSrc.bottom-mMetal.mSrc.top;
		float focusW	= sizeW / SCREEN_X;
		float focusH	= sizeH / SCREEN_Y;

		int x			= (int)((_event.getX()*focusW) + mMetal.mSrc.left);
		int y			= (int)((_event.getY()*focusH) + mMetal.mSrc.top);

		double power;
		// Blows lose strength once heat drops below 50 percent. Frame 20 scales power by 0.7,
		// giving 15*0.7 = 10.5 before hardRate.
		if(mMetal.mFrame < 50) {
			power		= HAMMER_POW *((mMetal.mFrame+50)/100.0f)*hardRate;
		} else {
			power		= HAMMER_POW *hardRate;
		}

		// A tap inside the shape stretches it and is damped as nowArea nears maxArea; a tap
		// outside pushes inward and is damped as nowArea nears minArea. At half of maxArea the
		// inside factor is 1-0.25 = 0.75, and neither factor goes below 0.1.
		areaCollection();
		float extPow	= (float)nowArea/maxArea;
		float redPow	= (float)minArea/nowArea;
		boolean inside  = false;
		int j=0;
		// Inside means within any triangle of three consecutive vertices, tested for the triples
		// starting at vertex 0 through vertex 18.
		for(int i=0,end=38;i<end;i+=2) {
			if(collisionSplit(x, y, i)) {
				inside = true;
				break;
			}
		}
		if(inside) {
			power *= Math.max(0.1f,1-(extPow*extPow));
		} else {
			power *= Math.max(0.1f,1-(redPow*redPow));
		}


		// Each of the 22 vertices within reach is pushed directly away from the tap. atan only
		// covers half the circle, so adding about pi handles vertices to the left of the tap.
		for(int i=0,end=22;i<end;i++) {
			double pX,pY;
			pX	= mMetal.mVerts[i*2]-x;
			pY	= mMetal.mVerts[i*2+1]-y;
			if((pX*pX)+(pY*pY) < HAMMER_EXT) {
				double rad;
				rad	= Math.atan(pY/pX);
				if(pX < 0) {
					rad += 3.14;
				}
				double rate;
				// Strength falls with squared distance: a vertex 50 px away gets rate 1-2500/10000
				// = 0.75.
				rate	= 1-(( (pX*pX) + (pY*pY)) / HAMMER_EXT);
				double powX,powY;
				powX	= power*Math.cos(rad)*rate;
				powY	= power*Math.sin(rad)*rate;

				mMetal.mVerts[i*2]		+= powX;
				mMetal.mFire[i*2]		+= (powX*1.2);
				// Vertical movement is skipped for vertices whose y is 920 or more.
				if(mMetal.mVerts[i*2+1] < 920) {
					mMetal.mVerts[i*2+1]	+= powY;
					mMetal.mFire[i*2+1]		+= (powY*1.2);
				}
				// An upward push also lifts every second earlier vertex by the same amount; for i
				// 6 those are vertices 4, 2 and 0.
				if(powY < 0) {
					for(j=i-2;((j*2)+1) > 0;j-=2) {
						mMetal.mVerts[j*2+1]	+= powY;
						mMetal.mFire[j*2+1]		+= powY;
					}
				}

			}
		}

		// Clamps the moved vertices and may request a zoom-out. The forge effect is drawn 40 px
		// higher while the view is zoomed.
		sizeCollection();
		mMetal.mVecX +=11;
		if(zoomFlag) {
			ef.forge(x, y-40, 2.5);
		} else {
			ef.forge(x, y, 2.0);
		}
		// On each blow the tutorial pointer jumps to a random spot below the metal and loses 4
		// frames. The jumps stop once its mFrame is negative.
		if(mPoint != null && mPoint.mFrame>=0) {
			int pointY = (int) (mMetal.mPosY + 100 + (Math.random()*200));
			mPoint.mPosX = (float)((mMetal.mPosX - 150) + (Math.random()*300));
			mPoint.mPosY = pointY;
			mPoint.mPointY = pointY+20;
			mPoint.mFrame -=4;
		}

		bashFlag = false;

	}

	/**
	 * Zooms out one step per frame by widening the metal and background source rects by an eighth
	 * of the current offset plus one, so top 360 becomes 314. When the metal's top reaches 0, the
	 * metal view snaps to full width and zooming ends.
	 */
	private void reductionView() {

		int y = (mMetal.mSrc.top / 8) + 1;
		int x = (mMetal.mSrc.left / 8) + 1;

		mMetal.mSrc.top -= y;
		BG.mSrc.top -= y;
		mMetal.mSrc.left -= x;
		BG.mSrc.left -= x;
		mMetal.mSrc.right += x;
		BG.mSrc.right += x;
		if(mMetal.mSrc.top <= 0) {
			mMetal.mSrc.top = 0;
			mMetal.mSrc.left = 0;
			mMetal.mSrc.right = SCREEN_X;
			reductionFlag = false;
			zoomFlag = false;
		}

	}

	/**
	 * Point-in-triangle test for vertices _i/2 to _i/2+2. The loop walks edges 2 to 0, 0 to 1 and
	 * 1 to 2, and an odd number of crossings by a ray from the point means inside.
	 */
	boolean collisionSplit(int _eX, int _eY, int _i) {

		int i,j,k;
		int cCrossed = 0;

		for(i = _i, k = _i + 4, j = _i + 6; i < j; k = i, i += 2) {
			if(isCrossSegment(_eX, _eY,
					(int) mMetal.mVerts[k], (int)mMetal.mVerts[k + 1],
					(int) mMetal.mVerts[i], (int)mMetal.mVerts[i + 1]))
			{
				cCrossed++;
			}
		}
		// 交差数が奇数なら true、 偶数なら false（ビットの最下位bitが0か1かで判定。）
		return (cCrossed & 1) != 0;

	}

	/**
	 * Tests whether the segment from p1 to the far point (-10000, -1) strictly crosses the edge p3
	 * to p4. side1 and side2 check that p3 and p4 lie on opposite sides of the ray's line; side3
	 * and side4 check that p1 and the far point lie on opposite sides of the edge. Touching an
	 * endpoint counts as no crossing.
	 */
	boolean isCrossSegment(int p1x, int p1y, int p3x, int p3y, int p4x, int p4y) {

		int side1, side2, side3, side4;

		side1 = (p1x + 10000) * (p3y - p1y) + (p1y + 1) * (p1x - p3x);
		side2 = (p1x + 10000) * (p4y - p1y) + (p1y + 1) * (p1x - p4x);

		if ((side1 < 0 && side2 > 0) || (side1 > 0 && side2 < 0)) {
			side3 = (p3x - p4x) * (p1y - p3y) + (p3y - p4y) * (p3x - p1x);
			side4 = (p3x - p4x) * (-1 - p3y) + (p3y - p4y) * (p3x + 10000);

			return (side3 < 0 && side4 > 0) || (side3 > 0 && side4 < 0);
		}

		return false;

	}

	/**
	 * Clamps vertices to x 0..SCREEN_X and y 0..SCREEN_Y-40 and places the matching mFire point 20
	 * px beyond the edge. Asks for a zoom-out when the shape nears the edges of the zoomed view.
	 */
	private void sizeCollection() {

		int i;
		// top uses the first two vertices before clamping, while left and right are widened by
		// every vertex after clamping.
		int top		= (int)Math.min(mMetal.mVerts[1], mMetal.mVerts[3]);
		int left	= (int)mMetal.mVerts[0];
		int right	= (int)mMetal.mVerts[2];

		for(i=0;i<22;i++) {
			if(mMetal.mVerts[i*2] < 0) {
				mMetal.mVerts[i*2]	= 0;
				mMetal.mFire[i*2]	= -20;
			} else if (mMetal.mVerts[i*2] > SCREEN_X) {
				mMetal.mVerts[i*2]	= SCREEN_X;
				mMetal.mFire[i*2]	= SCREEN_X+20;
			}
			if(mMetal.mVerts[i*2+1] < 0) {
				mMetal.mVerts[i*2+1]	= 0;
				mMetal.mFire[i*2+1]		= -20;
			} else if (mMetal.mVerts[i*2+1] > SCREEN_Y-40) {
				mMetal.mVerts[i*2+1]	= SCREEN_Y-40;
				mMetal.mFire[i*2+1]		= SCREEN_Y-20;
			}

			if(mMetal.mVerts[i*2] < left) {
				left = (int)mMetal.mVerts[i*2];
			} else if(mMetal.mVerts[i*2] > right) {
				right = (int)mMetal.mVerts[i*2];
			}

		}

		// While zoomed, a top above y 250 or a rightmost point past x 540 sets reductionFlag, so
		// update() starts reductionView.
		if(zoomFlag && (top < 250 || right > 540)) {
			reductionFlag = true;
		}

	}

	/**
	 * Adds the absolute cross product for each of the 20 triangles of consecutive vertices. The
	 * result is twice their total area, truncated to ints, with overlapping triangles counted each
	 * time.
	 */
	private void areaCollection() {

		int x1,x2,y1,y2;
		nowArea = 0;
		for(int i=0,end = 20;i<end;i++) {
			x1 = (int)(mMetal.mVerts[(i+1)*2] - mMetal.mVerts[i*2]);
			x2 = (int)(mMetal.mVerts[(i+2)*2] - mMetal.mVerts[i*2]);
			y1 = (int)(mMetal.mVerts[(i+1)*2+1] - mMetal.mVerts[i*2+1]);
			y2 = (int)(mMetal.mVerts[(i+2)*2+1] - mMetal.mVerts[i*2+1]);
			nowArea += Math.abs(x1*y2-x2*y1);
		}

	}

	/**
	 * Each mesh point contributes how close the nearest vertex is; the sums scale the weapon stats
	 * and then become ranks. The method also builds the result visuals, updates the weapon
	 * counters and deducts the used materials.
	 */
	private void checkQuality() {

		float[] pointLife	= asloader.loadMesh("Data/Forge/LifePoint.txt");
		float[] pointAtk	= asloader.loadMesh("Data/Forge/AttackPoint.txt");
		float[] pointSpd	= asloader.loadMesh("Data/Forge/SpeedPoint.txt");
		rankLife = 0;
		rankAtk = 0;
		rankSpeed = 0;
		for(int i=0,end=pointLife.length;i<end;i+=2) {
			rankLife += plusPower(pointLife[i],pointLife[i+1]);
		}
		for(int i=0,end=pointAtk.length;i<end;i+=2) {
			rankAtk += plusPower(pointAtk[i],pointAtk[i+1]);
		}
		for(int i=0,end=pointSpd.length;i<end;i+=2) {
			rankSpeed += plusPower(pointSpd[i],pointSpd[i+1]);
		}

		// A rank sum of 50 turns life 200 into 300.
		mWepSt.itm.st.mLife = (int) (mWepSt.itm.st.mLife * ((rankLife+PLUS_EXT)/100.0f));
		mWepSt.itm.st.mAtk = (int) (mWepSt.itm.st.mAtk * ((rankAtk+PLUS_EXT)/100.0f));
		mWepSt.maxLife = mWepSt.itm.st.mLife;
		// Speed works inversely: base speed 400 gives 200, and a rank sum of 30 makes that 260.
		// Bases of 600 or more give 0.
		int SPDtranslater =  Math.max(0, 600-mWepSt.itm.st.mSpeed);
		mWepSt.itm.st.mSpeed = (int)((rankSpeed+PLUS_EXT) * SPDtranslater/100.f);

		// Each rank is its sum divided by a size-dependent step and capped at 4. With mMix 2 the
		// step is 70, so a sum of 150 gives rank 2. rankAll is the integer average of the three.
		rankLife	= Math.min(4, rankLife / (5*mMix+60));
		rankAtk	= Math.min(4, rankAtk / (5*mMix+60));
		rankSpeed	= Math.min(4, rankSpeed / (5*mMix+60));
		rankAll			= (rankSpeed+rankAtk+rankLife)/3;

		createWeaponVerts();

		mIntensive				= new ObjectRotate(asloader.bmpList.get(0),
				1.0f,
				0, //角度
				SCREEN_X/2,
				358.0f,
				0.5f,
				0.5f);
		mIntensive.adFlag		= true;
		mWepFinish	= new ObjectRotate(createWeaponImage(mWepSt,0.6,false),
				1.0f,
				325, //角度
				SCREEN_X/2,
				SCREEN_Y/2-150,
				0.5f,
				0.5f);

		// Calls weaponChapterCheck repeatedly until it returns false.
		if(tutorialFlag[3]) {
			while(weaponChapterCheck(mWepSt)){}
		}

		// Material 11 is not counted. The first weapon, the tenth and every fifth after ten add a
		// result entry, whose mSpeed code comes from a range that widens with the count, or is 112
		// in 5 percent of cases.
		if(mWepSt.mMat != 11) {
			resWeapon++;

			if(resWeapon == 1) {
				States result	= new States();
				result.mLife		= RESULT_WEAPON;
				result.mAtk			= resWeapon;
				result.mSpeed		= 100;
				resultList.add(result);
			} else if(resWeapon == 10) {
				States result	= new States();
				result.mLife		= RESULT_WEAPON;
				result.mAtk			= resWeapon;
				result.mSpeed		= 101;
				resultList.add(result);
			} else if(resWeapon>10 && resWeapon%5==0) {
				States result	= new States();
				result.mLife		= RESULT_WEAPON;
				result.mAtk			= resWeapon;
				if( Math.random()*100 >= 5) {
					if(resWeapon <= 30) {
						result.mSpeed = (int)(100+Math.random()*2);
					} else if(resWeapon <= 60) {
						result.mSpeed = (int)(100+Math.random()*4);
					} else if(resWeapon <= 100) {
						result.mSpeed = (int)(100+Math.random()*6);
					} else if(resWeapon <= 150) {
						result.mSpeed = (int)(102+Math.random()*4);
					} else if(resWeapon <= 200) {
						result.mSpeed = (int)(102+Math.random()*7);
					} else if(resWeapon <= 250) {
						result.mSpeed = (int)(104+Math.random()*5);
					} else if(resWeapon%10 == 0) {
						result.mSpeed = (int)(104+Math.random()*7);
						if(result.mSpeed > 110) {
							result.mSpeed = 110;
						}
					}
				} else {
					result.mSpeed = 112;
				}
				resultList.add(result);
			}

			// prob runs from 1 to 1000, so values 986 to 1000 give a 1.5 percent chance.
			int prob = (int)(Math.random()*1000+1);
			if(prob > 985) {
				goodFortune(false);
			}

		}

		// Used amounts are subtracted only from stocks still above zero. mMetalUse is read without
		// a null check, while mMatUse may be null.
		for(int i=0,end=mMetalUse.length;i<end;i++) {
			if(carryMetal[i] > 0) {
				carryMetal[i] -= mMetalUse[i];
			}
		}
		if(mMatUse != null) {
			for(int i=0,end=mMatUse.length;i<end;i++) {
				if(carryMat[i] > 0) {
					carryMat[i] -= mMatUse[i];
				}
			}
		}

	}

	/**
	 * Builds the result note sliding in from the left, plus the finish label. With a quest, the
	 * order card waits off-screen to the right and the label sits 40 px higher.
	 */
	private void createNote() {

		//定型文画像生成
		if(actQuest.mFlag) {
			mOrder	= new ObjectButton(createQuestButtonImage(actQuest,0),
					1.0f,
					SCREEN_X*1.5f,SCREEN_Y-219);
			mOrder.adFlag = true;

			finish		= new ObjectButton(asloader.loadImage(STR_FORGE+"FontFinish.png"),
					1.0f,
					SCREEN_X/2,
					mIntensive.mPosY+216);
		} else {
			finish		= new ObjectButton(asloader.loadImage(STR_FORGE+"FontFinish.png"),
					1.0f,
					SCREEN_X/2,
					mIntensive.mPosY+256);
		}

		mNote	= new ObjectButton(createWindowImage(640, 140,asloader.loadImage("Graphic/System/WindowNote.png")),
				1.0f, -SCREEN_X/2,SCREEN_Y-70);
		mNote.slide(25, SCREEN_X/2, mNote.mPosY);

	}

	/**
	 * Returns 100 minus the distance from (_x,_y) to the nearest vertex: 0 when nothing lies
	 * within 100 px, and 100 for an exact hit. The final two vertices are not searched.
	 */
	float plusPower(float _x, float _y) {

		float dist,min;
		min = 100;

		for(int i=0,end=mMetal.mVerts.length-4;i<end;i+=2) {

			float w = _x-mMetal.mVerts[i];
			float h = _y-mMetal.mVerts[i+1];
			dist = (float)Math.sqrt(w*w+h*h);
			if(min > dist) {
				min = dist;
			}

		}

		return 100-min;

	}

	/**
	 * Moves the outline into weapon-local coordinates. Width is twice the larger distance from the
	 * screen centre, so the blade stays centred: 100 px left and 150 px right of centre give width
	 * 300, with left set 150 px left of centre.
	 */
	void createWeaponVerts() {

		// top and left start past the screen's far edges, so any vertex on the screen replaces
		// them.
		int top		= SCREEN_Y;
		int left	= SCREEN_Y;
		int right	= 0;
		int bottom	= 0;
		float[] verts = new float[ObjectMetal.VERTS_SIZE];

		for(int i=0,end=mMetal.mVerts.length;i<end;i++) {
			if( i%2 == 0 ) {
				if(mMetal.mVerts[i] < left) {
					left = (int)mMetal.mVerts[i];
				}
				if(mMetal.mVerts[i] > right) {
					right = (int)mMetal.mVerts[i];
				}
			} else {
				if(mMetal.mVerts[i] < top) {
					top = (int)mMetal.mVerts[i];
				}
				if(mMetal.mVerts[i] > bottom) {
					bottom = (int)mMetal.mVerts[i];
				}
			}
		}

		int centerLeft = SCREEN_X/2 - left;
		int centerRight = right - SCREEN_X/2;
		int center = Math.max(centerLeft,centerRight);
		right = center * 2;
		bottom -= top;
		if(centerLeft<centerRight) {
			left = SCREEN_X/2 - centerRight;
		}
		for(int i=0,end=mMetal.mVerts.length;i<end;i++) {
			if(i%2==0) {
				verts[i] = mMetal.mVerts[i] - left;
			} else {
				verts[i] = mMetal.mVerts[i] - top;
			}
		}
		mWepSt.verts = verts;
		mWepSt.width = right;
		mWepSt.height = bottom;

	}

	/**
	 * Replaces the list dialog and turns its slot choices into weapon cards. Rows are 140 px high
	 * for a new weapon or 100 px for an order, spaced 150 or 110 px apart below the row before the
	 * slots.
	 */
	private void makeWeaponList(int _type) {

		if(mSelect != null) {
			mSelect.deleteObject();
			mSelect = null;
		}
		// Index of the first slot row: 1 for a new weapon, 2 for an order.
		int firstRow;
		if(_type == 0) {
			mSelect = new ObjectDialog(createWindowImage(560, 140,asloader.loadImage("Graphic/System/WindowMenu.png")),
					SCREEN_X/2, 133,
					asloader.loadSentence("Data/Dialog/Question/WeaponNew.txt"),
					asloader.loadSentence("Data/Dialog/Choices/WeaponSelect.txt"),ObjectDialog.Q_OPEN, true, false, false);
			firstRow = 1;
			mFlag = Q_NEW_WEAPON;
		} else {
			mSelect = new ObjectDialog(createWindowImage(560, 80,asloader.loadImage("Graphic/System/WindowMenu.png")),
					SCREEN_X/2, 118,
					asloader.loadSentence("Data/Dialog/Question/OrderOK.txt"),
					asloader.loadSentence("Data/Dialog/Choices/OrderWeaponSelect.txt"),ObjectDialog.Q_OPEN, true, false, false);
			firstRow = 2;
			mFlag = Q_ORDER;
		}

		for(int i=0;i<MAX_WEAPON;i++) {

			mSelect.mChoices[i+firstRow].mImg.recycle();
			mSelect.mChoices[i+firstRow].mImg  			= createWeaponButtonImage(i,640, 180-(firstRow*40),false);
			mSelect.mChoices[i+firstRow].mPosY       		= mSelect.mChoices[firstRow-1].mPosY + ((190-(firstRow*40))*i) + 140 - (firstRow*20);
			mSelect.mChoices[i+firstRow].width       		= 640;
			mSelect.mChoices[i+firstRow].height      		= 180-(firstRow*40);
			mSelect.mChoices[i+firstRow].mHalfWidth        	= 320;
			mSelect.mChoices[i+firstRow].mHalfHeight       	= 90-(firstRow*20);
			mSelect.mChoices[i+firstRow].mSrc.offsetTo(0, 0);
			mSelect.mChoices[i+firstRow].mSrc.right    	= 640;
			mSelect.mChoices[i+firstRow].mSrc.bottom  	= 180-(firstRow*40);
			mSelect.mChoices[i+firstRow].mDst.offsetTo(0, 0);
			mSelect.mChoices[i+firstRow].mDst.right       = 640;
			mSelect.mChoices[i+firstRow].mDst.bottom      = 180-(firstRow*40);

		}

		if(mMoney != null) {
			mMoney = null;
		}
		mMoney = new ObjectMoney(true,false);

	}

	/**
	 * Slides the note, order card and stamp out, marks the first tutorial done and enters
	 * SHUT_DOWN. The chosen list row passed to select is slot plus 1 plus mode.
	 */
	@Override
	protected void changeScene() {

		mNote.slide(0, -SCREEN_X/2, mNote.mPosY);
		if(mOrder != null) {
			mOrder.slide(0, SCREEN_X*1.5f, mNote.mPosY);
			if(mStamp != null) {
				mStamp.slide(0, SCREEN_X*1.5f, mNote.mPosY);
			}
		}
		if(!tutorialFlag[0]) {
			tutorialFlag[0] = true;
		}
		mFlag = SHUT_DOWN;
		if(mMoney != null) {
			mMoney.mFlag = 50;
		}
		if(mSelect != null) {
			mSelect.select(select+1+mode);
		}

	}

	@Override
	public void onDown(MotionEvent _event) {

		// An open confirmation takes the touch first, then an open list. Only otherwise is the
		// touch handled by state, and only once mFlag is at least ENABLE.
		if(!decideQuestion(_event)) {
			if(!questionSelect(_event)) {
				if(mFlag>=ENABLE) {
					switch(mFlag) {
						case READY :
							// Starts annealing: mCount gets the full heat, and startFlag tells
							// update to set up the title.
							mFlag						= ANNEAL;
							if(tap != null) {
								tap.mFlag = ObjectBase.DEAD;
							}
							startFlag					= true;
							mCount						= mHeatPow;
							Audio.sound(AudioControl.SE_METAL, 0.9f, 0.4f);
							break;
						case ANNEAL :
							growMetal(_event);
							break;
						case FADE_IN :
							mCount = 0;
							break;
						// Without a quest, the weapon goes straight into the first empty slot
						// (flag 2), or the slot list opens if none is empty. With a quest, the
						// order card slides in and the order list opens.
						case WAIT :
							if(!actQuest.mFlag) {
								for(int i=0;i<MAX_WEAPON;i++) {
									if(wepFlag[i] == 2) {
										wepSt[i] = mWepSt;
										wepSelect = (char)i;
										wepFlag[i] = 3;
										Audio.sound(AudioControl.SE_OK, 0.7f, 1.0f);
										mFlag = CHANGE_SCENE;
										return;
									}
								}
								mFlag = Q_NEW_WEAPON-10;
							} else {
								if(mOrder != null) {
									mOrder.slide(25, SCREEN_X/2, mOrder.mPosY);
								}
								mFlag = Q_ORDER-10;
							}
							break;
						case RANK :
							mNote.mPosX = SCREEN_X/2;
							break;
						default:
					}

				}

			}

		}

	}

	/**
	 * New-weapon list: row 0 discards, and row i is slot i-1, where an occupied slot asks to
	 * replace, an empty one stores at once and a locked one asks to unlock. Order list: row 0
	 * delivers, row 1 discards, and row i is slot i-2. Returns true whenever a list is open, even
	 * when the tap misses every row.
	 */
	private boolean questionSelect(MotionEvent _event) {

		if(mFlag == Q_NEW_WEAPON) {
			int x = (int) _event.getX();
			int y = (int) _event.getY();

			for (int i = 0, end = mSelect.mChoices.length; i < end; i++) {
				if (mSelect.mChoices[i].mFlag == ObjectBase.WAIT) {
					if (mSelect.mChoices[i].mDst.contains(x, y)) {
						if (i > 0) {
							if (wepFlag[i - 1] >= 3) {
								mFlag = Q_STORAGE_CHANGE - 10;
								select = i - 1;
							} else if (wepFlag[i - 1] == 2) {
								select = i - 1;
								wepSt[select] = mWepSt;
								wepSelect = (char) select;
								wepFlag[select] = 3;
								mFlag = CHANGE_SCENE;
							} else if (wepFlag[i - 1] == 0) {
								mFlag = Q_STORAGE_UPGRADE - 10;
								select = i - 1;
							}
						} else {
							mFlag = Q_TRUSH_WEAPON - 10;
							select = i - 1;
						}
						Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1.0f);
					}
				}
			}

			return true;
		}
		if(mFlag == Q_ORDER) {
			int x = (int) _event.getX();
			int y = (int) _event.getY();

			for (int i = 0, end = mSelect.mChoices.length; i < end; i++) {
				if (mSelect.mChoices[i].mFlag == ObjectBase.WAIT) {
					if (mSelect.mChoices[i].mDst.contains(x, y)) {
						if (i == 0) {
							mFlag = Q_ORDER_WEAPON - 10;
							select = i - 2;
						} else if (i == 1) {
							mFlag = Q_TRUSH_WEAPON - 10;
							select = i - 2;
						} else if (wepFlag[i - 2] >= 2) {
							mFlag = Q_STORAGE_CHANGE - 10;
							select = i - 2;
						} else if (wepFlag[i - 2] == 0) {
							mFlag = Q_STORAGE_UPGRADE - 10;
							select = i - 2;
						}
						Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1.0f);
					}
				}
			}

			return true;
		}
		return false;

	}

	/**
	 * Acts on YES or NO only once that choice's frame reaches 25. Going back to Q_NEW_WEAPON+mode
	 * reopens whichever list was shown, since mode 1 gives Q_ORDER. Returns true in every
	 * confirmation state, so the tap never falls through.
	 */
	private boolean decideQuestion(MotionEvent _event) {

		if(mFlag >= Q_ORDER_WEAPON) {
			int x = (int) _event.getX();
			int y = (int) _event.getY();
			if(mDecide.mChoices[ObjectDialog.YES].mDst.contains(x, y) && mDecide.mChoices[ObjectDialog.YES].mFrame >= 25) {
				switch(mFlag) {
					case Q_ORDER_WEAPON :
						mDecide.select(ObjectDialog.YES);
						Audio.sound(AudioControl.SE_OK, 0.7f, 1.0f);
						mNext = 1;
						mFlag = CHANGE_SCENE;
						break;
					case Q_TRUSH_WEAPON :
						//捨てる
						if(mode == 1) {
							// In quest mode, discarding leads to the compose scene.
							mNext = 2;
						}
						mDecide.select(ObjectDialog.YES);
						Audio.sound(AudioControl.SE_OK, 0.7f, 1.0f);
						mFlag = CHANGE_SCENE;
						break;
					case Q_STORAGE_CHANGE :
						mDecide.select(ObjectDialog.YES);
						wepSt[select] = mWepSt;
						wepSelect = (char) select;
						wepFlag[select] = 3;
						if(mode == 1) {
							mNext = 2;
						}
						Audio.sound(AudioControl.SE_OK, 0.7f, 1.0f);
						mFlag = CHANGE_SCENE;
						break;
					case Q_STORAGE_UPGRADE :
						// Money is checked again here. The slot becomes empty (flag 2) and is paid
						// for through the money display.
						if( carryMoney >= costWep[select-1]) {
							mDecide.select(ObjectDialog.YES);
							wepFlag[select] = 2;
							ef.setUnlock(mSelect.mChoices[select+1+mode].mPosX, mSelect.mChoices[select+1+mode].mPosY);
							Audio.sound(AudioControl.SE_UNLOCK, 0.7f, 1.0f);
							Audio.sound(AudioControl.SE_MONEY, 0.7f, 1.0f);
							mMoney.closing(costWep[select-1]);
							mFlag = (char)(Q_NEW_WEAPON+mode);
						}
						break;
					default:
				}
			} else if(mDecide.mChoices[ObjectDialog.NO].mDst.contains(x, y) && mDecide.mChoices[ObjectDialog.NO].mFrame >= 25) {
				mFlag = (char)(Q_NEW_WEAPON+mode);
				mDecide.select(ObjectDialog.NO);
				Audio.sound(AudioControl.SE_CANCEL, 0.7f, 1.0f);
			}
			return true;
		}
		return false;

	}

}
