/*
 * Runs the shop screen, where the player takes either the visiting character's request or one of
 * the bulletin-board free quests, picks a finished weapon, and has it judged for a reward. Touch
 * handlers only move mFlag into an intermediate state (40 quest chosen, 50 weapon list, 54
 * confirm, 70 judging, 30 leave for the forge), and update() does that state's work on the next
 * frame. Judging is a frame-driven state machine in judgmentOrder(). It scores the weapon with
 * checkQuality(), pays coins through createMoney() and then rebuilds the quest slots. Results go
 * back into shared game state such as actQuest, freeQuest, wepFlag, charaFlag, fame and resQuest.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * @file	SceneShop.java
 * @brief	ショップシーンクラス
 * @details	クエストを受注して、製作した武器がクエストをクリアできるかどうか判定する。
 * 			通常クエストとキャラクターの依頼クエストが選べて、
 * 			通常クエストでは複数のクエストから選択できる。
 *
 */
public class SceneShop extends SceneBase {
	//----定数----
	final char QUEST_EPIC = 1;
	/**
	 * order holds QUEST_EPIC while the character request view is shown and QUEST_LIST while the
	 * bulletin board is shown. touchQuestButton() switches between them.
	 */
	final char QUEST_LIST = 2;

	/**
	 * ORDER_JUDGE is the mFlag under which update() runs judgmentOrder() every frame.
	 * ORDER_SUCCESS is written into wepFlag for a handed-over weapon, so that weapon drops out of
	 * the wepFlag == 3 lists.
	 */
	final char ORDER_JUDGE	= 70;
	final char ORDER_SUCCESS= 2;
	final char ORDER_FAIL	= 3;

	/**
	 * For the dialog states, a handler first sets the value minus 10, so update() builds the
	 * dialog once and then moves to the value itself to wait for the answer. Q_QUEST_DELETE is
	 * also the upper bound of the mFlag range in which onDown() handles quest, menu and talk taps.
	 */
	final char Q_QUEST_EPIC	 = 61;
	final char Q_QUEST_LIST	 = 62;
	final char Q_QUEST_DELETE= 63;
	final char Q_RECEIVE_WEP = 64;

	/**
	 * State in which update() stores the chosen quest in actQuest and starts leaving for the forge
	 * scene.
	 */
	final char RECEIVE_JOB = 30;

	final String STR_SHOP = "Graphic/Shop/";


	//----変数----
	private ObjectButton[]	mMenu;
	/**
	 * Highlight over the chosen quest card. update() keeps it on that card every frame, and every
	 * path that closes the weapon list deletes it and sets it to null.
	 */
	private ObjectButton	mSelecter;
	private ObjectButton	mTalk;
	/**
	 * The two tab buttons each hold two frames side by side in one image. The right half marks the
	 * active tab and the left half the inactive one.
	 */
	private ObjectButton	mButton_Epic_Q;
	private ObjectButton	mButton_List_Q;
	/**
	 * Board background. It slides in and out together with the free-quest list.
	 */
	private ObjectButton	mQuestPaper;
	/**
	 * The character request card. It exists only when a character is present and starts off screen
	 * to the left.
	 */
	private ObjectButton	mEpicQuest;
	private ObjectButton	mStamp;
	private ObjectButton	mReward;
	private ObjectButton	mFail;
	/**
	 * Scrap shown (mFrame 25) when no free quest is available. While shown it follows mQuestPaper.
	 */
	private ObjectButton	mEmpty;
	/**
	 * Holds the request and weapon images only during judging; it is set back to null at the end
	 * of stage 5.
	 */
	private ObjectJudge		mJudge;

	/**
	 * List of free-quest slots, the weapon choice list, and the yes/no confirmation dialog.
	 */
	private ObjectDialog	mListQuest;
	private ObjectDialog	mSelect;
	private ObjectDialog	mDecide;

	/**
	 * Exists only when requestFlag > 0. Its image is swapped to reflect each judging result.
	 */
	private ObjectChara		mGuest;
	private ObjectMoney		mMoney;
	private ObjectPointing	mPoint;
	//依頼クエスト・審査する武器
	private StatesRequest	charaRequest;
	/**
	 * The weapon being judged: either the one passed to the constructor or the one confirmed in
	 * the weapon list.
	 */
	private StatesWeapon	weapon;

	//選択番号
	private int selectQuest;
	/**
	 * Slot index of the tapped card in mListQuest. selectQuest holds that quest's mNum, which is
	 * also its index in freeQuest.
	 */
	private int selectList;
	/**
	 * Weapon index read from the mNum of the tapped weapon choice.
	 */
	private int wepChoice;
	/**
	 * 0 means no request has been judged. 1 means a request was judged, 2 means its closing talk
	 * ended and the guest left, and 3 means the request tab image has already been swapped.
	 */
	private int afterRequest;

	/**
	 * Y position of the chosen board card before it rose above the weapon list, so the back button
	 * can return it there.
	 */
	private float saveY;//戻るボタンでの位置用

	//会話中セリフID・文字列
	private int mTalkCnt;
	/**
	 * Index of the last page, at four lines of mTalkList per page. For example, 12 lines give
	 * pages 0 to 2 and mTalkMax 2. An mTalkCnt past mTalkMax means the talk is over.
	 */
	private int mTalkMax;
	private String[] mTalkList;

	//表示中のクエスト種別(1:依頼 2:掲示板)
	private int order;
	//審査の段階
	private int judge;
	//出来栄え(100が100点)
	private int rate;

	//コンストラクタ
	SceneShop(StatesWeapon _wep) {
		// Several of these stay null when no character is present, so later code checks mTalk,
		// mEpicQuest and mGuest before using them.
		mSelecter = null;
		mButton_List_Q	= null;	//掲示板ボタン
		mQuestPaper		= null;	//自由クエストリスト
		mEpicQuest		= null;	//依頼クエスト

		mStamp	= null;	//審査終了用スタンプ
		mReward	= null;	//成功or失敗アイコン
		mFail	= null;//失敗表示
		mEmpty	= null; //クエストがないときの手紙の切れ端

		mJudge		= null;//今から判定するクエスト

		mListQuest	= null;
		mSelect		= null;
		mDecide		= null;

		mPoint = null;

		charaRequest	= null;
		weapon			= null;
		mGuest	= null;
		mMoney	= null;
		mTalk = null;

		BG = new ObjectBack(SCREEN_X, SCREEN_Y, asloader.loadImage("Graphic/Back/BackShop.png"));
		mMoney = new ObjectMoney(false, true);
		//メニュー作成
		mMenu = new ObjectButton[6];
		createMenu(mMenu, SHOP);

		final int x_s = SCREEN_X/2;
		final int y_s = SCREEN_Y - 170;
		//掲示板ボタン
		mButton_Epic_Q = new ObjectButton(asloader.loadImage("Graphic/Shop/QuestChara" + (int)requestFlag + ".png"),
										1.0, x_s - 110, y_s);
		// Halve the source width, shrink the destination to match and show the right half, because
		// the request tab starts active.
		mButton_Epic_Q.mSrc.right /= 2;
		mButton_Epic_Q.mDst.right -= mButton_Epic_Q.mSrc.right;
		mButton_Epic_Q.width /= 2;
		mButton_Epic_Q.mHalfWidth /= 2;
		mButton_Epic_Q.mSrc.offsetTo(mButton_Epic_Q.width, 0);
		mButton_List_Q = new ObjectButton(asloader.loadImage("Graphic/Shop/QuestFree.png"),
				1.0,	x_s + 110, y_s);
		// Same split for the board tab, but it keeps the left half because it starts inactive.
		mButton_List_Q.mSrc.right /= 2;
		mButton_List_Q.mDst.right -= mButton_List_Q.mSrc.right;
		mButton_List_Q.width /= 2;
		mButton_List_Q.mHalfWidth /= 2;
		//キャラクターがいたら
		if(requestFlag > 0) {
			// Face.txt maps the character's progress step charaFlag[requestFlag] to the face image
			// number used for the guest.
			int[] point = asloader.loadNumbers("Data/Talk/Character" + (int)requestFlag + "/Face.txt");
			mGuest = new ObjectChara(asloader.loadImage("Graphic/Shop/Chara" + (int)requestFlag + "_" + point[charaFlag[requestFlag]] + ".png"), SCREEN_X/2, SCREEN_Y/2, 2);
			//会話開始
			mTalkList = asloader.loadSentence("Data/Talk/Character" + (int)requestFlag + "/Talk" + (int)charaFlag[requestFlag] + ".txt");
			mTalk = new ObjectButton(asloader.loadImage("Graphic/System/WindowTalk.png"), 1.0, SCREEN_X/2, 170);
			mTalk.mFlag = ObjectBase.WAIT;
			mTalkCnt = 0;
			mTalkMax = mTalkList.length/4-1;
			//依頼クエスト作成
			charaRequest = new StatesRequest();
			charaRequest = asloader.loadRequest("Data/Talk/Character" + (int)requestFlag + "/Request" + (int)charaFlag[requestFlag] + ".txt");
			// The card starts at -SCREEN_X/2, off screen to the left. onDown() slides it in once
			// the talk ends. mTalk and mEpicQuest are created together here, so either both exist
			// or neither does.
			mEpicQuest = new ObjectButton(createQuestButtonImage(charaRequest, 1), 1.0, -SCREEN_X/2, SCREEN_Y - 300);
			//キャラクター4ならストーリーを進める
			if(requestFlag == 4) {
				storyFlag = 12;
			}
		}
		//クエステーブル作成
		makeQuestList();
		// The request tab starts active, matching the right-half frame chosen for mButton_Epic_Q
		// above.
		order = QUEST_EPIC;

		// draw() reads bmpList index 0 for the talk advance marker, and drawNote() reads index 1
		// for the stat header icons.
		asloader.loadListImage("Graphic/System/Attention.png");
		asloader.loadListImage("Graphic/System/Subject.png");

		// The pointer over the board tab appears until changeScene() first sets tutorialFlag[3].
		if(!tutorialFlag[3]) {
			mPoint = new ObjectPointing(mButton_List_Q.mPosX, mButton_List_Q.mPosY - 120, 0);
			mPoint.pointTap(mButton_List_Q.mPosY - 70, 0);
		}

		judge = 0;
		// When a quest is already pending on entry, the weapon passed in is the one to judge, and
		// startUp() switches straight to ORDER_JUDGE.
		if(actQuest.mFlag) {
			weapon	= _wep;
			// An mNum below 10 marks a free quest. Request numbers are requestFlag*10 plus the
			// step, so they are 10 or more whenever a character is present.
			if(mGuest != null && actQuest.mNum < 10) {
				mGuest.mFlag = ObjectBase.WAIT;
			}
		}
		// No request has been judged yet in this visit.
		afterRequest = 0;
	}
	//初期化(ダミー)
	public void init() {}
	//更新
	public void update() {
		super.update();
		// Each case acts on a state set by a touch handler, and most hand off to the next state at
		// once.
		switch(mFlag)	{
			//シーン切り替え
			case RECEIVE_JOB:
				//実行中クエストに上書き
				if(order == QUEST_EPIC) {
					// The request is assigned by reference, so actQuest and charaRequest are the
					// same object. Its number encodes character and step; for example, requestFlag
					// 2 at step 3 gives 23.
					actQuest = charaRequest;
					actQuest.mFlag = true;
					//通し番号
					actQuest.mNum = requestFlag * 10 + charaFlag[requestFlag];
				}
				else {
					if(actQuest != null) actQuest = null;
					//actQuestにコピー
					actQuest = new StatesRequest();
					actQuest.copyRequest(freeQuest[selectQuest]);
				}
				// changeScene() closes every widget and starts the shutdown count toward mNext.
				mNext = FORGE;
				changeScene();
				break;
			//クエスト選択
			case 40:	//同時に戻る表示
				// Build the weapon list first, because makeWeaponList() places mSelecter on the
				// chosen card.
				makeWeaponList();
				if(order != QUEST_EPIC) {
					//相手をしまう、自分を戻す
					saveY = mListQuest.mChoices[selectList].mPosY;
					mListQuest.slide(-1, SCREEN_X*1.5f);//下
					for(int i = 0, end = mListQuest.mChoices.length; i < end; i++) {
						// mNum 99 marks a slot with no quest, as set in makeQuestList() and
						// resumeQuestList().
						if(mListQuest.mChoices[i].mNum != 99) {
							mListQuest.mChoices[i].slide(25, SCREEN_X*1.5f, 195 + i*154);//上
						}
						else {
							mListQuest.mChoices[i].slide(0, SCREEN_X*1.5f, 195 + i*154);//上
						}
					}
					//自由リスト
					mListQuest.mChoices[selectList].slide(-1, mListQuest.mChoices[selectList].mPosX, 140);
					// The chosen card rises to Y 140 above the weapon list. mFrame 0 together with
					// adFlag switches it to its alternate alpha display.
					mListQuest.mChoices[selectList].mFrame = 0;//変則
					mListQuest.mChoices[selectList].adFlag = true;//alpha切り替え
				}
				else {
					// The request card takes the same path, and the talk window closes while a
					// weapon is being chosen.
					saveY = mEpicQuest.mPosY;
					mEpicQuest.slide(-1, mEpicQuest.mPosX, 140);
					mEpicQuest.mFrame =0;//変則
					mEpicQuest.adFlag = true;//alpha切り替え
					// The talk window closes (DAMAGE) while the weapon list is open. The back
					// button reopens it if pages remain.
					mTalk.mFlag = ObjectBase.DAMAGE;
				}
				//武器選択へ
				mFlag = 50;
				break;
			//クエスト発注の確認(破棄)
			case Q_QUEST_DELETE - 10:
				//クエスト破棄メッセージ出す
				if(mDecide != null) mDecide = null;
				mDecide = new ObjectDialog(createWindowImage(560, 160, asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X/2, SCREEN_Y/2 - 200,
						asloader.loadSentence("Data/Dialog/Question/QuestDelete.txt"),
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"), ObjectDialog.Q_CLOSE, true, true, true);
				mFlag = Q_QUEST_DELETE;//破棄確認へ
				break;
			//クエスト発注の確認(受注)
			case Q_RECEIVE_WEP - 10:
				//クエスト受注メッセージ出す
				if(mDecide != null) mDecide = null;
				// touchQusetions() reads this dialog's YES and NO choices while mFlag is
				// Q_RECEIVE_WEP.
				mDecide = new ObjectDialog(createWindowImage(560, 160, asloader.loadImage("Graphic/System/WindowMenu.png")),
						SCREEN_X/2, SCREEN_Y/2 - 200,
						asloader.loadSentence("Data/Dialog/Question/QuestReceive.txt"),
						asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"), ObjectDialog.Q_CLOSE, true, true, true);
				mFlag = Q_RECEIVE_WEP;//受注確認へ
				break;
			//審査！
			case ORDER_JUDGE:
				// Runs one frame of judging. It repeats every update for as long as mFlag stays
				// ORDER_JUDGE.
				judgmentOrder();
				break;
			default:
				break;
		}
		//金消す
		for(int i = 0, end = ObjectBase.objList.size(); i < end; i++) {
			// Coin items start at mFlag 0. On their first frame they are aimed at the money
			// counter. At animation page 10 their mNum is passed to mMoney.closing() and they are
			// removed.
			if(ObjectBase.objList.get(i).getType() == ObjectBase.type.ITEM) {
				if(ObjectBase.objList.get(i).mFlag == 0) {
					//吸い込み開始
					ObjectBase.objList.get(i).setVec(mMoney.mPosX, mMoney.mPosY);
					Audio.sound(AudioControl.SE_COIN, 0.7f, 1.0f);
				}
				else if(ObjectBase.objList.get(i).aniPage == 10) {
					//金加算
					mMoney.closing(ObjectBase.objList.get(i).mNum);
					//吸い込み完了
					ObjectBase.objList.get(i).deleteObject();
					Audio.sound(AudioControl.SE_MONEY, 0.7f, 1.0f);
				}
			}
		}
		//選択カーソルをクエストに追従させる
		if(mSelecter != null) {
			// The cursor tracks the card while it slides, whether it is the request card or a
			// board slot.
			if(order == QUEST_EPIC) {
				if(mEpicQuest != null) {
					mSelecter.mPosX = mEpicQuest.mPosX;
					mSelecter.mPosY = mEpicQuest.mPosY;
				}
			}
			else {
				mSelecter.mPosX = mListQuest.mChoices[selectList].mPosX;
				mSelecter.mPosY = mListQuest.mChoices[selectList].mPosY;
			}
		}
		// The empty scrap moves with the board only while it is visible.
		if(mEmpty.mFrame > 0) {
			//空表示を掲示板に追従させる
			mEmpty.mPosX = mQuestPaper.mPosX;
			mEmpty.mPosY = mQuestPaper.mPosY;
		}

		// After the guest leaves following a judged request, the request tab shows the
		// no-character image. afterRequest then moves to 3, so this runs only once.
		if(afterRequest == 2) {
			mButton_Epic_Q.mImg.recycle();
			mButton_Epic_Q.mImg = asloader.loadImage("Graphic/Shop/QuestChara0.png");
			afterRequest = 3;
		}
		// On resume, refresh the free-quest slots from freeQuest.
		if(resumeFlag) {
			resumeQuestList();

			resumeFlag = false;
		}
	}
	//描画
	public void draw(Canvas _canvas) {
		//背景
		super.draw(_canvas);

		// The menu and talk are drawn only in the idle state. In state 50 the weapon stats are
		// drawn over the list buttons instead.
		if(mFlag == ENABLE) {
			//メニュー描画
			drawMenu(mMenu, _canvas);
			if(mTalk != null) {
				//会話があるなら
				drawTalk(_canvas);
				// The advance marker shows only while pages remain and the window is fully open at
				// mFrame 25.
				if(mTalkCnt <= mTalkMax && mTalk.mFrame == 25 && mTalk.mFlag == ObjectBase.WAIT) {
					//メッセージ送り
					_canvas.drawBitmap(asloader.bmpList.get(0), SCREEN_X - 85, mTalk.mPosY + 10, ObjectBase.anti);
				}
			}
			// Restores full alpha on the shared paint after drawing.
			ObjectBase.anti.setAlpha(255);
		}
		//選択してる
		else if(mFlag == 50){
			// option walks the choices in the same order makeWeaponList() filled them: from index
			// 2, one per weapon with wepFlag 3. This puts each note on its own weapon's button.
			for(int i = 0, option = 0; i < MAX_WEAPON; i++) {
				//使えるやつ
				if(wepFlag[i] == 3) {
					drawNote(_canvas, wepSt[i], mSelect.mChoices[2 + option]);
					option++;
				}
			}
		}
	}

	//開始
	public void startUp() {
		super.startUp();
		//審査待ちなら審査、なければ会話を出す
		if(mCount >= SCENE_CHANGE_TIME) {
			if(actQuest.mFlag){
				mFlag = ORDER_JUDGE;
			}
			else if(mTalk != null){
				mTalk.mFlag = ObjectBase.ATTACK;
			}
		}
	}
	//終了
	public void shutDown() {
		super.shutDown();
		if(mCount <= 0) {
			sceneMenu();
		}
	}
	//取得
	public scene getScene() {
		return scene.SHOP;
	}
	//戻る
	protected void changeScene(){
		// Every open widget gets its closing state: DAMAGE, or select(99) for the list dialog.
		// Then mFlag becomes SHUT_DOWN, and mCount 12 is the count shutDown() checks against 0.
		if(mTalk != null) {
			mTalk.mFlag = ObjectBase.DAMAGE;
		}
		//メニュー戻す
		if(mListQuest != null) {
			mListQuest.select(99);
		}
		if(mEpicQuest != null) {
			mEpicQuest.mFlag = ObjectBase.DAMAGE;
		}
		mButton_Epic_Q.mFlag = ObjectBase.DAMAGE;
		mButton_List_Q.mFlag = ObjectBase.DAMAGE;
		mFlag = SHUT_DOWN;
		mCount = 12;
		// The tutorial pointer is retired the first time the player leaves this scene.
		if(!tutorialFlag[3]) {
			tutorialFlag[3] = true;
		}
	}
	//---------------- 会話用関数 ----------------
	//会話描画
	private void drawTalk(Canvas _canvas) {
		// Text is drawn only after the window has finished opening.
		if(mTalk.mFlag == ObjectBase.WAIT && mTalk.mFrame >= 25) {
			final int size = 27;//文字サイズ
			final int gap = 34;//行間
			final int margin = 40;
			//表示するセリフ番号
			int point = mTalkCnt;
			fontPaint.setTextSize(size);
			fontPaint.setColor(Color.WHITE);
			// Clamping keeps the page index within mTalkList once the counter has passed the last
			// page.
			if(mTalkCnt > mTalkMax) point = mTalkMax;
			//影→本体の順に描く
			for(int j = 0, off = 2; j < 2; j++) {
				for(int i = 0; i < 4; i++) {
					// Page p uses lines p*4 to p*4+3; for example, page 2 reads entries 8 to 11.
					_canvas.drawText(mTalkList[point*4 + i], off + margin, off + 43 + gap*i + mTalk.mDst.top, fontPaint);
				}
				fontPaint.setColor(Color.rgb(25, 5, 5));
				off = 0;
			}
		}

	}

	//ノート
	private void drawNote(Canvas _canvas, StatesWeapon _weapon, ObjectButton _button) {
		//文字サイズ
		final int name = 30;
		final int stP = 32;
		//描画開始地点
		int posY = (int)_button.mPosY - _button.mHalfHeight;
		int posX = (int)_button.mPosX - _button.mHalfWidth;
		// The header icons are 60x30 cells from list image 1. They are picked by source Y (0, 30,
		// 180) and drawn 190 px apart.
		Rect src = new Rect(0, 0, 60, 30);
		Rect dst = new Rect(0, 0, 60, 30);
		//ヘッダ
		posX += 40;
		posY += 56;
		dst.offsetTo(posX, posY);
		_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
		posX += 190;
		src.offsetTo(0, 30);
		dst.offsetTo(posX, posY);
		_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
		posX += 190;
		src.offsetTo(0, 180);
		dst.offsetTo(posX, posY);
		_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
		//影→本体の順に描く
		fontPaint.setColor(Color.BLACK);
		// The shadow pass is black and offset by 2 px, then the text is drawn in white at the true
		// position. The attack, life and speed values sit 65 px right of each header icon, keeping
		// the same 190 px spacing.
		for(int i = 0, off = 2; i < 2; i++) {
			posX = (40 + off) + (int)_button.mPosX - _button.mHalfWidth;
			//名前
			posY = (9 + off) + name + (int)_button.mPosY - _button.mHalfHeight;
			fontPaint.setTextSize(name);
			_canvas.drawText(_weapon.itm.st.mName, posX, posY, fontPaint);
			//ステータス(直線下段)
			posX += 65;
			posY += 42;
			fontPaint.setTextSize(stP);
			_canvas.drawText("" + _weapon.itm.st.mAtk,		posX,			posY, fontPaint);
			_canvas.drawText("" + _weapon.itm.st.mLife,	posX + 190,		posY, fontPaint);
			_canvas.drawText("" + _weapon.itm.st.mSpeed,	posX + 380,		posY, fontPaint);
			fontPaint.setColor(Color.WHITE);
			off = 0;
		}
	}
	//クエスト作成
	private void makeQuestList() {
		// The board image is rebuilt from scratch, so the old object is deleted first.
		if(mQuestPaper != null) {
			mQuestPaper.deleteObject();//手紙
			mQuestPaper = null;
		}
		mQuestPaper = new ObjectButton(asloader.loadImage("Graphic/Shop/QuestPaper.png"),
				1.0, SCREEN_X*1.5f, SCREEN_Y/2 - 82);

		mEmpty = new ObjectButton(asloader.loadImage("Graphic/Shop/Empty.png"), 1.0, 0, 0);
		//受注できるフリークエストの数
		int count = 0;
		// Counts available free quests, used only to decide whether the empty scrap shows.
		for(int i = 0; i < MAX_REQUEST; i++) {
			if(freeQuest[i].mFlag) {
				count++;
			}
		}

		if(mListQuest != null) mListQuest = null;
		// The dialog starts at SCREEN_X*1.5, off screen to the right, and slides in when the board
		// tab is tapped.
		mListQuest = new ObjectDialog(createWindowImage(640, 32, asloader.loadImage("Graphic/System/WindowMenu.png")),
				SCREEN_X*1.5f, 190 + 94, asloader.loadSentence("Data/Dialog/Question/Dummy.txt"),
				asloader.loadSentence("Data/Dialog/Choices/QuestList.txt"), ObjectDialog.Q_SHOP, true, false, false);
		//ボタンを配置
		for(int i = 0, start = 0; i < MAX_REQUEST; i++, start++) {
			//検索
			while(start < MAX_REQUEST) {
				// start jumps to the next free quest with mFlag set, packing available quests into
				// the first slots. For example, flags F,T,F,T give slot 0 quest 1 and slot 1 quest
				// 3. Later slots reach MAX_REQUEST and stay empty.
				if(freeQuest[start].mFlag) break;
				start++;
			}
			// Slots are stacked 64 px apart, starting 150 px above their default position. Choices
			// are indexed up to MAX_REQUEST, so the choices file must supply at least that many
			// entries.
			mListQuest.mChoices[i].mPosY += (i*64 - 150);
			//見た目変更
			mListQuest.mChoices[i].width = 640;
			mListQuest.mChoices[i].height = 160;
			mListQuest.mChoices[i].mHalfWidth  = 640 / 2;
			mListQuest.mChoices[i].mHalfHeight = 160 / 2;
			mListQuest.mChoices[i].mSrc.offsetTo(0, 0);
			mListQuest.mChoices[i].mSrc.right = 640;
			mListQuest.mChoices[i].mSrc.bottom = 160;
			mListQuest.mChoices[i].mDst.offsetTo(0, 0);
			mListQuest.mChoices[i].mDst.right = 640;
			mListQuest.mChoices[i].mDst.bottom = 160;
			//クエストがあるか
			if(start < MAX_REQUEST) {
				mListQuest.mChoices[i].mImg.recycle();
				mListQuest.mChoices[i].mImg = createQuestButtonImage(freeQuest[start], 1);
				mListQuest.mChoices[i].mNum = freeQuest[start].mNum;
			}
			else {
				// An empty slot ignores touches, is hidden, and carries the sentinel mNum 99.
				mListQuest.mChoices[i].mFlag  = ObjectBase.WAIT;//判定無効化
				mListQuest.mChoices[i].mFrame = 0;//表示無効
				mListQuest.mChoices[i].mNum   = 99;
			}
		}
		//クエストがあるかないか
		if(count != 0) {
			mEmpty.mFrame  = 0;//表示無効
			mEmpty.mFlag  = ObjectBase.WAIT;//判定無効化
		}
		else {
			mEmpty.mFrame = 25;//表示有効
		}
		//表を操作
		mListQuest.mImg.recycle();
		mListQuest.mImg = asloader.loadImage("Graphic/Shop/Request.png");
		// The dialog ends at Y 190 + 94 - 190 = 94.
		mListQuest.mPosY -= 190;
	}
	//クエスト復帰処理
	private void resumeQuestList(){
		// Uses the same packing as makeQuestList() but reuses the existing slots. Filled slots are
		// re-enabled with ATTACK, so the list reflects quests removed by judging. It does nothing
		// before the list exists.
		if(mListQuest != null){
			int count = 0;
			for(int i = 0; i < MAX_REQUEST; i++) {
				if(freeQuest[i].mFlag) {
					count++;
				}
			}
			//ボタンを配置
			for(int i = 0, start = 0; i < MAX_REQUEST; i++, start++) {
				//検索
				while(start < MAX_REQUEST) {
					if(freeQuest[start].mFlag) break;
					start++;
				}
				//クエストがあるか
				if(start < MAX_REQUEST) {
					mListQuest.mChoices[i].mFrame = 25;//表示有効
					mListQuest.mChoices[i].mImg.recycle();
					mListQuest.mChoices[i].mImg = createQuestButtonImage(freeQuest[start], 1);
					mListQuest.mChoices[i].mNum = freeQuest[start].mNum;
					mListQuest.mChoices[i].mFlag  = ObjectBase.ATTACK;
				}
				else {
					mListQuest.mChoices[i].mFrame = 0;//表示無効
					mListQuest.mChoices[i].mFlag  = ObjectBase.WAIT;//判定無効化
					mListQuest.mChoices[i].mNum   = 99;
				}
			}
			//クエストがあるかないか
			if(count != 0) {
				mEmpty.mFrame  = 0;//表示無効
				mEmpty.mFlag  = ObjectBase.WAIT;//判定無効化
			}
			else {
				mEmpty.mFrame = 25;//表示有効
			}
		}
	}
	//武器選択リスト作成
	private void makeWeaponList() {
		if(mSelect != null) {
			mSelect.deleteObject();
			mSelect = null;
		}
		//ウィンドウ
		mSelect = new ObjectDialog(createWindowImage(560, 80, asloader.loadImage("Graphic/System/WindowMenu.png")),
				SCREEN_X/2, 188, asloader.loadSentence("Data/Dialog/Question/QuestReceive.txt"),
				asloader.loadSentence("Data/Dialog/Choices/OrderSelect.txt"), ObjectDialog.Q_OPEN, true, false, false);
		//注文カーソル
		if(order == QUEST_EPIC)	{
			// The cursor is the quest card drawn in style 2, placed on the card it highlights.
			mSelecter = new ObjectButton(createQuestButtonImage(charaRequest, 2),
					1.0, mEpicQuest.mPosX, mEpicQuest.mPosY);
			mSelecter.mFrame  = 25;//表示有効
		}
		else {
			mSelecter = new ObjectButton(createQuestButtonImage(freeQuest[selectQuest], 2),
					1.0, mListQuest.mChoices[selectList].mPosX, mListQuest.mChoices[selectList].mPosY);
			mSelecter.mFrame  = 25;//表示有効
		}
		//アイコン
		mSelect.mImg.recycle();
		mSelect.mImg = asloader.loadImage("Graphic/Shop/ReapSelect.png");
		mSelect.mHalfWidth = mSelect.mImg.getWidth() / 2;
		mSelect.mHalfHeight = mSelect.mImg.getHeight() / 2;
		mSelect.mPosX = 120;
		mSelect.mPosY = 30;
		//ボタン作成
		int haveWep = 2;//キャンセルの次
		// Choice 0 takes the quest without handing over a weapon, and choice 1 goes back. Each
		// weapon with wepFlag 3 takes the next choice from index 2, with its weapon index stored
		// in mNum.
		for(int i = 0; i < MAX_WEAPON; i++){
			if(wepFlag[i] == 3) {
				//イメージ差し替え
				mSelect.mChoices[haveWep].mImg.recycle();
				mSelect.mChoices[haveWep].mImg = createWeaponButtonImage(i, 640, 100, false);
				//位置設定
				mSelect.mChoices[haveWep].mPosY = mSelect.mChoices[0].mPosY + (haveWep - 2)*105 + 95;//キャンセル基準
				mSelect.mChoices[haveWep].width = 640;
				mSelect.mChoices[haveWep].height = 100;
				mSelect.mChoices[haveWep].mHalfWidth  = 640 / 2;
				mSelect.mChoices[haveWep].mHalfHeight = 100 / 2;
				mSelect.mChoices[haveWep].mSrc.offsetTo(0, 0);
				mSelect.mChoices[haveWep].mSrc.right = 640;
				mSelect.mChoices[haveWep].mSrc.bottom = 140;
				mSelect.mChoices[haveWep].mDst.offsetTo(0, 0);
				mSelect.mChoices[haveWep].mDst.right = 640;
				mSelect.mChoices[haveWep].mDst.bottom = 140;
				//選択番号
				mSelect.mChoices[haveWep].mNum	  = i;
				haveWep++;
			}
		}
		//Exitボタン(キャンセル)再設定
		mSelect.mChoices[1].mImg = asloader.loadImage("Graphic/Button/ButtonBack.png");
		// The back button is resized to 100x100 and moved near the bottom of the screen.
		mSelect.mChoices[1].mPosY = SCREEN_Y - 280;
		mSelect.mChoices[1].width = 100;
		mSelect.mChoices[1].height = 100;
		mSelect.mChoices[1].mHalfWidth  = 50;
		mSelect.mChoices[1].mHalfHeight = 50;
		mSelect.mChoices[1].mSrc.right = 100;
		mSelect.mChoices[1].mSrc.bottom = 100;
		mSelect.mChoices[1].mDst.offsetTo(0, 0);
		mSelect.mChoices[1].mDst.right = 100;
		mSelect.mChoices[1].mDst.bottom = 100;
		//使わないボタンは見えなくする
		if(haveWep < mSelect.mChoices.length) {
			for(int i = haveWep, end = mSelect.mChoices.length; i < end; i++) {
				//点にする
				mSelect.mChoices[i].mImg.recycle();
				mSelect.mChoices[i].mImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
				mSelect.mChoices[i].mSrc.set(0, 0, 1, 1);
				mSelect.mChoices[i].mDst.set(0, 0, 1, 1);
				//画面外へ
				mSelect.mChoices[i].mPosY += SCREEN_Y + 1;
			}
		}
	}
	//クエスト審査
	void judgmentOrder() {
		// Stages advance one condition at a time. 0 sets up, 1 waits for the judge display, 2
		// shrinks the weapon and stamps, 3 waits, and 5 pays out. Stage 3 adds 2 to judge, so
		// stage 4 is never used.
		switch(judge)	{
			case 0://審査準備
				//判定表示作成
				mJudge = new ObjectJudge(
						createQuestButtonImage(actQuest, 1),
						createWeaponButtonImage(weapon, SCREEN_X, SCREEN_X/4));
				//フリークエスト
				if(actQuest.mNum < 10) {
					// The judged free quest's slot closes and its flag clears, so
					// resumeQuestList() will not show it again.
					for(int i = 0, end = mListQuest.mChoices.length; i < end; i++) {
						if(actQuest.mNum == mListQuest.mChoices[i].mNum) {
							//ボタンを消す
							mListQuest.mChoices[i].mFlag = ObjectBase.DAMAGE;
						}
					}
					freeQuest[actQuest.mNum].mFlag = false;
				}
				//依頼クエスト
				else {
					// The request card is retired. afterRequest 1 makes the end of the next talk
					// dismiss the guest.
					if(mEpicQuest != null) {
						mEpicQuest.mFlag = ObjectBase.DAMAGE;
					}
					afterRequest = 1;
				}
				judge++;
				break;
			case 1://決めた場所まで移動
				// Waits until the judge display settles at mFlag 0, then moves only the weapon
				// image to the centre and scores it.
				if(mJudge.mFlag == 0) {
					//武器のみ移動
					mJudge.weapon.slide(0, SCREEN_X/2, SCREEN_Y/2 - 100);
					checkQuality(actQuest, weapon);//判定
					judge++;
				}
				break;
			case 2://スタンプ
				//武器画像を縮める
				int x = (mJudge.weapon.mDst.right - mJudge.weapon.mDst.left)/10;
				int y = (mJudge.weapon.mDst.bottom - mJudge.weapon.mDst.top)/10;
				mJudge.weapon.mDst.left += x;
				mJudge.weapon.mDst.right -= x;
				mJudge.weapon.mDst.top += y;
				mJudge.weapon.mDst.bottom -= y;
				mJudge.weapon.mHalfWidth -= x;
				// The stamp lands once the weapon has stopped sliding (WAIT). mCount restarts for
				// the stage 3 wait.
				if(mJudge.weapon.mFlag == ObjectBase.WAIT) {
					mStamp = new ObjectButton(asloader.loadImage("Graphic/System/Stamp.png"),
							1.0, mJudge.request.mPosX, mJudge.request.mPosY);
					mStamp.mFlag  = ObjectBase.WAIT;
					mStamp.mFrame  = 25;//表示有効化
					mStamp.sizeUp(1);
					Audio.sound(AudioControl.SE_SUCCESS, 0.9f, 1.0f);
					judge++;
					mCount = 0;
				}
				break;
			case 3://カウントまで待機
				mCount++;
				// After 25 frames the outcome shows. Any rate above 10 counts as success,
				// including low rates that later get a reduced reward.
				if(mCount > 25) {
					if(rate > 10) {//成功
						mReward = new ObjectButton(asloader.loadImage("Graphic/Shop/FontSuccess.png"),
								1.0, SCREEN_X/2, 170);
						mCount = 0;//表示カウント用
						resQuest++;
						//達成数の記録
						if(resQuest == 1 || (resQuest % 10 == 0 && resQuest <= 100)) {
							// A result is recorded on the first success and on every tenth success
							// up to 100. mSpeed is -500 times the cube of (count/20 + 1); for
							// example, 40 gives -500*3*3*3 = -13500.
							States result = new States();
							result.mLife = RESULT_QUEST;
							result.mAtk = resQuest;
							result.mSpeed = -500*((result.mAtk / 20) + 1)*((result.mAtk / 20) + 1)*((result.mAtk / 20) + 1);
							resultList.add(result);
						}
					}
					else {
						mReward = new ObjectButton(asloader.loadImage("Graphic/Shop/FontFail.png"),
								1.0, SCREEN_X/2, 170);
						Audio.sound(AudioControl.SE_FAIL, 0.9f, 1.0f);
						mFail   = new ObjectButton(asloader.loadImage("Graphic/Shop/MissionFail.png"),
								  1.0, mStamp.mPosX, mStamp.mPosY);
						// mCount 31 makes stage 5 skip its payout frames 10, 25 and 30 and go
						// straight to cleanup at 60.
						mCount = 31;
						// Failure costs 10% of fame, truncated to an int.
						fame = (int)(fame*0.9);
						// A failed request loads the character's Bad talk and face 1.
						if(actQuest.mNum >= 10) {
							mTalkList = asloader.loadSentence("Data/Talk/Character" + (int)requestFlag + "/Bad.txt");
							mTalkCnt = 0;
							mTalkMax = mTalkList.length/4-1;
							mGuest.mImg.recycle();
							mGuest.mImg = null;
							mGuest.mImg = asloader.loadImage("Graphic/Shop/Chara" + (int)requestFlag + "_1.png");
						}
					}
					judge += 2;
				}
				break;
			case 5:
				mCount++;
				if(mCount == 10) {
					// At frame 10 the rate picks the result: above 100 earns a bonus, below 100 a
					// reduced reward, and exactly 100 neither.
					if(rate > 100) {//nice critical
						//Success
						Audio.sound(AudioControl.SE_REWARD, 0.9f, 1.0f);
						ObjectButton critical= new ObjectButton(asloader.loadImage("Graphic/Shop/FontBonus.png"),
																1.0, SCREEN_X/2, SCREEN_Y/2 - 200);
						critical.mFlag  = ObjectButton.POP_UP;//目的地
						critical.mVecY = -3.0f;
						critical.mFrame  = 25;
						//ボーナス報酬計算＆吐き出させる
						int money = (int)(actQuest.reward*(rate - 100)/100.0f);
						createMoney(money, mJudge.request.mPosX, mJudge.request.mPosY);
						//アイコン飛ばさせる
						mJudge.request.sizeUp(1);
						// A bonus raises fame here and again at frame 25, but only the second
						// increase is capped at 100.
						fame++;
						if(actQuest.mNum >= 10) {
							//セリフ変更
							if(rate > 150) {
								mTalkList = asloader.loadSentence("Data/Talk/Character" + (int)requestFlag + "/Great.txt");
							}
							else {
								mTalkList = asloader.loadSentence("Data/Talk/Character" + (int)requestFlag + "/Good.txt");
							}
							mTalkCnt = 0;
							mTalkMax = mTalkList.length/4-1;
							//Plus用
							charaFlag[requestFlag]++;
							// The character's progress step advances, capped at 7. It selects the
							// talk, request and face files loaded on the next visit.
							if(charaFlag[requestFlag] > 7) {
								charaFlag[requestFlag] = 7;
							}
							mGuest.mImg.recycle();
							mGuest.mImg = null;
							mGuest.mImg = asloader.loadImage("Graphic/Shop/Chara" + (int)requestFlag + "_2.png");
						}
					}
					else if(rate < 100) {
						Audio.sound(AudioControl.SE_FAIL, 0.9f, 1.0f);
						ObjectButton critical= new ObjectButton(asloader.loadImage("Graphic/Shop/FontClaim.png"),
																1.0, SCREEN_X/2, SCREEN_Y/2 - 200);
						critical.mFlag  = ObjectButton.POP_UP;//目的地
						critical.mVecY = 3.0f;
						critical.mFrame  = 25;//表示有効
						//報酬計算
						actQuest.reward = (int)(actQuest.reward*(rate/100.0f));
						fame = (int)(fame*0.95);

						if(actQuest.mNum >= 10) {
							mTalkList = asloader.loadSentence("Data/Talk/Character" + (int)requestFlag + "/Boo.txt");
							mTalkCnt = 0;
							mTalkMax = mTalkList.length/4-1;
							mGuest.mImg.recycle();
							mGuest.mImg = null;
							mGuest.mImg = asloader.loadImage("Graphic/Shop/Chara" + (int)requestFlag + "_1.png");
						}
					}
					else {//nice
						// Jumping to 20 lets the exactly-100 case reach the payout at frame 25
						// after five frames instead of fifteen.
						mCount = 20;
						if(actQuest.mNum >= 10) {
							mTalkList = asloader.loadSentence("Data/Talk/Character" + (int)requestFlag + "/Good.txt");
							mTalkCnt = 0;
							mTalkMax = mTalkList.length/4-1;
							//Plus用
							charaFlag[requestFlag]++;
							if(charaFlag[requestFlag] > 7) {
								charaFlag[requestFlag] = 7;
							}
							mGuest.mImg.recycle();
							mGuest.mImg = null;
							mGuest.mImg = asloader.loadImage("Graphic/Shop/Chara" + (int)requestFlag + "_2.png");
						}
					}
				}
				else if(mCount == 25) {
					// A reduced reward is paid in one batch when anything is left, and mCount 31
					// then skips frame 30. A full reward is paid in two halves, here and at frame
					// 30.
					if(rate < 100) {//減額
						if(actQuest.reward > 0) {
							Audio.sound(AudioControl.SE_REWARD, 0.6f, 1.0f);
							createMoney(actQuest.reward, mJudge.request.mPosX, mJudge.request.mPosY);
							mCount = 31;
						}
					}
					//報酬表示
					else {
						Audio.sound(AudioControl.SE_REWARD, 0.9f, 1.0f);
						//評判+1
						fame++;
						if(fame > 100) fame = 100;
						//半分
						createMoney(actQuest.reward/2, mJudge.request.mPosX, mJudge.request.mPosY);
					}
					mJudge.request.sizeUp(1);
				}
				else if(mCount == 30){
					Audio.sound(AudioControl.SE_REWARD, 1.3f, 1.0f);
					createMoney(actQuest.reward/2, mJudge.request.mPosX, mJudge.request.mPosY);
					mJudge.request.sizeUp(1);
				}
				else if(mCount == 60){
					// At frame 60 the guest gets ATTACK, and the judge display, stamp, result
					// label and failure mark are each closed and dropped.
					if(mGuest != null) {
						mGuest.mFlag = ObjectBase.ATTACK;
					}
					//判定表示消す
					mJudge.mFlag = 50;
					mJudge.request.mFlag = ObjectBase.DAMAGE;
					mJudge.request = null;
					mJudge.weapon  = null;
					mJudge = null;
					//スタンプ
					mStamp.mFlag = ObjectBase.DAMAGE;
					mStamp = null;
					//結果
					mReward.mFlag = ObjectBase.DAMAGE;
					mReward = null;
					//Fail
					if(mFail != null) {
						mFail.mFlag = ObjectBase.DAMAGE;
						mFail = null;
					}
					//フラッグ戻す
					judge   = 0;
					// Back to idle. mCount 12 matches the value changeScene() uses.
					mFlag = ENABLE;
					mCount = 12;
					//依頼クエストなら会話を出す
					if(actQuest.mNum >= 10) {
						// A judged request shows the reaction talk loaded above and clears
						// requestFlag.
						mTalk.mFlag = ObjectBase.ATTACK;
						requestFlag = 0;
					}
					// Clears the pending flag so startUp() will not judge this quest again, then
					// refreshes the slots.
					actQuest.mFlag = false;
					resumeQuestList();

					if(actQuest.mNum < 10) {
						// If the board was showing, its list and slots slide back in, with empty
						// slots (mNum 99) given 0 instead of 25.
						if(order == QUEST_LIST) {
							mListQuest.slide(-1, SCREEN_X/2);//上
							for(int i = 0, end = mListQuest.mChoices.length; i < end; i++) {
								if(mListQuest.mChoices[i].mNum != 99) {
									mListQuest.mChoices[i].slide(25, SCREEN_X/2, 195 + i*154);//上
								}
								else {
									mListQuest.mChoices[i].slide(0, SCREEN_X/2, 195 + i*154);//上
								}
							}
						}
					}
					//ボーナス
					int rand = (int)(Math.random()*100 + 1);
					//1%の確率
					if(rand == 99) {
						// rand runs from 1 to 100, so matching one value is a 1-in-100 chance.
						goodFortune(false);
					}

					// wepSelect becomes the first usable weapon. With no usable weapon, menu entry
					// 4 gets flag 7.
					int have = 0;
					for(int i = 0; i < MAX_WEAPON; i++) {
						if(wepFlag[i] == 3) {
							wepSelect = (char)(i);//使う武器
							have++;
							break;
						}
					}
					if(have == 0) mMenu[4].mFlag = 7;
					// Returns early while any free quest remains. Otherwise the empty scrap is
					// shown.
					for(int i = 0; i < MAX_REQUEST; i++) {
						if(freeQuest[i].mFlag) return;
					}
					//クエストないよ
					mEmpty.mFlag = ObjectBase.ATTACK;
				}
				break;
			default:
				break;
		}
	}
	//金
	private void createMoney(int _money, float _x, float _y) {
		// Splits the amount into coins by place value, from 10000 down to 1, with each place's
		// coins 0.5 smaller. For example, 12345 gives 1, 2, 3, 4 and 5 coins of sizes 3.0 down to
		// 1.0. Each item receives the negated place value, and an amount of zero or less creates
		// no coins.
		double size = 3.0;
		for(int cnt = 10000; _money > 0;) {
			int count = _money / cnt;
			for(int i = 0; i < count; i++) {
				new ObjectItem(asloader.loadImage("Graphic/System/Coin.png"), size, _x, _y, (int)(SCREEN_Y/2 - 100 + Math.random()*50), -cnt);
			}
			_money %= cnt;
			cnt /= 10;
			size -= 0.5;
		}
	}
	//出来栄え判定
	private void checkQuality(StatesRequest _que, StatesWeapon _wep) {
		// Starts at 100 and applies each stat rule in turn, so the factors multiply. The result is
		// capped at 200.
		rate = 100;
		// A positive requirement is a minimum. More than twice it gives x1.5, more than 1.5 times
		// gives x1.25, below it gives zero, and anything else leaves the rate unchanged.
		if(_que.mAtk > 0){//max
			if(_que.mAtk * 2 < _wep.itm.st.mAtk) rate = (int)(rate * 1.5);
			else if(_que.mAtk * 1.5 < _wep.itm.st.mAtk) rate = (int)(rate * 1.25);
			else if(_que.mAtk > _wep.itm.st.mAtk) rate = 0;
		}
		else if(_que.mAtk < 0) {//min
			// A negative attack requirement favours low attack. Under 1000 adds a twelfth of the
			// shortfall, and over 1000 halves the rate.
			if(  1000 > _wep.itm.st.mAtk) rate = (int)(rate + (1000 - _wep.itm.st.mAtk) / 12.0f);
			else if( 1000 < _wep.itm.st.mAtk) rate = (int)(rate * 0.5f);
		}
		if(_que.mLife > 0){//max
			if(_que.mLife * 2 < _wep.itm.st.mLife) rate = (int)(rate * 1.5);
			else if(_que.mLife * 1.5 < _wep.itm.st.mLife) rate = (int)(rate * 1.25);
			else if(_que.mLife > _wep.itm.st.mLife) rate = 0;
		}
		if(_que.mSpeed > 0){//max
			if(_que.mSpeed * 2 < _wep.itm.st.mSpeed) rate = (int)(rate * 1.5);
			else if(_que.mSpeed * 1.5 < _wep.itm.st.mSpeed) rate = (int)(rate * 1.25);
			else if(_que.mSpeed > _wep.itm.st.mSpeed) rate = 0;
		}
		else if(_que.mSpeed < 0) {//min
			// Same as attack, using 1200 and a tenth. For example, attack 250 against 100 gives
			// 150, then speed 900 adds 30 for a rate of 180.
			if(  1200 > _wep.itm.st.mSpeed) rate = (int)(rate + (1200 - _wep.itm.st.mSpeed) / 10.0f);
			else if( 1200 < _wep.itm.st.mSpeed) rate = (int)(rate * 0.5f);
		}
		//素材違い(999は素材指定なし)
		if(_que.matNum != 999 && _que.matNum != _wep.mMat) rate = 0;

		// A material mismatch (other than 999) forces 0 before this cap.
		if(rate > 200) rate = 200;
	}
	//タッチ
	public void onDown(MotionEvent _event) {
		// Dialog taps are handled first. The range check then decides whether quest buttons, the
		// menu and the talk window see the same tap, each only when the previous one did not use
		// it.
		touchQusetions(_event);
		if(mFlag >= ENABLE && mFlag < Q_QUEST_DELETE) {
			int _x = (int)_event.getX();
			int _y = (int)_event.getY();
			if(!touchQuestButton(_x, _y)) {
				if(!touchMenu(mMenu, _x, _y)) {
					if(mTalk != null) {
						if(mTalk.mFlag == ObjectBase.WAIT && mTalk.mFrame == 25) {
							if(mTalkCnt <= mTalkMax) {
								mTalkCnt++;
								mTalk.sizeUp(1);
								Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
								//会話終了
								// mTalkCnt stays past mTalkMax, which marks the talk as ended.
								if(mTalkCnt > mTalkMax) {
									// Ending the talk closes the window and slides the request
									// card in. After a judged request, the guest also leaves, and
									// afterRequest 2 lets update() swap the tab image.
									mTalk.mFlag = ObjectBase.DAMAGE;
									mEpicQuest.slide(-1, SCREEN_X/2, SCREEN_Y - 300);
									if(afterRequest == 1) {
										mGuest.mFlag = ObjectBase.DAMAGE;
										afterRequest = 2;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	//武器選択・受注確認のタッチ
	private void touchQusetions(MotionEvent _event) {
		//武器選択
		if(mFlag == 50) {
			int _x = (int)_event.getX();
			int _y = (int)_event.getY();
			for(int i = 0, end = mSelect.mChoices.length; i < end; i++) {
				// Only choices that are idle (WAIT) and fully shown respond.
				if(mSelect.mChoices[i].mFlag == ObjectBase.WAIT && mSelect.mChoices[i].mFrame >= 25) {
					if(mSelect.mChoices[i].mDst.contains(_x, _y) ) {
						//受注
						if(i == 0) {
							// Choice 0 accepts the quest without a weapon and leaves for the forge
							// through RECEIVE_JOB.
							Audio.sound(AudioControl.SE_OK, 0.8f, 1.0f);
							mSelect.select(0);
							//カーソルを消す
							mSelecter.deleteObject();
							mSelecter = null;
							mListQuest.select(selectList);
							mFlag = RECEIVE_JOB;
						}
						//注文に戻る
						else if(i == 1) {
							// Back returns the card to its place (saveY for a board slot) and
							// reopens the talk if pages remain.
							Audio.sound(AudioControl.SE_CANCEL, 0.7f, 1.0f);
							mSelect.select(1);
							//カーソルを消す
							mSelecter.deleteObject();
							mSelecter = null;
							//注文選択へ
							if(order == QUEST_EPIC) {
								mEpicQuest.slide(-1, mEpicQuest.mPosX, SCREEN_Y - 300);
								mEpicQuest.mFrame  = 25;
								mEpicQuest.adFlag = false;//alpha切り替え
								if(mTalkCnt <= mTalkMax) {
									mTalk.mFlag = ObjectBase.ATTACK;
								}
							}
							else {
								mListQuest.slide(-1, SCREEN_X/2);//上
								mListQuest.mChoices[selectList].slide(25, mListQuest.mChoices[selectList].mPosX, saveY);
								mListQuest.mChoices[selectList].mFrame = 25;
								mListQuest.mChoices[selectList].adFlag = false;//alpha切り替え
							}
							//メニューに戻す
							mFlag = ENABLE;
						}
						//選択で確認へ
						else {
							Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1.0f);
							mSelect.mChoices[i].sizeUp(1);
							// mNum holds the weapon index stored by makeWeaponList().
							wepChoice = mSelect.mChoices[i].mNum;
							mFlag = Q_RECEIVE_WEP - 10;//受注確認
						}
					}
				}
			}
		}
		//受注いいの？
		else if(mFlag == Q_RECEIVE_WEP) {
			int _x = (int)_event.getX();
			int _y = (int)_event.getY();
			// YES stores the quest in a new actQuest and hands over the chosen weapon.
			if(mDecide.mChoices[ObjectDialog.YES].mDst.contains(_x, _y) ) {
				Audio.sound(AudioControl.SE_OK, 0.8f, 1.0f);
				if(actQuest != null) actQuest = null;
				actQuest = new StatesRequest();
				if(order == QUEST_EPIC) {
					actQuest.copyRequest(charaRequest);
					//通し番号
					actQuest.mNum = requestFlag * 10 + charaFlag[requestFlag];
				}
				else {
					actQuest.copyRequest(freeQuest[selectQuest]);
				}
				//今の武器
				weapon = wepSt[wepChoice];
				// Marking the weapon ORDER_SUCCESS drops it out of the wepFlag == 3 lists.
				wepFlag[wepChoice] = ORDER_SUCCESS;
				mDecide.select(ObjectDialog.YES);
				mSelect.select(99);//消える
				//カーソルを消す
				mSelecter.deleteObject();
				mSelecter = null;
				//判定へ
				judge = 0;
				// Judging starts from stage 0 on the next update.
				mFlag = ORDER_JUDGE;
			}
			else if(mDecide.mChoices[ObjectDialog.NO].mDst.contains(_x, _y) ) {
				Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1.0f);
				mDecide.select(ObjectDialog.NO);
				//武器選択に戻す
				mFlag = 50;
			}
		}
	}
	//クエストボタンのタッチ
	private boolean touchQuestButton(int _x, int _y) {
		// Returns true when the tap was used, so onDown() skips the menu. A tap on the request
		// card also sets cancel.
		boolean cancel = false;
		//注文一覧
		if(order == QUEST_LIST) {
			//選択ではない
			if(mFlag != 50) {
				// Board slots respond only outside weapon selection, and only when idle and fully
				// shown.
				for(int i = 0, end = mListQuest.mChoices.length; i < end; i++) {
					if(mListQuest.mChoices[i].mFlag == ObjectBase.WAIT && mListQuest.mChoices[i].mFrame == 25) {
						if(mListQuest.mChoices[i].mDst.contains(_x, _y) ) {
							Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1.0f);
							// selectQuest is the quest's mNum, which judgmentOrder() also uses as
							// its freeQuest index.
							selectQuest = mListQuest.mChoices[i].mNum;
							selectList = i;
							mFlag = 40;
							return true;
						}
					}
				}
			}
			//依頼ボタン
			if(mButton_Epic_Q.mDst.contains(_x, _y) && mButton_Epic_Q.mFrame >= 25) {
				// Switching to the request view sends the board list, its slots and the paper off
				// to the right.
				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
				if(mTalkCnt > mTalkMax) {
					// The card slides back only when the talk is already over. Otherwise the end
					// of the talk slides it in.
					if(mEpicQuest != null) {
						mEpicQuest.slide(-1, SCREEN_X/2, SCREEN_Y -300);//上
					}
				}
				mListQuest.slide(-1, SCREEN_X*1.5f);//下
				for(int i = 0, end = mListQuest.mChoices.length; i < end; i++) {
					mListQuest.mChoices[i].slide(-1, SCREEN_X*1.5f, 195 + i*154);//上
				}
				mQuestPaper.slide(25, SCREEN_X*1.5f + 1, mQuestPaper.mPosY);
				// A weapon list that is open closes, and the board slot's visibility is restored.
				if(mFlag == 50) {
					mSelect.select(99);//消える
					mSelecter.deleteObject();
					mSelecter = null;
					mListQuest.mChoices[selectList].mFrame = 25;
					//依頼
					mFlag = ENABLE;
				}
				if(mTalk != null) {
					// The talk reopens only before a judged request's talk has finished
					// (afterRequest below 2) and while pages remain.
					if(afterRequest < 2) {
						if(mTalkCnt <= mTalkMax) {
							mTalk.mFlag = ObjectBase.ATTACK;
						}
					}
				}
				mButton_Epic_Q.mSrc.offsetTo(mButton_Epic_Q.width, 0);
				mButton_List_Q.mSrc.offsetTo(0, 0);
				order = QUEST_EPIC;
				return true;
			}
		}
		//依頼クエストの注文
		else if(mFlag != 50 && mEpicQuest != null && mEpicQuest.mFlag == ObjectBase.WAIT && mEpicQuest.mDst.contains(_x, _y)) {
			// Tapping the request card starts weapon selection through state 40.
			Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1.0f);
			//先にWeaponList
			mFlag = 40;
			cancel = true;
		}
		//羊皮紙
		else if(mButton_List_Q.mDst.contains(_x, _y) && mButton_List_Q.mFrame >= 25) {
			// The board tab closes any open request weapon list, sends the request card off left,
			// and flips both tab frames.
			Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
			if(mEpicQuest != null) {
				if(mFlag == 50) {
					mSelect.select(99);//消える
					mSelecter.deleteObject();
					mSelecter = null;
					mEpicQuest.mFrame = 25;
					//依頼
					mFlag = ENABLE;
				}
				mEpicQuest.slide(-1, -SCREEN_X/2, SCREEN_Y -300);//上
			}
			mButton_Epic_Q.mSrc.offsetTo(0, 0);
			mButton_List_Q.mSrc.offsetTo(mButton_List_Q.width, 0);

			mListQuest.slide(-1, SCREEN_X/2);//上
			for(int i = 0, end = mListQuest.mChoices.length; i < end; i++) {
				mListQuest.mChoices[i].slide(-1, SCREEN_X/2, 195 + i*154);//上
			}
			// The paper slides in to the centre with the list. The talk window closes while the
			// board is shown.
			mQuestPaper.slide(25, SCREEN_X/2, mQuestPaper.mPosY);//左
			if(mTalk != null) {
				mTalk.mFlag = ObjectBase.DAMAGE;
			}
			order = QUEST_LIST;
			if(mPoint != null) {
				// The tutorial pointer goes away on the first tap of the board tab.
				mPoint.mFlag = 50;
			}
			return true;
		}
		return cancel;
	}

}
