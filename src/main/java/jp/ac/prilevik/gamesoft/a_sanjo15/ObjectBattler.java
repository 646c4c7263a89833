/*
 * Runs one side's battler, player or monster, in a side-view battle as a frame-by-frame state
 * machine keyed on mFlag. update() advances movement, drain and weapon in a fixed order, and
 * draw() and drawUI() then render the body, the HP gauge and the ATB gauge from the fields those
 * steps left behind. Monsters pick a skill from skillList/perSkill, and skillSet() turns it into a
 * gauge length, a damage rate and an effect timer. skillRunning() and the case 8/9 states then
 * play that skill out. setStates() must run before drawUI(), because it fixes the HP bar scale and
 * its position.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**********************************************************
 * バトルキャラクタ(プレイヤー＆エネミー)
 **********************************************************/
public class ObjectBattler extends ObjectBase {
	final String STR_DUNGEON = "Graphic/Dungeon/";

	/**
	 * mFlag state codes; the state machines also use bare numbers such as 0, 1, 8, 9, 14-16, 39,
	 * 41, 50 and 51.
	 */
	static final char COMMAND = 1;
	static final char WALK = 2;
	static final char BOSS = 35;
	static final char ENTRY = 4;
	static final char LAND = 5;
	static final char STEP = 6;
	static final char STOP = 30;
	static final char ESCAPE = 40;
	static final int GAUGE_BAR = 1;
	static final int GAUGE_HEIGHT = 20;
	//重力加速度
	static final float GRAVITY = 2.0f;
	static final int ACTION_TIME = 10;
	
	/**
	 * Fade level of the gauges, 0..25; drawUI scales it by 255/25, which is 10 in integer math, so
	 * the full opacity is 250.
	 */
	public int alpha;
	/**
	 * Horizontal shake offset added to the draw position; damageProcess flips and shrinks it each
	 * frame.
	 */
	float damage;
	boolean shadowFlag;
	/**
	 * 0 for the player and 1 for any monster, bosses included; many formulas use it as a sign, as
	 * in 2*mSide-1.
	 */
	char mSide;
	/**
	 * Screen x on which this side's gauges are centred and where a flying monster stops entering.
	 */
	int STATES_X;
	ObjectWeapon weapon;
	ObjectButton shadow;
	/**
	 * y at which actionProcess clamps mPosY and zeroes mVecY.
	 */
	int GROUND_Y;
	
	/**
	 * ATB is the filling gauge; getATB is the amount added to it each frame.
	 */
	int ATB, getATB;
	/**
	 * Gauge length in pixels, capped at 320.
	 */
	int ATBLen;
	/**
	 * Frames left in a timed skill; skillRunning reads it while it counts down.
	 */
	int ATKwait;
	double ATKrate;
	/**
	 * perSkill holds cumulative percent thresholds that line up with skillList.
	 */
	int[] skillList, perSkill;
	String[] skillName;
	String[] magiName;
	boolean wepBreak;
	int guard;
	
	
	Bitmap nameImg;
	Bitmap stImg;
	Bitmap stBackImg;
	/**
	 * Layer colours for the HP bar; the player has one and monsters cycle through six.
	 */
	int hpColor[];
	/**
	 * Three slices of the gauge image (left 10px, middle 10px, right 10px) drawn into the matching
	 * Dst rects, whose middle rect is stretched to the bar length.
	 */
	Rect barSrc[];
	Rect barHpDst[];
	Rect barATBDst[];
	int nowLife;
	/**
	 * hpLen is the full bar length in pixels; hpPer is the life worth one 320px layer.
	 */
	int hpLen, hpPer;
	int ATBcolor;
	/**
	 * bress is the breathing offset; bressTime is the frame counter behind it and behind the
	 * sprite alternation.
	 */
	int bress, bressTime;
	/**
	 * Boss intro countdown from 60, decremented in draw().
	 */
	int bossAlpha;
	/**
	 * Current skill code, where code/10 is the kind and code%10 the level; 0 means a plain attack.
	 */
	int action;
	boolean flyFlag;
	int fly, flyCount;
	ObjectButton hands;
	/**
	 * Stretch offsets applied to the drawn rect: flexX widens both sides, flexY raises the top.
	 */
	int flexX, flexY;
	int lifePlan;


	/**
	 * Sets up the side, the sprite sheet cut and the off-screen start position, and launches the
	 * ENTRY arc toward STATES_X; a _side of 2 also starts the boss fade-in.
	 */
	ObjectBattler(Bitmap _img, double _scale, char _side, Boolean _fly) {
		super(_img.getWidth(), _img.getHeight(), 1, _img, _scale);
		st = new States(); //敵ステータス初期化


		//陣営(0:プレイヤー 1:モンスター 2:ボス)
		if(_side == 0) {
			mSide = 0;
			STATES_X = SCREEN_X/4;
		} else {
			mSide = 1;
			STATES_X = SCREEN_X*3/4;
		}
		// The player sheet holds 2 columns and 5 rows of poses, so one cell is half the width and
		// a fifth of the height.
		if(mSide == 0) {
			width /= 2;
			mHalfWidth /= 2;
			mSrc.right /= 2;
			mDst.right /= 2;
			height /= 5;
			mHalfHeight /= 5;
			mSrc.bottom /= 5;
			mDst.bottom /= 5;
			//武器セット(選択された武器)
			weapon = new ObjectWeapon(SceneBase.wepSt[SceneBase.wepSelect], 0.2f);
			weapon.mPosX = mPosX;
			weapon.mPosY = mPosY;
			weapon.mRot = 315;
			weapon.mFlag = 0;
			// The hand sheet is 2 by 4 cells and starts off screen at x -200.
			hands = new ObjectButton(asloader.loadImage("Graphic/Character/BattlerHand.png"), 1.0, -200, 0);
			hands.mSrc.right /= 2;
			hands.mSrc.bottom /= 4;
			hands.mDst.left /= 2;
			hands.mDst.top /= 4;
			hands.mDst.right /= 2;
			hands.mDst.bottom /= 4;
			hands.width /= 2;
			hands.height /= 4;
			hands.mHalfWidth /= 2;
			hands.mHalfHeight /= 4;
			hands.mFrame = 25;
			
			hpColor = new int[1];
			hpColor[0] = Color.rgb(0, 204, 68);
		} else {
			// 技セット
			skillName = asloader.loadSentence("Data/Monster/SkillList.txt");
			magiName = asloader.loadSentence("Data/Monster/MagicList.txt");

			hpColor = new int[6];
			hpColor[0] = Color.rgb(0, 204, 68);
			hpColor[1] = Color.rgb(136, 204, 0);
			hpColor[2] = Color.rgb(204, 68, 0);
			hpColor[3] = Color.rgb(204, 0, 136);
			hpColor[4] = Color.rgb(68, 0, 204);
			hpColor[5] = Color.rgb(0, 136, 204);
		}
		// Starts just off screen: side 0 at -mHalfWidth on the left, side 1 at SCREEN_X+mHalfWidth on the
		// right.
		mPosX = SCREEN_X*mSide + mHalfWidth*(2*mSide-1);

		flyFlag = _fly;
		// Fliers enter on a shallower arc over 18 steps, and ground walkers jump in over 12 steps.
		// For example, a walker starting at x 1400 with STATES_X 960 gets mVecX (960-1400)/12.
		if(flyFlag) {
			GROUND_Y = 400-mHalfHeight/4;
			mPosY = GROUND_Y;
			mVecX = (STATES_X - mPosX)/18;
			mVecY = -6;
		} else {
			mVecX = (STATES_X - mPosX)/12;
			GROUND_Y = 550-mHalfHeight;
			mPosY = GROUND_Y-10;
			mVecY = -12;
		}
		setDraw();
		// Nothing acts until the ENTRY state reaches the ground or STATES_X.
		mFlag = ENTRY;
		if(_side == 2)
			bossAlpha = 60;
		else
			bossAlpha = 0;
		bress = 0;
		stImg = asloader.loadImage(STR_DUNGEON+"Gauge.png"); //ゲージの画像読み込み
		stBackImg = asloader.loadImage(STR_DUNGEON+"GaugeBack.png"); //ゲージの背景画像読み込み
		// Every bar is built from three rects: 10px left, a stretched middle set later, and 10px
		// right.
		barSrc= new Rect[3];
		barHpDst = new Rect[3];
		barATBDst = new Rect[3];
		barSrc[0] = new Rect(0,0,10,GAUGE_HEIGHT);
		barSrc[1] = new Rect(10,0,20,GAUGE_HEIGHT);
		barSrc[2] = new Rect(20,0,30,GAUGE_HEIGHT);
		barHpDst[0] = new Rect(0,0,10,GAUGE_HEIGHT);
		barHpDst[1] = new Rect(0,0,3,GAUGE_HEIGHT);
		barHpDst[2] = new Rect(0,0,10,GAUGE_HEIGHT);
		barATBDst[0] = new Rect(0,0,10,GAUGE_HEIGHT);
		barATBDst[1] = new Rect(0,0,3,GAUGE_HEIGHT);
		barATBDst[2] = new Rect(0,0,10,GAUGE_HEIGHT);
		// The shadow image is drawn under the body, and actionProcess resizes it each frame.
		shadow = new ObjectButton(asloader.loadImage(STR_DUNGEON+"Shadow.png"), 1.0, 0, 0);
		shadow.mHalfWidth = mHalfWidth;
		shadow.mFlag = WAIT;
		shadow.mPosY = 540;

		ATBcolor = Color.argb(255, 112, 212, 255);
		action = 0;

		//飛行機動処理
		flyCount = 0;
		fly = 0;


	}

	@Override
	public void init() {
	}

	/**
	 * Order matters: actionProcess moves the body first, so damageProcess and heroWeapon work from
	 * this frame's position.
	 */
	@Override
	public void update() {
		actionProcess();
		damageProcess();
		heroWeapon();
	}

	@Override
	public void draw(Canvas canvas) {
		// mFrame 25 is set only for the draw call and then reset to 0.
		shadow.mFrame = 25;
		shadow.draw(canvas);
		shadow.mFrame = 0;
		if(mPosX <= -mHalfWidth && mPosX >= mHalfWidth+SCREEN_X && mPosY <= -mHalfHeight && mPosY >= mHalfHeight+SCREEN_Y)
			return;
		Paint mPaint = new Paint();
		if(mFlag<=50) {
			// Flashes white every other frame while shaking from damage, or on even ATB counts
			// during the case 8 skill charge.
			if(damage != 0 && bressTime % 2 == 0 || mFlag == 8 && ATB % 2 == 0) {	//フラッシュエフェクト
				ColorFilter filter =
					new LightingColorFilter(Color.rgb(255, 255, 255), Color.WHITE);
				mPaint.setFilterBitmap(true);
				mPaint.setColorFilter(filter);
			} else if(mSub < 0) { //回復中
				ColorFilter filter =
					new LightingColorFilter(Color.rgb(255, 255, 255), Color.GREEN);
				mPaint.setFilterBitmap(true);
				mPaint.setColorFilter(filter);
			} else if(bossAlpha > 0) { //ボス出現演出
				ColorFilter filter;
				if(bossAlpha < 30) {
					filter =
						new LightingColorFilter(Color.rgb(255-bossAlpha*8, 255-bossAlpha*8, 255-bossAlpha*8), Color.BLACK);					
				} else {
					filter =
						new LightingColorFilter(Color.rgb(0, 0, 0), Color.BLACK);					
				}
				
				mPaint.setFilterBitmap(true);
				mPaint.setColorFilter(filter);
				if(bossAlpha > 30)
					mPaint.setAlpha((int)(255-(bossAlpha-30)*8.5));
				bossAlpha--;
			}
		} else {
			// Dying states above 50 are tinted red, and the shake is dropped.
			ColorFilter filter =
				new LightingColorFilter(Color.rgb(255, 255, 255), Color.RED);
			mPaint.setFilterBitmap(true);
			mPaint.setColorFilter(filter);
			damage = 0;
		}
		
		if(mSide == 0) {
			switch(mFlag) {
			case WALK:
				// bressTime%12/6 alternates column 0 and 1 every 6 frames; the row picks the pose
				// set.
				setDraw(bressTime%12/6, 2);
				break;
			case 14:
				setDraw(0, 1);
				break;
			case 15:
			case 50:
				setDraw(1, 1);
				break;
			case 39:
			case ESCAPE:
			case 41:
				setDraw(bressTime%12/6, 3);
				break;
			case 51:
				setDraw(bressTime%12/6, 4);
				break;
			default:
				setDraw(bressTime%12/6, 0);
				break;
			}
		} else {
			setDraw();
		}
		//画像の伸縮・揺れ
		Rect mDst2 = new Rect(mDst.left-flexX, mDst.top+bress-flexY+fly, mDst.right+flexX, mDst.bottom+fly);
		// The draw rect is widened by flexX, its top moves with breathing and flexY, and the whole
		// rect shifts by the flying bob.
		canvas.drawBitmap(mImg, mSrc, mDst2, mPaint); //キャラクタ画像表示
		
		if(mSide == 0) {
			weapon.mFrame = 25;
			weapon.draw(canvas);
			weapon.mFrame = 0;
			canvas.drawBitmap(hands.mImg, hands.mSrc, hands.mDst, mPaint); //手の画像表示
		}
	}

	/**
	 * Draws the HP gauge while alpha > 0, and the ATB gauge only while waiting in state 0 with the
	 * weapon intact, or while in state 39.
	 */
	@Override
	protected void drawUI(Canvas canvas) {
		Paint mpaint = new Paint();
		//ゲージ表示開始
		RectF rrect = new RectF();
		if(alpha > 0) {
			mpaint.setAlpha(255/25*alpha);
			//ライフゲージ背景表示
			for(int i = 0 ; i < 3 ; i++ ) {	
				canvas.drawBitmap(stBackImg, barSrc[i], barHpDst[i], mpaint);
			}
			//ライフゲージ色変え用変数設定
			int length, hpStock;
			// Bar pixels for the current life; hpStock counts the full 320px layers below the top
			// one.
			length = nowLife*hpLen/st.mLife;
			hpStock = length/320;

			//ライフゲージ色変え初期設定
			if(length > 0) {
				// Full layer width is 1..319, inside the 320px frame.
				rrect.set(1, 0, 319, GAUGE_HEIGHT);
				rrect.offsetTo(barHpDst[0].left, barHpDst[0].top);
			}

			//ライフ表示
			for(int i=0;i<=hpStock;i++) {
				mpaint.setColor(hpColor[i%6]);
				// Only the top layer is cut to the remainder. For example, mLife 1000, hpLen 800
				// and hpPer 400 with nowLife 900 give 2 full layers plus 900%400/400*320-1 = 79px.
				if(i==hpStock) {
					if(hpLen > 320)
						rrect.set(1, 0, nowLife%hpPer/(float)hpPer*320-1, GAUGE_HEIGHT);
					else
						rrect.set(1, 0, nowLife/(float)st.mLife*hpLen-1, GAUGE_HEIGHT);
					rrect.offsetTo(barHpDst[0].left, barHpDst[0].top);
				}
				canvas.drawRoundRect(rrect, 8, 8, mpaint);
			}
			//ライフゲージ枠表示
			for(int i = 0 ; i < 3 ; i++ ) {	
				canvas.drawBitmap(stImg, barSrc[i], barHpDst[i], mpaint);
			}
			//防御値表示
			if(shieldImg != null)
				canvas.drawBitmap(shieldImg, barHpDst[1].centerX()-shieldImg.getWidth()/2,
						barHpDst[0].top - shieldImg.getHeight() - 8, mpaint);
			// Name and life number appear only once the fade-in is complete.
			if(alpha == 25) { //名前表示
				canvas.drawBitmap(nameImg, barHpDst[1].centerX()-nameImg.getWidth()/2,
						barHpDst[0].top + 60, mpaint); //敵名画像
				String life = String.valueOf(nowLife);
				// Centres the number at roughly 5.5px per digit; the black copy drawn 1px offset
				// acts as its shadow.
				int x = (int)(barHpDst[1].centerX()-life.length()*5.5f);
				SceneBase.fontPaint.setTextSize(GAUGE_HEIGHT+2);
				SceneBase.fontPaint.setColor(Color.BLACK);
				canvas.drawText(life, x+1, barHpDst[0].bottom-2, SceneBase.fontPaint);
				SceneBase.fontPaint.setColor(Color.WHITE);
				canvas.drawText(life, x, barHpDst[0].bottom-3, SceneBase.fontPaint);
			}
		}

		//ATBゲージ表示
		if(mFlag == 0 && !wepBreak || mFlag == 39){
			//ATBゲージ背景表示
			for(int i = 0 ; i < 3 ; i++ ) {	
				canvas.drawBitmap(stBackImg, barSrc[i], barATBDst[i], mpaint);
			}
			//ATBゲージ色設定
			mpaint.setColor(ATBcolor);
			rrect.offsetTo(0, 0);
			// The width works out to ATB pixels, so the bar fills as ATB climbs toward ATBLen.
			rrect.set(0, 0, (float)ATB/ATBLen*ATBLen, GAUGE_HEIGHT);
			rrect.offsetTo(barATBDst[0].left, barATBDst[0].top);

			//ATB表示
			canvas.drawRoundRect(rrect, 8, 8, mpaint);
			//ATBゲージ枠表示
			for(int i = 0 ; i < 3 ; i++ ) {
				canvas.drawBitmap(stImg, barSrc[i], barATBDst[i], mpaint);
			}
		}
	}

	
	/**
	 * オブジェクト種類取得
	 */
	@Override
	public type getType() {
		return type.BATTLER;
	}
	

	
	/**
	 * Places the draw rect at the body centre plus the shake offset, keeping the current source
	 * cell.
	 */
	@Override
	public void setDraw() {
		mDst.offsetTo((int)(mPosX-mHalfWidth+damage), (int)(mPosY-mHalfHeight));
	}
	

	
	/**
	 * Picks sheet cell (x, y) by cell size, then places the rect as above.
	 */
	@Override
	public void setDraw(int x, int y) {
		mSrc.offsetTo(width*x, height*y);
		mDst.offsetTo((int)(mPosX-mHalfWidth+damage), (int)(mPosY-mHalfHeight));
	}

	/**
	 * Releases the gauge, name and shield bitmaps along with the base images.
	 */
	@Override
	public void deleteImage() {
		super.deleteImage();
		safeRelease(stImg);
		safeRelease(stBackImg);
		safeRelease(nameImg);
		safeRelease(shieldImg);
	}
	

	//動作処理
	private void actionProcess() {
		// Per-frame motion: breathing, shadow, the side's state step, then gravity and ground
		// clamp. Because states set velocities before gravity runs, a jump set here moves on this
		// same frame.
		bressTime++;
		// Breathing bob with an amplitude of mHalfHeight/30 and a period of about 44 frames.
		bress = (int)(Math.sin(bressTime/7f)*mHalfHeight/30f);
		shadow.mDst.offsetTo(0, 0);
		if(mSide == 0) {
			// The shadow shrinks by one pixel for each pixel the body rises above GROUND_Y.
			shadow.mDst.right = (int) (mHalfWidth-(GROUND_Y-mPosY));
			shadow.mPosX = mPosX+60;
		} else {
			shadow.mDst.right = (int) (mHalfWidth*2-(GROUND_Y-mPosY));
			shadow.mPosX = mPosX;
		}
		shadow.setDraw();
		
		if(mSide == 0)
			playerSideAction();
		else
			monsterSideAction();

		
		mVecY += GRAVITY;
		//移動処理
		movePos();
		//重力制御
		if(mPosY >= GROUND_Y) {
			// The clamp zeroes mVecY on landing, which the states use as their landing check.
			mPosY = GROUND_Y;
			mVecY = 0;
		}
	}
	
	//プレイヤー側動作
	private void playerSideAction() {
		// Player states: 0 fills ATB, 1 lays out the gauge, 14-16 are the attack jump, slide and
		// return, and 39-41 and 50-51 are the kneeling, fleeing and death poses.
		switch(mFlag) {
		//ATBバー
		case 0:
			// Gain stops when dead, and stops with a broken weapon unless an escape is requested.
			if(nowLife > 0 && (!wepBreak || mNum == ESCAPE))
				ATB += getATB;
			// The player's gauge length is st.mSpeed, matching ATBLen set in case 1.
			if(ATB > st.mSpeed) {
				ATB = 0;
				mFlag = ATTACK;
				mNum = 9;
			}
			//休む
			if(mNum == STOP) {
				// An external mNum request overrides the attack check made just above on the same
				// frame.
				ATB = 0;
				mFlag = STOP;
				mNum = 0;
			} else if(mNum == ESCAPE) {
				mFlag = ESCAPE;
				mNum = 0;
			}
			break;
		//攻撃構え
		case 1:
			ATBLen = st.mSpeed;
			barATBDst[1].offsetTo(0, 0);
			// The middle slice is ATBLen-20 so that, with the two 10px ends, the bar is ATBLen
			// long and centred on STATES_X.
			barATBDst[1].right = ATBLen-20;
			if(barATBDst[1].right < 0)
				barATBDst[1].right = 0;
			barATBDst[0].offsetTo(STATES_X-(ATBLen>>1), 600);
			barATBDst[1].offsetTo(barATBDst[0].right, 600);
			barATBDst[2].offsetTo(barATBDst[1].right, 600);
			mFlag = 0;
			break;
		//着地
		case ObjectBattler.ENTRY:
			// Waits for the entry arc to hit the ground before the landing squash.
			if(mPosY >= GROUND_Y) {
				mVecX = 0;
				mFlag = ObjectBattler.LAND;
			}
			break;
		//状態表示表示
		case ObjectBattler.LAND:
			mFrame++;
			// Landing squash with amplitude mHalfHeight/4/(mFrame/3), which falls off as 1/mFrame. For
			// example, mHalfHeight 120 gives 90/mFrame, so it settles at mFrame 30 when the amplitude
			// reaches 3.
			flexY = -(int)(Math.sin(mFrame/2f)*(mHalfHeight/4f/(mFrame/3f)));
			if(mHalfHeight/4f/(mFrame/3f) <= 3) {
				flexY = 0;
				mFrame = 0;
				mFlag = STOP;
				createNameImage();
				alpha = 25;
			}
			break;
		//攻撃
		case ATTACK:
			// The sign makes the player jump right and monsters jump left, both toward the
			// opponent.
			mVecX = 10 * (-2*mSide+1);
			mVecY = -6;
			mFlag = 14;
			break;
		case 14:
			if(mPosY >= GROUND_Y) {
				// On touchdown the body slides at a twentieth of the jump speed.
				mVecX /= 20;
				mFlag = 15;
				mNum = 10;
			}
			break;
		case 15:
			mFrame++;
			if(mFrame >= 10) {
				// After 10 frames this subtracts mVecX*10 from mPosX, then reverses at 20 times
				// the slide speed for the hop back.
				mPosX -= mVecX*10;
				mVecX *= -20;
				mVecY = -6;
				mFlag = 16;
			}
			break;
		case 16:
			if(mPosY >= GROUND_Y) {
				mVecX = 0;
				mFlag = 0;
				mFrame = 0;
			}
			break;
		//土下座
		case 39:
			// ATB keeps filling here even with a broken weapon; passing st.mSpeed only sets mNum
			// to 9.
			ATB += getATB;
			// Spawns a cold-sweat effect every 5 frames.
			if(bressTime%5 == 0)
				SceneDungeon.ef.ColdSweat(mPosX, mPosY-mHalfHeight/2, Math.random()*0.5+0.1, Math.random()*0.8+4.7);
			if(ATB > st.mSpeed) {
				mNum = 9;
			}
			break;
		case ESCAPE:
			// Walks off left while the gauges fade 2 steps per frame.
			mVecX = -8;
			alpha -= 2;
			if(bressTime%5 == 0)
				SceneDungeon.ef.ColdSweat(mPosX, mPosY-mHalfHeight/2, Math.random()*0.5+0.1, Math.random()*0.8+4.7);
			if(alpha < 0)
				alpha = 0;
			break;
		case 50:
			// The death knockback lifted the body 1px, so this waits for the fall. The ground
			// clamp has zeroed mVecY, so mVecY > -1 holds on the first grounded frame and starts
			// the -16 slide of state 51.
			if(mPosY >= GROUND_Y) {
				mVecX *= 0.5f;
				mVecY *= 0.5f;
				mPosY = GROUND_Y;
				if(mVecY > -1) {
					mVecX = -16;
					mVecY = 0;
					mFlag++;
				}
			}
			break;
		case 51:
			alpha -= 2;
			if(alpha < 0)
				alpha = 0;
			break;
		}
	}
	
	//敵側動作
	private void monsterSideAction() {
		// Monster states add skill choice (case 1), skill charge (case 8), in-place casting (case
		// 9) and a shrinking death (case 51).
		switch(mFlag) {
		//ATBバー
		case 0:
			ATB += getATB;
			// Monsters compare against ATBLen, which skillSet scales per skill.
			if(ATB >= ATBLen) {
				if(action != 0) {
					// Codes below 200 index skillName from kind 1, and codes of 200 and up index
					// magiName from kind 20. The caption is the name plus the level digit, so code
					// 213 reads magiName[1] followed by "3".
					int num1 = action/10;
					int num2 = action%10;
					String str;
					if(action < 200)
						str = skillName[num1-1]+num2;
					else
						str = magiName[num1-20]+num2;
					ObjectButton text = new ObjectButton(createSkillWindowImage(420, 80, str),
							1.0, SCREEN_X/2, 280);
					text.mFlag = ObjectButton.POP_UP;
					text.mFrame = 65;
					text.adFlag = true;
					// State 8 is the short flash-and-charge before the skill fires.
					mFlag = 8;
				} else {
					mFlag = ATTACK;
				}
				ATB = 0;
			}
			//休む
			if(mNum == STOP) {
				ATB = 0;
				mFlag = STOP;
				mNum = 0;
			}
			break;
		//攻撃構え
		case 1:
			if(action == 0) {
				// Picks the first entry whose cumulative threshold exceeds a roll in [0,100). With
				// perSkill {60,100}, a roll of 45 takes skill 0 and 75 takes skill 1. When no
				// entry matches, the previous ATBLen and colour stay.
				double rand = Math.random()*100;
				//スキル選択
				int len = skillList.length;
				for(int i = 0; i < len; i++) {
					if(perSkill[i] > rand) {
						skillSet(skillList[i]);
						break;
					}
				}
				if(barATBDst[1].right < 0)
					barATBDst[1].right = 0;
				barATBDst[0].offsetTo(STATES_X-(ATBLen>>1), 600);
				barATBDst[1].offsetTo(barATBDst[0].right, 600);
				barATBDst[2].offsetTo(barATBDst[1].right, 600);
				mFlag = 0;
			} else {
				// A nonzero action left from the last attack sends the monster straight into
				// another jump without refilling the gauge; it is cleared here only when its level
				// digit is 0.
				mFlag = ATTACK;
				if(action%10 == 0)
					action = 0;
			}
			break;
		//着地
		case ObjectBattler.ENTRY:
			// Fliers stop once they pass STATES_X, since they never land.
			if(flyFlag) {
				if(mPosX <= STATES_X) {
					mVecX = 0;
					mFlag = STOP;
					alpha = 25;
					createNameImage();
				}
			} else {
				if(mPosY >= GROUND_Y) {
					mVecX = 0;
					mFlag = ObjectBattler.LAND;
				}
			}
			break;
		//状態表示表示
		case ObjectBattler.LAND:
			mFrame++;
			flexY = -(int)(Math.sin((float)mFrame/2)*(mHalfHeight/4f/(mFrame/3f)));
			// Bosses also wait for the fade-in to finish before the name and gauges appear.
			if(mHalfHeight/4f/(mFrame/3f) <= 3 && bossAlpha <= 0) {
				flexY = 0;
				mFrame = 0;
				mFlag = STOP;
				createNameImage();
				alpha = 25;
			}
			break;
		//スキル準備
		case 8:
			// ATB is reused as a 6-frame charge counter, which also drives the even/odd flash in
			// draw().
			ATB++;
			if(ATB >= 6) {
				// Timed magic (code 200 and up) plays out standing still in state 9; timed
				// physical skills run during the attack slide in state 15.
				if(ATKwait > 0 && action >= 200) {
					mFlag = 9;
				} else
					mFlag = ATTACK;
				ATB = 0;
			}
			break;
		//スキル中
		case 9:
			skillRunning();
			ATKwait--;
			if(ATKwait <= 0) {
				action = 0;
				mFlag = 1;
			}
			break;
		//攻撃
		case ATTACK:
			mVecX = 10 * (-2*mSide+1);
			mVecY = -6;
			mFlag = 14;
			// The monster sets mNum 9 here at jump start, whereas the player sets it when its
			// gauge fills.
			mNum = 9;
			break;
		case 14:
			if(mPosY >= GROUND_Y) {
				// Timed physical skills slide at a fortieth of the jump speed instead of a
				// twentieth.
				if(ATKwait> 0)
					mVecX /= 40;
				else
					mVecX /= 20;
				mFlag = 15;
				mNum = 10;
			}
			break;
		case 15:
			mFrame++;
			if(ATKwait> 0) {
				skillRunning();
				ATKwait--;
				if(ATKwait <= 0) {
					action = 0;
				}
			}
			if(mFrame >= 10 && ATKwait<= 0) {
				// Undoes the slide by mVecX*mFrame. Both slide speeds return at 10: -0.25 times
				// -40 and -0.5 times -20.
				mPosX -= mVecX*mFrame;
				if(mVecX > -0.3f)
					mVecX *= -40;
				else
					mVecX *= -20;
				mVecY = -6;
				mFlag = 16;
			}
			break;
		case 16:
			if(mPosY >= GROUND_Y) {
				mVecX = 0;
				mFlag = 1;
				mFrame = 0;
			}
			break;
		case 51:
			mVecX = 0;
			mVecY = 0;
			// Each frame narrows the remaining half-width by a tenth plus 1 pixel. A half-width of
			// 100 goes 100, 89, 80 and so on, and mNum becomes 99 once 1 pixel or less remains.
			flexX -= (mHalfWidth+flexX)/10+1;
			flexY += (mHalfWidth+flexX)/10+1;
			alpha -= 2;
			if(alpha < 0)
				alpha = 0;
			if(mHalfWidth+flexX <= 1) {
				mNum = 99;
			}
			break;
		}
	}	
	
	//体力処理
	private void damageProcess() {
		// mSub holds pending damage when positive and pending healing when negative. It is moved
		// into nowLife over several frames so the bar drains visibly.
		if(mSub != 0) {
			//ダメージ
			if(mSub > 0) {
				// Takes an eighth plus 1 each frame. Pending 100 drops by 13 to 87, then by 11 to
				// 76, and so on.
				nowLife -= mSub/8+1;
				mSub -= mSub/8+1;
				if(nowLife <= 0) {
					nowLife = 0;
					mSub = 0;
				}
			} else {
				// For negative mSub this term is negative, so life rises. Pending -100 gives
				// -100/16-1 = -7, adding 7 life and leaving -93.
				nowLife -= mSub/16-1;
				mSub -= mSub/16-1;
				if(nowLife >= st.mLife) {
					nowLife = st.mLife;
					mSub = 0;
				}
			}
			// A fresh shake of 10 starts only when more than 10 damage is still pending.
			if(damage == 0 && mSub > 10)
				damage = 10;
		}
		if(damage > 1 || damage < -1) {
			// The shake alternates and decays by 0.8: 10, -8, 6.4, and so on, snapping to 0 once
			// inside ±1.
			damage *= -0.8;
			if(damage <= 1 && damage >= -1)
				damage = 0;
		}
		// Death triggers as soon as the pending damage would empty life, before the bar finishes
		// draining. mNum must be 0 so an action request is not overwritten.
		if(nowLife-mSub <= 0 && mNum == 0) {
			mFlag = 50+mSide;
			mNum = 50+mSide;
			if(mSide == 0) {
				weapon.mVecX = 2;
				weapon.mVecY = -19;
				weapon.mDst.offsetTo(0, 0);
				weapon.mDst.offsetTo(-weapon.mDst.right/2, -weapon.mDst.bottom/2);
				hands.mPosX = -100;
				mVecY = -12;
				mVecX = -7;
				// The 1px lift keeps the player off GROUND_Y so state 50 waits for the knockback
				// arc to land.
				mPosY -= 1;
			}
		}
		
		if(flyFlag) {
			flyCount++;
			// The flying bob has an amplitude of a quarter of the half-height and a period of
			// about 50 frames.
			fly = (int)(Math.sin((float)flyCount/ 8)*mHalfHeight/4);
		}
	}
	
	/**
	 * Positions the player's weapon and hands relative to the body for each state; monsters skip
	 * it.
	 */
	private void heroWeapon() {
		if(mSide == 0) {
			switch(mFlag) {
			case WALK:
				weapon.mSrc.offsetTo(0, weapon.mSrc.top);
				weapon.mPosX = mPosX-20;
				weapon.mPosY = mPosY+bress+30;
				weapon.mRot = 300;
				hands.mPosX = mPosX-20;
				hands.mPosY = mPosY+bress+30;
				hands.setDraw(0, 1);
				break;
			case 14:
				weapon.mSrc.offsetTo(weapon.width, weapon.mSrc.top);
				weapon.mPosX = mPosX-20;
				weapon.mPosY = mPosY-5;
				weapon.mRot = 320;
				hands.mPosX = mPosX-20;
				hands.mPosY = mPosY;
				hands.setDraw(0, 1);
				break;
			case 15:
				weapon.mSrc.offsetTo(weapon.width, weapon.mSrc.top);
				weapon.mPosX = mPosX+35;
				weapon.mPosY = mPosY+55;
				int rot = weapon.mRot;
				// The swing turns 70 degrees per frame up to 460.
				weapon.mRot += 70; 
				if(weapon.mRot > 460) { 
					weapon.mRot = 460; 
					shadowFlag = false;
				}
				// Spawns one blade afterimage for every 10 degrees swept this frame, using the
				// right half of the weapon sheet without the handle.
				for(int i = rot; i < weapon.mRot; i += 10) {
					ObjectRotate chara = new ObjectRotate(weapon.mImg, 1, i, weapon.mPosX+10, weapon.mPosY-10, 0, 0);
					chara.mSrc.bottom -= weapon.handleH;
					chara.mSrc.right /= 2;
					chara.mHalfWidth /= 2;
					chara.mSrc.offsetTo(chara.mSrc.right, 0);
					chara.mDst.bottom -= weapon.handleH;
					chara.mDst.offsetTo(weapon.mDst.left, weapon.mDst.top);
					chara.mFlag = 52;
					chara.mFrame = i/5-70;
					chara.adFlag = true;
					chara.mRot = i;
				}
				shadowFlag = true;
				hands.mPosX = mPosX+35+mFrame/2;
				hands.mPosY = mPosY+52+mFrame/2;
				// The hand pose switches once the blade passes 420 degrees.
				if(weapon.mRot < 420)
					hands.setDraw(0, 2);
				else
					hands.setDraw(1, 2);
				break;
			case 39:
			case ESCAPE:
			case 41:
				weapon.mSrc.offsetTo(0, weapon.mSrc.top);
				weapon.mPosX = mPosX+20;
				weapon.mPosY = mPosY+bress+34;
				weapon.mRot = 60;
				hands.mPosX = mPosX+20;
				hands.mPosY = mPosY+bress+34;
				hands.setDraw(0, 1);
				break;
			case 51:
			case 50:
				// weapon.mNum gates the tumble so the landing below happens once.
				if(weapon.mNum == 0) {
					weapon.mVecY += 1;
					weapon.mRot -= 38;
					if(weapon.mRot < 0)
						weapon.mRot += 360;
					// The weapon stops only when it is low, falling, and pointing within 25
					// degrees of 180. It then snaps to 180 and cuts a fifth off the top of its
					// source, though never below handleH.
					if((weapon.mPosY > 550-weapon.mHalfHeight*0.75) 
							&& weapon.mVecY > 0 && weapon.mRot > 155 && weapon.mRot < 205) {
						weapon.mRot = 180;
						weapon.mVecX = 0;
						weapon.mVecY = 0;
						weapon.mNum++;
						weapon.mSrc.top += (weapon.mSrc.bottom-weapon.mSrc.top)/5;
						if(weapon.mSrc.bottom-weapon.mSrc.top < weapon.handleH)
							weapon.mSrc.top = weapon.mSrc.bottom-weapon.handleH;
					}
				}
				break;

			default:
				weapon.mSrc.offsetTo(0, weapon.mSrc.top);
				weapon.mPosX = mPosX-20;
				weapon.mPosY = mPosY+bress+34;
				// The idle sway's period, 2π times 1.91, is about 12 frames, matching the 12-frame
				// hand alternation.
				weapon.mRot = (int)(300+Math.sin(bressTime/1.91f)*8);
				if(bressTime%12/6 == 0) {
					hands.setDraw(0, 0);
					hands.mPosX = (float) (mPosX-20-Math.sin(bressTime/1.91f)*1);
					hands.mPosY = (float) (mPosY+32+Math.sin(bressTime/1.91f)*1)+bress;
				} else {
					hands.setDraw(1, 0);
					hands.mPosX = (float) (mPosX-20-Math.sin(bressTime/1.91f)*1);
					hands.mPosY = (float) (mPosY+32+Math.sin(bressTime/1.91f)*1)+bress;
				}
				break;
			}
		}
	}
	
	
	/**
	 * Copies the stats, refills life and sizes the HP bar. Monsters get 80px per PLAYER_ATK of
	 * life: mLife 1000 with PLAYER_ATK 100 gives an 800px bar of three layers at hpPer 400.
	 */
	public void setStates(States _st) {
		st.copyStates(_st);
		nowLife = _st.mLife;
		if(mSide == 0)
			hpLen = 200;
		else
			hpLen = st.mLife*80/SceneDungeon.PLAYER_ATK;
		hpPer = _st.mLife;
		int len = hpLen/2;
		// The bar is centred on half of at most 320px, and hpPer is the life per 320px layer.
		if(len > 160) {
			len = 160;
			hpPer = _st.mLife*320/hpLen;
		}
		// The middle slice is capped at 300, so the drawn frame never exceeds 320px.
		if(hpLen >= 320)
			barHpDst[1].right = 300;
		else
			barHpDst[1].right = hpLen-20;
		if(barHpDst[1].right < 0)
			barHpDst[1].right = 0;
		else if(barHpDst[1].right > 320)
			barHpDst[1].right = 320;
		
		
		barHpDst[0].offsetTo(STATES_X-len, 560);
		barHpDst[1].offsetTo(barHpDst[0].right, 560);
		barHpDst[2].offsetTo(barHpDst[1].right, 560);
	}
	
	private void createNameImage() {
		// Allows 28px per character plus 3px for the shadow offset.
		nameImg = Bitmap.createBitmap(st.mName.length() * 28+3, 33, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(nameImg);
		
		SceneBase.fontPaint.setTextSize(28);
		SceneBase.fontPaint.setColor(Color.BLACK);
		canvas.drawText(st.mName, 3, 31, SceneBase.fontPaint);
		SceneBase.fontPaint.setColor(Color.WHITE);
		canvas.drawText(st.mName, 0, 28, SceneBase.fontPaint);
		
		if(guard > 0) {
			Bitmap shieldImg2 = asloader.loadImage(STR_DUNGEON+"Shield.png");
			//防御値表示
			String num = String.valueOf(guard);
			// Room for the digits at 11px each beside the shield icon.
			int x = 5+num.length()*11;
			shieldImg = Bitmap.createBitmap(x+shieldImg2.getWidth()+4, shieldImg2.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas sCanvas = new Canvas(shieldImg);
			x = 5+shieldImg2.getWidth();
			sCanvas.drawBitmap(shieldImg2, 0, 0, null);
			SceneBase.fontPaint.setTextSize(GAUGE_HEIGHT+2);
			SceneBase.fontPaint.setColor(Color.BLACK);
			sCanvas.drawText(num, x+1, 28, SceneBase.fontPaint);
			SceneBase.fontPaint.setColor(Color.WHITE);
			sCanvas.drawText(num, x-1, 26, SceneBase.fontPaint);
			shieldImg2.recycle();
		}
	}
	
	Bitmap shieldImg = null;
	/*
	 * ウィンドウ画像生成
	 */
	private Bitmap createSkillWindowImage(int width, int height, String str) {
		// Nine-slice build: the template is cut into a 3x3 grid, the corners keep their size, and
		// the middle row and column stretch to fill width by height.
		Bitmap windowImage; //ウィンドウ用バッファ
		Rect[][] targetRect = new Rect[3][3]; //basicImageの切り取り用矩形
		Rect[][] rect = new Rect[3][3]; //windowImageの配置用矩形
		int rectWidth = 0, rectHeight = 0; //windowImageに配置する矩形の大きさ
		int colum = 0, row = 0;

		Bitmap basicImage = asloader.loadImage("Graphic/System/WindowSelect.png"); //ウィンドウの雛型
		windowImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(windowImage);

		//配置矩形の設定
		for (int i = 0;i < 3;i++) {
			if (i == 1) {
				rectHeight = height-basicImage.getHeight()*2/3; 
				rectHeight = Math.max(0, rectHeight); 
			} else {
				rectHeight = basicImage.getHeight()/3; 
			} 
			for (int j = 0;j < 3;j++) {
				if (j == 1) {
					rectWidth = width-basicImage.getWidth()*2/3; 
					rectWidth = Math.max(0, rectWidth); 
				} else {
					rectWidth = basicImage.getWidth()/3; 
				} 
				// Each source cell is one third of the template; destinations advance along the
				// row by the previous cell's width.
				targetRect[i][j] = new Rect(basicImage.getWidth()/3*j, basicImage.getHeight()/3*i, basicImage.getWidth()/3*(j+1), basicImage.getHeight()/3*(i+1)); 
				rect[i][j] = new Rect(colum, row, colum+rectWidth, row+rectHeight); 
				colum += rectWidth; 
				canvas.drawBitmap(basicImage, targetRect[i][j], rect[i][j], null); 
			} 
			colum = 0; row += rectHeight; 
		}
		basicImage.recycle();

		int fontSize = 30; //文字サイズ
		// Centring assumes every character is fontSize wide; the baseline at 46 suits the 80px
		// height used by the caller.
		int marginLeft = (windowImage.getWidth()-fontSize*str.length())/2; //文字列左マージン
		Paint paint = SceneBase.fontPaint;
		paint.setTextSize(fontSize); //文字サイズをセット
		paint.setColor(Color.WHITE); 
		canvas.drawText(str, marginLeft, 46, paint); //文字列描画
		
		return windowImage; 
	}
	
	//スキル設定
	private void skillSet(int _num) {
		//スキル種類設定
		int num1 = _num/10;
		// Kind 0 is a plain attack, 1-19 are physical and 20 and up are magic; the level adjusts
		// length, rate and effect time. For code 12 with mSpeed 40, ATBLen is 40*15/10 = 60 and
		// ATKrate is 1.6.
		int num2 = _num%10;
		//-通常攻撃
		if(num1 == 0) {
			ATBcolor = Color.argb(255, 112, 212, 255);
			ATBLen = st.mSpeed*10;
			ATKrate = 1;
		//-物理特技
		} else if(num1 < 20) {
			ATBcolor = Color.argb(255, 225, 255, 25);
			switch(num1) {
			case 1:
				ATBLen = st.mSpeed*(13+num2);
				ATKrate = 1+num2*0.3;
				break;
			case 2:
				ATBLen = (int) (st.mSpeed*(10+num2*1.5));
				ATKrate = 0.5;
				break;
			case 3:
				ATBLen = st.mSpeed*(10-num2);
				ATKrate = 1;
				break;
			case 4:
				ATBLen = st.mSpeed*15;
				ATKrate = 0.2+num2*0.02;
				ATKwait = 18+num2*6;
				break;
			}
		//-魔法攻撃
		} else {
			ATBcolor = Color.argb(255, 175, 30, 255);
			switch(num1) {
			case 20:
				ATBLen = (int) (st.mSpeed*(15+num2*1.5));
				ATKrate = 0.6-num2*0.01;
				ATKwait = 20+num2*6;
				break;
			case 21:
				ATBLen = st.mSpeed*(12+num2);
				ATKrate = 1+num2*0.4;
				ATKwait = 21;
				break;
			case 22:
				ATBLen = st.mSpeed*(16+num2*2);
				// Level 0 takes a fixed 2.5 instead of dividing by zero.
				if(num2 > 0)
					ATKrate = 0.3+2.5/num2;
				else
					ATKrate = 2.5;
				ATKwait = 14+num2*8;
				break;
			case 23:
				ATBLen = st.mSpeed*8;
				ATKrate = 4+num2*0.3;
				ATKwait = 10+num2*1;
				break;
			}
		}
		//ATB長さ設定
		ATBLen /= 10;
		// After the divide by 10, a plain attack's gauge equals mSpeed.
		if(ATBLen > 320)
			ATBLen = 320;
		
		// Only the middle slice width is set here; case 1 of monsterSideAction positions the three
		// rects.
		barATBDst[1].offsetTo(0, 0);
		barATBDst[1].right = ATBLen-20;
		action = _num;
	}
	
	//スキル演出処理
	private void skillRunning() {
		// Fires effects at set points of the ATKwait countdown, because the callers decrement
		// ATKwait after this call.
		int num1 = action/10;
		int num2 = action%10;
		switch(num1) {
		case 4:
			// For example, ATKwait 30 gives fire breaths at 28, 24, 20, 16 and 12.
			if(ATKwait >= 12) {
				if(ATKwait%4 == 0)
					SceneBase.ef.createFireBress(mDst.left, mDst.bottom-100, ATKwait/4%12);
			}
			break;
		case 20:
			if(ATKwait >= 14) {
				if(ATKwait%6 == 0)
					SceneBase.ef.createMagicBolt(mPosX, mPosY);
			}
			break;
		case 21:
			// Kind 21 starts at 21, so the one fireball fires on the second frame.
			if(ATKwait == 20) {
				SceneBase.ef.createFireBall(mPosX, mPosY, num2);
			}
			break;
		case 22:
			if(ATKwait >= 12) {
				if(ATKwait%8 == 0) {
					SceneBase.ef.createRay();
					SceneBase.Audio.sound(AudioControl.SE_JUDGE, 0.8f, 1.4f);
				}
			}
			break;
		case 23:
			// The judgement fires after level-many frames, since the wait starts at 10 plus the
			// level.
			if(ATKwait == 10) {
				SceneBase.ef.createJudgement();
				SceneBase.Audio.sound(AudioControl.SE_JUDGE, 0.8f, 0.8f);
			}
			break;
		}
	}
	
	/**
	 * Sets the per-frame ATB gain that both state machines add in their gauge state.
	 */
	public void changeATBGain(int num) {
		getATB = num;
	}

}
