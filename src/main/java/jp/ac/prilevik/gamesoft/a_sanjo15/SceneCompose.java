/*
 * Runs the forge screen, where the player fills ten slots from paged inventory lists: slot 0 takes
 * the base metal, slots 1 to 4 take extra metals and slots 5 to 9 take materials. Each fill or
 * removal calls makeMaterialState, which rebuilds mBareMetal, composeMat and the rank strings that
 * drawNote shows. mFlag drives the flow: ENABLE up to 8 is interactive, 43 asks update to build a
 * slot-unlock dialog, 53 hands taps to someQestion, and 9 waits for the slots to settle before
 * createStream starts COMPOSE_METAL. metalCompose ends in SHUT_DOWN, and shutDown then builds the
 * next scene from mNext. mMetalUse and mMatUse count how many of each item sit in slots, and are
 * subtracted from carryMetal and carryMat wherever stock is shown or checked.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class SceneCompose extends SceneBase {
	
	//選択スロット
	static final char CHOICE_BASE = 0;
	/**
	 * Index of the first material slot: slots below it hold metals, with slot 0 as the base, and
	 * slots from it up to CHOICE_MAX hold materials.
	 */
	static final char CHOICE_MAT = 5;
	static final char CHOICE_MAX = 10;
	static final int CHOICE_Y = 280;
	/**
	 * Y of the first row of the item list; each further row sits 100 px lower.
	 */
	static final int LIST_Y = 480;
	/**
	 * Marks an empty slot in mChoice[i].mNum. It is also compared with actQuest.matNum to mean
	 * that the quest names no metal.
	 */
	final int CHOICE_EMPTY = 999;
	/**
	 * Tier bounds for rankingState(int, int): a value below one bound, after any scaling there,
	 * gets that tier's word.
	 */
	static final int RANK_MIN = 110;
	static final int RANK_LOW = 200;
	static final int RANK_COMMON = 400;
	static final int RANK_HIGH = 650;
	static final int RANK_MAX = 1000;
	
	/**
	 * Zero-based index of the last metal page, set in createItemList as (count - 1) / PAGE_ITEM.
	 * For example, 9 carried metals give 1, which is two pages.
	 */
	int PAGE_METAL_MAX;
	/**
	 * Same for materials. With none carried, (0 - 1) / 8 truncates to 0 in Java, so the value is
	 * still a single page.
	 */
	int PAGE_MAT_MAX;
	
	/**
	 * mFlag value while the compose animation plays. onDown treats flags from ENABLE up to just
	 * below this value as interactive.
	 */
	final char COMPOSE_METAL = 10;
	/**
	 * A slot tap sets mFlag to Q_FORGE_LVUP - 10 so that update builds the unlock dialog once and
	 * then moves on to Q_FORGE_LVUP, the state someQestion handles.
	 */
	final char Q_ORDER_CANCEL = 52, Q_FORGE_LVUP = 53;
	
	/**
	 * Items per page: two columns of four rows.
	 */
	final int PAGE_ITEM = 8;
	final String STR_FORGE = "Graphic/Forge/";
	final String STR_ITEM = "Graphic/Item/";

	private ObjectButton mOrder = null;
	private ObjectDialog mDecide = null;
	private ObjectPointing mPoint = null;
	
	private ObjectMoney mMoney;
	
	/**
	 * Combined material multipliers from makeMaterialState. drawNote compares its fields with 100
	 * to choose up or down arrows.
	 */
	private StatesItem composeMat;
	/**
	 * mUpdLv indexes the cost tables for a pending unlock, mUpdNum is the slot being unlocked, and
	 * mMode tells which list, METAL or MATERIAL, is on screen.
	 */
	private int mUpdLv = 0, mUpdNum, mMode = METAL;
	/**
	 * Unlock prices read from data files, indexed by the number of slots already unlocked in the
	 * group minus one.
	 */
	private int[] costMetal, costMat;
	/**
	 * True exactly when some carryMat entry is above zero, which is the same test createItemList
	 * uses before building the material arrays.
	 */
	private boolean matFlag;
	/**
	 * Set only by the back button, so that changeScene goes straight to SHUT_DOWN instead of the
	 * compose animation.
	 */
	private boolean cancelFlag;
	
	private ObjectRotate mComposeMetal;
	/**
	 * One stream per filled slot, in slot order. Since the anneal button needs slot 0 filled,
	 * mStream[0] is always the base metal.
	 */
	private ObjectStream[] mStream;
	
	//ui
	private ObjectButton[] mChoice;
	/**
	 * mGoAnneal moves on to annealing; mBackMenu leaves the screen; mQuest and mOrder exist only
	 * while a quest is active.
	 */
	private ObjectButton mChoiceGradation, mArrow, mNote, mForgeNote;
	private ObjectButton mGoAnneal, mBackMenu, mQuest;
	
	//ページ
	private int pageMetal, pageMat;
	/**
	 * [0] material tab, [1] metal tab, [2] page-up arrow, [3] page-down arrow.
	 */
	private ObjectButton[] mSlide;
	
	/**
	 * The item buttons cover carried items only, and each button's mNum is the item id. The St and
	 * Use arrays are indexed by item id over all items.
	 */
	private ObjectButton[] mMetalItem, mMatItem;
	private StatesItem[] mMetalSt, mMatSt;
	private int[] mMetalUse, mMatUse;
	
	/**
	 * The previewed result of the current slots, rebuilt by makeMaterialState and passed to
	 * SceneAnneal.
	 */
	private StatesItem mBareMetal;
	
	/**
	 * Rank words from rankingState(int, int). clName is the colour of the result name, set by the
	 * purity or alloy tier.
	 */
	private String strLife, strAtk, strSpeed, strCold, strHard;
	private int clName;
	
	/**
	 * Builds all buttons and lists once. The order matters: the list images must be loaded before
	 * createItemList paints cards from them, and the tutorial pointer and the tab setup both use
	 * the item buttons it creates.
	 */
	SceneCompose() {
		super();
		
		BG = new ObjectBack(SCREEN_X, SCREEN_Y,
				asloader.loadImage("Graphic/Back/BackForge.png"));
		
		//UI
		mChoiceGradation = new ObjectButton(
				asloader.loadImage("Graphic/System/ChoiceGradation.png"),
				1.0, 0, CHOICE_Y);
		// Stretches the gradation bar over the full screen width by overwriting its size,
		// destination edge and centre by hand.
		mChoiceGradation.width = SCREEN_X;
		mChoiceGradation.mHalfWidth = SCREEN_X / 2;
		mChoiceGradation.mDst.right = SCREEN_X;
		mChoiceGradation.mPosX = SCREEN_X / 2;
		mArrow = new ObjectButton(asloader.loadImage("Graphic/System/Arrow.png"), 1.0, SCREEN_X / 2, CHOICE_Y - 40);
		
		// The note starts above the screen, at minus half its 140 px height, and slides down until
		// its top edge meets y 0.
		mNote = new ObjectButton(createWindowImage(640, 140, asloader.loadImage("Graphic/System/WindowNote.png")),
				1.0, SCREEN_X / 2, -70);
		mNote.slide(25, mNote.mPosX, mNote.mHalfHeight);
		mForgeNote = new ObjectButton(createWindowImage(640, 80, asloader.loadImage("Graphic/System/WindowNote.png")),
				1.0, SCREEN_X / 2, -40);
		// The second window slides to just under the first, at its own half height plus the note's
		// full height.
		mForgeNote.slide(25, mForgeNote.mPosX, mForgeNote.mHalfHeight + mNote.height);
		
		//ロード
		asloader.loadListImage(STR_ITEM + "ItemMetal.png");
		asloader.loadListImage(STR_ITEM + "ItemMaterial.png");
		asloader.loadListImage("Graphic/System/Subject.png");
		asloader.loadListImage("Graphic/System/Lock.png");
		asloader.loadListImage(STR_FORGE + "UpDown.png");
		asloader.loadListImage("Graphic/System/MarkOff.png");
		asloader.loadListImage("Graphic/System/MarkOn.png");
		
		createItemList();
		createChoiceList();
		
		mGoAnneal = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonAnneal.png"),
				1.0, SCREEN_X / 2, SCREEN_Y - 50);
		// Flag 7 is the disabled look; selectableButton switches the button to blinking once slot
		// 0 is filled.
		mGoAnneal.mFlag = 7;
		mBackMenu = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonBack.png"),
				1.0, SCREEN_X - 96, SCREEN_Y - 50);
		
		if(actQuest.mFlag) {
			mQuest = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonRequest.png"),
					1.0, 96, SCREEN_Y - 50);
			
			// The order card starts at 1.5 screen widths, off to the right; the quest button
			// slides it in and tapping the card slides it back out.
			mOrder = new ObjectButton(createQuestButtonImage(actQuest, 0),
					1.0, SCREEN_X * 1.5f, SCREEN_Y - 80);
			
			mOrder.adFlag = true;
		}
		
		mBareMetal = new StatesItem();
		
		ef.loadForgeEffect();
		
		//素材のアイテムがあるか？
		for(int i = 0; i < MAX_MATERIAL; i++) {
			if(carryMat[i] > 0) {
				matFlag = true;
				break;
			}
		}
		
		// Until the first tutorial flag is set, a pointer hovers over the first metal card.
		// createItemList makes sure that card exists.
		if(!tutorialFlag[0]) {
			mPoint = new ObjectPointing(mMetalItem[0].mPosX, mMetalItem[0].mPosY + 120,
					180);
			mPoint.pointTap(mMetalItem[0].mPosY + 70, 1);
			//戻るボタンを押させない
			mBackMenu.mFlag = 7;
		}
		
		pageMetal = 0;
		pageMat = 0;
		mSlide = new ObjectButton[4];
		mSlide[0] = new ObjectButton(asloader.loadImage("Graphic/Button/PageMaterial.png"),
				1.0, SCREEN_X / 2 + 100, 375);
		// The tab image holds two halves side by side. Halving the width and source rect shows one
		// half, and mSrc's x offset picks which one; changeMode swaps the offsets of the two tabs.
		mSlide[0].width /= 2;
		mSlide[0].mHalfWidth /= 2;
		mSlide[0].mSrc.right /= 2;
		mSlide[0].mDst.offsetTo(0, 0);
		mSlide[0].mDst.right /= 2;
		mSlide[1] = new ObjectButton(asloader.loadImage("Graphic/Button/PageMetal.png"),
				1.0, SCREEN_X / 2 - 100, 375);
		mSlide[1].width /= 2;
		mSlide[1].mHalfWidth /= 2;
		mSlide[1].mSrc.right /= 2;
		mSlide[1].mSrc.offsetTo(mSlide[1].width, 0);
		mSlide[1].mDst.offsetTo(0, 0);
		mSlide[1].mDst.right /= 2;
		mSlide[2] = new ObjectButton(asloader.loadImage("Graphic/System/ArrowU.png"),
				1.0, SCREEN_X / 2, 435);
		// Both arrows stay WAIT. selectableButton shows or hides them through mFrame, and
		// touchForgeEvent only reacts when mFrame > 0.
		mSlide[2].mFlag = ObjectBase.WAIT;
		mSlide[3] = new ObjectButton(asloader.loadImage("Graphic/System/ArrowD.png"),
				1.0, SCREEN_X / 2, 825);
		mSlide[3].mFlag = ObjectBase.WAIT;

		// Without materials the material tab stays disabled, and changeMode refuses to switch
		// anyway.
		if(!matFlag) {
			mSlide[0].mFlag = 7;
		}

		costMetal = asloader.loadNumbers("Data/Cost/SlotMetal.txt");
		costMat = asloader.loadNumbers("Data/Cost/SlotMaterial.txt");
		
	}

	@Override
	public void init() {}

	@Override
	public void end() {
		super.end();
	}

	/**
	 * Runs once per frame, and mFlag picks the branch. The interactive range pulses idle slots,
	 * moves the tutorial pointer and fades the list cards. State 9 waits for the slots to settle.
	 * COMPOSE_METAL steps the animation. State 43 builds the unlock dialog once.
	 */
	@Override
	public void update() {
		super.update();
		
		//状態
		if(mFlag >= ENABLE && mFlag < 9) {
			// Pulses the slots of the group that is not being filled: frame 22 ± 3 along a sine,
			// phase-shifted by 20 frames per slot.
			int start, end;
			if(mMode == MATERIAL) {
				start = 0;
				end = CHOICE_MAT;
			} else {
				start = CHOICE_MAT;
				end = mChoice.length;
			}
			for(int i = start; i < end; i++) {
				if(mChoice[i].mFlag == ObjectBase.WAIT) {
					mChoice[i].mFrame = (int) (22 + 3 * Math.sin((mFrame + i * 20) / 4.));
				}
			}
			
			//ポインティング
			if(!tutorialFlag[0] && mPoint != null) {
				// When slot 0 is filled and the pointer has reached POINT_TAP + 1, the pointer is
				// moved to the anneal button. If slot 0 is empty again while the pointer sits at
				// POINT_TAP, it goes back to the first metal card. The old pointer is first given
				// flag 50 and zero vertical speed, as changeScene does.
				if(mChoice[0].mNum != CHOICE_EMPTY && mPoint.mFlag == ObjectPointing.POINT_TAP + 1) {
					mPoint.mFlag = 50;
					mPoint.mVecY = 0;
					mPoint = null;
					mPoint = new ObjectPointing(mGoAnneal.mPosX, mGoAnneal.mPosY - 120,
							0);
					mPoint.pointTap(mGoAnneal.mPosY - 70, 0);
				} else
				if(mChoice[0].mNum == CHOICE_EMPTY && mPoint.mFlag == ObjectPointing.POINT_TAP) {
					mPoint.mFlag = 50;
					mPoint.mVecY = 0;
					mPoint = null;
					mPoint = new ObjectPointing(mMetalItem[0].mPosX, mMetalItem[0].mPosY + 120,
							180);
					mPoint.pointTap(mMetalItem[0].mPosY + 70, 1);
				}
			}
			
			selectableButton();
			
		} else
		if(mFlag == 9) {//開幕
			
			// Counts the slots whose flag is not yet WAIT. The compose streams only start once all
			// ten have finished the slide that changeScene began.
			int cnt = 0;
			for(int i = 0; i < CHOICE_MAX; i++) {
				if(mChoice[i].mFlag != ObjectBase.WAIT) {
					cnt++;
				}
			}
			if(cnt == 0) {
				createStream();
			}
			
			for(int i = 0, end = mSlide.length; i < end; i++) {
				mSlide[i].mFlag = ObjectBase.DAMAGE;
			}
		} else
		if(mFlag == COMPOSE_METAL) {//合成エフェクト
			metalCompose();
		} else
		if(mFlag == Q_FORGE_LVUP - 10) {//スロット解放の確認
			if(mDecide != null) {
				mDecide.deleteObject();
				mDecide = null;
			}
			
			switch(mMode) {
			case METAL:
				String[] queMetal = asloader.loadSentence("Data/Dialog/Question/ComposeSlot.txt");
				// Thousands separator for display: 12500 becomes "12,500" and 1050 "1,050".
				queMetal[1] = String.format("%1$,3d", costMetal[mUpdLv]);
				queMetal[1] = "需要" + queMetal[1] + "钱";
				
				mDecide = new ObjectDialog(
						createWindowImage(560, 160, asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X / 2, SCREEN_Y / 2 - 160, queMetal, 
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),
						ObjectDialog.Q_CLOSE, true, true, true);
				
				if(carryMoney < costMetal[mUpdLv]) {
					mDecide.mChoices[ObjectDialog.YES].mFlag = 7;
				}
				break;
			case MATERIAL:
				String[] queMat = asloader.loadSentence("Data/Dialog/Question/ComposeSlot.txt");
				// Same price text as the metal case, but read from the material cost table.
				queMat[1] = String.format("%1$,3d", costMat[mUpdLv]);
				queMat[1] = "需要" + queMat[1] + "钱";
				
				mDecide = new ObjectDialog(
						createWindowImage(560, 160, asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X / 2, SCREEN_Y / 2 - 160, queMat, 
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),
						ObjectDialog.Q_CLOSE, true, true, true);
				
				if(carryMoney < costMat[mUpdLv]) {
					mDecide.mChoices[ObjectDialog.YES].mFlag = 7;
				}
				break;
			default:
				break;
			}

			if(mMoney != null) {
				mMoney = null;
			}
			
			// A new money display opens with each dialog; both dialog answers mark it DEAD.
			mMoney = new ObjectMoney(true, true);
			
			mFlag = Q_FORGE_LVUP;
		}
		
	}

	/**
	 * Draws the stock counts on the cards of the visible page, then the slot icons or lock icons
	 * and the page marks, outside the compose animation, and finally the note window on top.
	 */
	@Override
	public void draw(Canvas _canvas) {
		super.draw(_canvas);

		int max, mini;
		if(mMode == METAL) {

			// Only the cards on the current page, from PAGE_ITEM * page up to the list end, get a
			// count label.
			mini = PAGE_ITEM * pageMetal;
			max = Math.min(PAGE_ITEM * (pageMetal + 1), mMetalItem.length);
			for(int i = mini; i < max; i++) {
				// Stock still free is the amount carried minus the amount in slots. For example,
				// 16 carried with 2 in slots shows "14 / max" in white. 15 or more turns yellow,
				// and reaching the cap turns red.
				int num = carryMetal[mMetalItem[i].mNum] - mMetalUse[mMetalItem[i].mNum];
				// Label alpha follows the card's fade frame: frame 25 gives 250, frame 7 gives 70,
				// and the result is capped at 255.
				int alpha = Math.min(mMetalItem[i].mFrame * 10, 255);
				int clNum;
				String str;
				
				if(num >= 10) {
					str = num + " / " + StatesItem.MAX_CARRY_ITEM;
					if(num >= StatesItem.MAX_CARRY_ITEM) {
						clNum = Color.argb(alpha, 255, 0, 0);
					} else
					if(num >= 15) {
						clNum = Color.argb(alpha, 255, 255, 0);
					} else {
						clNum = Color.argb(alpha, 255, 255, 255);
					}
				} else {
					// A leading space keeps single-digit counts lined up with two-digit ones.
					str = " " + num + " / 20";
					clNum = Color.argb(alpha, 255, 255, 255);
				}
				
				fontPaint.setTextSize(20);
				fontPaint.setColor(Color.argb(alpha, 0, 0, 0));
				
				// A black copy drawn 2 px down and right gives the label a shadow.
				_canvas.drawText(str,
						mMetalItem[i].mPosX + 67, mMetalItem[i].mPosY + 32,
						fontPaint);
				fontPaint.setColor(clNum);
				_canvas.drawText(str,
						mMetalItem[i].mPosX + 65, mMetalItem[i].mPosY + 30,
						fontPaint);
			}
		} else //素材数を描く
		if(matFlag) {
			
			// Same labelling for the material cards, which exist only when matFlag is true.
			mini = PAGE_ITEM * pageMat;
			max = Math.min(PAGE_ITEM * (pageMat + 1), mMatItem.length);
			for(int i = mini; i < max; i++) {
				int num = carryMat[mMatItem[i].mNum] - mMatUse[mMatItem[i].mNum];
				int alpha = Math.min(mMatItem[i].mFrame * 10, 255);
				int clNum;
				String str;
				
				if(num >= 10) {
					str = num + " / " + StatesItem.MAX_CARRY_ITEM;
					if(num >= StatesItem.MAX_CARRY_ITEM) {
						clNum = Color.argb(alpha, 255, 0, 0);
					} else
					if(num >= 15) {
						clNum = Color.argb(alpha, 255, 255, 0);
					} else {
						clNum = Color.argb(alpha, 255, 255, 255);
					}
				} else {
					str = " " + num + " / 20";
					clNum = Color.argb(alpha, 255, 255, 255);
				}
				
				fontPaint.setTextSize(20);
				fontPaint.setColor(Color.argb(alpha, 0, 0, 0));
				
				_canvas.drawText(str,
						mMatItem[i].mPosX + 67, mMatItem[i].mPosY + 32,
						fontPaint);
				fontPaint.setColor(clNum);
				_canvas.drawText(str,
						mMatItem[i].mPosX + 65, mMatItem[i].mPosY + 30,
						fontPaint);
			}
		}
		
		if(mFlag != COMPOSE_METAL && mFlag >= ENABLE) {
			//choiceを描く
			Rect icSrc = new Rect(0, 0, 64, 64);
			Rect icDst = new Rect(0, 0, 64, 64);
			Rect icMatS = new Rect(0, 0, 48, 48);
			Rect icMatD = new Rect(0, 0, 48, 48);
			Paint paint = new Paint();
			
			// Every metal lock icon is aligned to the top of slot 1 and every material lock icon
			// to the top of slot CHOICE_MAT, shifted 25 px left of the slot centre.
			int lockMetalY = (int)mChoice[1].mPosY - mChoice[1].mHalfHeight;
			int lockMatY = (int)mChoice[CHOICE_MAT].mPosY - mChoice[CHOICE_MAT].mHalfHeight;
			for(int i = 0; i < CHOICE_MAX; i++) {
				if(!lockChoice[i]) {
					if(i < CHOICE_MAT) {
						_canvas.drawBitmap(asloader.bmpList.get(3),
								(int)mChoice[i].mPosX - 25, lockMetalY, paint);
					} else {
						_canvas.drawBitmap(asloader.bmpList.get(3),
								(int)mChoice[i].mPosX - 25, lockMatY, paint);
					}
				} else
				if(mChoice[i].mNum != CHOICE_EMPTY) {
					if(i < CHOICE_MAT) {
						// The icon sheets are strips indexed by item id: 64 px frames for metals
						// and 48 px frames for materials.
						icSrc.offsetTo(mChoice[i].mNum * 64, 0);
						icDst.offsetTo((int)mChoice[i].mPosX - 32, (int)mChoice[i].mPosY - 32);
						
						_canvas.drawBitmap(asloader.bmpList.get(0),
								icSrc, icDst, paint);
					} else {
						icMatS.offsetTo(mChoice[i].mNum * 48, 0);
						icMatD.offsetTo((int)mChoice[i].mPosX - 24, (int)mChoice[i].mPosY - 24);
						
						_canvas.drawBitmap(asloader.bmpList.get(1),
								icMatS, icMatD, paint);
					}
				}
			}
			//pageを描く
			if(mMode == METAL) {
				// Draws one mark per page, 36 px apart and centred, with the current page lit. For
				// example, 3 pages make a row 108 px wide that starts 54 px left of the centre.
				// Nothing is drawn when there is only one page.
				max = PAGE_METAL_MAX + 1;
				mini = pageMetal;
			} else {
				max = PAGE_MAT_MAX + 1;
				mini = pageMat;
			}

			if(max > 1) {
				int x = (SCREEN_X - max * 36) / 2, y = 406;
				for(int i = 0; i < max; i++) {
					if(i == mini) {
						_canvas.drawBitmap(asloader.bmpList.get(6), x + i * 36, y, null);
					} else {
						_canvas.drawBitmap(asloader.bmpList.get(5), x + i * 36, y, null);
					}
				}
				
			}

		}
		
		//前面
		drawNote(_canvas);
	}

	@Override
	public void startUp() {
		super.startUp();
	}

	/**
	 * Once the countdown has run out, builds the next scene from mNext. 0 starts annealing with
	 * the preview metal, the base id, the number of filled metal slots (base included) and the use
	 * counts; 1 returns to the menu; 2 opens the shop.
	 */
	@Override
	public void shutDown() {
		super.shutDown();
		
		if(mCount <= 0) {
			switch(mNext) {
			case 0:
				int num = 0;
				for(int i = 0; i < CHOICE_MAT; i++) {
					if(mChoice[i].mNum != CHOICE_EMPTY) {
						num++;
					}
				}
				new SceneAnneal(mBareMetal, mChoice[0].mNum, num, mMetalUse, mMatUse);
				break;
			case 1:
				new SceneMenu(-1);
				break;
			case 2:
				new SceneShop(null);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public scene getScene() {
		return scene.ITEM;
	}
	
	/**
	 * Counts the carried items, builds one pre-rendered 300×90 card per carried metal and per
	 * carried material, and sizes the page limits and the id-indexed stat and use arrays.
	 */
	private void createItemList() {
		int catchMetal = 0;
		int catchMat = 0;

		for(int i = 0; i < MAX_METAL; i++) {
			if(carryMetal[i] > 0) {
				catchMetal++;
			}
		}
		// With no metal at all, one is granted so the list is never empty: two of metal 0 before
		// the third tutorial flag is set, or one of metal 14 afterwards. slideItemList and the
		// tutorial pointer both read mMetalItem[0].
		if(catchMetal == 0) {
			if(!tutorialFlag[2]) {
				carryMetal[0] = 2;
			} else {
				carryMetal[14] = 1;
				checkItemFlag(true);
			}
			catchMetal++;
		}
		PAGE_METAL_MAX = (catchMetal - 1) / PAGE_ITEM;
		mMetalItem = new ObjectButton[catchMetal];
		// Stat and use arrays span every metal id, so lookups by mNum need no mapping; only the
		// card array is limited to carried metals.
		mMetalSt = new StatesItem[MAX_METAL];
		mMetalUse = new int[MAX_METAL];
		
		Bitmap window = asloader.loadImage("Graphic/System/WindowItem.png");
		Rect icSrc = new Rect(0, 0, 64, 64);
		Rect icDst = new Rect(13, 13, 77, 77);
		Paint font = new Paint();
		font.setTextSize(18);
		
		int j = 0;
		for(int i = 0; i < MAX_METAL; i++) {
			mMetalSt[i] = new StatesItem();
			mMetalSt[i] = asloader.loadItem("Data/Metal/Metal" + i + ".txt");
			if(carryMetal[i] > 0) {
				
				// Each card is painted once here: the window, the icon at 13,13, then the name and
				// the special text, each with a 2 px shadow.
				Bitmap bmp = Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawBitmap(window, 0, 0, null);
				
				//絵
				icSrc.offsetTo(i * 64, 0);
				canvas.drawBitmap(asloader.bmpList.get(0), icSrc, icDst, null);
				
				//名前・説明
				fontPaint.setTextSize(25);
				fontPaint.setColor(Color.BLACK);
				canvas.drawText(mMetalSt[i].st.mName, 88, 40, fontPaint);
				fontPaint.setColor(Color.WHITE);
				canvas.drawText(mMetalSt[i].st.mName, 86, 38, fontPaint);
				font.setColor(Color.BLACK);
				canvas.drawText(mMetalSt[i].mSpecial, 88, 78, font);
				font.setColor(Color.WHITE);
				canvas.drawText(mMetalSt[i].mSpecial, 86, 76, font);
				
				// Two columns, at x 160 for even j and 480 for odd j, with rows 100 px apart from
				// LIST_Y. For example, j = 5 lands in the right column of row 2, at LIST_Y + 200.
				// Cards past the first page are parked at y 880 as WAIT.
				mMetalItem[j] = new ObjectButton(bmp, 1.0,
						bmp.getWidth() / 2 + 10 + (j % 2) * (bmp.getWidth() + 20), LIST_Y + 100 * (j / 2));
				mMetalItem[j].mNum = i;
				if(j >= PAGE_ITEM) {
					mMetalItem[j].mPosY = 880;
					mMetalItem[j].mFlag = ObjectBase.WAIT;
				}
				j++;
			}
		}

		for(int i = 0; i < MAX_MATERIAL; i++) {
			if(carryMat[i] > 0) {
				catchMat++;
			}
		}
		
		// When nothing is carried, the material arrays stay null; matFlag is false in exactly that
		// case.
		PAGE_MAT_MAX = (catchMat - 1) / PAGE_ITEM;
		if(catchMat > 0) {
			Rect icSrcMat = new Rect(0, 0, 48, 48);
			Rect icDstMat = new Rect(21, 21, 69, 69);
			mMatItem = new ObjectButton[catchMat];
			mMatSt = new StatesItem[MAX_MATERIAL];
			mMatUse = new int[MAX_MATERIAL];
			
			Bitmap base = asloader.loadImage(STR_ITEM + "IconBase.png");
			icSrc.offsetTo(0, 0);
			
			j = 0;
			for(int i = 0; i < MAX_MATERIAL; i++) {
				mMatSt[i] = new StatesItem();
				mMatSt[i] = asloader.loadItem("Data/Material/Material" + i + ".txt");
				if(carryMat[i] > 0) {
					Bitmap bmp = Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					
					canvas.drawBitmap(window, 0, 0, null);
					
					//絵
					icSrcMat.offsetTo(i * 48, 0);
					// The material icon sits on an IconBase tile drawn with the 64 px metal rects
					// (icSrc reset to 0,0), and the 48 px icon is centred at 21 to 69.
					canvas.drawBitmap(base, icSrc, icDst, null);
					canvas.drawBitmap(asloader.bmpList.get(1), icSrcMat, icDstMat, null);
					
					//名前・説明
					fontPaint.setTextSize(25);
					fontPaint.setColor(Color.BLACK);
					canvas.drawText(mMatSt[i].st.mName, 88, 40, fontPaint);
					fontPaint.setColor(Color.WHITE);
					canvas.drawText(mMatSt[i].st.mName, 86, 38, fontPaint);
					font.setColor(Color.BLACK);
					canvas.drawText(mMatSt[i].mSpecial, 88, 78, font);
					font.setColor(Color.WHITE);
					canvas.drawText(mMatSt[i].mSpecial, 86, 76, font);
					
					// Material cards start one screen width to the right and come into view only
					// when changeMode slides them.
					mMatItem[j] = new ObjectButton(bmp, 1.0,
							bmp.getWidth() / 2 + 10 + (j % 2) * (bmp.getWidth() + 20) + SCREEN_X,
							LIST_Y + 100 * (j / 2));
					mMatItem[j].mNum = i;
					if(j >= PAGE_ITEM) {
						mMatItem[j].mPosY = 880;
						mMatItem[j].mFlag = ObjectBase.WAIT;
					}
					j++;
				}
			}
		}
		
		// The window bitmap is used only by the card painting above, so it is recycled once all
		// cards exist.
		window.recycle();
	}
	
	/**
	 * Slot 0 sits at x 100 on CHOICE_Y. Metal slots 1 to 4 sit at x 220 to 520, and material slots
	 * 5 to 9 further right at x 760 to 1160, both on y 300. All start empty.
	 */
	private void createChoiceList() {
		mChoice = new ObjectButton[CHOICE_MAX];
		
		for(int i = 0; i < CHOICE_MAX; i++) {
			if(i == 0) {
				mChoice[i] = new ObjectButton(asloader.loadImage(STR_FORGE + "ChoiceBase.png"),
						1.0, 100, CHOICE_Y);
			} else
			if(i < CHOICE_MAT) {//金属
				mChoice[i] = new ObjectButton(asloader.loadImage(STR_FORGE + "ChoiceSub.png"),
						1.0, 120 + 100 * i, 300);
			} else {//素材
				mChoice[i] = new ObjectButton(asloader.loadImage(STR_FORGE + "ChoiceMaterial.png"),
						1.0, 260 + 100 * i, 300);
			}
			mChoice[i].mNum = CHOICE_EMPTY;
		}
	}
	
	/**
	 * With a base metal chosen, draws the result panel: stat labels with arrows from composeMat,
	 * then the name in the tier colour and the rank words. Without one, it shows only the prompt
	 * line.
	 */
	private void drawNote(Canvas _canvas) {
		final int titleSize = 30;
		final int tSize = 24;
		final int noSize = 20;
		
		int noteY = (int)mNote.mPosY - mNote.mHalfHeight;
		if(mChoice[0].mNum != CHOICE_EMPTY) {
			Rect src = new Rect(0, 0, 60, 30);
			Rect dst = new Rect(0, 0, 60, 30);
			Rect srcA = new Rect(0, 0, 23, 30);
			Rect dstA = new Rect(0, 0, 23, 30);
			
			// The label sheet has rows 30 px high, chosen by source y: 0, 30, 60 in the first
			// line, then 150 alone, then 90 and 120 in the lower line.
			int posY = noteY + 57;
			dst.offsetTo(40, posY);
			_canvas.drawBitmap(asloader.bmpList.get(2), src, dst, null);
			// The arrow sheet has two 23 px frames, at x 0 and x 23. For attack, life and cold, a
			// value above 100 draws frame 0 raised 5 px and a value below 100 draws frame 23
			// lowered 5 px. Speed and hardness use the opposite pairing. Exactly 100 draws no
			// arrow.
			if(composeMat.st.mAtk > 100) {
				dstA.offsetTo(26, posY - 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			} else
			if(composeMat.st.mAtk < 100) {
				srcA.offsetTo(23, 0);
				dstA.offsetTo(26, posY + 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			}
			
			src.offsetTo(0, 30);
			dst.offsetTo(230, posY);
			_canvas.drawBitmap(asloader.bmpList.get(2), src, dst, null);
			if(composeMat.st.mLife > 100) {
				// srcA keeps its last offset between calls, so each branch sets it again before
				// drawing.
				srcA.offsetTo(0, 0);
				dstA.offsetTo(216, posY - 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			} else
			if(composeMat.st.mLife < 100) {
				srcA.offsetTo(23, 0);
				dstA.offsetTo(216, posY + 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			}
			
			src.offsetTo(0, 60);
			dst.offsetTo(420, posY);
			_canvas.drawBitmap(asloader.bmpList.get(2), src, dst, null);
			if(composeMat.st.mSpeed > 100) {
				srcA.offsetTo(23, 0);
				dstA.offsetTo(406, posY + 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			} else
			if(composeMat.st.mSpeed < 100) {
				srcA.offsetTo(0, 0);
				dstA.offsetTo(406, posY - 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			}
			
			posY += 35;
			src.offsetTo(0, 150);
			dst.offsetTo(40, posY);
			_canvas.drawBitmap(asloader.bmpList.get(2), src, dst, null);
			
			posY += 73;
			src.offsetTo(0, 90);
			dst.offsetTo(230, posY);
			_canvas.drawBitmap(asloader.bmpList.get(2), src, dst, null);
			if(composeMat.mCold > 100) {
				srcA.offsetTo(0, 0);
				dstA.offsetTo(216, posY - 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			} else
			if(composeMat.mCold < 100) {
				srcA.offsetTo(23, 0);
				dstA.offsetTo(216, posY + 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			}
			
			src.offsetTo(0, 60 * 2);
			dst.offsetTo(420, posY);
			_canvas.drawBitmap(asloader.bmpList.get(2), src, dst, null);
			if(composeMat.mHard > 100) {
				srcA.offsetTo(23, 0);
				dstA.offsetTo(406, posY + 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			} else
			if(composeMat.mHard < 100) {
				srcA.offsetTo(0, 0);
				dstA.offsetTo(406, posY - 5);
				_canvas.drawBitmap(asloader.bmpList.get(4), srcA, dstA, null);
			}
			
			//書く
			fontPaint.setTextSize(titleSize);
			fontPaint.setColor(Color.BLACK);
			_canvas.drawText(mBareMetal.st.mName, 42, noteY + 47, fontPaint);
			fontPaint.setColor(clName);
			_canvas.drawText(mBareMetal.st.mName, 40, noteY + 45, fontPaint);
			
			fontPaint.setColor(Color.BLACK);
			int shadow = 2;
			// Two passes draw the text, a black one shifted 2 px and then a white one. The
			// baselines are noteY + 79 for the first line, noteY + 188 for the second and noteY +
			// 115 for the special text, plus the shift.
			for(int i = 0; i < 2; i++) {
				posY = noteY + 34 + titleSize + 15 + shadow;
				int posX = 105 + shadow;
				
				fontPaint.setTextSize(tSize);
				_canvas.drawText(strAtk, posX, posY, fontPaint);
				_canvas.drawText(strLife, posX + 190, posY, fontPaint);
				_canvas.drawText(strSpeed, posX + 380, posY, fontPaint);

				posY += 120 - 11;
				_canvas.drawText("锻造时的性质", 40, posY, fontPaint);
				_canvas.drawText(strCold, posX + 190, posY, fontPaint);
				_canvas.drawText(strHard, posX + 380, posY, fontPaint);
				
				fontPaint.setTextSize(noSize);
				posY -= 90 - 17;
				_canvas.drawText(mBareMetal.mSpecial, posX, posY, fontPaint);
				
				fontPaint.setColor(Color.WHITE);
				shadow = 0;
			}

		} else {
			fontPaint.setTextSize(titleSize);
			fontPaint.setColor(Color.BLACK);
			_canvas.drawText("请选择基础金属", 102, noteY + 72, fontPaint);
			fontPaint.setColor(Color.WHITE);
			_canvas.drawText("请选择基础金属", 100, noteY + 70, fontPaint);
		}
	}
	//ボタンのアルファ値を設定
	private void selectableButton() {

		// Eases each card's fade frame by 2 per call toward its target, and drawing and tapping
		// both read that frame. Cards off the current page fade to 0. Visible cards rise to 25
		// when usable and settle at 7 otherwise, and touchForgeEvent accepts only frames above 7.
		// num counts metal slots that are still locked or already filled; 5 means no metal slot is
		// free.
		int num = 0;
		int mini, max;
		for(int j = 0; j < CHOICE_MAT; j++) {
			if(!lockChoice[j]) {
				num++;
			} else
			if(mChoice[j].mNum != CHOICE_EMPTY) {
				num++;
			}
		}
		
		//metal
		mini = PAGE_ITEM * pageMetal;
		max = Math.min(PAGE_ITEM * (pageMetal + 1), mMetalItem.length);
		for(int i = 0; i < mini; i++) {
			if(mMetalItem[i].mFrame > 0) {
				mMetalItem[i].mFrame -= 2;
				if(mMetalItem[i].mFrame < 0) {
					mMetalItem[i].mFrame = 0;
				}
			}
		}
		
		// With no free slot, every visible card settles at 7. Cards above 7 drop and cards below
		// rise, each clamped so the frame never overshoots.
		if(num >= 5) {
			for(int i = mini; i < max; i++) {
				if(mMetalItem[i].mFrame > 7) {
					mMetalItem[i].mFrame -= 2;
					if(mMetalItem[i].mFrame < 7) {
						mMetalItem[i].mFrame = 7;
					}
				} else 
				if(mMetalItem[i].mFrame < 7) {
					mMetalItem[i].mFrame += 2;
					if(mMetalItem[i].mFrame > 7) {
						mMetalItem[i].mFrame = 7;
					}
				}
			}
		} else {
			// A metal is usable when free stock remains and one of these holds: no quest is
			// active, the quest names no metal, this is the quest's metal, or the base is already
			// filled. So during a quest only the base choice is restricted.
			for(int i = mini; i < max; i++) {
				//在庫があるか？
				if(carryMetal[mMetalItem[i].mNum] - mMetalUse[mMetalItem[i].mNum] > 0
						&&
						//依頼中はベースに指定の金属しか選べない
						(!actQuest.mFlag || actQuest.matNum == CHOICE_EMPTY
						|| actQuest.matNum == mMetalItem[i].mNum || mChoice[0].mNum != CHOICE_EMPTY)) {
					if(mMetalItem[i].mFrame < 25) {
						mMetalItem[i].mFrame += 2;
						if(mMetalItem[i].mFrame > 25) {
							mMetalItem[i].mFrame = 25;
						}
					}
				} else {
					if(mMetalItem[i].mFrame > 7) {
						mMetalItem[i].mFrame -= 2;
						if(mMetalItem[i].mFrame < 7) {
							mMetalItem[i].mFrame = 7;
						}
					} else
					if(mMetalItem[i].mFrame < 7) {
						mMetalItem[i].mFrame += 2;
						if(mMetalItem[i].mFrame > 7) {
							mMetalItem[i].mFrame = 7;
						}
					}
				}
			}
		}
		
		for(int i = max, end = mMetalItem.length; i < end; i++) {
			if(mMetalItem[i].mFrame > 0) {
				mMetalItem[i].mFrame -= 2;
				if(mMetalItem[i].mFrame < 0) {
					mMetalItem[i].mFrame = 0;
				}
			}
		}
		//mat
		if(matFlag) {

			// Same easing for material cards, without the quest rule.
			num = 0;
			for(int j = CHOICE_MAT; j < CHOICE_MAX; j++) {
				if(!lockChoice[j]) {
					num++;
				} else
				if(mChoice[j].mNum != CHOICE_EMPTY) {
					num++;
				}
			}
			
			mini = PAGE_ITEM * pageMat;
			max = Math.min(PAGE_ITEM * (pageMat + 1), mMatItem.length);
			for(int i = 0; i < mini; i++) {
				if(mMatItem[i].mFrame > 0) {
					mMatItem[i].mFrame -= 2;
					if(mMatItem[i].mFrame < 0) {
						mMatItem[i].mFrame = 0;
					}
				}
			}
			if(num >= 5) {
				for(int i = mini; i < max; i++) {
					if(mMatItem[i].mFrame > 7) {
						mMatItem[i].mFrame -= 2;
						if(mMatItem[i].mFrame < 7) {
							mMatItem[i].mFrame = 7;
						}
					} else
					if(mMatItem[i].mFrame < 7) {
						mMatItem[i].mFrame += 2;
						if(mMatItem[i].mFrame > 7) {
							mMatItem[i].mFrame = 7;
						}
					}
				}
			} else {
				for(int i = mini; i < max; i++) {
					if(carryMat[mMatItem[i].mNum] - mMatUse[mMatItem[i].mNum] > 0) {
						if(mMatItem[i].mFrame < 25) {
							mMatItem[i].mFrame += 2;
							if(mMatItem[i].mFrame > 25) {
								mMatItem[i].mFrame = 25;
							}
						}
					} else {
						if(mMatItem[i].mFrame > 7) {
							mMatItem[i].mFrame -= 2;
							if(mMatItem[i].mFrame < 7) {
								mMatItem[i].mFrame = 7;
							}
						} else
						if(mMatItem[i].mFrame < 7) {
							mMatItem[i].mFrame += 2;
							if(mMatItem[i].mFrame > 7) {
								mMatItem[i].mFrame = 7;
							}
						}
					}
				}
			}
			for(int i = max, end = mMatItem.length; i < end; i++) {
				if(mMatItem[i].mFrame > 0) {
					mMatItem[i].mFrame -= 2;
					if(mMatItem[i].mFrame < 0) {
						mMatItem[i].mFrame = 0;
					}
				}
			}
		}
		
		// The anneal button blinks once slot 0 is filled; onDown also needs its frame to reach 25.
		if(mChoice[0].mNum != CHOICE_EMPTY) {
			mGoAnneal.mFlag = ObjectBase.ATTACK;//点滅
		} else {
			mGoAnneal.mFlag = 7;
		}
		if((mMode == METAL && pageMetal > 0) || mMode == MATERIAL && pageMat > 0) {
			// The arrow frame pulses between 8 and 16 while an earlier page exists. Frame 0 hides
			// the arrow and disables its tap.
			mSlide[2].mFrame = (int)(12 + 4. * Math.sin(mFrame / 6.));
		} else {
			mSlide[2].mFrame = 0;
		}
		
		if((mMode == METAL && pageMetal != PAGE_METAL_MAX)
		|| (mMode == MATERIAL && pageMat != PAGE_MAT_MAX)) {
			mSlide[3].mFrame = (int)(12 + 4. * Math.sin(mFrame / 6.));
		} else {
			mSlide[3].mFrame = 0;
		}
		
	}
	
	/**
	 * Rebuilds the preview from the slots, and only when slot 0 is filled. Each extra metal adds
	 * 20 % of its stats to the base. A purity or alloy bonus follows, then the material
	 * multipliers, and finally the text fields are rebuilt.
	 */
	private void makeMaterialState() {
		
		if(mChoice[0].mNum != CHOICE_EMPTY) {
			int mix, pure;
			mix = pure = 0;
			StatesItem plus = new StatesItem();
			//パラメータを合わせる
			clName = Color.argb(255, 255, 255, 255);
			
			mBareMetal.copyStates(mMetalSt[mChoice[0].mNum]);
			
			for(int i = 1; i < CHOICE_MAT; i++) {
				if(mChoice[i].mNum != CHOICE_EMPTY) {
					plus.copyStates(mMetalSt[mChoice[i].mNum]);
					plus.rateStates(0.2);
					mBareMetal.plusStates(plus);
					
					// pure counts extra metals identical to the base and mix counts the others.
					// For example, base A with A, A, B gives pure 2 and mix 1, so the second
					// purity tier applies: attack ×1.10.
					if(mChoice[0].mNum == mChoice[i].mNum) {
						pure++;
					} else {
						mix++;
					}
				}
			}
			
			// A tie goes to the alloy switch. For example, base A with A and B gives pure 1 and
			// mix 1, which is mix case 1: life and attack ×1.05. With no extra metals, mix is 0
			// and the name stays white and unchanged.
			if(pure > mix)
			switch(pure){
			case 1:
				mBareMetal.st.mName = "★纯粹" + mBareMetal.st.mName;
				mBareMetal.st.mAtk *= 1.05;
				clName = Color.argb(255, 146, 244, 255);
				break;
			case 2:
				mBareMetal.st.mName = "★★高纯度" + mBareMetal.st.mName;
				mBareMetal.st.mAtk *= 1.10;
				clName = Color.argb(255, 102, 255, 96);
				break;
			case 3:
				mBareMetal.st.mName = "★★★超高纯度" + mBareMetal.st.mName;
				mBareMetal.st.mAtk *= 1.15;
				clName = Color.argb(255, 234, 126, 246);
				break;
			case 4:
				mBareMetal.st.mName = "★★★★最高纯度" + mBareMetal.st.mName;
				mBareMetal.st.mAtk *= 1.25;
				clName = Color.argb(255, 244, 246, 96);
				break;
			}
			else
			switch(mix) {
			case 1:
			case 2:
				mBareMetal.st.mName = "★" + mBareMetal.st.mName + "钢";
				mBareMetal.st.mLife *= 1.05;
				mBareMetal.st.mAtk *= 1.05;
				clName = Color.argb(255, 146, 244, 255);
				break;
			case 3:
				mBareMetal.st.mName = "★★" + mBareMetal.st.mName + "合金";
				mBareMetal.st.mLife *= 1.10;
				mBareMetal.st.mAtk *= 1.10;
				clName = Color.argb(255, 102, 255, 96);
				break;
			case 4:
				mBareMetal.st.mName = "★★★" + mBareMetal.st.mName + "超合金";
				mBareMetal.st.mLife *= 1.15;
				mBareMetal.st.mAtk *= 1.15;
				clName = Color.argb(255, 234, 126, 246);
				break;
			}
			
			// Starts with 100 in all nine fields, applies each filled material slot through
			// rateStates, then applies the result to the preview metal.
			StatesItem mat = new StatesItem();
			mat.setStates(100, 100, 100, 100, 100, 100, 100, 100, 100);
			for(int i = CHOICE_MAT; i < CHOICE_MAX; i++) {
				if(mChoice[i].mNum != CHOICE_EMPTY) {
					mat.rateStates(mMatSt[mChoice[i].mNum]);
				}
			}
			composeMat = mat;
			
			mBareMetal.rateStates(composeMat);
			
			// Each drop or fire value above 100 adds a labelled level, for example 125 becomes
			// "Lv3 ". With none of them, a fixed word is used.
			mBareMetal.mSpecial = "";
			//テキストを入れる
			if(mBareMetal.mDropMetal > 100) {
				mBareMetal.mSpecial += "发现矿石" + rankingState(mBareMetal.mDropMetal);
			}
			if(mBareMetal.mDropMat > 100) {
				mBareMetal.mSpecial += "发现素材" + rankingState(mBareMetal.mDropMat);
			}
			if(mBareMetal.mDropExp > 100) {
				mBareMetal.mSpecial += "经验值" + rankingState(mBareMetal.mDropExp);
			}
			if(mBareMetal.mFire > 100) {
				mBareMetal.mSpecial += "火属性" + rankingState(mBareMetal.mFire);
			}
			if(mBareMetal.mSpecial == "") {
				mBareMetal.mSpecial = "无";
			}
			
			//パラメータをテキスト化
			strLife = rankingState(mBareMetal.st.mLife, 0);
			strAtk = rankingState(mBareMetal.st.mAtk, 1);
			strSpeed = rankingState(mBareMetal.st.mSpeed, 2);
			strCold = rankingState(mBareMetal.mCold, 3);
			strHard = rankingState(mBareMetal.mHard, 4);
			
		}
	}
	
	/**
	 * Maps a stat to a tier word by comparing it with the RANK bounds in order. Types 2 to 4 are
	 * first scaled by 1.25; the compound assignment truncates, so 150 becomes 187 and falls in the
	 * second tier. The middle tier below RANK_COMMON uses one word for every type. A type outside
	 * 0 to 4 returns "".
	 */
	private String rankingState(int _state, int _type) {
		int state = _state;
		
		if(_type >= 2) {
			state *= 1.25;
		}
		
		if(state < RANK_MIN) {
			 switch(_type) {
			 case 0:
				 return "太脆的";
			 case 1:
				 return "太惨的";
			 case 2:
				 return "特轻的";
			 case 3:
				 return "很凉的";
			 case 4:
				 return "太长的";
			 default:
				 break;
			 }
		} else
		if(state < RANK_LOW) {
			switch(_type) {
			 case 0:
				 return "脆弱的";
			 case 1:
				 return "凄惨的";
			 case 2:
				 return "轻巧的";
			 case 3:
				 return "凉凉的";
			 case 4:
				 return "长长的";
			 default:
				 break;
			}
		} else
		if(state < RANK_COMMON) {
			return "一般的";
		} else
		if(state < RANK_HIGH) {
			switch(_type) {
			 case 0:
				 return "结实的";
			 case 1:
				 return "很强的";
			 case 2:
				 return "很重的";
			 case 3:
				 return "很厚的";
			 case 4:
				 return "很硬的";
			 default:
				 break;
			}
		} else
		if(state < RANK_MAX) {
			switch(_type) {
			 case 0:
				 return "不折的";
			 case 1:
				 return "超强的";
			 case 2:
				 return "超重的";
			 case 3:
				 return "热热的";
			 case 4:
				 return "太硬的";
			 default:
				 break;
			}
		} else {
			switch(_type) {
			 case 0:
				 return "不灭的";
			 case 1:
				 return "传说的";
			 case 2:
				 return "不行的";
			 case 3:
				 return "燃烧的";
			 case 4:
				 return "没用的";
			 default:
				 break;
			}
		}
		
		return "";
	}

	//効果のレベル
	private String rankingState(int _state) {
		// Level of an effect value above 100: one level per 10 points, starting at 1. For example,
		// 101 gives Lv1 and 130 gives Lv4.
		String ex = "Lv";
		ex += (_state - 100) / 10 + 1;
		ex += " ";
		
		return ex;
	}
	
	/**
	 * Switches the visible list by sliding both lists and all ten slots one screen width. Targets
	 * come from the fixed home positions, so repeated calls never drift. The tab halves are
	 * swapped to match. Does nothing when no materials are carried.
	 */
	private void changeMode(char _type) {
		if(!matFlag) {
			return;
		}
		if(_type == MATERIAL) {
			slideItemList(mMetalItem, 25, -SCREEN_X, pageMetal);
			slideItemList(mMatItem, 25, 0, pageMat);
			
			for(int i = 0; i < CHOICE_MAX; i++) {
				if(i == 0) {
					mChoice[i].slide(25, 100 - SCREEN_X, mChoice[i].mPosY);
				} else
				if(i < CHOICE_MAT) {
					mChoice[i].slide(25, 120 + i * 100 - SCREEN_X, mChoice[i].mPosY);
				} else {
					mChoice[i].slide(25, 260 + i * 100 - SCREEN_X, mChoice[i].mPosY);
				}
			}
			mMode = MATERIAL;
			mSlide[0].mSrc.offsetTo(mSlide[0].width, 0);
			mSlide[1].mSrc.offsetTo(0, 0);
		} else {
			slideItemList(mMetalItem, 25, 0, pageMetal);
			slideItemList(mMatItem, 25, SCREEN_X, pageMat);
			
			for(int i = 0; i < CHOICE_MAX; i++) {
				if(i == 0) {
					mChoice[i].slide(25, 100, mChoice[i].mPosY);
				} else
				if(i < CHOICE_MAT) {
					mChoice[i].slide(25, 120 + i * 100, mChoice[i].mPosY);
				} else {
					mChoice[i].slide(25, 260 + i * 100, mChoice[i].mPosY);
				}
			}
			mMode = METAL;
			mSlide[0].mSrc.offsetTo(0, 0);
			mSlide[1].mSrc.offsetTo(mSlide[1].width, 0);
		}
	}
	/**
	 * 1 turns to the next page, any other value to the previous one. This happens only within the
	 * page limits, and only the list of the current mode is laid out again.
	 */
	private void changePage(int _type) {
		if(_type == 1) {//下
			if(mMode == METAL) {
				if(pageMetal < PAGE_METAL_MAX) {
					pageMetal++;
					if(pageMetal > PAGE_METAL_MAX) {
						pageMetal = PAGE_METAL_MAX;
					}
					slideItemList(mMetalItem, -1, 0, pageMetal);
				}
			} else {
				if(pageMat < PAGE_MAT_MAX) {
					pageMat++;
					if(pageMat > PAGE_MAT_MAX) {
						pageMat = PAGE_MAT_MAX;
					}
					slideItemList(mMatItem, -1, 0, pageMat);
				}
			}
		} else {//上
			if(mMode == METAL) {
				if(pageMetal > 0) {
					pageMetal--;
					if(pageMetal < 0) {
						pageMetal = 0;
					}
					slideItemList(mMetalItem, -1, 0, pageMetal);
				}
			} else {
				if(pageMat > 0) {
					pageMat--;
					if(pageMat < 0) {
						pageMat = 0;
					}
					slideItemList(mMatItem, -1, 0, pageMat);
				}
			}
		}
	}
	
	/**
	 * Starts leaving the screen. Windows slide off the top, buttons get DAMAGE, and both lists
	 * slide away sideways. Back goes straight to SHUT_DOWN. Otherwise the slots regroup and mFlag
	 * becomes 9, so update starts the streams once they stop.
	 */
	@Override
	protected void changeScene() {
		//ウインドウ
		mNote.slide(0, mNote.mPosX, -mNote.mHalfHeight - mForgeNote.mHalfHeight * 2);
		mForgeNote.slide(0, mForgeNote.mPosX, -mForgeNote.mHalfHeight);
		
		//ボタン
		mArrow.mFlag = ObjectBase.DAMAGE;
		mGoAnneal.mFlag = ObjectBase.DAMAGE;
		mChoiceGradation.mFlag = ObjectBase.DAMAGE;
		// A back button held disabled by the tutorial keeps its flag.
		if(mBackMenu.mFlag == ObjectBase.WAIT) {
			mBackMenu.mFlag = ObjectBase.DAMAGE;
		}
		
		//アイテム
		slideItemList(mMetalItem, 0, -SCREEN_X, pageMetal);
		if(matFlag) {
			slideItemList(mMatItem, 0, SCREEN_X, pageMat);
		}
		//いろいろ
		if(mQuest != null) mQuest.mFlag = ObjectBase.DAMAGE;
		if(mOrder != null) mOrder.mFlag = ObjectBase.DAMAGE;
		
		if(cancelFlag) {
			mFlag = SHUT_DOWN;
			for(int i = 0, end = mChoice.length; i < end; i++) {
				mChoice[i].mFlag = ObjectBase.DAMAGE;
			}
		} else {
			for(int i = 0; i < CHOICE_MAX; i++) {
				if(i < CHOICE_MAT) {
					// Metal slots move to x 100 to 500 and 40 px lower; material slots move to x
					// 600 down to 200 and 40 px higher.
					mChoice[i].slide(25, (i + 1) * 100, mChoice[i].mPosY + 40);
				} else {
					mChoice[i].slide(25, (10 - i) * 100 + 100, mChoice[i].mPosY - 40);
				}
			}
			mFlag = 9;
		}
		if(mPoint != null) {
			mPoint.mVecY = 0;
			mPoint.mFlag = 50;
		}
		if(mSlide[0] != null) mSlide[0].mFlag = ObjectBase.DAMAGE;
		if(mSlide[1] != null) mSlide[1].mFlag = ObjectBase.DAMAGE;
	}
	
	/**
	 * Lays out one list for a page. Cards before the page are parked at y 440, cards after it at y
	 * 880, and visible cards go into rows 100 px apart from LIST_Y. For example, on page 1, card
	 * 10 goes to the left column at LIST_Y + 100. Column x comes from the first card, so the list
	 * must not be empty.
	 */
	private void slideItemList(ObjectButton[] _list, int _alpha, int _x, int _page) {
		float leftX = _list[0].mHalfWidth + 10 + _x;
		float rightX = SCREEN_X - _list[0].mHalfWidth - 10 + _x;
		int start = PAGE_ITEM * _page;
		int max = Math.min(PAGE_ITEM * (_page + 1), _list.length);
		//前
		int inactiveY = 440;
		for(int i = 0; i < start; i++) {
			if(i % 2 == 0) {
				_list[i].slide(0, leftX, inactiveY);
			} else {
				_list[i].slide(0, rightX, inactiveY);
			}
		}
		
		//表示
		for(int i = start; i < max; i++) {
			if(i % 2 == 0) {
				_list[i].slide(_alpha, leftX, LIST_Y + 100 * ((i - start) / 2));
			} else {
				_list[i].slide(_alpha, rightX, LIST_Y + 100 * ((i - start) / 2));
			}
		}
		//後ろ
		int end = _list.length;
		inactiveY = 880;
		for(int i = max; i < end; i++) {
			if(i % 2 == 0) {
				_list[i].slide(0, leftX, inactiveY);
			} else {
				_list[i].slide(0, rightX, inactiveY);
			}
		}
	}
	
	//金属の合成
	protected void createStream() {
		// Hides every slot and makes one stream per filled slot, carrying a 64×64 copy of its
		// icon; material icons are centred at 8 to 56. mNum keeps the slot index so metalCompose
		// can tell metals from materials.
		Rect icSrc = new Rect(0, 0, 64, 64);
		Rect icDst = new Rect(0, 0, 64, 64);
		Rect icMatSrc = new Rect(0, 0, 48, 48);
		Rect icMatDst = new Rect(8, 8, 56, 56);
		
		int cnt = 0, j = 0;
		
		for(int i = 0; i < CHOICE_MAX; i++) {
			mChoice[i].mFlag = ObjectBase.DAMAGE;
			if(mChoice[i].mNum != CHOICE_EMPTY) {
				cnt++;
			}
		}
		mStream = new ObjectStream[cnt];
		for(int i = 0, end = mChoice.length; i < end; i++) {
			if(mChoice[i].mNum != CHOICE_EMPTY) {

				Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				
				if(i < CHOICE_MAT) {//metal
					icSrc.offsetTo(mChoice[i].mNum * 64, 0);
					canvas.drawBitmap(asloader.bmpList.get(0), icSrc, icDst, null);
				} else {//mat
					icMatSrc.offsetTo(mChoice[i].mNum * 48, 0);
					canvas.drawBitmap(asloader.bmpList.get(1), icMatSrc, icMatDst, null);
				}
				
				mStream[j] = new ObjectStream(bmp, mChoice[i].mPosX, mChoice[i].mPosY);
				mStream[j].mNum = i;
				
				j++;
			}
		}
		
		mFlag = COMPOSE_METAL;
		mGoAnneal.mFlag = ObjectBase.DAMAGE;
	}
	/**
	 * mCount rises by one per call. The compose sound plays on the call where it reaches 0, and
	 * the streams move only while it is positive.
	 */
	private void metalCompose() {
		mCount++;
		if(mCount == 0) {
			Audio.sound(AudioControl.SE_COMPOSE, 0.9f, 0.8f);
		} else
		//間をおいて
		if(mCount > 0) {
			//stream
			if(mCount % 3 == 0) {
				// Every third count, the first stream still at flag 0 is aimed at the screen
				// centre, so the streams launch one by one in slot order.
				for(int i = 0, end = mStream.length; i < end; i++) {
					if(mStream[i].mFlag == 0) {
						mStream[i].setTarget(SCREEN_X / 2, SCREEN_Y / 2);
						break;
					}
				}
			}
			//合成金属
			if(mStream[0].mFlag == 1) {
				// When the base stream arrives, the rotating result appears with mSub 120. Each
				// later arrival adds 30 for a metal and 5 for a material; zeroing its frame counts
				// it only once. For example, base + 2 metals + 1 material gives 185.
				if(mComposeMetal == null) {
					mComposeMetal = new ObjectRotate(
							asloader.loadImage("Graphic/Metal/ComposeMetal.png"),
							0.01, 0,
							mStream[0].mPosX, mStream[0].mPosY,
							0.5, 0.5);
					mComposeMetal.adFlag = true;
					mComposeMetal.mFrame = 25;
					mComposeMetal.mSub = 120;
					mComposeMetal.mAuto = 6;
					mComposeMetal.mFlag = 15;
					Audio.sound(AudioControl.SE_GET, 0.4f, 0.5f);
				}
				int num = 1;
				for(int i = 1, end = mStream.length; i < end; i++) {
					if(mStream[i].mFlag == 1) {
						if(mStream[i].mFrame > 0) {
							mStream[i].mFrame = 0;
							//一つ当たった
							if(mStream[i].mNum < CHOICE_MAT) {
								mComposeMetal.mSub += 30;
							} else {
								mComposeMetal.mSub += 5;
							}
							
							mComposeMetal.mFlag = 15;
							Audio.sound(AudioControl.SE_GET, 0.4f, 0.5f);
						}
						num++;
					}
				}
				// Once every stream has arrived and the result's flag reads 0, the streams are
				// removed. mVecY starts at -10 and gains 2 per call, and the scene shuts down when
				// the result passes SCREEN_Y + 200.
				if(num == mStream.length && mComposeMetal.mFlag == 0) {
					for(int i = 0, end = mStream.length; i < end; i++) {
						mStream[i].mFlag = ObjectBase.DEAD;
					}
					mComposeMetal.mFlag = 9;
					mComposeMetal.mVecY = -10;
					Audio.sound(AudioControl.SE_COMPOSE, 0.6f, 0.4f);
				}
				
				if(mComposeMetal.mFlag == 9) {
					mComposeMetal.mVecY += 2;
				}
			}
			
			if(mComposeMetal != null && mComposeMetal.mPosY > SCREEN_Y + 200) {
				mFlag = SHUT_DOWN;
				mCount = 1;
			}
		}
	}
	
	/**
	 * A touch during the compose animation skips it, with the same SHUT_DOWN and mCount as the
	 * natural end. In the interactive states, the order card, anneal, back and quest buttons are
	 * checked in that order.
	 */
	@Override
	public void onDown(MotionEvent _event) {
		if(mFlag == COMPOSE_METAL) {
			if(mComposeMetal != null) {
				mComposeMetal.mFlag = ObjectBase.DEAD;
			}
			if(mStream != null) {
				for(int i = 0, end = mStream.length; i < end; i++) {
					if(mStream[i] != null) {
						mStream[i].mFlag = ObjectBase.DEAD;
					}
				}
			}
			mFlag = SHUT_DOWN;
			mCount = 1;
		} else //ボタン類
		if(mFlag >= ENABLE && mFlag < COMPOSE_METAL) {
			int x = (int) _event.getX();
			int y = (int) _event.getY();
			
			//注文
			if(mOrder != null && mOrder.mDst.contains(x, y)) {
				mOrder.slide(25, SCREEN_X * 1.5f, mOrder.mPosY);
				Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1.0f);
				return;
			} else
			//精錬に進む
			if(mGoAnneal.mDst.contains(x, y) && mGoAnneal.mFrame >= 25) {
				// changeScene sets DAMAGE on the anneal button, so the WAIT and size-up here must
				// come after that call.
				mNext = 0;
				mCount = -6;
				changeScene();
				mGoAnneal.mFlag = ObjectBase.WAIT;
				mGoAnneal.sizeUp(1);
				mGoAnneal.mFrame = 24;
				Audio.sound(AudioControl.SE_OK, 0.8f, 1.0f);
				mChoiceGradation.mFlag = ObjectBase.DAMAGE;
			} else
			//戻るボタン
			if(mBackMenu.mDst.contains(x, y) && mBackMenu.mFrame >= 25) {
				mBackMenu.mFlag = ObjectBase.WAIT;
				mBackMenu.sizeUp(1);
				mBackMenu.mFrame = 24;
				
				// With a quest active, back goes to the shop and ends the quest; otherwise it goes
				// to the menu. cancelFlag must be set before changeScene reads it.
				if(!actQuest.mFlag) {
					mNext = 1;
				} else {
					mNext = 2;
					actQuest.mFlag = false;
				}
				
				cancelFlag = true;
				changeScene();
				Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1.0f);
			} else
			//クエストボタン
			if(mQuest != null && mQuest.mDst.contains(x, y)) {
				// mOrder is created together with mQuest, so it is not null here.
				mOrder.slide(25, SCREEN_X / 2, mOrder.mPosY);
				mQuest.sizeUp(1);
				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
				return;
			}
		}
	}
	
	@Override
	public void singleTap(MotionEvent _event) {
		//決定ホバー
		if(someQestion(_event)) {
			// While the unlock dialog is shown, every tap goes to it, even taps outside its
			// buttons.
			return;
		} else
		//鍛治
		if(mFlag >= ENABLE && mFlag < 9) {
			int x = (int) _event.getX();
			int y = (int) _event.getY();
			
			touchForgeEvent(x, y);
		}
	}
	
	@Override
	public void fling(MotionEvent downEv, MotionEvent fligEv, float _flingX, float _flingY) {
		if(mFlag < ENABLE || mFlag >= 9) {
			return;
		}
		//左右スフリック
		if(downEv.getX() - fligEv.getX() > 50) {
			// A drag of more than 50 px decides the action; horizontal drags take precedence.
			// Leftward shows materials and rightward shows metals. Upward turns to the next page
			// and downward to the previous one. Resetting downEv's y makes later calls with the
			// same event measure from this point.
			changeMode(MATERIAL);
			downEv.setLocation(downEv.getX(), fligEv.getY());
		} else
		if(downEv.getX() - fligEv.getX() < -50) {
			changeMode(METAL);
			downEv.setLocation(downEv.getX(), fligEv.getY());
		} else
		//縦スフリックでページをめくる
		if(downEv.getY() - fligEv.getY() > 50) {
			changePage(1);
			downEv.setLocation(downEv.getX(), fligEv.getY());
		} else
		if(downEv.getY() - fligEv.getY() < -50) {
			changePage(0);
			downEv.setLocation(downEv.getX(), fligEv.getY());
		}
	}
	
	void touchForgeEvent(int _x, int _y) {

		//素材選択
		if(mMode == METAL) {
			//metal
			for(int i = 0, end = mMetalItem.length; i < end; i++) {
				// A usable metal card fills the first empty unlocked metal slot, so slot 0 fills
				// first. Its frame drops to 7, so it must fade back up before it accepts another
				// tap. When every slot is full, nothing changes.
				if(mMetalItem[i].mFlag == ObjectBase.WAIT && mMetalItem[i].mFrame > 7
				&& mMetalItem[i].mDst.contains(_x, _y)) {
					for(int j = 0; j < CHOICE_MAT; j++) {
						if(mChoice[j].mNum == CHOICE_EMPTY && lockChoice[j]) {
							mChoice[j].mNum = mMetalItem[i].mNum;
							mMetalUse[mMetalItem[i].mNum]++;
							mMetalItem[i].mFrame = 7;
							makeMaterialState();
							Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
							break;
						}
					}
				}
			}
			
			if(mSlide[0].mFrame == 25 && mSlide[0].mDst.contains(_x, _y)) {
				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
				changeMode(MATERIAL);
			}
		} else {
			if(matFlag) {
				for(int i = 0, end = mMatItem.length; i < end; i++) {
					if(mMatItem[i].mFlag == ObjectBase.WAIT && mMatItem[i].mFrame > 7
					&& mMatItem[i].mDst.contains(_x, _y)) {
						for(int j = CHOICE_MAT; j < CHOICE_MAX; j++) {
							if(mChoice[j].mNum == CHOICE_EMPTY && lockChoice[j]) {
								mChoice[j].mNum = mMatItem[i].mNum;
								mMatUse[mMatItem[i].mNum]++;
								mMatItem[i].mFrame = 7;
								Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
								makeMaterialState();
								break;
							}
						}
					}
				}
				
				if(mSlide[1].mDst.contains(_x, _y) && mSlide[1].mFrame == 25) {
					Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
					changeMode(METAL);
				}
			}
		}
		
		//チョイス・・・金属が選択された
		for(int i = 0; i < CHOICE_MAX; i++) {
			// Tapping a slot of the other group only switches the list. In the current group, a
			// locked slot opens the unlock dialog and a filled slot is emptied. For example, with
			// the base and one extra metal slot unlocked, mUpdLv becomes 1, which selects
			// costMetal[1].
			if(mChoice[i].mDst.contains(_x, _y)) {
				if(i < CHOICE_MAT) {
					if(mMode == MATERIAL) {
						changeMode(METAL);
					} else {
						if(!lockChoice[i]) {
							mUpdLv = -1;
							for(int j = 0; j < CHOICE_MAT; j++) {
								if(lockChoice[j]) {
									mUpdLv++;
								}
							}
							mFlag = Q_FORGE_LVUP - 10;
							mUpdNum = i;
						} else
						if(mChoice[i].mNum != CHOICE_EMPTY) {
							//選択を外す
							mMetalUse[mChoice[i].mNum]--;
							mChoice[i].mNum = CHOICE_EMPTY;
							makeMaterialState();
							Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1.0f);
							break;
						}
					}
				} else {
					if(mMode == METAL) {
						changeMode(MATERIAL);
						return;
					} else {
						if(!lockChoice[i]) {
							mUpdLv = -1;
							for(int j = CHOICE_MAT; j < CHOICE_MAX; j++) {
								if(lockChoice[j]) {
									mUpdLv++;
								}
							}
							mFlag = Q_FORGE_LVUP - 10;
							mUpdNum = i;
						} else
						if(mChoice[i].mNum != CHOICE_EMPTY) {
							//素材
							mMatUse[mChoice[i].mNum]--;
							mChoice[i].mNum = CHOICE_EMPTY;
							makeMaterialState();
							Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1.0f);
						}
					}
				}
			}
		}
		
		//ページボタン
		if(mSlide[2].mFrame > 0 && mSlide[2].mDst.contains(_x, _y)) {
			changePage(0);
		} else
		if(mSlide[3].mFrame > 0 && mSlide[3].mDst.contains(_x, _y)) {
			changePage(1);
		}
	}
	/**
	 * Handles the unlock dialog only in state Q_FORGE_LVUP, and returns true there whether or not
	 * a button was hit. YES needs a frame of at least 25 and enough money; it unlocks slot
	 * mUpdNum, charges the price and returns to ENABLE. NO closes the dialog and also returns to
	 * ENABLE.
	 */
	private boolean someQestion(MotionEvent _event) {
		switch(mFlag) {
		case Q_FORGE_LVUP:
			
			int x = (int) _event.getX();
			int y = (int) _event.getY();
			
			if(mDecide.mChoices[ObjectDialog.YES].mFrame >= 25 && mDecide.mChoices[ObjectDialog.YES].mDst.contains(x, y)) {
				//処理
				if((mMode == METAL && carryMoney >= costMetal[mUpdLv])
				|| (mMode == MATERIAL && carryMoney >= costMat[mUpdLv])) {
					lockChoice[mUpdNum] = true;
					ef.setUnlock(mChoice[mUpdNum].mPosX, mChoice[mUpdNum].mPosY);
					Audio.sound(AudioControl.SE_UNLOCK, 0.7f, 1.0f);
					mDecide.select(ObjectDialog.YES);
					mDecide = null;
					mMoney.mFlag = ObjectBase.DEAD;
					if(mMode == METAL) {
						mMoney.closing(costMetal[mUpdLv]);
					} else {
						mMoney.closing(costMat[mUpdLv]);
					}
					mFlag = ENABLE;
				}
			} else
			if(mDecide.mChoices[ObjectDialog.NO].mFlag == ObjectBase.WAIT && mDecide.mChoices[ObjectDialog.NO].mDst.contains(x, y)) {
				//キャンセル
				Audio.sound(AudioControl.SE_CANCEL, 0.7f, 1.0f);
				mDecide.select(ObjectDialog.NO);
				mMoney.mFlag = ObjectBase.DEAD;
				mFlag = ENABLE;//再開
			}

			return true;
		default:
			return false;
		}
	}
}
