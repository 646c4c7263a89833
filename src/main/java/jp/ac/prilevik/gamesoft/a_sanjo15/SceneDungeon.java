/*
 * Runs one room of dungeon exploration as a state machine on the inherited mFlag: walking (SEARCH)
 * counts progress and rolls item finds, random events and monster encounters, and these lead into
 * encounter, boss-entry, battle, event, victory, lose and escape handlers. In battle, each
 * battler's mNum acts as a command code (9 turn ready, 10 attack, 50 or 51 ending), and action()
 * dispatches it. Touch input sets short critical and guard windows, toggles pause and speed-up,
 * requests a retreat, and sends dropped items toward HUD icons. getItem then credits those items
 * to per-run counters. end() merges the run's loot into the carried totals unless the hero lost,
 * and it saves the room's progress. shutDown() then builds the next joint scene, either going home
 * or travelling to a found room.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The char constants below are values of the inherited mFlag. The raw values 50 and 51 are also
 * used as states while the completion dialog and the discovery dialog wait for a tap.
 */
public class SceneDungeon extends SceneBase
{
	// 静的定数
	static final char ATTACK = 0;
	/**
	 * Passed as the battler kind to ObjectBattler. monsterEntry passes _boss + 1, so an ordinary
	 * monster gets MOB (1) and a boss gets 2.
	 */
	static final char HERO = 0;
	static final char MOB = 1;
	/**
	 * Skill codes are compared with the tens part of a monster's action value (action / 10) in
	 * attack(), and the ones digit is the skill level. For example, action 42 is SKILL_FIRE at
	 * level 2. ATTACK shares the value 0 with HERO.
	 */
	static final char SKILL_FIRE = 4;
	static final char SKILL_POWER = 1;
	static final char SKILL_CHAIN = 2;
	static final char SKILL_SPEED = 3;
	static final int SKILL_MAGIC = 200;

	// 魔法番号
	static final char MAGIC_FIRE = 21;
	/**
	 * Magic codes use the same action / 10 split, so action 215 means MAGIC_FIRE at level 5.
	 */
	static final char MAGIC_BOLT = 20;
	static final char MAGIC_RAY  = 22;
	static final char MAGIC_JUDGE= 23;

	// バトル定数
	static final int NORMAL_BATTLE_ATB = 4;
	/**
	 * ATB gain handed to changeATBGain when a battle starts: events coded EVENT_BOSS or higher get
	 * 2, all others get 4.
	 */
	static final int BOSS_BATTLE_ATB = 2;

	/**
	 * Static copy of the hero's boosted attack, written once in the constructor.
	 */
	static int PLAYER_ATK = 0;
	/**
	 * Baseline y for items on the ground; each dropped item lands somewhere between GROUND and
	 * GROUND + 50.
	 */
	static final int GROUND = 550;

	// 定数状態
	final char SEARCH = 6;
	/**
	 * Scene states dispatched in update(). SHUT_DOWN, START_UP and ENABLE come from the base
	 * class.
	 */
	final char ENCOUNT = 7;
	final char BATTLE = 8;
	final char EVENT = 9;

	/**
	 * battleEnd turns an ending code into a state with mNum + 10 - 50, so 50 becomes LOSE (10) and
	 * 51 becomes VICTORY (11). These two values must stay in step with that formula.
	 */
	final char LOSE = 10;
	final char VICTORY = 11;
	final char ESCAPE = 12;
	final char ENTRY_BOSS = 20;

	// クリティカル・ガード判定カウント
	final char CHANCE_COUNT = 12;
	/**
	 * A tap sets cntCritical or cntGuard to 20, and update() lowers it by one per frame after the
	 * battle step has run. A value above CHANCE_COUNT (13 to 20) gives a normal critical or guard.
	 * A value above CRITICAL_COUNT (19 or 20, the tap frame and the one after it) gives the SP
	 * variant.
	 */
	final char CRITICAL_COUNT = 18;
	/**
	 * Critical damage multiplier; an SP critical doubles it to 2.4.
	 */
	final double CRITICAL_RATE = 1.2f;// クリティカル率
	/**
	 * Scale passed to every monsterEntry call in this scene.
	 */
	final double MONSTER_SIZE = 4f;

	// イベント関連
	final int EVENT_BOSS = 1000;
	/**
	 * Event code ranges: below EVENT_BOSS a code is a room id written as dungeon * 10 + room. From
	 * EVENT_BOSS up to EVENT_WANTED - 1 it is a boss room, with code - 1000 as the room id (1034
	 * is dungeon 3, room 4). From EVENT_WANTED up it is a wanted monster: code - 2000 indexes
	 * wantedBoss, and the full code also names its monster data file.
	 */
	final int EVENT_WANTED = 2000;

	// 移動状態
	final float MOVE_VIEW = -4f;
	/**
	 * Per-frame scroll speeds of the three parallax layers while walking; changeSearch(false)
	 * zeroes them.
	 */
	final float MOVE_GROUND = -8f;
	final float MOVE_FRONT = -16f;

	/**
	 * Upper end of the speed-to-wait mapping in the constructor; an unboosted speed of 100 maps
	 * exactly to this value.
	 */
	static final int GAUGE_MAX = 320;

	// 各種参照ストリング
	final String STR_DUNGEON = "Graphic/Dungeon/";
	final String STR_CHARA = "Graphic/Character/";
	final String STR_MOB = "Graphic/Monster/";
	final String STR_ITEM = "Graphic/Item/";

	/**
	 * Range for the random first tip. updateTips then steps the index with modulo 3.
	 */
	final int TIPS_MAX = 6;


	// オブジェクト指定
	private ObjectDungeonBack[] dungeonBack = null;

	private ObjectButton home = null;

	private ObjectButton message = null;
	private ObjectButton speed = null;
	private ObjectButton tips = null;
	private ObjectButton stop = null;

	/**
	 * HUD icons are created in startUp once the fade-in finishes. catchItem aims caught items at
	 * their positions, and drawDungeonUI places the counters relative to them.
	 */
	private ObjectButton iconMetal = null;
	private ObjectButton iconMat = null;
	private ObjectButton iconMoney = null;

	/**
	 * Banner that slides in for bosses. update() deletes it after it has slid past the left edge
	 * and its flag is back to WAIT.
	 */
	private ObjectButton mAlert = null;
	/**
	 * Full-width transparent strip. drawDungeonUI clears it and redraws the three item counters
	 * into it every frame.
	 */
	private ObjectButton catchNum = null;

	/**
	 * The hero, added first to battlerList. removeCheckLocalList starts from index 1, so the hero
	 * is never pruned.
	 */
	private ObjectBattler battler = null;
	/**
	 * Rotating surprise marker used by events. When its mFlag counts down to 0, somethingEvent
	 * reveals the room dialog or spawns the boss.
	 */
	private ObjectRotate mIntensive = null;
	/**
	 * Bubble over the hero's head. When it reaches mFlag 13 during EVENT, the surprise marker is
	 * launched.
	 */
	private ObjectRotate mEmotion = null;

	private ObjectDialog complete = null;
	private ObjectDialog findNew = null;

	private ObjectPointing mPoint = null;

	// 画像リスト
	private List<ObjectBattler> battlerList = new ArrayList<ObjectBattler>();
	/**
	 * Dropped items that can be tapped; getItem credits each one whose aniPage reaches 10.
	 */
	private List<ObjectItem> objItemList = new ArrayList<ObjectItem>();

	private StatesDungeon dungeon = null;
	private StatesMonster monster = new StatesMonster();

	/**
	 * Search steps taken in this room. end() writes it back to dungeonComp, capped at
	 * dungeon.mComp.
	 */
	private int searchCnt = 0;

	/**
	 * Percentage shown in the HUD. nowComplete trails it so that events are drawn only once per
	 * newly reached percent below 99.
	 */
	private int perComplete = 0;
	private int nowComplete = 0;
	/**
	 * compFlag stops step counting and the recording of completion results. messageFlag stops the
	 * completion dialog from opening again.
	 */
	private boolean compFlag = false;
	private boolean messageFlag = false;

	private String dunName = null;

	/**
	 * Per-type counts of metal and materials gathered this visit, indexed by item number % 100 and
	 * % 1000. getMetal and getMat hold their totals.
	 */
	private int itemMetal[] = new int[carryMetal.length];
	private int itemMat[] = new int[carryMat.length];
	/**
	 * Coins caught but not yet counted. Each frame, update() moves a fifth of this amount plus one
	 * into getMoney.
	 */
	private int moneyPlan = 0;
	private int getMetal = 0;
	private int getMat = 0;
	private int getMoney = 0;

	/**
	 * Set by the retreat button or by the completion dialog's No. Outside BATTLE it is handled at
	 * the top of update(); inside BATTLE it waits for a battler's mNum 9 turn.
	 */
	private boolean escapeFlag = false;
	/**
	 * Keeps victoryEvent from dropping loot and granting experience more than once per win; it is
	 * reset when the monster finishes dying.
	 */
	private boolean dropFlag = false;
	/**
	 * Set by loseEvent; end() then skips merging this visit's loot.
	 */
	private boolean loseFlag = false;
	/**
	 * Countdown for the guard window started by tapping the hero.
	 */
	private char cntGuard = 0;
	private char cntCritical = 0;

	private String[] tipsStr = new String[TIPS_MAX];

	static boolean ATKflag = false;
	/**
	 * Index of the first free quest slot, or MAX_REQUEST when every slot is taken.
	 */
	private int requestCnt = 0;

	/**
	 * Allow at most one increment of resBreak and of resDead per visit.
	 */
	private boolean resBreakFlag = false;
	private boolean resDeadFlag = false;

	/**
	 * Code of the current event: 0 is a room in this dungeon, 1 is a room elsewhere, larger values
	 * are boss or wanted codes.
	 */
	private int eventFlag = 0;
	/**
	 * Room id (dungeon * 10 + room) found by the last event; shutDown travels there when mNext is
	 * 1.
	 */
	private int findRoom = 0;
	/**
	 * True only in dungeon 8, room 7. Searching there restarts at 0 and keeps counting even when
	 * the room is already complete, until it passes 100% or reaches the goal.
	 */
	private boolean lastBoss = false;

	/**
	 * Talk number passed to the next joint scene: 4 by default, 100 after a loss.
	 */
	private int talkNum = 0;

	/**
	 * Builds the scene for the shared dungeonSelect and roomSelect. With _joint set, the hero's
	 * life and the run's loot come from the previous scene; the item arrays are taken by
	 * reference, so later pickups change the caller's arrays. Otherwise the counters start at
	 * zero.
	 */
	SceneDungeon(boolean _joint,int _life,int _metal, int _mat,int[] _getMetal, int[] _getMat, int _money,int _talk)
	{
		super();

		// ステータス関連
		monster = new StatesMonster();

		dungeon = new StatesDungeon();
		dungeon.setDungeon(asloader.loadDungeon("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom"+roomSelect+".txt"));

		// Find rate scales with the weapon's mDropMetal: at 165 the rate is unchanged, at 330 it
		// doubles.
		dungeon.mFind = (int) (dungeon.mFind * wepSt[wepSelect].itm.mDropMetal / 165f);

		// Restores saved progress; for example, 45 steps against an mComp of 60 gives 75%.
		searchCnt = dungeonComp[dungeonSelect][roomSelect];
		perComplete = searchCnt * 100 / dungeon.mComp;

		// A room finished earlier shows 100%, records no new results and never opens the
		// completion dialog.
		if(perComplete >= 100){
			perComplete = 100;
			nowComplete = 100;
			compFlag = true;
			messageFlag = true;
		}

		String[] name = asloader.loadSentence("Data/Dungeon/Dungeon.txt");
		dunName = name[dungeonSelect];


		// ビットマップ
		BG = new ObjectBack(SCREEN_X,SCREEN_Y,asloader.loadImage("Graphic/Back/BackDungeon.png"));
		// Three parallax layers: View, Ground and Front. A ground code of 99 means the layer is
		// absent, so a 1x1 blank bitmap keeps the array full for changeSearch.
		dungeonBack = new ObjectDungeonBack[3];
		for(int i=0;i<dungeonBack.length;i++){
			Bitmap bmp;
			if(dungeon.ground[i] == 99){
				bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
			else{
				String str;
				if(i == 0){str = "View";}
				else if(i == 1){str = "Ground";}
				else{str = "Front";}
				bmp = asloader.loadImage("Graphic/Back/Dungeon"+dungeonSelect+"/"+str+dungeon.ground[i]+".png");
			}
			dungeonBack[i] = new ObjectDungeonBack(bmp,i,dungeon.ground[i]);
		}

		home = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonRetreat.png"),1,SCREEN_X/2,SCREEN_Y-155);

		// ゲーム倍速用ボタン
		speed = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonSpeedUp.png"),1,100,SCREEN_Y-155);
		// Button images hold two frames side by side. Halving the width and the source rect shows
		// only the left, off frame; onDown shifts mSrc by width to show the on frame.
		speed.width /= 2;
		speed.mHalfWidth /= 2;
		speed.mDst.offsetTo(0,0);
		speed.mDst.right /= 2;
		speed.mSrc.right /= 2;

		stop = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonStop.png"),1,SCREEN_X-100,SCREEN_Y-155);
		stop.width /= 2;
		stop.mHalfWidth /= 2;
		stop.mDst.offsetTo(0,0);
		stop.mDst.right /= 2;
		stop.mSrc.right /= 2;


		battler = new ObjectBattler(asloader.loadImage("Graphic/Character/Battler.png"),1,HERO,false);
		battlerList.add(battler);

		// ヒーローのステータス
		States heroSt = new States();
		// Hero stats are the player stats plus the weapon stats, minus the weapon's own life,
		// because that life serves as the weapon's durability in weaponWear.
		heroSt.copyStates(plySt);
		heroSt.plusStates(wepSt[wepSelect]);
		heroSt.mLife -= wepSt[wepSelect].itm.st.mLife;
		battler.setStates(heroSt);

		// plusAt and plusSp are percentage bonuses, so 20 means times 1.2.
		battler.st.mAtk = battler.st.mAtk * (plusAt + 100)/ 100;
		battler.st.mSpeed = battler.st.mSpeed * (plusSp + 100) / 100;
		// Speed becomes a wait value: GAUGE_MAX * (1 - ln(speed / 100) / 3.5). Speed 100 gives 320
		// and speed 200 gives 256. Any speed above about 3312 makes the value zero or negative, so
		// the check below floors it at 10.
		battler.st.mSpeed = (int) (GAUGE_MAX - (GAUGE_MAX * (Math.log(battler.st.mSpeed/100f)/3.5f)) );

		PLAYER_ATK = battler.st.mAtk;

		// 速度が0以下になった場合の補正
		if(battler.st.mSpeed <= 0){
			battler.st.mSpeed = 10;
		}

		message = new ObjectButton(asloader.loadImage("Graphic/Dungeon/Adventure.png"),1,SCREEN_X/2,350);
		message.mFlag = ObjectBase.WAIT;
		message.adFlag = true;

		// アイテム所得指定
		itemMetal = new int[carryMetal.length];
		itemMat = new int[carryMat.length];
		moneyPlan = 0;

		if(_joint){

			getMetal = _metal;
			getMat = _mat;
			getMoney = _money;

			// The caller's arrays are kept as-is, so counts already gathered carry on.
			itemMetal = _getMetal;
			itemMat = _getMat;
			battler.nowLife = _life;
		}else{
			getMetal = 0;
			getMat = 0;
			getMoney = 0;

		}

		// createItemImage reads asloader.bmpList at indices 0 to 2 (food, metal, material), and
		// drawDungeonUI reads index 3 for the gauge. These indices match this load order.
		asloader.loadListImage(STR_ITEM+"ItemFood.png");
		asloader.loadListImage(STR_ITEM+"ItemMetal.png");
		asloader.loadListImage(STR_ITEM+"ItemMaterial.png");

		asloader.loadListImage(STR_DUNGEON+"SearchGauge.png");

		loseFlag = false;
		ATKflag = false;

		// ヒント
		tips = new ObjectButton(Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888),1,SCREEN_X,SCREEN_Y - 26);
		tipsStr = asloader.loadSentence("Data/Talk/Tips/DungeonTips.txt");
		// The first visit always starts at tip 0, because end() sets tutorialFlag[1] only after
		// that visit.
		if(tutorialFlag[1]){
			tips.mNum = (int) (Math.random()*TIPS_MAX);// 乱数
		}

		// 開いているクエストを探す
		int cnt = 0;
		// Finds the first quest slot whose mFlag is false.
		while(cnt < MAX_REQUEST && freeQuest[cnt].mFlag){cnt++;}
		requestCnt = cnt;

		resBreakFlag = false;
		resDeadFlag = false;

		// Wanted entry 35 (event 2035) is cleared on every visit so it can occur again. Dungeon 8,
		// room 7 resets its progress each visit.
		wantedBoss[35] = false;
		if(dungeonSelect == 8 && roomSelect == 7){
			searchCnt = 0;// 探索度
			nowComplete = 0;
			perComplete = 0;
			lastBoss = true;
		}
		talkNum = 4;
	}

	public void init()
	{
	}

	/**
	 * Pending coins are flushed into getMoney first. When leaving for home (mNext 0), each metal
	 * and material type is capped at 20 and money at MAX_MONEY, unless the hero lost. Visits of
	 * 600 or more frames also get a fortune roll and may set a story request. Quest slot 0 is
	 * refilled with a reward growing with mFrame, and room progress is saved.
	 */
	public void end()
	{
		super.end();

		getMoney += moneyPlan;
		moneyPlan = 0;

		if(mNext == 0){

			if(!loseFlag){

				for(int i=0,end=itemMetal.length;i<end;i++){
					carryMetal[i] += itemMetal[i];
					if(carryMetal[i] > 20){carryMetal[i] = 20;}
				}

				for(int i=0,end=itemMat.length;i<end;i++){
					carryMat[i] += itemMat[i];
					if(carryMat[i] > 20){carryMat[i] = 20;}
				}

				carryMoney += getMoney;
				resultMoney += getMoney;
				if(carryMoney >  MAX_MONEY){carryMoney = MAX_MONEY;}
			}
			else{
				talkNum = 100;
			}

			if(mFrame >= 600){

				if(tutorialFlag[3]){

					// The roll ranges over 1 to 100, so this is a 1-in-100 chance.
					if((int)(Math.random()*100+1) == 100){
						goodFortune(false);
					}

					if(dungeonRoom[2][0] && requestFlag == 0){

						// Fame raises the chance: at fame 0 it is 10%, and once fame / 4 reaches
						// 90 it always succeeds.
						if((int)(Math.random()*100 + (fame/4)) >= 90){
							int storyCnt = 0;
							for(int i=0;i<4;i++){
								storyCnt += charaFlag[i+1];
							}

							// ストーリークエスト判定
							storyCnt = Math.min(12,storyCnt);
							requestFlag = (char)Math.min(4, Math.random() * (storyCnt/3) + 1);

							// A flag of 7 marks that character as finished, so the next higher
							// unfinished one is taken. If none is unfinished, the pick stays.
							if(charaFlag[requestFlag] == 7){

								for(int i=requestFlag+1;i<=4;i++){
									if(charaFlag[i] < 7){
										requestFlag = (char) i;
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		// クエスト作成
		if(!freeQuest[0].mFlag && tutorialFlag[3]){makeFreeQuest(0, mFrame * 4 * (fame/10+1));}

		// While lastBoss is still set, this visit's count is not saved; completion clears
		// lastBoss, and then the count is saved.
		if(!lastBoss){
			dungeonComp[dungeonSelect][roomSelect] = searchCnt;
		}

		// Caps the saved count at the room goal, so a percentage above 100 cannot persist.
		if(dungeonComp[dungeonSelect][roomSelect] > dungeon.mComp){dungeonComp[dungeonSelect][roomSelect] = dungeon.mComp;}

		// After the first visit, tip randomizing is enabled and room 0 of dungeon 0 is unlocked.
		if(!tutorialFlag[1]){
			tutorialFlag[1] = true;
			dungeonRoom[0][0] = true;
		}

		// ボタン初期化
		speed.mSub = 0;

		// スピード初期化
		gameSpeed = 1;
	}

	public scene getScene()
	{
		return scene.DUNGEON;
	}

	/**
	 * Per-frame update: a pending retreat outside battle is handled first, then the state handler
	 * runs. After it come item crediting and list pruning, then speed selection (pause beats
	 * speed-up), window countdowns, coin flushing, tips, quest generation and the low-life retreat
	 * hint.
	 */
	public void update()
	{
		super.update();
		// During BATTLE the request waits for a battler's turn (mNum 9) in action().
		if(escapeFlag && mFlag != BATTLE){
			changeSearch(false);
			escape(battler);
			message.mFlag = ObjectBase.DAMAGE;
			mFlag = ESCAPE;
		}

		switch(mFlag)
		{
		case SEARCH:	searchDungeon();	break;
		case ENCOUNT:	battleEncount();	break;
		case BATTLE:	activeTimeBattle();	break;
		case EVENT:		somethingEvent(); break;
		case LOSE:		loseEvent(); break;
		case VICTORY:	victoryEvent(); break;
		case ESCAPE:	escapeEvent(); break;
		case ENTRY_BOSS: bossEntry(); break;

		// Walking starts only once the hero battler has reported STOP.
		case ENABLE: if(battler.mFlag == ObjectBattler.STOP){ changeSearch(true);} break;
		default: break;
		}

		// Items are credited before dead entries are pruned, so an item marked DEAD here is
		// removed in the same frame.
		getItem();
		removeCheckLocalList();
		// ボタン倍速
		if(stop.mSub == 1){ gameSpeed = 0; }
		else if(speed.mSub == 1){ gameSpeed = 3; }
		else{ gameSpeed = 1; }

		if(cntGuard > 0){cntGuard--;}
		if(cntCritical > 0){ cntCritical--; }

		if(mAlert != null && mAlert.mFlag == ObjectBase.WAIT && mAlert.mPosX < 0){
			mAlert.deleteObject();
			mAlert = null;
		}

		// For example, with 100 pending coins, 21 are moved and 79 remain. At least one coin moves
		// each frame, so the pending amount always drains to zero.
		if(moneyPlan > 0){
			getMoney += (moneyPlan / 5) + 1;
			moneyPlan -= (moneyPlan / 5) + 1;
		}

		updateTips();

		// Every 25th frame, one empty quest slot is filled; on success the next free slot is
		// looked up.
		if(tutorialFlag[3] && mFrame % 25 == 0 && requestCnt < MAX_REQUEST){
			if(makeFreeQuest(requestCnt,fame)){
				int cnt = 0;
				while(cnt < MAX_REQUEST && freeQuest[cnt].mFlag){cnt++;}
				requestCnt = cnt;
			}
		}

		// 帰還ボタンチュートリアル
		if(!tutorialFlag[4] && battler.nowLife * 100 / battler.st.mLife < 30){

			// Shown once, the first time life drops below 30% (integer percent); the pointer
			// hovers above the retreat button.
			mPoint = new ObjectPointing(home.mPosX,home.mPosY-120,0);
			mPoint.pointTap(home.mPosY-70,0);
			tutorialFlag[4] = true;
		}
	}

	public void draw(Canvas _canvas)
	{
		// During fade-in, objects are drawn into sceneBuffer and shown at alpha mCount * 17, which
		// is fully opaque at 15.
		if(mFlag == START_UP)
		{
			Paint paint = new Paint();
			paint.setAlpha(mCount * 17);
			ObjectBase.listDraw(sceneCanvas);
			_canvas.drawBitmap(sceneBuffer, 0, 0, paint);
		}
		else
		{
			// In battle, the hero's own place in the list is skipped. It is drawn again right
			// after each other battler, or at the end if no other battler was found, so it stays
			// on top. This depends on the hero being listed before the other battlers in objList.
			if(mFlag == BATTLE){
				// プレイヤーを最前面に置く
				int player = 0;
				boolean drawflag = false;
				for(int i=0,end = ObjectBase.objList.size();i<end;i++){
					if(ObjectBase.objList.get(i).getType() == ObjectBase.type.BATTLER){
						if(ObjectBase.objList.get(i) == battler){
							player = i;
							continue;
						}
						else{
							ObjectBase.objList.get(i).draw(_canvas);
							ObjectBase.objList.get(player).draw(_canvas);
							drawflag = true;
						}
					}
					else{
						ObjectBase.objList.get(i).draw(_canvas);
					}
				}
				if(!drawflag){
					ObjectBase.objList.get(player).draw(_canvas);
				}
			}
			else{
				ObjectBase.listDraw(_canvas);
			}
			drawDungeonUI(_canvas);
			drawTips(_canvas);
		}
	}

	/**
	 * The icons and the counter strip exist only after the fade completes; battle effects are
	 * loaded at the same point.
	 */
	public void startUp()
	{
		super.startUp();
		if(mCount >= SCENE_CHANGE_TIME){

			iconMetal = new ObjectButton(asloader.loadImage(STR_ITEM+"GetMetal.png"),1,38,138);
			iconMetal.adFlag = true;
			iconMat = new ObjectButton(asloader.loadImage(STR_ITEM+"GetMaterial.png"),1,238,138);
			iconMat.adFlag = true;
			iconMoney = new ObjectButton(asloader.loadImage(STR_ITEM+"GetCoin.png"),1,438,138);
			iconMoney.adFlag = true;

			catchNum = new ObjectButton(Bitmap.createBitmap(SCREEN_X, 54, Bitmap.Config.ARGB_8888),1,SCREEN_X/2,138);
			catchNum.adFlag = true;

			ef.loadBattleEffect();
		}
	}

	/**
	 * mNext 0 fades the music with the fade counter and returns to the joint scene with zeroed
	 * values. mNext 1 moves to the room found by the last event, carrying over life and loot.
	 */
	public void shutDown()
	{
		super.shutDown();

		if(mNext == 0){
			Audio.volumeBGM((float)mCount/SCENE_CHANGE_TIME);
		}
		if(mCount <= 0)
		{
			if(mNext == 0){
				new SceneJointDungeon(0,0,0,0,null,null,0,0,talkNum);
			}
			else if(mNext == 1)
			{
				// findRoom 34 becomes dungeon 3, room 4. The departing dungeon number is passed
				// along as the first argument.
				int dun = findRoom / 10;
				int room = findRoom % 10;

				int now = dungeonSelect;
				dungeonSelect = dun;
				roomSelect = room;

				new SceneJointDungeon(now,battler.nowLife,getMetal,getMat,itemMetal,itemMat,getMoney,1,4);
			}
		}
	}

	protected void changeScene()
	{

	}

	/**
	 * Runs each walking frame. It counts a step and records completion results when the goal is
	 * first reached. It draws random events when the percentage advances, then either opens the
	 * completion dialog or rolls for items and encounters.
	 */
	private void searchDungeon()
	{
		// 探索処理
		if( !compFlag || lastBoss){
			searchCnt++;
			// For example, mComp 200 and 150 steps give 75%.
			perComplete = searchCnt * 100 / dungeon.mComp;

			// Only lastBoss searching goes past the goal, so passing 100% ends that mode.
			if(perComplete > 100){
				perComplete = 100;
				lastBoss = false;
			}

			// Only the first time the goal is reached: a room result is recorded, and the code
			// checks whether every room of this dungeon is now complete.
			if(searchCnt >= dungeon.mComp && !compFlag){

				searchCnt = dungeon.mComp;

				// 探索結果
				States roomComp = new States();
				roomComp.mLife = dungeonSelect;
				roomComp.mAtk = roomSelect;
				roomComp.mSpeed = dungeon.result;
				resultList.add(roomComp);

				lastBoss = false;

				resDungeon++;

				// The room count and each room's goal are read from data files. The current room
				// is counted through searchCnt, because dungeonComp is written only in end().
				int end = asloader.loadNumber("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom.txt");
				int cnt = 0;
				for(int i=0;i<end;i++){
					if(dungeonComp[dungeonSelect][i] >= asloader.loadNumber("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom"+i+".txt"))
					{cnt++;}
					else if(i == roomSelect && searchCnt >= asloader.loadNumber("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom"+i+".txt"))
					{cnt++;}
				}
				// All rooms done: a dungeon result is added and resDungeon advances once more.
				if(end == cnt){

					States dunComp ;
					dunComp = new States();
					dunComp.mLife = RESULT_DUNGEON;
					dunComp.mAtk = dungeonSelect;
					dunComp.mSpeed = 12;
					resultList.add(dunComp);

					// Milestone entries fire when resDungeon is a multiple of 10 or equals 66. The
					// check runs both before and after the extra increment.
					if(resDungeon % 10 == 0 || resDungeon == 66){

						States compNum = new States();
						compNum.mLife = RESULT_COMP;
						compNum.mAtk = resDungeon;
						compNum.mSpeed = resDungeon/10 + 1;
						resultList.add(compNum);
					}
					resDungeon++;
				}

				if(resDungeon % 10 == 0 || resDungeon == 66){

					States compNum = new States();
					compNum.mLife = RESULT_COMP;
					compNum.mAtk = resDungeon;
					compNum.mSpeed = resDungeon/10 + 1;
					resultList.add(compNum);
				}

				compFlag = true;
			}
		}

		// イベント抽選
		if(nowComplete < perComplete && perComplete >= 10 || perComplete >= 99){

			// イベントチェック
			nowComplete = perComplete;
			// Events are drawn whenever the percentage grows past nowComplete at 10% or more, and
			// on every frame at 99% or more. The roll range shrinks with progress: at 50% it is
			// random * 4900, and at 99% it is 0, so any non-negative threshold passes.
			double prob = Math.random() * 10000 * (100 - (perComplete+1)) / 100;
			// The scan runs from the last event entry down, and the first one whose threshold
			// covers the roll wins.
			for(int i=dungeon.eventSeed-1;i>=0;i--){
				if(prob <= dungeon.mEventPer[i]){

					// 部屋判定
					if(dungeon.mEvent[i] < EVENT_BOSS){

						// Room discovery: for example, code 23 is dungeon 2, room 3.
						int dun = dungeon.mEvent[i] / 10;
						int room = dungeon.mEvent[i] % 10;
						// A room already discovered is skipped, and the next entry is tried.
						if( !dungeonRoom[dun][room] ){

							findRoom = dungeon.mEvent[i];
							dungeonRoom[dun][room] = true;
							// eventEntry(0) is for a room in this dungeon and 1 for a room in
							// another dungeon; roomEntry later words the dialog by this value.
							if(dun == dungeonSelect){
								eventEntry(0);
								return;
							}else{
								eventEntry(1);
								return;
							}
						}
					}else if(dungeon.mEvent[i] < EVENT_WANTED){
						// ボス部屋判定
						int num = dungeon.mEvent[i] - EVENT_BOSS;
						// A boss-room code minus 1000 gives the room id; the boss room is offered
						// only while that room is undiscovered.
						int dun = num / 10;
						int room = num % 10;

						if(!dungeonRoom[dun][room]){
							eventEntry(dungeon.mEvent[i]);// ボス部屋接続
							return;
						}
					}else{
						// A wanted monster is offered only until it has been defeated.
						if( !wantedBoss[dungeon.mEvent[i]-EVENT_WANTED] ){
							eventEntry(dungeon.mEvent[i]);
							return;
						}
					}
				}
			}
		}

		// 終了判定
		if(!messageFlag && searchCnt >= dungeon.mComp){

			// Reached only when no event returned early. mFlag 50 sends taps to someQuestion.
			searchCnt = dungeon.mComp;

			complete = new ObjectDialog(createWindowImage(560,160,asloader.loadImage("Graphic/System/WindowMenu.png")),
					SCREEN_X/2,SCREEN_Y/2,asloader.loadSentence("Data/Dialog/Question/DungeonCompleted.txt"),
					asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),ObjectDialog.Q_CLOSE,true,true,true);

			mFlag = 50;
			messageFlag = true;
		}else{

			// アイテム探索
			message.mFrame = (int) (20 + 5 * (Math.sin(searchCnt / 7f)) );

			// 乱数で判定
			double find = Math.random() * 10000;
			int prob = 0;
			int cnt = 0;
			// Finds trigger when random * 10000 is below mFind, counted per ten thousand. A second
			// roll from 0 to 99 then picks the first material entry whose percentage threshold
			// exceeds it.
			if(find < dungeon.mFind)
			{
				prob = (int) (Math.random() * 100);

				for(cnt=0;cnt <dungeon.matSeed;cnt++)
				{
					if(prob < dungeon.mMatPer[cnt]){

						ObjectItem item = new ObjectItem(createItemImage(dungeon.mMat[cnt]),1,SCREEN_X+30,0,(int) (GROUND+Math.random()*50),dungeon.mMat[cnt]);
						objItemList.add(item);
						item.findItem();

						break;
					}
				}
			}

			// エンカウント
			double encount = Math.random() * 10000;
			// Encounters use the same per-ten-thousand roll. The monster entry is chosen the same
			// way, and a code of EVENT_WANTED or more starts a wanted event instead.
			if(encount < dungeon.mEncount){

				// モンスター設定
				prob = (int) (Math.random() * 100);

				for(cnt=0;cnt < dungeon.mobSeed;cnt++){
					if(prob < dungeon.mMobPer[cnt]){

						// イベント発生
						if(dungeon.mMob[cnt] >= EVENT_WANTED){
							eventEntry(dungeon.mMob[cnt]);
							return;
						}
						// The monster joins battlerList and walking stops; battleEncount starts
						// the battle once both battlers have stopped.
						monsterEntry(dungeon.mMob[cnt],MONSTER_SIZE,0);
						mFlag = ENCOUNT;
						changeSearch(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Counts the stopped battlers. With the hero and one monster stopped, every battler gets mFlag
	 * 1 and the ATB gain matching the event type.
	 */
	private void battleEncount()
	{
		int startFlag = 0;
		for(int i=0,end=battlerList.size();i<end;i++){
			if(battlerList.get(i).mFlag == ObjectBattler.STOP){
				startFlag++;
			}
		}
		if(startFlag == 2){

			mFlag = BATTLE;
			cntCritical = 0;

			for(int i=0,end = battlerList.size();i<end;i++){
				battlerList.get(i).mFlag = 1;

				if(eventFlag >= EVENT_BOSS){
					battlerList.get(i).changeATBGain(BOSS_BATTLE_ATB);
				}
				else{
					battlerList.get(i).changeATBGain(NORMAL_BATTLE_ATB);
				}
			}

			ATKflag = false;
		}
	}

	private void bossEntry()
	{
		mCount++;

		// Bosses and event 2035 flash black when mCount is 5 or 12 and move to ENCOUNT after
		// mCount passes 50. Wanted monsters flash red at 5 and 25, move on after 30 and switch the
		// music. mAlert must already be set, which eventEntry and somethingEvent do before
		// entering this state.
		if(eventFlag < EVENT_WANTED || eventFlag == 2035){
			ef.select(mAlert.mPosX,mAlert.mPosY,2+Math.random()*5,Math.random()*6.28,(char) 1);
			if(mCount > 50){

				mAlert.slide(25,-SCREEN_X/2,mAlert.mPosY);
				mFlag = ENCOUNT;
			}

			if(mCount == 5 || mCount == 12){
				GameRun.flash_col = GameRun.COL_BLACK;
				GameRun.flash_pow = 180;
			}
		}
		else{
			ef.select(mAlert.mPosX,mAlert.mPosY,1+Math.random()*3,Math.random()*6.28,(char) 0);
			if(mCount > 30){

				mAlert.slide(25,-SCREEN_X/2,mAlert.mPosY);
				mFlag = ENCOUNT;

				Audio.stopBGM(true);
				// These ten wanted codes use the area-boss music. The same list appears in
				// eventEntry and must be kept the same in both places.
				if(eventFlag == 2008 || eventFlag == 2013 || eventFlag == 2018
						|| eventFlag == 2022 || eventFlag == 2023 || eventFlag == 2024 || eventFlag == 2028
						|| eventFlag == 2030 || eventFlag == 2031 || eventFlag == 2034){

					Audio.loadBGM("AreaBoss");
				}else{
					Audio.loadBGM("Wanted");
				}
				Audio.startBGM();

			}

			if(mCount == 5 || mCount == 25){
				GameRun.flash_col = GameRun.COL_RED;
				GameRun.flash_pow = 150;
			}
		}
	}

	/**
	 * Loads the monster into the single shared monster object. attack(), dropItem and weaponWear
	 * read it, so only one monster's stats are live at a time.
	 */
	private void monsterEntry(int _num,double _scale,int _boss)
	{
		// テクスチャの読み込み
		monster.setMonster(asloader.loadMonster("Data/Monster/Monster" + _num + ".txt"));

		// _boss 0 gives kind MOB; _boss 1 gives kind 2.
		ObjectBattler mob = new ObjectBattler(asloader.loadImage("Graphic/Monster/Mob"+_num+".png"),_scale,(char)(_boss +1),monster.mFly);
		mob.guard = monster.mGuard;
		mob.setStates(monster.st);
		mob.skillList = monster.mSkill;
		mob.perSkill = monster.mSkillPer;
		battlerList.add(mob);
	}

	/**
	 * Stops walking and records the code. Wanted codes other than 2035 spawn the monster at once
	 * and go to ENTRY_BOSS with a banner. Rooms, boss rooms and 2035 show a bubble and go to
	 * EVENT, where somethingEvent reveals them.
	 */
	private void eventEntry(int _num)
	{
		changeSearch(false);
		eventFlag = _num;

		// For example, 2013 loads Monster2013 and checks wantedBoss[13].
		if(eventFlag >= EVENT_WANTED && eventFlag != 2035){
			monsterEntry(eventFlag,MONSTER_SIZE,0);
			// ボス接続フラグ
			if(eventFlag == 2008 || eventFlag == 2013 || eventFlag == 2018
					|| eventFlag == 2022 || eventFlag == 2023 || eventFlag == 2024 || eventFlag == 2028
					|| eventFlag == 2030 || eventFlag == 2031 || eventFlag == 2034){
				mFlag = ENTRY_BOSS;
				Audio.stopBGM(false);
				Audio.sound(AudioControl.SE_BOSS, 1.1f, 0.5f);

				if(mAlert != null){
					mAlert.deleteObject();
					mAlert = null;
				}
				mAlert = new ObjectButton(asloader.loadImage("Graphic/Dungeon/Boss.png"),1,SCREEN_X*1.5f,380);
				mAlert.adFlag = true;
				mAlert.mFrame = 25;
				mAlert.slide(25, SCREEN_X/2, mAlert.mPosY);

				if(mEmotion != null){mEmotion = null;}
				mEmotion = new ObjectRotate(asloader.loadImage("Graphic/Dungeon/Emergent.png"),1,0,battler.mPosX+battler.mHalfWidth,battler.mPosY-battler.mHalfHeight,0.5,0.9f);
				mEmotion.mFlag = 11;

				// 未討伐の賞金首なら倍速を解除する
				if(!wantedBoss[eventFlag-EVENT_WANTED]){
					speed.mSub = 0;
					speed.mSrc.offsetTo(0,0);
				}

			}else{
				mFlag = ENTRY_BOSS;
				Audio.stopBGM(false);
				Audio.sound(AudioControl.SE_ALERT, 0.9f, 1f);
				if(mAlert != null){
					mAlert.deleteObject();
					mAlert = null;
				}
				mAlert = new ObjectButton(asloader.loadImage("Graphic/Dungeon/Wanted.png"),1,SCREEN_X*1.5f,380);
				mAlert.adFlag = true;
				mAlert.mFrame = 25;
				mAlert.slide(25, SCREEN_X/2, mAlert.mPosY);

				if(mEmotion != null){mEmotion = null;}
				mEmotion = new ObjectRotate(asloader.loadImage("Graphic/Dungeon/Emergent.png"),1,0,battler.mPosX+battler.mHalfWidth,battler.mPosY-battler.mHalfHeight,0.5,0.9f);
				mEmotion.mFlag = 11;

				// 未討伐の賞金首なら倍速を解除する
				if(!wantedBoss[eventFlag-EVENT_WANTED]){
					speed.mSub = 0;
					speed.mSrc.offsetTo(0,0);
				}

			}
		}else{
			if(mEmotion != null){mEmotion = null;}
			mEmotion = new ObjectRotate(asloader.loadImage("Graphic/Dungeon/Emotion.png"),1,0,battler.mPosX+battler.mHalfWidth,battler.mPosY-battler.mHalfHeight,0.5,0.9f);
			mEmotion.mFlag = 11;
			mFlag = EVENT;
		}
	}

	private void roomEntry()
	{
		// Moves the marker's flag past 0, so somethingEvent does not call this again on the next
		// frame.
		mIntensive.mFlag++;

		// The template is chosen by eventFlag, which is 0 or 1 here.
		String[] findName = asloader.loadSentence("Data/Dialog/Question/DungeonFindNew"+eventFlag+".txt");
		if(eventFlag == 0){
			int room = findRoom % 10;
			String[] roomName = asloader.loadSentence("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom.txt");
			findName[1] = "「 "+roomName[room]+" 」";
		}
		else{
			int dun = findRoom / 10;
			String[] dunNames = asloader.loadSentence("Data/Dungeon/Dungeon.txt");
			findName[1] = "「 "+dunNames[dun]+" 」";

			// A newly found dungeon other than 1 sets the next story request from the character
			// progress; for example, flags summing to 7 give 7 / 3 + 1 = 3.
			if(dun != 1){
				int storyCnt = 0;
				for(int i=0;i<4;i++){
					storyCnt += charaFlag[i+1];
				}
				// 次のクエスト
				requestFlag = (char)Math.min(4, storyCnt/3 + 1);
			}
		}

		if(findNew != null){findNew.deleteObject();findNew = null;}
		findNew = new ObjectDialog(createWindowImage(580,160,asloader.loadImage("Graphic/System/WindowMenu.png")),
				SCREEN_X/2,SCREEN_Y/2+140,findName,
				asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),ObjectDialog.Q_CLOSE,true,true,true);

		// mFlag 51 sends taps to the discovery dialog in someQuestion.
		mFlag = 51;
	}

	private void somethingEvent()
	{
		// The bubble's flag is bumped to 14, so the marker is launched only once.
		if(mEmotion.mFlag == 13){
			mEmotion.mFlag++;

			// 驚き
			if(mIntensive != null){mIntensive = null;}
			mIntensive = new ObjectRotate(asloader.loadImage("Graphic/System/Intensive.png"),1,0,SCREEN_X+40,356,0.5,0.5);
			mIntensive.mFlag = 10;

		}

		if(mIntensive != null){
			if(mIntensive.mFlag == 0){
				// eventFlag 0 or 1 opens the room dialog. Any larger code spawns a boss battler
				// (kind 2) and goes to ENTRY_BOSS.
				if(eventFlag <= 1){roomEntry();}else{

					if(mEmotion != null){mEmotion.deleteObject(); mEmotion = null;}
					mEmotion = new ObjectRotate(asloader.loadImage("Graphic/Dungeon/Emergent.png"),1,0,battler.mPosX+battler.mHalfWidth,battler.mPosY-battler.mHalfHeight,0.5,0.9f);
					mEmotion.mFlag = 11;

					if(findNew != null){findNew.deleteObject();}
					monsterEntry(eventFlag,MONSTER_SIZE,1);
					mFlag = ENTRY_BOSS;
					// Event 2035 keeps the current music.
					if(eventFlag != 2035){
						Audio.stopBGM(true);
						Audio.loadBGM("AreaBoss");
						Audio.startBGM();
					}
					Audio.sound(AudioControl.SE_BOSS, 1.1f, 0.5f);
					if(mAlert != null){
						mAlert.deleteObject();
						mAlert = null;
					}

					mAlert = new ObjectButton(asloader.loadImage("Graphic/Dungeon/Boss.png"),1,SCREEN_X*1.5f,380);
					mAlert.adFlag = true;
					mAlert.mFrame = 25;
					mAlert.slide(25, SCREEN_X/2, mAlert.mPosY);

					if(mIntensive != null){ mIntensive.mFlag = 50; }
					speed.mSub = 0;
					speed.mSrc.offsetTo(0,0);
				}
			}

			// Sparkles trail the marker while its mFrame is positive.
			if(mIntensive.mFrame > 0){
				ef.splashShine(mIntensive.mPosX,mIntensive.mPosY,1+Math.random()*2,1,1.67+Math.random()*2.94);
			}
		}
	}

	/**
	 * Dispatches each battler's mNum command. ATKflag then makes every non-hero battler attack on
	 * the next pass by setting its mNum to 10.
	 */
	private void activeTimeBattle()
	{
		for(int i=0,end = battlerList.size();i<end;i++){
			action(battlerList.get(i));
		}
		if(ATKflag){
			for(int i=0,end = battlerList.size();i<end;i++){
				if(battlerList.get(i) != battler){
					battlerList.get(i).mNum = 10;
					ATKflag = false;
				}
			}
		}
	}

	private void action(ObjectBattler _obj)
	{
		switch(_obj.mNum)
		{
		// Any battler taking a turn while left of centre performs a pending retreat. The command
		// is cleared either way.
		case 9: if(escapeFlag && _obj.mPosX < SCREEN_X/2){escape(_obj);} _obj.mNum = 0; break;
		case 10: attack(_obj);	break;
		case 50: battleEnd(_obj);  break;
		case 51: battleEnd(_obj);  break;
		default: break;
		}
	}

	/**
	 * Hits every battler other than _obj. Hero attacks may become criticals, subtract
	 * monster.mGuard and wear the weapon. Monster attacks apply the skill effects, the ATK rate
	 * and the hero's guard window.
	 */
	private void attack(ObjectBattler _obj)
	{
		for(int i=0,end = battlerList.size();i<end;i++){

			if(battlerList.get(i) != _obj)
			{
				double variable = _obj.st.mSpeed / 500.0;// 素早さの分散推移
				// Base damage is attack times a random factor between 1 - v and 1 + v, where v =
				// speed / 500. For example, attack 100 and speed 250 give v = 0.5, so damage falls
				// between 50 and 149.
				int damage = (int) (_obj.st.mAtk * (Math.random() * (variable * 2) + (1 - variable)));

				int fire = 0;
				int size = 4;
				int color = Color.WHITE;

				// 攻撃時処理
				if(_obj == battler){

					// Each hero hit also rolls drops at a tenth of the kill chance (_per 10).
					dropItem(battlerList.get(i),10,true);

					// クリティカルチェック
					if(cntCritical > CHANCE_COUNT){

						resCritical++;

						double rate = CRITICAL_RATE;
						// SPクリティカル
						if(cntCritical > CRITICAL_COUNT){

							rate *= 2;
							GameRun.flash_col = GameRun.COL_WHITE;
							GameRun.flash_pow = 120;

							ObjectButton critical = new ObjectButton(asloader.loadImage(STR_DUNGEON+"FontSPCritical.png"),
									1,battlerList.get(i).mPosX,	battlerList.get(i).mPosY);
							critical.mFlag = ObjectButton.POP_UP; critical.mVecY = -3; critical.mFrame = 25;

							size = 7;
						}
						else{
							ObjectButton critical = new ObjectButton(asloader.loadImage(STR_DUNGEON+"FontCritical.png"),
									1,battlerList.get(i).mPosX,	battlerList.get(i).mPosY);
							critical.mFlag = ObjectButton.POP_UP; critical.mVecY = -3; critical.mFrame = 25;

							size = 5;
						}

						// The multiplier truncates back to int before guard is subtracted; for
						// example, 100 at SP (2.4) becomes 240, and with guard 30 it becomes 210.
						damage *= rate;
						damage -= monster.mGuard;
						ef.SetHitAttack(battlerList.get(i).mPosX,	battlerList.get(i).mPosY + battlerList.get(i).mHalfHeight/2, rate,4 * rate,1);// クリティカルアニメーション

						// ガード時
						if(damage < 0){
							// A fully guarded critical still shows 2; a fully guarded normal hit
							// shows 1.
							damage = 2;// ガードバレ防止
							Audio.sound(AudioControl.SE_METAL, 0.8f, 0.6f);
							// ガードエフェクト
							for(int j=0;j<6;j++){
								ef.sprite(battlerList.get(i).mPosX,	battlerList.get(i).mPosY + battlerList.get(i).mHalfHeight/2
										,1+Math.random()*2,3.14+ Math.random()*2,1);
							}
						}else{ Audio.sound(AudioControl.SE_CRITICAL, 0.9f+(float)rate, 1); }

					}
					else{
						damage -= monster.mGuard;
						// 通常攻撃の場合
						ef.SetHitAttack(battlerList.get(i).mPosX,battlerList.get(i).mPosY + battlerList.get(i).mHalfHeight/2, 0,3,0);
						if(damage < 0){
							damage = 1;// ガードバレ防止
							Audio.sound(AudioControl.SE_METAL, 0.8f, 0.6f);
							// ガードエフェクト
							for(int j=0;j<6;j++){
								ef.sprite(battlerList.get(i).mPosX,	battlerList.get(i).mPosY + battlerList.get(i).mHalfHeight/2
										,1+Math.random()*2,3.14+ Math.random()*2,1);
							}
						}else{ Audio.sound(AudioControl.SE_HIT, 0.8f, 1);}
					}
					// クリティカルカウンター初期化
					cntCritical = 0;

					// Every hero hit wears the weapon by monster.mHard.
					weaponWear();

					// 武器による追加属性
					fire = ((wepSt[wepSelect].itm.mFire - 100) * damage) / 100;
					// Fire bonus is damage times (weapon mFire - 100) percent; for example, 80
					// damage with mFire 150 adds 40. It is cut to a tenth when monster.mFire is
					// false, and an mFire below 100 goes negative and is later clamped to 0.
					if(!monster.mFire){fire /= 10;}

					// Keeps the highest single total hit in resDamage.
					if(resDamage < damage + fire){resDamage = damage + fire;}
				}
				else{

					// A monster's action splits into skill seed and level; for example, 42 is seed
					// 4, level 2.
					int seed = _obj.action / 10;
					int lv = _obj.action % 10;

					// The weapon's mFire lowers incoming fire: mFire 150 gives 0.5, and 200 or
					// more gives 0.
					double rate = Math.max( (200 - wepSt[wepSelect].itm.mFire) / 100f, 0 );

					switch(seed){
					// モンスター
					case SKILL_FIRE:
						fire = (int) (damage * rate);
						damage = 0;
						break;
					// SKILL_SPEED and SKILL_CHAIN fall through to ATTACK's sound and splash. SPEED
					// clears the action first. CHAIN lowers the level by one per attack until the
					// ones digit is 0.
					case SKILL_SPEED:
						_obj.action = 0;
					case SKILL_CHAIN:
						if(_obj.action % 10 != 0){_obj.action--;}
					case ATTACK:

						Audio.sound(AudioControl.SE_HIT, 0.8f, 0.7f);
						ef.SetTakeDamage(battlerList.get(i).mPosX, battlerList.get(i).mPosY, 0,3); break;// ダメージスプラッシュ
					// A power hit resets the action to 0, so it does not repeat.
					case SKILL_POWER:
						// ダメージスプラッシュ
						Audio.sound(AudioControl.SE_CRITICAL, 1.0f, 0.7f);
						ef.SetTakeDamage( battlerList.get(i).mPosX,	battlerList.get(i).mPosY, 1+lv*0.3,3+lv*3); _obj.action = 0;
						size = 8;
					break;
					// 魔法属性
					case MAGIC_BOLT:

						// ここにボルトのエフェクト
						ef.flare(battler.mPosX,battler.mPosY,2+0.4*lv,1);
						Audio.sound(AudioControl.SE_BOMB, 0.8f, 1.4f);break;

					case MAGIC_FIRE:

						ef.bomb(battler.mPosX,GROUND,2+0.4*lv);
						Audio.sound(AudioControl.SE_BOMB, 0.8f, 1);
						fire = (int) (damage * rate);
						damage = 0;
						break;
					case MAGIC_RAY:

						GameRun.flash_pow = 100; GameRun.flash_col = GameRun.COL_BLACK;break;
					case MAGIC_JUDGE:
						GameRun.flash_pow = 200; GameRun.flash_col = GameRun.COL_WHITE;
						size = 8;
					break;
					default: break;
					}
					// Both values are scaled by the attacker's ATKrate and truncated back to int.
					damage *= _obj.ATKrate;
					fire *= _obj.ATKrate;


					// ガードチェック
					if(cntGuard > CRITICAL_COUNT){
						// A guard tap still in its SP window blocks everything; within the normal
						// window it halves both values. Either kind of guard wears the weapon.
						resGuard++;
						damage = 0;fire = 0;
						GameRun.flash_col = GameRun.COL_WHITE;
						GameRun.flash_pow = 120;
						Audio.sound(AudioControl.SE_METAL, 1.2f, 0.6f);
						ObjectButton critical = new ObjectButton(asloader.loadImage(STR_DUNGEON+"FontSPGuard.png"), 1,battler.mPosX,	battler.mPosY);
						critical.mFlag = ObjectButton.POP_UP; critical.mVecY = -3; critical.mFrame = 25;

						weaponWear();
					}else if(cntGuard > CHANCE_COUNT){
						resGuard++;
						damage /= 2;
						fire /= 2;
						Audio.sound(AudioControl.SE_METAL, 0.6f, 0.6f);
						ObjectButton critical = new ObjectButton(asloader.loadImage(STR_DUNGEON+"FontGuard.png"), 1,battler.mPosX,	battler.mPosY);
						critical.mFlag = ObjectButton.POP_UP; critical.mVecY = -3; critical.mFrame = 25;

						weaponWear();
					}

					// Sparks show when nothing gets through.
					if( damage <= 0 ){
						for(int j=0;j<6;j++){
							ef.sprite(battlerList.get(i).mPosX,	battlerList.get(i).mPosY,
									1+Math.random()*2,-2+ Math.random()*2,0);
						}
					}
				}

				// Clamps a negative fire bonus from a low-mFire weapon.
				if(fire < 0){fire = 0;}

				// ダメージ処理
				battlerList.get(i).mSub += damage;
				// Damage is added to the target's mSub rather than to its life. getItem heals by
				// lowering the hero's mSub, so mSub acts as pending damage.
				battlerList.get(i).mSub += fire;

				// A pure fire hit shows only the orange fire number. Otherwise the normal number
				// is shown, with the fire number beside it, offset 12 pixels per digit.
				if(damage == 0 && fire > 0){
					fn.popMessage(battlerList.get(i).STATES_X,538,size,""+fire,Color.rgb(255,72,0));
				}else{
					fn.popMessage(battlerList.get(i).STATES_X,538,size,""+damage,color);
					if(fire > 0){
						fn.popMessage(battlerList.get(i).STATES_X+String.valueOf(damage).length()*12,550,size-1,""+fire,Color.rgb(255,72,0));
					}
				}

				// Any attack ends the guard window.
				cntGuard = 0;
			}
		}
		_obj.mNum = 0;
	}

	/**
	 * Spills every gathered metal, material and coin as item objects that are not added to
	 * objItemList, so catchItem cannot pick them up. It then breaks the current weapon, records
	 * death results once per visit and sets loseFlag.
	 */
	private void loseEvent()
	{
		mFlag = ESCAPE;

		battler.mFlag = 50;

		int i = 0;
		// Steps through the type indices, dropping one unit at a time until getMetal reaches zero.
		while(getMetal > 0){
			if(itemMetal[i] > 0){
				@SuppressWarnings("unused")
				ObjectItem item = new ObjectItem(createItemImage(i+100),1,battler.mPosX,	battler.mPosY,(int) (GROUND+Math.random()*50), i);
				getMetal--;
				itemMetal[i]--;
			}else{ i++; }
		}

		i = 0;
		while(getMat > 0){
			if(itemMat[i] > 0){
				@SuppressWarnings("unused")
				ObjectItem itemO = new ObjectItem(createItemImage(i+1000),1,battler.mPosX,	battler.mPosY,(int) (GROUND+Math.random()*50), i);
				getMat--;
				itemMat[i]--;
			}
			else{ i++; }
		}

		// 金の処理
		int cnt = 10000;
		// Splits money into coins from 10000 down, with each smaller value drawn half a size
		// smaller. For example, 12345 gives one 10000 coin (size 3), two 1000 (2.5), three 100
		// (2), four 10 (1.5) and five 1 (1).
		double size = 3;
		while(getMoney > 0)
		{
			for(i=0;i< getMoney/cnt;i++){
				@SuppressWarnings("unused")
				ObjectItem item = new ObjectItem(asloader.loadImage("Graphic/System/Coin.png"),size,battler.mPosX,	battler.mPosY,(int) (GROUND+Math.random()*50), -cnt);
			}
			getMoney %= cnt;
			cnt /= 10;
			size -= 0.5;
		}
		getMoney = 0;

		// 壊す
		wepFlag[wepSelect] = 2;
		// Flag 2 marks the weapon as broken. The highest-index weapon with flag 3 becomes the
		// selection; if none has flag 3, the selection does not change.
		for(i=0;i<MAX_WEAPON;i++){
			if(wepFlag[i] == 3){wepSelect = (char) i; }
		}

		if(!resDeadFlag){

			resDead++;
			resDeadFlag = true;

			// 死亡コレクション
			if(resDead == 1){

				// The first death stores a value from 1000 to 1014. Every fifth death widens the
				// range with advLv: max(15, advLv / 4), at most 45, with the result capped at
				// 1044.
				States result = new States();
				result.mLife = RESULT_DEAD;
				result.mAtk = resDead;
				result.mSpeed = (int)(1000 + (Math.random() * 15));
				resultList.add(result);

			}
			else if(resDead % 5 == 0){
				States result = new States();
				result.mLife = RESULT_DEAD;
				result.mAtk = resDead;

				int prob = Math.max(15, (advLv/4));

				if(prob > 45){prob = 45;}
				result.mSpeed = (int)(1000 + (Math.random() * prob));
				if(result.mSpeed > 1044){result.mSpeed = 1044;}

				resultList.add(result);
			}
		}


		loseFlag = true;
	}

	/**
	 * Drops loot and grants experience once. It then waits for the monster to report mNum 99
	 * before marking it DEAD. A win over a boss or wanted monster restores the dungeon music, and
	 * an ordinary win simply resumes walking.
	 */
	private void victoryEvent()
	{
		for(int i=0,end = battlerList.size();i<end;i++){

			if(!dropFlag && battlerList.get(i) != battler)
			{
				dropItem(battlerList.get(i),1,true);

				if(getExperience(monster.exp, battler.mPosX, battler.mPosY)){
					ef.SetLvUp(battler.mPosX,battler.mPosY);
				}
				dropFlag = true;
			}
			// mNum 99 is the monster's signal that it has finished dying.
			if(battlerList.get(i).mNum == 99)
			{
				battlerList.get(i).mFlag = ObjectBase.DEAD;

				if(eventFlag >= EVENT_BOSS)
				{
					Audio.stopBGM(true);
					Audio.loadBGM("Dungeon"+dungeonSelect/2);
					Audio.startBGM();

					findRoom = eventFlag-EVENT_BOSS;

					// A boss room not yet discovered completes this room, records results and then
					// starts its discovery flow through eventEntry. An already known boss room
					// just resumes walking.
					if(eventFlag >= EVENT_BOSS && eventFlag < EVENT_WANTED){
						// 既に調査済み部屋判定
						if(!dungeonRoom[findRoom/10][findRoom%10])
						{

							// perComplete is computed after adding one percent of mComp, and
							// searchCnt is then forced to the goal.
							searchCnt += dungeon.mComp/100f;
							perComplete = searchCnt * 100 / dungeon.mComp;
							searchCnt = dungeon.mComp;

							// 探索結果
							States roomComp = new States();
							roomComp.mLife = dungeonSelect;
							roomComp.mAtk = roomSelect;
							roomComp.mSpeed = dungeon.result;
							resultList.add(roomComp);

							int endComp = asloader.loadNumber("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom.txt");
							int cnt = 0;
							for(int j=0;j<endComp;j++){
								if(dungeonComp[dungeonSelect][j] >= asloader.loadNumber("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom"+j+".txt"))
								{cnt++;}
								else if(j == roomSelect && searchCnt >= asloader.loadNumber("Data/Dungeon/Dungeon"+dungeonSelect+"/DungeonRoom"+j+".txt"))
								{cnt++;}
							}
							if(endComp == cnt){
								States dunComp;
								dunComp = new States();
								dunComp.mLife = RESULT_DUNGEON;
								dunComp.mAtk = dungeonSelect;
								// The dungeon-completion result from a boss win stores a negative
								// value: dungeon 0 gives -40000, and dungeon 3 gives -36000.
								if(dungeonSelect == 0){dunComp.mSpeed = -40000;}
								else{dunComp.mSpeed = (dungeonSelect * (-1*dungeonSelect)) * 4000;}
								resultList.add(dunComp);
							}

							mFlag = 50;
							compFlag = true;

							dungeonRoom[findRoom/10][findRoom%10] = true;
							if(findRoom/10 == dungeonSelect){eventEntry(0);}else{eventEntry(1);}

						}
						else
						{
							// Without a new room, the boss event ends and walking resumes.
							changeSearch(true);
							eventFlag = 0;
						}
					}
					else
					{
						wantedBoss[eventFlag-EVENT_WANTED] = true;
						changeSearch(true);
						eventFlag = 0;
					}
				}
				else
				{
					changeSearch(true);
				}
				dropFlag = false;
			}
		}
	}

	/**
	 * Drop j appears when mDropPer[j] * rate beats random * 100 * _per, where rate = weapon
	 * mDropMat / 175. A 20% drop at rate 1 is 2% per hit with _per 10, or 20% on the kill.
	 */
	private void dropItem(ObjectBase _obj,int _per,boolean _flag)
	{
		double rate = wepSt[wepSelect].itm.mDropMat / 175f;
		// ドロップ判定
		for(int j=0;j<monster.dropSeed;j++){
			if(monster.mDropPer[j]*rate > Math.random() * 100 * _per){
				ObjectItem item = new ObjectItem(createItemImage(monster.mDrop[j]),1,_obj.mPosX,_obj.mPosY,(int) (GROUND+Math.random()*50),monster.mDrop[j]);
				objItemList.add(item);
			}
		}
		// Only kills (_per 1) spill the monster's gold, split into coins as in loseEvent.
		if(_per == 1){

			// 金の処理
			int money = monster.gold;

			int cnt = 10000;
			double size = 3;
			while(money > 0)
			{
				for(int i=0;i<money/cnt;i++){
					ObjectItem item = new ObjectItem(asloader.loadImage("Graphic/System/Coin.png"),size,_obj.mPosX,	_obj.mPosY
							,(int) (GROUND+Math.random()*50), -cnt);
					objItemList.add(item);
				}
				money %= cnt;
				cnt /= 10;
				size -= 0.5;
			}
		}
	}

	/**
	 * The item number selects the sheet and tile. Below 100 is food at 48px, 100 to 999 is metal
	 * at 64px with tile num % 100, and 1000 up is materials at 48px with tile num % 1000. For
	 * example, 103 is metal tile 3 at x = 192.
	 */
	private Bitmap createItemImage(int _num)
	{
		Rect src;
		Rect dst;
		int type = 0;
		int size = 0;

		if(_num < 100)
		{
			src = new Rect(0,0,48,48);
			dst = new Rect(0,0,48,48);
			type = 0;// 食材
			src.offsetTo(_num*48,0);
			size = 48;
		}
		else if(_num < 1000){
			src = new Rect(0,0,64,64);
			dst = new Rect(0,0,64,64);
			type = 1;// 金属
			src.offsetTo((_num % 100)*64,0);
			size = 64;
		}
		else{
			src = new Rect(0,0,48,48);
			dst = new Rect(0,0,48,48);
			type = 2;
			src.offsetTo((_num % 1000)*48,0);
			size = 48;
		}

		Bitmap itemImg = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(itemImg);
		canvas.drawBitmap(asloader.bmpList.get(type), src, dst, null);
		return itemImg;
	}

	/**
	 * Items under the touch point fly to a target: coins (negative numbers) to the money icon,
	 * food to the hero, and metal and materials to their icons. Items with mFlag 11 are skipped.
	 */
	private void catchItem(MotionEvent _event)
	{
		if(objItemList.size() > 0){

			// タッチ座標
			int x = (int) _event.getX();
			int y = (int) _event.getY();

			for(int i=0;i<objItemList.size();i++)
			{
				if(objItemList.get(i).mDst.contains(x,y) && objItemList.get(i).mFlag != 11){
					if(objItemList.get(i).mNum < 0){
						objItemList.get(i).setVec(iconMoney.mPosX,iconMoney.mPosY);
					}
					else if(objItemList.get(i).mNum < 100){
						objItemList.get(i).setVec(battler.mPosX,battler.mPosY);
					}else if(objItemList.get(i).mNum < 1000){
						objItemList.get(i).setVec(iconMetal.mPosX,iconMetal.mPosY);
					}else{
						objItemList.get(i).setVec(iconMat.mPosX,iconMat.mPosY);
					}

					Audio.sound(AudioControl.SE_CATCH, 0.6f, 1.2f);
				}
			}
		}
	}

	/**
	 * An arrived item is credited by its number, then marked DEAD for removeCheckLocalList.
	 */
	private void getItem()
	{

		int end = objItemList.size();
		for(int i=0; i<end; i++){
			if(objItemList.get(i).aniPage == 10){

				if(objItemList.get(i).mNum < 0){
					moneyPlan -= objItemList.get(i).mNum;
					Audio.sound(AudioControl.SE_MONEY, 0.7f, 1);

				}else if(objItemList.get(i).mNum < 100){

					// Food heals by lowering pending damage: item 2 by full life, other food by
					// 20% of life.
					if(objItemList.get(i).mNum != 2){
						battler.mSub -= battler.st.mLife * 20/100f;// 20%回復
					}
					else{
						battler.mSub -= battler.st.mLife;// HP全回復アイテム
					}
					ef.SetHeal(battler.mPosX,battler.mPosY);	// 回復エフェクト
					Audio.sound(AudioControl.SE_HEAL, 0.5f, 1);

				}else if(objItemList.get(i).mNum < 1000){
					itemMetal[objItemList.get(i).mNum % 100]++;getMetal++;
					iconMetal.sizeUp(1);
					Audio.sound(AudioControl.SE_GET, 0.6f, 0.6f);
				}else{
					itemMat[objItemList.get(i).mNum % 1000]++;getMat++;
					iconMat.sizeUp(1);
					Audio.sound(AudioControl.SE_GET, 0.6f, 0.6f);
				}

				objItemList.get(i).mFlag = ObjectBase.DEAD;
			}
		}
	}


	/**
	 * Called for the battler reporting 50 (lose) or 51 (win). The other battlers get mNum 30, and
	 * resKill advances on either outcome.
	 */
	private void battleEnd(ObjectBase _obj)
	{
		for(int i=0,end = battlerList.size();i<end;i++){
			if(battlerList.get(i) != _obj){
				battlerList.get(i).mNum = 30;
			}
		}
		// 50 maps to LOSE and 51 to VICTORY.
		mFlag = (char) (_obj.mNum + 10 -50);
		_obj.mNum = 0;

		resKill++;
		if(resKill == 1){

			States result = new States();
			result.mLife = RESULT_KILLER;
			result.mAtk = resKill;
			result.mSpeed = (int)(1000 + (Math.random() * 16));
			resultList.add(result);
		}
		else if(resKill % 100 == 0 && resKill < 1000){

			States result = new States();
			result.mLife = RESULT_KILLER;
			result.mAtk = resKill;
			// Every hundredth kill below 1000 stores 1, 11 or 21; the value 1 may become 2.
			result.mSpeed = (int) (Math.random()*3) * 10 + 1;

			if(result.mSpeed < 10){result.mSpeed += (int) (Math.random()*2);}

			resultList.add(result);
		}
		else if(resKill % 200 == 0){

			// Reached at multiples of 200 from 1000 on, such as 1200, because lower hundreds take
			// the branch above. It stores 1 to 5.
			States result = new States();
			result.mLife = RESULT_KILLER;
			result.mAtk = resKill;
			result.mSpeed = (int) (Math.random()*5) + 1;
			resultList.add(result);
		}
	}

	/**
	 * Other battlers still below flag 50 freeze, and all of them lose horizontal speed. _obj runs
	 * off, the scene enters ESCAPE and the retreat request is consumed.
	 */
	private void escape(ObjectBase _obj)
	{
		for(int i=0,end = battlerList.size();i<end;i++){
			if(battlerList.get(i) != _obj){
				if(battlerList.get(i).mFlag < 50){battlerList.get(i).mFlag = ObjectBattler.STOP;}
				battlerList.get(i).mVecX = 0;
			}
		}
		_obj.mFlag = ObjectBattler.ESCAPE;
		mFlag = ESCAPE;
		if(mEmotion != null){
			mEmotion.mFlag = 50;
		}
		escapeFlag = false;
	}

	/**
	 * Life at or below zero during an escape triggers loseEvent only once. The scene shuts down
	 * when the hero passes the left edge.
	 */
	private void escapeEvent()
	{
		if(battler.nowLife <= 0 && !loseFlag){
			loseEvent();
		}

		// 画面外に消えたら
		if(battler.mPosX < 0){
			mFlag = SHUT_DOWN;

		}
	}

	/**
	 * Each hit or guard subtracts monster.mHard from the weapon's life. When that life first
	 * reaches zero, the blade is cut off as a flying sprite and the hero's weapon rect is trimmed
	 * to the handle. A spare weapon with flag 3 is then selected.
	 */
	private void weaponWear()
	{
		wepSt[wepSelect].itm.st.mLife -= monster.mHard;// 攻撃の激しさ
		if(wepSt[wepSelect].itm.st.mLife <= 0 && !battler.wepBreak)
		{
			Audio.sound(AudioControl.SE_METAL, 1f, 0.8f);
			// 壊れフラグ
			battler.wepBreak = true;
			// Blade height is the source bottom minus the handle height, plus one pixel.
			int blokenY = (battler.weapon.mSrc.bottom - battler.weapon.handleH) + 1;

			Bitmap sword = Bitmap.createBitmap(battler.weapon.width,blokenY, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(sword);
			canvas.drawBitmap(battler.weapon.mImg, 0, 0, null);

			// Distance from the weapon's pivot to the blade's centre along its rotation, used to
			// place the flying piece.
			int dist = -battler.weapon.mDst.top - (blokenY/2);

			int x = (int) (battler.weapon.mPosX + Math.cos(Math.toRadians(battler.weapon.mRot))*dist);
			int y = (int) (battler.weapon.mPosY + Math.sin(Math.toRadians(battler.weapon.mRot))*dist);

			ObjectRotate rot = new ObjectRotate(sword,1,
					battler.weapon.mRot,x,y ,0.5,0.5);

			// The remaining weapon image starts below the cut-off blade.
			battler.weapon.mSrc.top = blokenY;
			battler.weapon.mDst.top += blokenY;
			rot.mAuto = -48;
			rot.mVecX = -15;
			rot.mVecY = -15;
			rot.mFrame = 25;
			rot.mFlag = 9;

			// 画像の表示

			if(mEmotion != null){mEmotion.deleteObject();mEmotion = null;}
			mEmotion = new ObjectRotate(asloader.loadImage("Graphic/Dungeon/Emergent.png"),1,0,battler.mPosX+battler.mHalfWidth,battler.mPosY-battler.mHalfHeight,0.5,0.9f);
			mEmotion.mFlag = 11;

			// 壊れた武器を外し、予備の武器に持ち替える
			wepFlag[wepSelect] = 2;
			for(int i=0;i<MAX_WEAPON;i++){
				if(wepFlag[i] == 3){wepSelect = (char) i;}
			}

			// Break results: the first break stores 100. Every fifth break stores 100 to 105, or
			// 100 to 108 after 50 breaks, with a 10% chance of exactly 102.
			if(!resBreakFlag){

				resBreak++;
				resBreakFlag = true;

				// 武器破壊コレクション
				if(resBreak == 1){

					States result = new States();
					result.mLife = RESULT_BREAK;
					result.mAtk = resBreak;
					result.mSpeed = 100;
					resultList.add(result);

				}else if(resBreak % 5 == 0){
					States result = new States();
					result.mLife = RESULT_BREAK;
					result.mAtk = resBreak;

					if(Math.random()*100 >= 10){
						if(resBreak <= 50){result.mSpeed = (int) (100+Math.random()*6);}
						else{result.mSpeed = (int) (100+Math.random()*9);}
					}else{
						result.mSpeed = 102;
					}
					resultList.add(result);
				}
			}
		}
	}

	/**
	 * true resumes walking: the layers scroll and items on the ground get mSub 10. false stops the
	 * hero and all layers and sets item mSub to 0.
	 */
	private void changeSearch(boolean _change)
	{
		if(_change){
		mFlag = SEARCH;
		message.mFlag = ObjectBase.ATTACK;

		battler.mFlag = ObjectBattler.WALK;

		dungeonBack[0].mVecX = MOVE_VIEW;
		dungeonBack[1].mVecX = MOVE_GROUND;
		dungeonBack[2].mVecX = MOVE_FRONT;
		dungeonBack[2].mFlag = 10;

		for(int i=0,end = ObjectBase.objList.size();i<end;i++){
			if(ObjectBase.objList.get(i).getType() == ObjectBase.type.ITEM)
			{ObjectBase.objList.get(i).mSub = 10;}
		}

		}
		else{
			message.mFlag = ObjectBase.DAMAGE;
			battler.mFlag = ObjectBattler.STOP;
			for(int i=0; i<3; i++){
				dungeonBack[i].mVecX = 0;
			}
			dungeonBack[2].mFlag = 7;

			for(int i=0,end = ObjectBase.objList.size();i<end;i++){
				if(ObjectBase.objList.get(i).getType() == ObjectBase.type.ITEM)
					{ ObjectBase.objList.get(i).mSub = 0; }
			}
		}
	}

	private void removeCheckLocalList()
	{
		// Starts from index 1, so the hero at index 0 is never removed.
		for(int i=1;i<battlerList.size();i++){
			if(battlerList.get(i).mFlag == ObjectBase.DEAD){
				battlerList.remove(i);
			}
		}

		for(int i=0;i<objItemList.size();i++){
			if(objItemList.get(i).mFlag == ObjectBase.DEAD){
				objItemList.remove(i);
			}
		}
	}

	/**
	 * The tip timer runs in tips.mSub. At 20 the tip slides on, at 220 it slides off to the left,
	 * and at 260 it returns to the right edge and advances to the next index.
	 */
	private void updateTips(){
		if( tips != null){
			tips.mSub++;

			if(tips.mSub == 20){
				tips.slide(0,0,tips.mPosY);
			}
			else if(tips.mSub == 220){
				tips.slide(0,-SCREEN_X,tips.mPosY);
			}
			else if(tips.mSub == 260){
				tips.mPosX = SCREEN_X;
				tips.mSub = 0;
				tips.mNum = (tips.mNum + 1) % 3;
			}
		}
	}

	/**
	 * A black copy offset by 2 pixels is drawn first as a shadow.
	 */
	private void drawTips(Canvas _canvas)
	{
		if( tips != null ){
			fontPaint.setTextSize(30);
			fontPaint.setColor(Color.BLACK);
			_canvas.drawText(tipsStr[tips.mNum], tips.mPosX + 2, tips.mPosY + 2, fontPaint);
			fontPaint.setColor(Color.WHITE);
			_canvas.drawText(tipsStr[tips.mNum], tips.mPosX, tips.mPosY, fontPaint);
		}
	}

	/**
	 * Draws twice, first in black offset by 2 pixels as a shadow, then in white. The counters go
	 * into catchNum's bitmap, placed 50 pixels right of each icon.
	 */
	@SuppressLint("DefaultLocale")
	private void drawDungeonUI(Canvas _canvas)
	{
		// 進行率
		String strComp = String.format("%3d"	,perComplete);

		int shadow = 2;

		fontPaint.setColor(Color.BLACK);

		// The strip is wiped every frame, so old counter values never show through.
		Canvas numbers = new Canvas(catchNum.mImg);
		numbers.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		for(int i=0;i<2;i++){

			fontPaint.setTextSize(50);
			_canvas.drawText(dunName,20+shadow,50+shadow , fontPaint);

			fontPaint.setTextSize(30);
			_canvas.drawText(dungeon.mName,20+shadow,86+shadow , fontPaint);

			// 探索率
			fontPaint.setTextSize(40);
			_canvas.drawText("探索率",20+shadow,720+shadow , fontPaint);
			fontPaint.setTextSize(25);
			_canvas.drawText(strComp+ " / " +"100%",150+shadow,710+shadow , fontPaint);

			// アイテムマーク
			fontPaint.setTextSize(30);
			numbers.drawText(""+getMetal, iconMetal.mPosX + 50 + shadow,shadow + 40 , fontPaint);
			numbers.drawText(""+getMat, iconMat.mPosX + 50 + shadow,shadow + 40 , fontPaint);
			numbers.drawText(""+getMoney, iconMoney.mPosX + 50 + shadow,shadow + 40 , fontPaint);

			fontPaint.setColor(Color.WHITE);
			shadow = 0;// 2回目は影なしで本体を描く
		}

		// ゲージ
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// The gauge is 3.5 pixels per percent, so 100% is 350 pixels.
		_canvas.drawRect(160,720,160+perComplete*3.5f,730, paint);
		_canvas.drawBitmap(asloader.bmpList.get(3),150,720,null);

		if(battler.alpha == 25){

			fontPaint.setTextSize(24);
			String str = "Lv."+advLv;
			int x = SCREEN_X / 4 - ( str.length() * 6);

			fontPaint.setColor(Color.BLACK);
			_canvas.drawText(str,x+2,352, fontPaint);
			fontPaint.setColor(Color.WHITE);
			_canvas.drawText(str,x,350, fontPaint);
		}
	}

	/**
	 * Input is accepted only in states 3 to 49 while the hero's flag is below 50. Tapping a
	 * monster opens a critical window and tapping the hero a guard window. Each opens only when
	 * its counter is 0, so repeated taps do not extend it.
	 */
	public void onDown(MotionEvent _event)
	{
		if(mFlag >= 3 && mFlag < 50 && battler.mFlag <50){	// 処理中は動かせないように

			// タッチ座標
			int x = (int) _event.getX();
			int y = (int) _event.getY();

			// 避難ボタン
			if(home.mDst.contains(x,y) && home.mFrame >= 25 && stop.mSub == 0 && battler.mFlag < 50){
				// A retreat needs the button to be ready (mFrame at least 25) and the game not
				// paused. It sets the request, clears the hero's ATB and puts the hero in flag 39.
				if(battler.mFlag < 10 || battler.mFlag == ObjectBattler.STOP){
					escapeFlag = true;
					battler.ATB = 0;
					battler.mFlag = 39;
					home.mFrame = 7;
					Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1);
				}
			}
			else if(stop.mDst.contains(x,y)){

				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);

				if(stop.mSub == 0)
				{
					stop.mSub = 1;
					speed.mSub = 0;
					stop.mSrc.offsetTo(stop.width,0);
					speed.mSrc.offsetTo(0,0);
				}
				else
				{
					stop.mSub = 0;
					stop.mSrc.offsetTo(0,0);
					gameSpeed = 1;
				}

			}
			// ゲーム倍速ボタン
			else if(speed.mDst.contains(x,y) && stop.mSub == 0)
			{
				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);

				// 画像の変更
				if(speed.mSub == 0)
				{
					speed.mSub = 1;
					speed.mSrc.offsetTo(speed.width,0);
				}
				else
				{
					speed.mSub = 0;
					speed.mSrc.offsetTo(0,0);
				}
			}

			// 敵キャラ
			for(int i=1,end=battlerList.size();i<end;i++){
				if(battlerList.get(i).mDst.contains(x,y) && battlerList.get(i) != battler){
					// Opens the critical window only when none is running.
					if(cntCritical == 0){
						cntCritical = 20;
					}
				}
			}

			if(cntGuard == 0 && battler.mDst.contains(x,y)){
				cntGuard = 20;
			}
		}

		// Dialog taps and item catching run in any state.
		someQuestion(_event);
		catchItem(_event);
	}

	/**
	 * Dragging across items collects them, as tapping does.
	 */
	public void scroll(MotionEvent downEv, MotionEvent scrollEv, float distX, float distY){
		catchItem(scrollEv);
	}

	/**
	 * mFlag 50 is the completion dialog: Yes keeps walking with compFlag set, and No retreats as
	 * the home button does. mFlag 51 is the discovery dialog: choice 0 shuts down with mNext 1 to
	 * travel to findRoom, and choice 1 keeps walking.
	 */
	private void someQuestion(MotionEvent _event)
	{
		if(mFlag == 50){

			// タッチ座標
			int x = (int) _event.getX();
			int y = (int) _event.getY();

			if(complete.mChoices[ObjectDialog.YES].mFlag == ObjectBase.WAIT && complete.mChoices[ObjectDialog.YES].mDst.contains(x,y)){
				mFlag = SEARCH;
				compFlag = true;
				complete.select(ObjectDialog.YES);
				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1);
				changeSearch(true);
			}else if(complete.mChoices[ObjectDialog.NO].mFlag == ObjectBase.WAIT && complete.mChoices[ObjectDialog.NO].mDst.contains(x,y)){

				escapeFlag = true;
				battler.ATB = 0;
				battler.mFlag = 39;
				home.mFrame = 7;
				compFlag = true;
				complete.select(ObjectDialog.NO);
				Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1);
			}
		}else if(mFlag == 51)
		{
			int x = (int) _event.getX();
			int y = (int) _event.getY();

			for(int i=0,end=findNew.mChoices.length;i<end;i++)
			{
				if(findNew.mChoices[i].mDst.contains(x,y))
				{
					Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1);
					mIntensive.mFlag = 50;
					mIntensive = null;

					switch(i){
					case 0: mFlag = SHUT_DOWN; mNext = 1; break;
					case 1: mFlag = SEARCH; changeSearch(true); break;
					}

					findNew.select(i);
					mEmotion.mFlag = 50;
				}
			}

		}
	}
}
