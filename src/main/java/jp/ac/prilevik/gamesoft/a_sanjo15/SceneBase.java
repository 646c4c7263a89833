/*
 * Runs the game's scenes and holds the whole game state in static fields shared by every scene.
 * Each scene adds itself to a shared list when built, and the static list methods update, draw and
 * pass touch events to every listed scene, then drop those whose flag became DISABLE. A scene's
 * mFlag goes from START_UP (a fade-in that ends by calling init) through the scene's own states to
 * SHUT_DOWN (a fade-out that calls end, sets DISABLE and saves). initStaticField must run once
 * before any scene is built, and clearStaticField resets everything to a new game. Shared helpers
 * build bitmaps for window frames, weapons, quest and result cards, the item book, the menu bar
 * and the option panel, and roll random rewards, chapter clears and free quests.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply init (run once the fade-in ends), changeScene (called by touchMenu when a menu
 * button is tapped) and getScene (used to special-case the TITLE and SHOP scenes).
 */
public abstract class SceneBase {
	
	/**
	 * Set by initStaticField and used for every full-screen buffer and layout, so they must be set
	 * before any scene is built.
	 */
	protected static int SCREEN_X,SCREEN_Y;
	/**
	 * Length of the fade-in in frames: mCount climbs from 2 to 15, and draw uses mCount*17 as
	 * alpha, which reaches 255 at 15.
	 */
	static final int SCENE_CHANGE_TIME = 15;
	static final int MAX_MONEY = 999999999;
	
	public static Typeface typeFace = null;
	public static Context sceneContext = null;
	/**
	 * Synchronized list of live scenes; each SceneBase constructor appends itself and listRemove
	 * takes out scenes that reach DISABLE.
	 */
	public static List<SceneBase> sceneList;
	/**
	 * Queue of pending result records; goodFortune and the two chapter checks append to it,
	 * clearStaticField empties it, and drawMenu shows a badge while it is not empty.
	 */
	public static List<States> resultList;
	public static EffectManager ef;
	public static FontManager fn;
	public static Calendar calendar = null;
	/**
	 * Reset to 1 by every scene constructor.
	 */
	public static char gameSpeed;
	/**
	 * One Paint shared by all text drawing here; each drawer sets its own size and color first,
	 * because the last caller leaves them changed.
	 */
	public static Paint fontPaint;
	public static AudioControl Audio;
	/**
	 * Minute count loaded by dataManager.loadTime and subtracted in resumeRequestKeeper to find
	 * how many minutes passed while away.
	 */
	public static long endTime;
	public static SaveAndLoad dataManager;
	/**
	 * While true, update reloads the saved time and re-runs resumeRequestKeeper every frame; every
	 * scene except SHOP clears it after one pass.
	 */
	public static boolean resumeFlag;
	
	protected static States plySt;	//プレイヤー
	protected static int advExp;
	protected static int advLv;
	protected static int fame;
	protected static int plusHp,plusAt,plusSp;
		
	/**
	 * MAX_REQUEST quest slots; makeFreeQuest keeps each slot's mNum equal to its index.
	 */
	protected static StatesRequest[] freeQuest;
	/**
	 * While its mFlag is true, the free quest with the same mNum does not expire in
	 * requestTimeKeeper.
	 */
	protected static StatesRequest actQuest;
	protected static int resQuest,resWeapon,resBreak,resDead,resKill,lucky,resultNum,resGuard,resCritical,resDamage,resultMoney,resDungeon;
	protected static int chapterAdvFlag,chapterWepFlag,storyFlag;
	protected static char newWepFlag,newAdvFlag;
	/**
	 * One entry per weapon slot; the matching wepFlag value 3 makes the slot count as stocked in
	 * createMenu and be drawn in createWeaponButtonImage.
	 */
	protected static StatesWeapon[] wepSt;
	protected static char[] wepFlag;
	protected static char wepSelect;
	protected static int carryMoney;
	/**
	 * Item counts kept as char, indexed by item number; flagMetal/flagMat mark items already seen,
	 * and checkItemFlag(true) sets them for any item with a count above 0.
	 */
	protected static char[] carryMetal,carryMat;
	protected static boolean[] flagMetal,flagMat;
	protected static char requestFlag;
	protected static boolean[] tutorialFlag;
	protected static boolean[] lockChoice;
	protected static char[] charaFlag;
	
	/**
	 * Both indexed [dungeon][room] with size MAX_DUNGEON_SEED x MAX_DUNGEON_ROOM;
	 * adventureChapterCheck reads fixed cells of them.
	 */
	protected static boolean[][] dungeonRoom;
	protected static int[][] dungeonComp;
	protected static int dungeonSelect;
	protected static int roomSelect;
	protected static boolean[] wantedBoss;
	
	//結果タグ
	static final int RESULT_NUMBER = 60;
	/**
	 * Values stored in a result record's mLife to choose its branch in createResultImage; mLife
	 * values below 10 are dungeon indexes instead.
	 */
	static final int RESULT_COMP = 50;
	static final int RESULT_DUNGEON = 20;
	static final int QUESTION_FLAG = 50;	//選択肢用フラグ
	static final int RESULT_QUEST = 51;
	static final int RESULT_WEAPON = 52;
	static final int RESULT_BREAK = 53;
	static final int RESULT_DEAD = 54;
	static final int RESULT_KILLER = 55;
	static final int RESULT_ADV_CHAP = 70;
	static final int RESULT_WEP_CHAP = 71;
	/**
	 * No branch in createResultImage tests this value; it is handled by the final else.
	 */
	static final int RESULT_LUCKY = 99;
	
	/**
	 * Asset folder prefixes joined with file names in the loaders.
	 */
	static final String STR_BUTTON = "Graphic/Button/";
	static final String STR_BACK = "Graphic/Back/";
	static final String STR_SYSTEM = "Graphic/System/";
	
	/**
	 * Value returned by getScene.
	 */
	enum scene {
		TITLE,MENU,FORGE,ANNEAL,DUNGEON,SHOP,ITEM
	}
	
	//シーン用定数
	//ENABLE/DISABLE:シーンの有効・無効状態
	static final char ENABLE = 0x03;
	/**
	 * listRemove deletes any scene whose mFlag equals this.
	 */
	static final char DISABLE = 0x00;
	//METAL/MATERIAL:アイテムの種別
	static final char METAL=0x00,MATERIAL=0x01;
	//OPTION:グラフィック設定変更、戻るなどの動作用フラグ
	static final char OPTION_INIT = 0x00,OPTION_GRAPHIC = 0x01,OPTION_BACK=0x02,OPTION_LINK=0x03;
	/**
	 * mFlag values while the option panel (OPTION_FLAG) or its reset-confirm dialog
	 * (OPTION_DECIDE) is open; touchOption branches on them.
	 */
	static final char OPTION_FLAG = 0x63, OPTION_DECIDE = 0x64;
	/**
	 * SHUT_DOWN and START_UP are mFlag states, while FORGE/ITEM/MENU/SHOP/DUNGEON are menu button
	 * indexes stored in mNext, so values repeat: START_UP and MENU are both 2, SHUT_DOWN and ITEM
	 * both 1.
	 */
	static final char SHUT_DOWN=0x01,START_UP=0x02,MENU=0x02,FORGE=0x00,SHOP=0x03,DUNGEON=0x04,ITEM=0x01;
	//シーンの現在の状態 
	protected char mFlag = START_UP;
	/**
	 * Index of the menu button last tapped, written by touchMenu and read by sceneMenu.
	 */
	protected char mNext;
	
	
	//最大値
	static final char MAX_TUTORIAL = 20;
	/**
	 * Size of the option button array: slots 0 to 2 for reset, graphic mode and back, 3 to 9 for
	 * the seven link buttons, and 10 for the paper panel.
	 */
	static final char MAX_OPTION = 11;
	static final char MAX_REQUEST = 4;
	static final char MAX_MATERIAL = 45;
	static final char MAX_METAL = 15;
	static final char MAX_CHARA = 4;			//生成しているキャラクターの個人分
	static final char LIMIT_MAX_CHARA = 10;		//キャラクターの総人数
	static final char MAX_BOSS = 100;
	static final char MAX_DUNGEON_SEED = 16;
	static final char MAX_DUNGEON_ROOM = 8;
	/**
	 * Count of menu buttons; the menu array needs one more slot, because createMenu puts the
	 * gradation strip at index 5.
	 */
	static final char MAX_MENU = 5;
	static final char MAX_WEAPON = 3;
	
	//背景
	protected ObjectBack BG = null;
	/**
	 * Off-screen buffer used only while mFlag is START_UP, so the whole scene can be faded in as
	 * one image; startUp recycles it when the fade ends.
	 */
	protected Bitmap sceneBuffer = null;
	protected Canvas sceneCanvas = null;
	/**
	 * Built from sceneContext at construction, so initStaticField has to have set the context
	 * first.
	 */
	protected LoadAssets asloader = new LoadAssets(sceneContext);
	/**
	 * Fade counter: startUp raises it to SCENE_CHANGE_TIME and shutDown lowers it to 0; the first
	 * fade frame therefore draws at alpha 3*17 = 51.
	 */
	protected int mCount = 2;
	/**
	 * Frames since the scene was built; drives the ringer check every 10 frames, quest refresh
	 * every 200 and the menu badge pulse.
	 */
	int mFrame;
	//コンストラクタ
	SceneBase() {
		//リストにオブジェクトを追加
		sceneList.add(this);
		//SCREEN_X*Y分
		sceneBuffer = Bitmap.createBitmap(SCREEN_X, SCREEN_Y, Bitmap.Config.ARGB_8888);
		// The buffer matches the screen size so a whole frame can be drawn into it during the
		// fade-in.
		sceneCanvas = new Canvas(sceneBuffer);
		// Clears effect images left by the previous scene.
		ef.removeImage();
		gameSpeed = 1;
	}
	//初期化
	protected abstract void init();
	
	//シーンが終わった時に呼ばれる
	protected void end() {
		//このシーン内の全オブジェクトを削除
		ObjectBase.listAllDelete();
	}
	//フラグによるシーンの更新
	public void update() {
		// Lifecycle first, then the frame count, so the periodic checks below use the new frame
		// number.
		sceneControl();
		mFrame++;
		
		// Every 10 frames the phone's ringer mode is polled: silent or vibrate mutes the BGM, any
		// other mode restores full volume unless the scene is shutting down.
		if(mFrame % 10 == 0) {
			int mode = MainActivity.audioManager.getRingerMode();
			switch(mode) {
			case AudioManager.RINGER_MODE_SILENT:
			case AudioManager.RINGER_MODE_VIBRATE:
				Audio.volumeBGM(0.0f);
				break;
			default:
				if(mFlag != SHUT_DOWN) Audio.volumeBGM(1.0f);
				break;
			}
		}
		// Called each frame, but it only acts when mFrame is a multiple of 200.
		requestTimeKeeper();
		
		if(resumeFlag) {
			dataManager.loadTime();
			resumeRequestKeeper();
			// In the SHOP scene the flag stays set, so this block runs again on the next frame.
			if(getScene() != scene.SHOP) resumeFlag = false;
		}
	}
	//全オブジェクトの描画
	public void draw(Canvas _canvas) {
		// Outside the fade-in, objects draw straight to the screen; during it they draw into
		// sceneBuffer, which is blended at alpha mCount*17 (mCount 10 gives 170).
		if(mFlag != START_UP) {
			ObjectBase.listDraw(_canvas);
		} else {
			Paint paint = new Paint();
			paint.setAlpha(mCount * 17);
			ObjectBase.listDraw(sceneCanvas);
			_canvas.drawBitmap(sceneBuffer, 0, 0, paint);
		}
	}
	//シーンのフラグ操作
	void sceneControl() {
		// Both flags are tested in turn; each handler only changes mFlag once its counter runs
		// out.
		if(mFlag == START_UP) {		startUp();}
		if(mFlag == SHUT_DOWN) {	shutDown();}
	}
	//シーンの切り替え
	protected abstract void changeScene();
	//現在のシーン
	protected abstract scene getScene();
	//遷移の際の透明な描画
	public void startUp() {
		// mFlag becomes ENABLE before the buffer is recycled, so draw stops using sceneBuffer from
		// this frame on.
		mCount++;
		if(mCount >= SCENE_CHANGE_TIME) {
			mFlag = ENABLE;
			
			if(sceneBuffer != null) {
				sceneBuffer.recycle();
				sceneBuffer = null;
			}
			// init runs once, after the fade-in, with the buffer already released.
			init();
		}
	}
	//遷移終了時の暗転描画
	public void shutDown() {
		// Fade-out: when mCount reaches 0 the scene's objects are deleted, DISABLE lets listRemove
		// drop the scene, and the game is saved.
		mCount--;
		if(mCount <= 0) {
			end();	//呼び出し
			mFlag = DISABLE;
			dataManager.saveData(); //データ保存
		}
	}
	//リソース開放
	public void deleteImage() {
		// Called by listRemove as a disabled scene leaves the list.
		safeRelease(sceneBuffer);
		asloader.removeListImage();
	}
	
	/**
	 * Recycles the bitmap if there is one; a null argument is ignored.
	 */
	public void safeRelease(Bitmap _img) {
		if( _img != null ) {
			_img.recycle();
		}
		
	}
	//画像生成
	//枠画像を分割して、引数のサイズに合わせて画像を生成
	public Bitmap createWindowImage(int _width,int _height, Bitmap _image) {
		// Nine-slice frame: the source is cut into 3x3 equal cells, corner cells keep their size,
		// and the middle row and column stretch to fill the rest. Example: a 90x90 source and a
		// 300x120 target give 30x30 corners, a middle column 300-60 = 240 wide and a middle row
		// 120-60 = 60 high; a target smaller than two corners gives a middle of 0.
		Rect[][] src = new Rect[3][3], dst=new Rect[3][3];
		Bitmap note = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(note);
		int pasX = 0, pasY = 0, winX, winY;
		for(int i=0; i<3; i++) {
			if(i == 1) {
				winY = _height-_image.getHeight()*2/3;
				winY = Math.max(0,winY);
			} else {
				winY = _image.getHeight()/3;
			}
			for(int j=0; j<3; j++) {
				if(j == 1) {
					winX = _width-_image.getWidth()*2/3;
					winX = Math.max(0,winX);
				} else {
					winX = _image.getWidth()/3;
				}
				src[i][j] = new Rect( _image.getWidth() / 3 * j, _image.getHeight() / 3 * i,
						_image.getWidth() / 3 * (j+1), _image.getHeight() / 3 * (i+1) );
				dst[i][j] = new Rect(pasX, pasY, pasX + winX, pasY + winY);
				pasX += winX;
				canvas.drawBitmap(_image, src[i][j], dst[i][j], null);
			}
			pasY += winY;
			pasX = 0;
		}
		// The source bitmap is recycled here, so callers pass a freshly loaded image and must not
		// use it again.
		_image.recycle();
		return note;
	}
	//刀身と持ち手を合わせた武器画像の生成
	public Bitmap createWeaponImage(StatesWeapon _weaponSt,double _rate,boolean _reverse) {
		// Builds the weapon from a blade bitmap warped by the weapon's mesh vertices and a handle
		// bitmap; handle_point[0], the first number in the handle's data file, is how many pixels
		// the handle overlaps the blade.
		Bitmap metal = asloader.loadImage("Graphic/Metal/Metal"+_weaponSt.mMat+".png");
		Bitmap handle = asloader.loadImage("Graphic/Weapon/Handle"+_weaponSt.mHandle+".png");
		int[] handle_point = asloader.loadNumbers("Data/Weapon/Handle"+_weaponSt.mHandle+".txt");
		//刀身の左右位置合わせ
		float[] verts = new float[ObjectMetal.VERTS_SIZE];
		int tempWidth,left;
		// The canvas takes the wider of blade and handle; if the handle is wider, the blade is
		// moved right to centre it (handle 40, blade 20 gives left 10).
		if(_weaponSt.width > handle.getWidth()) {
			tempWidth = _weaponSt.width;
			left = 0;
		} else {
			tempWidth = handle.getWidth();
			left = (handle.getWidth()-_weaponSt.width)/2;
		}
		for(int i=0; i<ObjectMetal.VERTS_SIZE; i++) {
			// Even indexes in verts are x coordinates, so only they are shifted; odd ones are y.
			if(i%2 == 0) {
				verts[i] = _weaponSt.verts[i]+left;
			} else {
				verts[i] = _weaponSt.verts[i];
			}
		}
		// Height is blade height plus handle height minus the overlap, and the handle's top is
		// placed at blade height minus the overlap.
		Bitmap weaponBase = Bitmap.createBitmap(tempWidth, _weaponSt.height+handle.getHeight()-handle_point[0], Bitmap.Config.ARGB_8888);
		Canvas canvasWep = new Canvas(weaponBase);
		canvasWep.drawBitmapMesh(metal, ObjectMetal.SPLIT_W, ObjectMetal.SPLIT_H, verts, 0, null, 0, null);
		canvasWep.drawBitmap(handle,(tempWidth-handle.getWidth())/2, _weaponSt.height-handle_point[0], null);
		metal.recycle();
		int handleH=handle.getHeight();
		handle.recycle();
		
		// Target size scaled by _rate: a 60x200 weapon at 0.5 becomes 30x100.
		Rect dst = new Rect(0,0,(int)(tempWidth*_rate), (int)((_weaponSt.height+handleH-handle_point[0])*_rate));
		Bitmap weapon;
		// When reversed, the weapon is first scaled into wepRev and then copied through a -1 x
		// scale, which mirrors it left to right.
		if(_reverse) {
			Bitmap wepRev = Bitmap.createBitmap((int)(tempWidth*_rate), (int)((_weaponSt.height+handleH-handle_point[0])*_rate), Bitmap.Config.ARGB_8888);
			Canvas canvasReverse = new Canvas(wepRev);
			BitmapDrawable drawableReverse = new BitmapDrawable(getResources(), weaponBase);
			drawableReverse.setBounds(dst);
			drawableReverse.draw(canvasReverse);
			weaponBase.recycle();
			Matrix matrix = new Matrix();
			matrix.preScale( -1, 1 );
			weapon = Bitmap.createBitmap(wepRev, 0, 0, (int)(tempWidth*_rate), (int)((_weaponSt.height+handleH-handle_point[0])*_rate), matrix, false);
			wepRev.recycle();
		} else {
			//倍率に合わせて縮小・拡大した画像
			weapon = Bitmap.createBitmap((int)(tempWidth*_rate), (int)((_weaponSt.height+handleH-handle_point[0])*_rate), Bitmap.Config.ARGB_8888);
			Canvas canvasReduse = new Canvas(weapon);
			BitmapDrawable drawableReduse = new BitmapDrawable(getResources(), weaponBase);
			drawableReduse.setBounds(dst);
			drawableReduse.draw(canvasReduse);
			weaponBase.recycle();
		}
		return weapon;
	}
	
	private Resources getResources() {
		return null;
	}
	
	/**
	 * Slot-based button: _flag false draws the weapon at alpha 140 to show it as unavailable.
	 */
	public Bitmap createWeaponButtonImage(int _num, int _wid, int _hei, boolean _flag) {
		Bitmap button = createWindowImage(_wid, _hei, asloader.loadImage(STR_SYSTEM+"WindowSelect.png"));
		// Only slots whose flag equals 3 (holds a weapon) get a weapon picture; other slots return the bare
		// frame.
		if(wepFlag[_num] == 3) {
			Paint paint = new Paint();
			if(!_flag) paint.setAlpha(140);
			Bitmap wepImg = createWeaponImage(wepSt[_num], 0.5, false);
			// The weapon is drawn turned 90 degrees, so the button width is matched against the
			// image height and vice versa, leaving a 12 px margin. Example: a 200x100 button and a
			// 50x180 image give rateW 188/180 ≈ 1.04 and rateH 88/50 = 1.76, so rate ≈ 1.04.
			double rateW = (double)(_wid-12)/wepImg.getHeight();
			double rateH = (double)(_hei-12)/wepImg.getWidth();
			double rate = Math.min(rateW,rateH);
			int halfW,halfH;
			halfW = (int)(wepImg.getWidth()/2 * rate);
			halfH = (int)(wepImg.getHeight()/2 * rate);
			// Rect centred on the origin; after moving the origin to the button centre and turning
			// 90 degrees, the weapon lies across the middle of the button.
			Rect dst = new Rect(-halfW, -halfH, halfW, halfH);
			Canvas canvas = new Canvas(button);
			canvas.save();
			canvas.translate(button.getWidth()/2, button.getHeight()/2);
			canvas.rotate(90.0F);
			canvas.drawBitmap(wepImg, null, dst, paint);
			canvas.restore();
			wepImg.recycle();
		}
		return button;
	}
	
	/**
	 * Same layout for any given weapon, built at full scale and drawn fully opaque.
	 */
	public Bitmap createWeaponButtonImage(StatesWeapon _wep, int _wid, int _hei) {
		Bitmap button = createWindowImage(_wid, _hei, asloader.loadImage(STR_SYSTEM+"WindowSelect.png"));
		Bitmap wepImg = createWeaponImage(_wep, 1.0, false);
		double rateW = (double)(_wid-12)/wepImg.getHeight();
		double rateH = (double)(_hei-12)/wepImg.getWidth();
		double rate = Math.min(rateW,rateH);
		int halfW,halfH;
		halfW = (int)(wepImg.getWidth()/2 * rate);
		halfH = (int)(wepImg.getHeight()/2 * rate);
		Rect dst = new Rect(-halfW, -halfH, halfW, halfH);
		Canvas canvas = new Canvas(button);
		canvas.save();
		canvas.translate(button.getWidth()/2, button.getHeight()/2);
		canvas.rotate(90.0F);
		canvas.drawBitmap(wepImg, null, dst, null);
		canvas.restore();
		wepImg.recycle();
		return button;
	}
	
	/**
	 * _shop picks the frame: 0 quest window, 1 select window, any other value the choice window.
	 * The card spans the screen width and is 160 px high.
	 */
	public Bitmap createQuestButtonImage(StatesRequest _que, int _shop) {
		final int NAME_SIZE = 24;
		final int STR_SIZE = 20;
		final int CLIENT_SIZE = 18;
		int pasX=20,pasY=74;
		int nameX=40,nameY=36;
		int clientX=350,clientY=63;
		int goldX=410,goldY=69,goldNumX=590;
		int stX=85,stY=96;
		Rect src = new Rect(0,0,60,30);
		Rect dst = new Rect(0,0,60,30);
		final int WIDTH=SCREEN_X, HEIGHT=160;
		Bitmap button;
		if(_shop == 0) {
			button = createWindowImage(WIDTH,HEIGHT,asloader.loadImage(STR_SYSTEM+"WindowQuest.png"));
		} else if(_shop == 1) {
			button = createWindowImage(WIDTH,HEIGHT,asloader.loadImage(STR_SYSTEM+"WindowSelect.png"));
		} else {
			button = createWindowImage(WIDTH,HEIGHT,asloader.loadImage(STR_SYSTEM+"WindowChoice.png"));
		}
		Canvas canvas = new Canvas(button);
		Bitmap subject=asloader.loadImage(STR_SYSTEM+"Subject.png");
		// Condition icons (60x30 cells of Subject.png) fill a two-by-two grid: flagY toggles the
		// row and flagX moves to the right half after two icons. With attack and speed set, attack
		// sits top-left, speed bottom-left, life top-right and metal bottom-right.
		int flagX=0,flagY=0;
		if(_que.mAtk != 0) {
			src.offsetTo(0,0);
			dst.offsetTo(pasX, pasY);
			canvas.drawBitmap(subject, src, dst, null);
			flagY = 1;
		}
		if(_que.mSpeed != 0) {
			src.offsetTo(0,180);
			dst.offsetTo(pasX, flagY*40+pasY);
			canvas.drawBitmap(subject, src, dst, null);
			if(flagY == 1) {flagY = 0; flagX = 1;}
			else flagY = 1;
		}
		if(_que.mLife != 0) {
			src.offsetTo(0,30);
			dst.offsetTo(pasX + flagX*SCREEN_X/2, flagY*40+pasY);
			canvas.drawBitmap(subject, src, dst, null);
			if(flagY == 1) {flagY = 0; flagX = 1;}
			else flagY = 1;
		}
		// 999 in matNum means the quest has no metal condition.
		if(_que.matNum != 999) {
			src.offsetTo(0,270);
			dst.offsetTo(pasX + flagX*SCREEN_X/2, flagY*40+pasY);
			canvas.drawBitmap(subject, src, dst, null);
		}
		subject.recycle();
		
		fontPaint.setColor(Color.BLACK);
		int shade=1;
		// Text is drawn twice: first in black moved by 1 px as a shadow, then in the final color
		// with no offset; the color for the second pass is set at the end of the first.
		for(int i=0; i<2; i++) {
			fontPaint.setTextSize(NAME_SIZE);
			canvas.drawText(_que.mName, nameX+shade, nameY+shade, fontPaint);
			fontPaint.setTextSize(CLIENT_SIZE);
			// The client name ends near x 350 by stepping back 18 px per character.
			canvas.drawText(_que.mClient, clientX+shade-_que.mClient.length()*CLIENT_SIZE, clientY+shade, fontPaint);
			fontPaint.setTextSize(NAME_SIZE);
			canvas.drawText("\u62a5\u916c\uff1a", goldX+shade, goldY+shade, fontPaint);
			// Counts the reward's digits: 12345 drives limit to 100000 and count to 5; a reward of
			// 0 gives count 1 and prints "0".
			int limit=10,lim2 =1,count=1,i2=0;
			while(_que.reward/limit > 0) {
				limit *=10;
				count++;
			}
			//右端から一桁ずつ描画し、三桁ごとに区切りを入れる
			for(i2=0; i2<count; i2++) {
				// Digit i2 is taken as (reward mod 10^(i2+1)) / 10^i2 and drawn 15 px further left
				// each step, plus 8 px per full group of three. For 12345, the 5, 4 and 3 sit at
				// 575, 560 and 545, the 2 at 590-60-8 = 522, and a comma at 537.
				String num = String.valueOf( (_que.reward%(lim2*10))/lim2 );
				int more = (i2/3*8) , mark=15;
				canvas.drawText(num, goldNumX+shade-(i2+1)*mark-more, goldY+shade, fontPaint);
				if(i2%3 == 0 && i2 != 0) {
					canvas.drawText(",", goldNumX+shade-(i2+1)*mark-more+mark, goldY+shade, fontPaint);
				}
				lim2 *= 10;
			};
			fontPaint.setTextSize(STR_SIZE);
			flagX = 0; flagY=0;
			if(_que.mAtk != 0) {
				canvas.drawText(_que.mStrAtk, stX+shade,stY+shade, fontPaint);
				flagY = 1;
			}
			if(_que.mSpeed != 0) {
				canvas.drawText(_que.mStrSpeed, stX+shade,stY+flagY*40+shade, fontPaint);
				if(flagY == 1) {flagY = 0; flagX = 1;}
				else flagY = 1;
			}
			if(_que.mLife != 0) {
				// Text in the right column starts SCREEN_X/2+35 over, while its icon starts
				// SCREEN_X/2 over.
				canvas.drawText(_que.mStrLife, stX+shade + flagX*(SCREEN_X/2+35),stY+flagY*40+shade, fontPaint);
				if(flagY == 1) {flagY = 0; flagX = 1;}
				else flagY = 1;
			}
			if(_que.matNum != 999) {
				// The metal's data file is loaded on each of the two passes to get its display
				// name.
				StatesItem metal = asloader.loadItem("Data/Metal/Metal"+_que.matNum+".txt");
				canvas.drawText(metal.st.mName, stX+shade + flagX*(SCREEN_X/2+35),stY+flagY*40+shade, fontPaint);
			}
			fontPaint.setTextSize(29);
			if(_shop == 0) { fontPaint.setColor(Color.rgb(64, 22, 10)); }
			else { fontPaint.setColor(Color.WHITE); }
			shade = 0;
		}
		return button;
	}
	/**
	 * Builds a 640x440 result card from a States record used as a tagged value: mLife is the kind,
	 * mAtk a count or index, mSpeed the reward code.
	 */
	public Bitmap createResultImage(States _result) {
		String strName,strMean,strReward;
		// mLife below 10 is a dungeon index and mAtk is the room index within it.
		if(_result.mLife < 10) {
			String[] room= asloader.loadSentence("Data/Dungeon/Dungeon"+_result.mLife+"/DungeonRoom.txt");
			strName = "「" + room[_result.mAtk]+"」攻略";
			strMean = "～探索率 100% 达成～";
		} else if(_result.mLife == RESULT_DUNGEON) {
			String[] dungeon= asloader.loadSentence("Data/Dungeon/Dungeon.txt");
			strName = "「" + dungeon[_result.mAtk]+"」完全攻略";
			strMean = "迷宫完全攻略";
		} else if(_result.mLife == RESULT_COMP) {
			String[] lines = asloader.loadSentence("Data/Result/Dungeon.txt");
			if(_result.mAtk == 66) {
				strName = lines[7];
			} else {
				strName = lines[_result.mAtk/10];
			}
			strMean = "～迷宫・地区攻略" + _result.mAtk + "个～";
		} else if(_result.mLife == RESULT_QUEST) {
			String[] lines = asloader.loadSentence("Data/Result/Quest.txt");
			strName = lines[_result.mAtk/10];
			strMean = "～委托完成" + _result.mAtk + "次～";
		} else if(_result.mLife == RESULT_WEAPON) {
			String[] lines = asloader.loadSentence("Data/Result/Weapon.txt");
			// Exact milestones use odd lines and counts between them use the even line below: 45
			// gives lines[4], 60 gives lines[5], anything above 250 gives lines[14].
			if(_result.mAtk == 1) {
				strName = lines[0];
			} else if(_result.mAtk == 10) {
				strName = lines[1];
			} else if(_result.mAtk <= 30) {
				if(_result.mAtk == 30) {
					strName = lines[3];
				} else {
					strName = lines[2];
				}
			} else if(_result.mAtk <= 60) {
				if(_result.mAtk == 60) {
					strName = lines[5];
				} else {
					strName = lines[4];
				}
			} else if(_result.mAtk <= 100) {
				if(_result.mAtk == 100) {
					strName = lines[7];
				} else {
					strName = lines[6];
				}
			} else if(_result.mAtk <= 150) {
				if(_result.mAtk == 150) {
					strName = lines[9];
				} else {
					strName = lines[8];
				}
			} else if(_result.mAtk <= 200) {
				if(_result.mAtk == 200) {
					strName = lines[11];
				} else {
					strName = lines[10];
				}
			} else if(_result.mAtk <= 250) {
				if(_result.mAtk == 250) {
					strName = lines[13];
				} else {
					strName = lines[12];
				}
			} else {
				strName = lines[14];
			}
			strMean = "～武器制作" + _result.mAtk + "把～";
		} else if(_result.mLife == RESULT_BREAK) {
			String[] lines = asloader.loadSentence("Data/Result/Break.txt");
			if(_result.mAtk == 1) {
				strName = lines[0];
			} else if(_result.mAtk <= 50) {
				strName = lines[1];
			} else {
				strName = lines[2];
			}
			strMean = "～武器折断" + _result.mAtk + "把～";
		} else if(_result.mLife == RESULT_DEAD) {
			String[] lines = asloader.loadSentence("Data/Result/Dead.txt");
			if(_result.mAtk == 1) {
				strName = lines[0];
			} else if(_result.mAtk <= 20) {
				strName = lines[1];
			} else if(_result.mAtk <= 50) {
				strName = lines[2];
			} else if(_result.mAtk <= 100) {
				strName = lines[3];
			} else {
				strName = lines[4];
			}
			strMean = "～战斗失败" + _result.mAtk + "次～";
		} else if(_result.mLife == RESULT_KILLER) {
			String[] lines = asloader.loadSentence("Data/Result/Killer.txt");
			if(_result.mAtk == 1) {
				strName = lines[0];
			} else if(_result.mAtk < 1000) {
				strName = lines[_result.mAtk/100];
			} else {
				strName = lines[10];
			}
			strMean = "～怪物打倒" + _result.mAtk + "只～";
		} else if(_result.mLife == RESULT_NUMBER) {
			String[] lines = asloader.loadSentence("Data/Result/Number.txt");
			strName = lines[0];
			strMean = "～成就达成" + _result.mAtk + "个～";
		} else if(_result.mLife == RESULT_ADV_CHAP) {
			String[] lines = asloader.loadSentence("Data/Result/ChapterAdventure.txt");
			strName = "铃的冒险　第 "+(_result.mAtk+1)+" 章";
			strMean = "～"+lines[_result.mAtk]+"完成～";
		} else if(_result.mLife == RESULT_WEP_CHAP) {
			String[] lines = asloader.loadSentence("Data/Result/ChapterWeapon.txt");
			strName = "锻造屋　第 "+(_result.mAtk+1)+" 章";
			strMean = "～"+lines[_result.mAtk]+"完成～";
		} else {
			strName = "还挺幸运的";
			strMean = "～" + _result.mAtk + "次的幸运～";
		}
		
		// Reward codes: 1000 and up is a material numbered mSpeed-1000; 100 to 999 a metal
		// numbered mSpeed-100; 0 to 10 HP plus mSpeed*5; 11 to 20 attack plus (mSpeed-10)%; 21 to
		// 99 speed plus (mSpeed-20)%; negative means money of -mSpeed.
		if(_result.mSpeed >= 1000){
			StatesItem mat = asloader.loadItem("Data/Material/Material"+(_result.mSpeed-1000)+".txt");
			strReward = mat.st.mName + "获得";
		} else if(_result.mSpeed >= 100) {
			StatesItem mat = asloader.loadItem("Data/Metal/Metal"+(_result.mSpeed-100)+".txt");
			strReward = mat.st.mName + "获得";
		} else if(_result.mSpeed >= 0) {
			if(_result.mSpeed <= 10) {
				strReward = "ＨＰ" + (_result.mSpeed * 5) + "提升";
			} else if(_result.mSpeed <= 20) {
				strReward = "攻击力提升" + (_result.mSpeed-10) + "%";
			} else {
				strReward = "攻击速度提升" + (_result.mSpeed-20) + "%";
			}
		} else {
			// The comma flag groups thousands, so a code of -12345 prints 12,345.
			strReward = "金钱" + String.format("%1$,3d", -_result.mSpeed) + "获得";
		}
		
		final int width = 640, height = 440;
		final int sName = 34, sMean = 22, sReward=42;
		final int pasY = 290, pasMean=40, pasReward = 60;
		// Line width is measured in half-width units (1 for an ASCII code point, 2 for any other)
		// and the line is centred at (640 - size*units/2)/2; ten full-width characters at size 34
		// give 20 units, 340 px and x = 150.
		int lenName=0, i, length = strName.length(), chara;
		for(i=0; i<length; i++) {
			chara = strName.codePointAt(i);
			if(chara >= 0x0000 && chara <= 0x007f) {
				lenName++;
			} else {
				lenName += 2;
			}
		}
		int pasNameX = (int)(width-sName*lenName*0.5)/2;
		int lenMean=0;
		length = strMean.length();
		for(i=0; i<length; i++) {
			chara = strMean.codePointAt(i);
			if(chara >= 0x0000 && chara <= 0x007f) {
				lenMean++;
			} else {
				lenMean += 2;
			}
		}
		int pasMeanX = (int)(width-sMean*lenMean*0.5)/2;
		int lenReward=0;
		length = strReward.length();
		for(i=0; i<length; i++) {
			chara = strReward.codePointAt(i);
			if(chara >= 0x0000 && chara <= 0x007f) {
				lenReward++;
			} else {
				lenReward += 2;
			}
		}
		int pasRewardX = (int)(width-sReward*lenReward*0.5)/2;
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Bitmap window = asloader.loadImage(STR_SYSTEM+"WindowResult.png");
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(window, 0, 0, null);
		window.recycle();

		// Dark shadow pass at a 2 px offset, then the pale text on top.
		fontPaint.setColor(Color.rgb(44, 28, 6));
		int shade=2;
		for(i=0; i<2; i++) {
			int pos1 = pasY+shade;
			fontPaint.setTextSize(sName);
			canvas.drawText(strName,pasNameX+shade,pos1, fontPaint);
			pos1 += pasMean;
			fontPaint.setTextSize(sMean);
			canvas.drawText(strMean,pasMeanX+shade,pos1, fontPaint);
			pos1 += pasReward;
			fontPaint.setTextSize(sReward);
			canvas.drawText(strReward,pasRewardX+shade,pos1, fontPaint);
			fontPaint.setColor(Color.rgb(255, 232, 155));
			shade = 0;
		}
		return bmp;
	}
	//幸運の報酬を決めて結果リストに追加
	public void goodFortune( boolean _flag ) {
		States result = new States();
		if(_flag) {
			result.mLife = RESULT_NUMBER;
			result.mAtk = resultNum;
		} else {
			lucky++;
			result.mLife = RESULT_LUCKY;
			result.mAtk = lucky;
		}
		int prob = (int)(Math.random()*100+1);
		if(prob < 40) {
			if(_flag) {
				// Money is stored as a negative code; with advLv 10 and _flag true it is
				// (10..20)*60, giving -600 to -1199.
				result.mSpeed = (int)((Math.random()*advLv+10)*(advLv+50)) * -1;
			} else {
				result.mSpeed = (int)((Math.random()*advLv+1)*(Math.random()*advLv+1)) * -1;
			}
		} else if(prob < 75) {
			if(_flag) {
				if( Math.random()*100+1 > 80 ){
					// With a 20% chance the metal index comes from a range that grows with level:
					// advLv/19 clamped to 2..9, so advLv 100 gives 100..104, then +2 gives
					// 102..106, capped at 110; otherwise the code is the fixed 112.
					prob = Math.min(Math.max(advLv/19, 2), 9);
					result.mSpeed = (int)(100.0+Math.random()*prob);
					result.mSpeed = Math.min(result.mSpeed+2, 110);
				} else {
					result.mSpeed = 112;
				}
			} else {
				if( Math.random()*100+1 > 95 ){
					// The plain luck roll reaches the level-based metal only 5% of the time,
					// otherwise the fixed 114.
					prob = Math.min(Math.max(advLv/19, 2), 11);
					result.mSpeed = (int)(100.0+Math.random()*prob);
					result.mSpeed = Math.min(result.mSpeed, 110);
				} else {
					result.mSpeed = 114;
				}
			}
		} else if( prob < 90 ) {
			if(_flag) {
				// Material code = 1000 + random 0..15 + (advLv/6 clamped to 15..29); advLv 60
				// gives 1015 to 1029. The 1044 cap keeps the index below MAX_MATERIAL.
				prob = Math.min(Math.max(advLv/6,15),29);
				result.mSpeed = (int)(1000.0+Math.random()*15+prob);
				result.mSpeed = Math.min(result.mSpeed, 1044);
			} else {
				prob = Math.min(Math.max(advLv/6,15),44);
				result.mSpeed = (int)(1000.0+Math.random()*prob);
				result.mSpeed = Math.min(result.mSpeed, 1044);
			}
		} else {
			// (int)(random*2) is 0 or 1, giving code 1 or 11; code 1 may become 2, so the boost is
			// HP +5, HP +10 or attack +1%.
			result.mSpeed = (int)(Math.random()*2)*10+1;
			if(result.mSpeed < 10) {
				result.mSpeed = (int)(result.mSpeed+Math.random()*2);
			}
		}
		resultList.add(result);
	}
	//章クリチェック
	public boolean adventureChapterCheck() {
		boolean flag = false;
		switch(chapterAdvFlag) {
		case 0:
			if(dungeonRoom[0][2]) flag = true;
			break;
		case 1:
			if(dungeonRoom[1][0]) flag = true;
			break;
		case 2:
			if(dungeonRoom[1][4]) flag = true;
			break;
		case 3:
			if(dungeonRoom[2][0]) flag = true;
			break;
		case 4:
			if(dungeonComp[2][1] >= 1170) flag = true;
			break;
		case 5:
			if(dungeonRoom[3][0]) flag = true;
			break;
		case 6:
			if(dungeonComp[3][2] >= 3440) flag = true;
			break;
		case 7:
			if(dungeonRoom[4][0]) flag = true;
			break;
		case 8:
			if(dungeonRoom[4][3]) flag = true;
			break;
		case 9:
			if(dungeonRoom[5][0]) flag = true;
			break;
		case 10:
			if(dungeonComp[5][3] >= 680) flag = true;
			break;
		case 11:
			if(dungeonRoom[6][0]) flag = true;
			break;
		case 12:
			if(dungeonComp[6][4] >= 980) flag = true;
			break;
		case 13:
			if(dungeonRoom[7][0]) flag = true;
			break;
		case 14:
			if(dungeonRoom[8][0]) flag = true;
			break;
		case 15:
			if(dungeonComp[8][7] >= 260) flag = true;
			break;
		}
		
		if(flag) { //クリア
			States resChap = new States();
			resChap.mLife = RESULT_ADV_CHAP;
			int[] sizes = new int[asloader.loadNumber("Data/Result/ResultAdventure.txt")];
			// The reward code for each chapter is read from the data file by chapter index.
			int[] result = asloader.loadNumbers("Data/Result/ResultAdventure.txt");
			resChap.mAtk = chapterAdvFlag;
			resChap.mSpeed = result[resChap.mAtk];
			resultList.add(resChap);
			chapterAdvFlag++;
			newAdvFlag = 2;
		}
		
		return flag;
	}
	//章クリチェック
	public boolean weaponChapterCheck(StatesWeapon _wepSt) {
		// Each weapon chapter needs the given weapon's attack or life to reach a threshold; a
		// clear adds a RESULT_WEP_CHAP record with its reward code, moves to the next chapter and
		// sets newWepFlag to 2.
		boolean flag = false;
		switch(chapterWepFlag) {
		case 0:
			if(_wepSt.itm.st.mAtk >= 300) flag = true;
			break;
		case 1:
			if(_wepSt.itm.st.mLife >= 300) flag = true;
			break;
		case 2:
			if(_wepSt.itm.st.mAtk >= 500) flag = true;
			break;
		case 3:
			if(_wepSt.itm.st.mAtk >= 800) flag = true;
			break;
		case 4:
			if(_wepSt.itm.st.mLife >= 1000) flag = true;
			break;
		case 5:
			if(_wepSt.itm.st.mAtk >= 1250) flag = true;
			break;
		case 6:
			if(_wepSt.itm.st.mAtk >= 2000) flag = true;
			break;
		case 7:
			if(_wepSt.itm.st.mLife >= 2250) flag = true;
			break;
		case 8:
			if(_wepSt.itm.st.mAtk >= 4000) flag = true;
			break;
		case 9:
			if(_wepSt.itm.st.mAtk >= 6000) flag = true;
			break;
		case 10:
			if(_wepSt.itm.st.mAtk >= 8000) flag = true;
			break;
		case 11:
			if(_wepSt.itm.st.mAtk >= 10000) flag = true;
			break;
		case 12:
			if(_wepSt.itm.st.mAtk >= 12000) flag = true;
			break;
		}
		
		if(flag) { //クリア
			States resChap = new States();
			resChap.mLife = RESULT_WEP_CHAP;
			int[] sizes = new int[asloader.loadNumber("Data/Result/ResultWeapon.txt")];
			int[] result = asloader.loadNumbers("Data/Result/ResultWeapon.txt");
			resChap.mAtk = chapterWepFlag;
			resChap.mSpeed = result[resChap.mAtk];
			resultList.add(resChap);
			chapterWepFlag++;
			newWepFlag = 2;
		}
		
		return flag;
	}
	//1時間でフリークエストリフレッシュ
	public void requestTimeKeeper() {
		// Works in whole minutes: a quest older than 60 minutes expires unless it is the accepted
		// quest, then the first empty slot may be refilled.
		if(mFrame % 200 == 0) {
			long nowTime = System.currentTimeMillis() / 60000;
			final int keepTime = 60;
			for(int i=0; i<MAX_REQUEST; i++) {
				// Expire when the time is up and either no quest is accepted or this slot's number
				// is not the accepted one.
				if(nowTime - freeQuest[i].startTime > keepTime
						&& (! actQuest.mFlag || freeQuest[i].mNum != actQuest.mNum) ) {
					freeQuest[i].mFlag = false;
				}
			}
			int cnt=0;
			// Finds the first empty slot; cnt equal to MAX_REQUEST means every slot is full.
			for(cnt=0; cnt<MAX_REQUEST; cnt++) {
				if(freeQuest[cnt].mFlag) continue;
				break;
			}
			// The chance is fame/10000 per attempt, so fame 100 gives about 1% every 200 frames.
			if(cnt < MAX_REQUEST)	makeFreeQuest(cnt, fame);
		}
	}
	//再開時用フリークエスト時間調整
	public void resumeRequestKeeper() {
		// Only runs once tutorial step 3 is done. Expired quests are cleared first, then one
		// refill attempt is made per minute spent away.
		if(tutorialFlag[3]) {
			long resumeTime = System.currentTimeMillis() / 60000;
			final int keepTime = 60;
			for(int i=0; i<MAX_REQUEST; i++) {
				if(freeQuest[i].mFlag && resumeTime - freeQuest[i].startTime > keepTime) {
					freeQuest[i].mFlag = false;
				}
			}
			dataManager.loadTime();
			// resumeTime becomes the minutes since endTime; 30 minutes away with fame 50 gives 30
			// attempts at (50*2+100)/10000 = 2% each.
			resumeTime -= endTime;
			int cnt=0;
			for(cnt=0; cnt<MAX_REQUEST; cnt++) if(freeQuest[cnt].mFlag) continue; else break;
			for(int i=0; i<resumeTime && cnt<MAX_REQUEST; i++) {
				// After a success the scan finds the next empty slot, and the loop stops once all
				// slots are full.
				if(makeFreeQuest(cnt, fame*2+100)) {
					for(cnt=0; cnt<MAX_REQUEST; cnt++) if(freeQuest[cnt].mFlag) continue; else break;
				}
			}
		}
	}
	public boolean makeFreeQuest( int _num, int _per) {
		// Succeeds with chance _per/10000; on success it builds a quest, stores it in slot _num
		// and returns true, otherwise the slot is left as it was.
		if( _per > Math.random()*10000.0 ) {
			int condNum,clientNum,questLv;
			String[] client = asloader.loadSentence("Data/Request/Chara.txt");
			StatesRequest quest = new StatesRequest();
			// Quest level is the lower of 0.75*fame+1 and a random value from 1 to fame+1; fame 40
			// gives at most 31.
			questLv = (int)( Math.min( fame*0.75F+1, Math.random()*fame+1 ) );
			// Higher levels reach higher client indexes, capped at 10: level 20 gives 0 to 3.
			clientNum = (int)Math.min(10, Math.random()*(questLv/5) );
			quest.mClient = "委托人：" +client[clientNum];
			quest.mFlag = true;
			quest.mNum = _num;
			// One to four conditions, more likely at higher levels.
			condNum = Math.min(4, (int)((Math.random()*10+Math.random()*questLv)/15)+1);
			//条件が condNum 個決まるまで抽選する
			for(int i2=0; i2<condNum && questLv != 0; ) {
				int prob = (int)(Math.random()*4);
				int lv = (int)(Math.random()*questLv) /2 ;
				lv = Math.max(lv, 1);
				switch(prob) {
				case 0:
					if(quest.mLife == 0) {
						// Life requirement of 90 to 115 per level: lv 4 gives 360 to 460.
						quest.mLife = (int)(lv*(90+Math.random()*25));
						questLv -= lv;
						i2++;
					} else if(quest.mAtk == 0) {
						quest.mAtk = (int)(lv*(200+Math.random()*60));
						// One attack requirement in ten is flipped negative, which later marks the
						// weapon as decorative.
						if(Math.random()*10 < 1) quest.mAtk*=-1;
						questLv -= lv;
						i2++;
					}
					break;
				case 1:
					if(quest.mAtk == 0) {
						quest.mAtk = (int)(lv*(200+Math.random()*60));
						if(Math.random()*10 < 1) quest.mAtk*=-1;
						questLv -= lv;
						i2++;
					} else if(quest.matNum == 999) {
						// Metal index range is (lv/3) mod 11; lv below 3 gives 0 and so metal 0.
						int metal = lv/3%11;
						quest.matNum = (int)(Math.random()*metal);
						questLv -= lv;
						i2++;
					}
					break;
				case 2:
					if(quest.mSpeed == 0) {
						// Speed requirements start above 700 (lv 3 gives 850 to 910); 30% are
						// flipped negative for a slow weapon.
						quest.mSpeed = (int)(lv*(50+Math.random()*20)+700);
						if(Math.random()*10 < 3) quest.mSpeed*=-1;
						questLv -= lv;
						i2++;
					} else if(quest.mLife == 0) {
						quest.mLife = (int)(lv*(90+Math.random()*25));
						questLv -= lv;
						i2++;
					}
					break;
				case 3:
					if(quest.matNum == 999) {
						int metal = lv/3%11;
						quest.matNum = (int)(Math.random()*metal);
						questLv -= lv;
						i2++;
					} else if(quest.mSpeed == 0) {
						quest.mSpeed = (int)(lv*(50+Math.random()*20)+700);
						if(Math.random()*10 < 3) quest.mSpeed*=-1;
						questLv -= lv;
						i2++;
					}
					break;
				}
			}
			double rate = 1.0;
			// Per-client changes: clients 9, 4 and 7 double the reward, force metal 2 and may flip
			// a positive attack; client 5 forces a stronger positive attack and a negative speed
			// at a 1.2 rate; client 0 pays 0.7.
			if(clientNum == 9 || clientNum == 4 || clientNum == 7) {
				if(quest.mAtk > 0) {
					if(Math.random() >= 0.5) {
						quest.mAtk *= -1;
					}
				}
				rate = 2.0;
				quest.matNum = 2;
			} else if(clientNum == 5) {
				if(quest.mAtk < 0) quest.mAtk *= -1;
				quest.mAtk = (int)( quest.mAtk*1.2 );
				if(quest.mSpeed > 0) quest.mSpeed *= -1;
				rate = 1.2f;
			} else if(clientNum == 2 || clientNum == 7) {
				// With no life condition, a speed or attack condition is turned into life: speed
				// 900 gives life (900-700)*2.5 = 500, attack 400 gives 300. Then the metal index
				// is halved.
				if(quest.mLife == 0) {
					if(quest.mSpeed  != 0) {
						if(quest.mSpeed < 0) quest.mSpeed *= -1;
						quest.mLife = (int)( (quest.mSpeed-700) *2.5);
						quest.mSpeed = 0;
					} else if(quest.mAtk != 0) {
						if(quest.mAtk < 0) quest.mAtk *= -1;
						quest.mLife = (int)( quest.mAtk*0.75 );
						quest.mAtk = 0;
					}
				}
				if(quest.matNum != 999) quest.matNum /= 2;
				if(clientNum == 2) rate = 0.8f;
			} else if(clientNum == 0) {
				rate = 0.7f;
			}
			String name = "";
			// The name is built from one piece per condition, and each condition adds to the
			// reward: attack in full, a negative attack half its size, life times 1.1, speed above
			// 700 times 2.3.
			if( quest.mAtk > 0) {
				name += "战斗用的";
				quest.reward += quest.mAtk;
				// Attack text index is attack/300, capped at 29.
				int i = Math.min(quest.mAtk/300, 29);
				String[] atk = asloader.loadSentence("Data/Request/Attack.txt");
				quest.mStrAtk = atk[i];
			} else if( quest.mAtk<0 ) {
				name += "装饰用的";
				quest.reward = (int)(quest.reward - quest.mAtk*0.5);
				quest.mStrAtk = "尽可能弱";
			}
			if(quest.mLife > 0) {
				if( quest.mLife >= 3000) {
					name += "不会折断";
				} else if(quest.mLife >= 1500) {
					name += "结实的";
				} else {
					name += "耐久的";
				}
				quest.reward = (int)(quest.reward + quest.mLife*1.1f);
				quest.mStrLife = quest.mLife + "　以上";
			}
			if(quest.mSpeed > 0) {
				name += "容易使用";
				quest.reward = (int)(quest.reward + (quest.mSpeed - 700)*2.3f );
				int i = Math.min( (quest.mSpeed - 700) / 100, 19 );
				
				String[] speed = asloader.loadSentence("Data/Request/Speed.txt");
				quest.mStrSpeed = speed[i];
			} else if( quest.mSpeed<0 ) {
				name += "慢";
				// Speeds here are -700 or lower, so this adds |speed|-600; -800 adds 200.
				quest.reward -= quest.mSpeed+600;
				quest.mStrSpeed = "极可能慢";
			}
			if(quest.matNum != 999) {
				StatesItem metal = asloader.loadItem("Data/Metal/Metal"+quest.matNum+".txt");
				name += metal.st.mName + "制的";
				// A metal adds (m² + 3 + random 0..2m) * 60; metal 2 adds 420 to 660.
				quest.reward += (int)( (quest.matNum*quest.matNum + 3 + Math.random()*quest.matNum*2)*60 );
			}
			quest.mName = name + "武器";
			// Then the client rate, then 1.5 times max(1, fame/35), then 1 + 0.3 per condition:
			// base 1000 at rate 1 and fame 70 gives 3000, and two conditions make it 4800.
			quest.reward = (int)( quest.reward*rate );
			rate = Math.max( 1.0f, fame/35.0f );
			quest.reward = (int)( quest.reward*(1.5*rate) );
			quest.reward = (int)( quest.reward * (1.0+condNum*0.3) );
			freeQuest[_num] = quest;
			freeQuest[_num].mNum = _num;
			return true;
		}
		return false;
		
	}
	
	/**
	 * Builds 80x80 icon buttons for metals and then materials in rows of 8, placed one screen to
	 * the right (x starts at 40+SCREEN_X) so slideItemBook can bring them in. Materials sit 200 px
	 * below the metals. Only owned, seen items get buttons unless _flag is true, and unseen items
	 * show as black shapes.
	 */
	public void createItemBook(ObjectButton[] _listMetal, StatesItem[] _listStMetal, ObjectButton[] _listMat, StatesItem[] _listStMat, boolean _flag, int _y) {
		Bitmap metal = asloader.loadImage("Graphic/Item/ItemMetal.png");
		Bitmap mat = asloader.loadImage("Graphic/Item/ItemMaterial.png");
		Bitmap base = asloader.loadImage("Graphic/Item/IconBase.png");
		Bitmap window = createWindowImage(80, 80, asloader.loadImage(STR_SYSTEM+"WindowSelect.png"));
		Rect metalSrc = new Rect(0,0,64,64);
		Rect metalDst = new Rect(8,8,72,72);
		Rect matSrc = new Rect(0,0,48,48);
		Rect matDst = new Rect(16,16,64,64);
		// Seen flags are updated first so items just gained pass the filter below.
		checkItemFlag(true);
		for(int i=0,i2=0; i<MAX_METAL; i++) {
			_listStMetal[i] = new StatesItem();
			_listStMetal[i] = asloader.loadItem("Data/Metal/Metal"+i+".txt");
			if( ! ( (flagMetal[i] && carryMetal[i] > 0) || _flag ) ) continue;
			Bitmap bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(window, 0, 0, null);
			// Metal icons are 64 px cells along one row of the sheet, selected by item index.
			metalSrc.offsetTo(i*64, 0);
			canvas.drawBitmap(base, 8F, 8F, null);
			Paint paint = new Paint();
			if(! flagMetal[i]) {
				// Multiply by 0 and add black turns every pixel black while keeping its alpha.
				ColorFilter filter = new LightingColorFilter(0, Color.BLACK);
				paint.setFilterBitmap(true);
				paint.setColorFilter(filter);
			}
			canvas.drawBitmap(metal, metalSrc, metalDst, paint);
			if(flagMetal[i]) {
				String num;
				int carry = carryMetal[i];
				// Counts below 10 get a leading space; a black shadow is drawn at (41,71), then
				// the count in red at 20+, yellow at 15 to 19, gray at 0 or less, else white.
				if(carry < 10) num = " "+carry;
				else num = ""+carry;
				fontPaint.setTextSize(24.0F); fontPaint.setColor(Color.BLACK);
				canvas.drawText(num, 41, 71, fontPaint);
				if(carry >= 20) fontPaint.setColor(Color.RED);
				else if(carry >= 15) fontPaint.setColor(Color.YELLOW);
				else if(carry <= 0) fontPaint.setColor(Color.GRAY);
				else fontPaint.setColor(Color.WHITE);
				canvas.drawText(num, 39, 69, fontPaint);
			}
			// i2 counts only shown items, so buttons pack with no gaps: i2 = 9 lands at column 1,
			// row 1.
			_listMetal[i2] = new ObjectButton( bmp, 1.0, 40+SCREEN_X+(i2%8)*80,_y+(i2/8)*80);
			
			if( ! flagMetal[i] ) {
				_listMetal[i2].mFrame = 15;
			} else {
				_listMetal[i2].mFrame = 25;
			}
			_listMetal[i2].mFlag = ObjectBase.WAIT;
			_listMetal[i2].mNum = i;
			i2++;
		}
		metal.recycle();
		// Reset because the material loop draws the icon base using metalSrc and metalDst.
		metalSrc.offsetTo(0, 0);
		for(int i=0,i2=0; i<MAX_MATERIAL; i++) {
			_listStMat[i] = new StatesItem();
			_listStMat[i] = asloader.loadItem("Data/Material/Material"+i+".txt");
			if( ! ((flagMat[i] && carryMat[i] > 0) || _flag) ) continue;
			Bitmap bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(window, 0, 0, null);
			matSrc.offsetTo(i*48, 0);
			canvas.drawBitmap(base, metalSrc, metalDst, null);
			Paint paint = new Paint();
			if(! flagMat[i]) {
				ColorFilter filter = new LightingColorFilter(0, Color.BLACK);
				paint.setFilterBitmap(true);
				paint.setColorFilter(filter);
			}
			canvas.drawBitmap(mat, matSrc, matDst, paint);
			if(flagMat[i]) {
				String num;
				int carry = carryMat[i];
				if(carry < 10) num = " "+carry;
				else num = ""+carry;
				fontPaint.setTextSize(24.0F); fontPaint.setColor(Color.BLACK);
				canvas.drawText(num, 41, 71, fontPaint);
				if(carry >= 20) fontPaint.setColor(Color.RED);
				else if(carry >= 15) fontPaint.setColor(Color.YELLOW);
				else if(carry <= 0) fontPaint.setColor(Color.GRAY);
				else fontPaint.setColor(Color.WHITE);
				canvas.drawText(num, 39, 69, fontPaint);
			}
			_listMat[i2] = new ObjectButton( bmp, 1.0, 40+SCREEN_X+(i2%8)*80,_y+200+(i2/8)*80);
			
			if( ! flagMat[i] ) {
				_listMat[i2].mFrame = 7;
			} else {
				_listMat[i2].mFrame = 25;
			}
			_listMat[i2].mFlag = ObjectBase.WAIT;
			_listMat[i2].mNum = i;
			i2++;
		}
		base.recycle();
		mat.recycle();
		window.recycle();
		// Puts the scene back in its normal state once the book is built.
		mFlag = ENABLE;
	}
	
	/**
	 * Moves both grids to the origin (_x,_y) with the same layout as createItemBook.
	 */
	public void slideItemBook(ObjectButton[] _listMetal, ObjectButton[] _listMat, int _x, int _y) {
		for(int i=0,max=_listMetal.length; i<max; i++) {
			_listMetal[i].slide(-1, 40+_x+(i%8)*80,_y+(i/8)*80);
		}
		for(int i=0,max=_listMat.length; i<max; i++) {
			_listMat[i].slide(-1, 40+_x+(i%8)*80,_y+200+(i/8)*80);
		}
	}
	
	/**
	 * Fills _menu[0..4] with buttons and _menu[5] with a gradation strip along the bottom,
	 * returning whether any weapon slot is stocked. Each button sheet holds two frames side by
	 * side, so widths are halved; the current scene's button shows the second frame with flag 9.
	 */
	public boolean createMenu(ObjectButton[] _menu, int _now) {
		_menu[5] = new ObjectButton(asloader.loadImage(STR_SYSTEM+"Gradation.png"), 1.0, SCREEN_X/2, SCREEN_Y-50);
		_menu[5].mDst.right = SCREEN_X/2+SCREEN_X; _menu[5].mHalfWidth = SCREEN_X/2;
		int i;
		int wepStock = 0;
		for(i=0; i<MAX_WEAPON; i++) {
			if(wepFlag[i] == 3) wepStock++;
		}
		for(i=0; i<MAX_MENU; i++) {
			// Buttons sit 110 px apart with extra gaps after the second and third: x = 50, 160,
			// 320, 480, 590.
			float x = i*110+50, y = SCREEN_Y-50;
			if(i == 2) x += 50F;
			else if(i>2) x += 100F;
			_menu[i] = new ObjectButton(asloader.loadImage(STR_BUTTON+"ButtonMenu"+i+".png"), 1.0, x, y);
			_menu[i].mHalfWidth /= 2; _menu[i].width /= 2;
			_menu[i].mSrc.right /= 2;
			_menu[i].mDst.offsetTo(0, 0);
			_menu[i].mDst.right /= 2;
			if(i == _now) {
				_menu[i].mSrc.offsetTo(_menu[i].width, 0);
				_menu[i].mFlag = 9;
			}
		}
		// Flag 7 locks a button: item storage until tutorial 1 and at least one seen item, the
		// shop (3) until tutorial 2, and button 4 when no weapon is stocked.
		if( !tutorialFlag[1] || !checkItemFlag(false) ) {
			_menu[1].mFlag = 7;
		}
		if( !tutorialFlag[2] ) {
			_menu[3].mFlag = 7;
		}
		if(wepStock == 0) {
			_menu[4].mFlag = 7;
		}
		return wepStock > 0;
	}
	public void drawMenu(ObjectButton[] _menu, Canvas _canvas) {
		final int X=10,Y=12;
		int y = _menu[0].mHalfHeight + Y;
		// Badge alpha pulses between 150 and 250 with a sine of the frame count.
		int alpha = (int)(200+Math.sin(mFrame/3.0f)*50);
		ObjectBase.anti.setAlpha(alpha);
		//tutoflag
		if(_menu[4].mFrame == 7) {
			_canvas.drawBitmap(asloader.bmpList.get(0), _menu[0].mPosX + X, _menu[0].mPosY - y, ObjectBase.anti);
		}
		int cnt=0;
		for(int i=0,max=freeQuest.length; i<max; i++) {
			if(freeQuest[i].mFlag) {cnt++;}
		}
		// With any active free quest and button 3 shown (mFrame 24 or more), its badge shows "C"
		// while requestFlag is set, otherwise the number of active quests.
		if(cnt > 0 && _menu[3].mFrame >= 24) {
			_canvas.drawBitmap(asloader.bmpList.get(0), _menu[3].mPosX + X, _menu[3].mPosY - y, ObjectBase.anti);
			Paint paint = new Paint();
			if(requestFlag > 0) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(25.0F);
				_canvas.drawText("C", _menu[3].mPosX + 26, _menu[3].mPosY - 28, paint);
			} else {
				paint.setColor(Color.WHITE);
				paint.setTextSize(25.0F);
				_canvas.drawText(""+cnt, _menu[3].mPosX + 27, _menu[3].mPosY - 28, paint);
			}
		}
		// Badge over button 2 while result records are waiting.
		if(resultList.size() > 0 && _menu[2].mFrame >= 24) {
			_canvas.drawBitmap(asloader.bmpList.get(0), _menu[2].mPosX + X + 50F, _menu[2].mPosY - y, ObjectBase.anti);
		}
	}
	public void sceneMenu() {
		// Builds the next scene from mNext; the new scene adds itself to sceneList in its
		// constructor. Returning to the menu from the shop passes 3, otherwise -1.
		switch(mNext) {
		case FORGE:
			new SceneCompose();
			break;
		case ITEM:
			new SceneStorage();
			break;
		case SHOP:
			new SceneShop(null);
			break;
		case MENU:
			if(getScene() == scene.SHOP) {
				new SceneMenu(3);
			} else {
				new SceneMenu(-1);
			}
			break;
		case DUNGEON:
			new SceneSelectDungeon();
			break;
		}
	}
	/**
	 * Takes the first button that holds the point and has mFrame 25 or more. It starts the scene
	 * change, grows the button and stores its index in mNext, then returns true. Button 0 also
	 * sets the other buttons to DAMAGE and plays the OK sound. Returns false if no button is hit.
	 */
	public boolean touchMenu(ObjectButton[] _menu, int x, int y) {
		int i;
		boolean result = true;
		for(i=0; i<MAX_MENU; i++) {
			if( ! _menu[i].mDst.contains(x, y) ) { continue; }
			if(_menu[i].mFrame < 25) continue;
			changeScene();
			_menu[i].sizeUp(1);
			mNext = (char) i;
			if(i == 0) {
				for(int i2=1; i2 < MAX_MENU; i2++) _menu[i2].mFlag = ObjectBase.DAMAGE;
				Audio.sound(AudioControl.SE_OK, 0.8f, 1.0f);
			} else {
				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
			}
			return result;
		}
		result = false;
		return result;
	}
	/**
	 * Draws the option paper with headings and credits, then fills the option slots listed at
	 * MAX_OPTION and sets mFlag to OPTION_FLAG.
	 */
	public void createOption(ObjectButton[] _option) {
		Bitmap paper = asloader.loadImage("Graphic/Option/OptionPaper.png");
		Bitmap bmp = Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888);
		Rect paperDst = new Rect(0, 0, paper.getWidth(), paper.getHeight());
		Canvas bmpCanvas = new Canvas(bmp);
		bmpCanvas.drawBitmap(paper, null, paperDst, null);
		paper.recycle();
		
		Bitmap option = asloader.loadImage("Graphic/Option/FontOption.png");
		Bitmap credit = asloader.loadImage("Graphic/Option/FontCredit.png");
		bmpCanvas.drawBitmap(option, 40, 52, null);
		bmpCanvas.drawBitmap(credit, 40, 220, null);
		option.recycle(); credit.recycle();
		
		String[] creLines = asloader.loadSentence("Data/Link/Member.txt");
		int pasX=40,pasNameX=290,pasY=280,shade=2;
		int space = 38, name = 48, size = 28;
		// Credit lines alternate: even lines in the left column at x 40 moving down 38 px, odd
		// lines in the right column at x 290 moving down 48. The first pass is a white shadow at a
		// 2 px offset, the second uses darker colors for each column.
		fontPaint.setTextSize(size); fontPaint.setColor(Color.WHITE);
		for(int i=0; i<2; i++) {
			int pos1,pos2,pos3,end = creLines.length;
			pos1 = pasX + shade; pos2 = pasNameX + shade; pos3 = pasY + shade;
			for(int i2=0; i2<end; i2++) {
				if(i2%2 == 0) {
					if(i==1) fontPaint.setColor(Color.rgb(48, 34, 26));
					bmpCanvas.drawText(creLines[i2], pos1 + shade, pos3, fontPaint);
					pos3 += space;
				} else {
					if(i==1) fontPaint.setColor(Color.rgb(18, 6, 2));
					bmpCanvas.drawText(creLines[i2], pos2 + shade, pos3, fontPaint);
					pos3 += name;
				}
			}
			shade = 0;
		}
		
		_option[MAX_OPTION-1] = new ObjectButton(bmp, 1.0, SCREEN_X/2, SCREEN_Y/2);
		_option[MAX_OPTION-1].adFlag = true;
		_option[OPTION_INIT] = new ObjectButton(asloader.loadImage("Graphic/Option/ButtonInit.png"), 1.0, 470, 110);
		_option[OPTION_INIT].adFlag = true;
		_option[OPTION_GRAPHIC] = new ObjectButton(asloader.loadImage("Graphic/Option/GraphicMode.png"), 1.0, SCREEN_X/2, 194);
		_option[OPTION_GRAPHIC].width /= 2; _option[OPTION_GRAPHIC].mHalfWidth /= 2; _option[OPTION_GRAPHIC].mSrc.right /= 2;
		_option[OPTION_GRAPHIC].mDst.offsetTo(0, 0);_option[OPTION_GRAPHIC].mDst.right /= 2;
		_option[OPTION_GRAPHIC].adFlag = true;
		// The graphic button shows its second frame when high draw mode is off.
		if(! GameRun.drawHighMode) {
			_option[OPTION_GRAPHIC].mSrc.offsetTo(_option[OPTION_GRAPHIC].width, 0);
		}
		_option[OPTION_BACK] = new ObjectButton(asloader.loadImage(STR_BUTTON+"ButtonBack.png"), 1.0, SCREEN_X-130, SCREEN_Y-120);
		_option[OPTION_BACK].adFlag = true;
		for(int i=0,y=350; i<7; i++) { 
			_option[i+OPTION_LINK] = new ObjectButton(asloader.loadImage("Graphic/Option/ButtonLink.png"), 1.0, 174, y);
			// The third link button (slot 5) is set to WAIT and does not get adFlag.
			if(i != 2) {
				_option[i+OPTION_LINK].adFlag = true;
			} else {
				_option[i+OPTION_LINK].mFlag = ObjectBase.WAIT;
			}
			y+=86;
		}
		mFlag = OPTION_FLAG;
	}
	public ObjectDialog createOptionDecide() {
		// Yes/no dialog asking to reset the game; mFlag moves to OPTION_DECIDE so touchOption
		// reads the next tap as the answer.
		ObjectDialog dialog = new ObjectDialog(createWindowImage(560, 160, asloader.loadImage(STR_SYSTEM+"WindowMenu.png")),
				SCREEN_X/2, SCREEN_Y/2-200,
				asloader.loadSentence("Data/Dialog/Question/OptionInit.txt"),
				asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"), ObjectDialog.Q_CLOSE, true, true, true);
		mFlag = OPTION_DECIDE;
		return dialog;
	}
	/**
	 * Returns true only when a reset is confirmed. In the confirm state, any tap outside YES
	 * counts as NO. In the panel state, the reset button sets flag 90, the graphic button toggles
	 * GameRun.drawHighMode, back closes the panel, and a link button sets GameRun.linkURL.
	 */
	public boolean touchOption(ObjectButton[] _option, ObjectDialog _dialog, int x, int y) {
		boolean result = true;
		if(mFlag == OPTION_DECIDE) {
			if( _dialog.mChoices[ObjectDialog.YES].mDst.contains(x, y) ) {
				_dialog.select(ObjectDialog.YES); _dialog.dead = true;
				Audio.sound(AudioControl.SE_OK, 0.8f, 1.0f);
				// Confirming resets all game state to a new game.
				clearStaticField();
				mFlag = OPTION_FLAG;
				return result;
			} else {
				_dialog.select(ObjectDialog.NO); _dialog.dead = true;
				Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1.0f);
				mFlag = OPTION_FLAG;
			}
		} else if(mFlag == OPTION_FLAG) {
			if( _option[OPTION_INIT].mDst.contains(x, y) ) {
				//初期化確認ダイアログの生成待ち
				mFlag = 90;
			} else if( _option[OPTION_GRAPHIC].mDst.contains(x, y) ) {
				Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1.0f);
				if( GameRun.drawHighMode ) {
					GameRun.drawHighMode = false;
					_option[OPTION_GRAPHIC].mSrc.offsetTo(_option[OPTION_GRAPHIC].width, 0);
				} else {
					GameRun.drawHighMode = true;
					_option[OPTION_GRAPHIC].mSrc.offsetTo(0, 0);
				}
			} else if( _option[OPTION_BACK].mDst.contains(x, y) ) {
				// Every option slot is nulled, so createOption must run again before the panel is
				// reopened.
				for(int i=0; i<MAX_OPTION; i++) {
					_option[i].mFlag = ObjectBase.DAMAGE;
					_option[i].dead = true;
					_option[i] = null;
				}
				Audio.sound(AudioControl.SE_CANCEL, 0.8f, 1.0f);
				// The title scene resumes with flag 10 (its wait-for-input state) instead of ENABLE.
				if(getScene() == scene.TITLE) mFlag = 10;
				else mFlag = ENABLE;
				return false;
			} else {
				for(int i=0; i<6; i++) {
					if(_option[i+OPTION_LINK].mDst.contains(x, y) && _option[i+OPTION_LINK].mFrame >= 25) {
						GameRun.linkURL = i+1;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Touch hooks are empty by default; scenes override the ones they need.
	 */
	public void onDown(MotionEvent _event) {}
	public void singleTap(MotionEvent _event) {}
	public void scroll( MotionEvent downEv, MotionEvent scrollEv, float distX, float distY ) {}
	public void fling( MotionEvent downEv, MotionEvent fligEv, float _flingX, float _flingY ) {}
	/**
	 * Passes the event to every listed scene, including ones still fading in or out.
	 */
	public static void listGetOnDown(MotionEvent _event) {
		for(SceneBase sceneItem : sceneList) {
			sceneItem.onDown(_event);
		}
	}
	public static void listGetSingleTap(MotionEvent _event) {
		for(SceneBase sceneItem : sceneList) {
			sceneItem.singleTap(_event);
		}
	}
	public static void listGetScroll( MotionEvent downEv, MotionEvent scrollEv, float distX, float distY ) {
		for(SceneBase sceneItem : sceneList) {
			sceneItem.scroll(downEv, scrollEv, distX, distY);
		}
	}
	public static void listGetFling( MotionEvent downEv, MotionEvent fligEv, float _flingX, float _flingY ) {
		for(SceneBase sceneItem : sceneList) {
			sceneItem.fling(downEv, fligEv, _flingX, _flingY);
		}
	}
	// リストを全てUpdate
	public static void listUpdate() {
		// The size is read once, so scenes built during this pass (such as by sceneMenu) are only
		// updated from the next frame; disabled scenes are then removed.
		for(int i=0,max=sceneList.size(); i<max; i++){
			sceneList.get(i).update();
		}
		listRemove();
	}
	// リスト内を描画
	public static void listDraw(Canvas _canvas) {
		// Draw order is list order, so scenes added later are drawn on top.
		for(int i=0,max=sceneList.size(); i<max; i++){
			sceneList.get(i).draw(_canvas);
		}
	}
	//リストから削除
	public static void listRemove() {
		// The index stays put after a removal because the next scene shifts into it.
		for(int i=0; i<sceneList.size(); ) {
			if(sceneList.get(i).mFlag == DISABLE) {
				sceneList.get(i).deleteImage();
				sceneList.remove(i);
			} else {
				i++;
			}
		}
	}
	
	/**
	 * Must run once before any scene. Lists, managers, font and audio are set up, every array is
	 * allocated, clearStaticField writes new-game defaults, then loadData replaces them with saved
	 * values.
	 */
	public static void initStaticField(Context _context, int _x, int _y) {
		sceneContext = _context; SCREEN_X = _x; SCREEN_Y = _y;
		calendar = Calendar.getInstance();
		sceneList = Collections.synchronizedList(new ArrayList<SceneBase>());
		resultList = Collections.synchronizedList(new ArrayList<States>());
		ef = new EffectManager(_context);
		fn = new FontManager();
		typeFace = Typeface.createFromAsset(_context.getAssets(), "Data/Font/JCHW00E.TTC");
		fontPaint = new Paint();
		fontPaint.setTypeface(typeFace);
		fontPaint.setAntiAlias(true);
		Audio = new AudioControl(_context);
		Audio.startUpAudioPlayer();
		Audio.loadSoundList();
		plySt = new States();
		wepFlag = new char[MAX_WEAPON];
		wepSt = new StatesWeapon[MAX_WEAPON];
		for(int i=0; i<MAX_WEAPON; i++) {
			wepSt[i] = new StatesWeapon();
		}
		carryMetal = new char[MAX_METAL];
		flagMetal = new boolean[MAX_METAL];
		carryMat = new char[MAX_MATERIAL];
		flagMat = new boolean[MAX_MATERIAL];
		lockChoice = new boolean[10];
		tutorialFlag = new boolean[MAX_TUTORIAL];
		charaFlag = new char[LIMIT_MAX_CHARA];
		freeQuest = new StatesRequest[MAX_REQUEST];
		for(int i=0; i<MAX_REQUEST; i++) {
			freeQuest[i] = new StatesRequest();
		}
		actQuest = new StatesRequest();
		dungeonRoom = new boolean[MAX_DUNGEON_SEED][MAX_DUNGEON_ROOM];
		dungeonComp = new int[MAX_DUNGEON_SEED][MAX_DUNGEON_ROOM];
		wantedBoss = new boolean[MAX_BOSS];
		resumeFlag = false;
		// Needs plySt, resultList and every array allocated above.
		clearStaticField();
		dataManager = new SaveAndLoad(_context);
		dataManager.loadData();
		for( int i=0; i<MAX_WEAPON; i++ ) {
			// A stocked weapon (flag 3) with no life left is moved back to flag 2.
			if( wepSt[i].itm.st.mLife <= 0 && wepFlag[i] == 3 ) wepFlag[i] = 2;
		}
	}
	
	/**
	 * New-game values for every piece of progress, also used when the player confirms a reset.
	 */
	public static void clearStaticField() {
		advLv = 1;
		advExp = 0;
		// At level 1 the player starts with stats (100, 2, 1).
		plySt.setStates(95+advLv*5,advLv+1,advLv/10+1);
		plySt.mName = " ";
		fame = 0;
		plusHp = 0;
		plusAt = 0;
		plusSp = 0;
		resQuest = 0;
		resWeapon = 0;
		resBreak = 0;
		resDead = 0;
		resKill = 0;
		lucky = 0;
		resultNum=0;
		resGuard=0;
		resCritical=0;
		resDamage=0;
		resultMoney=0;
		resDungeon=0;
		chapterAdvFlag=0;
		chapterWepFlag=0;
		storyFlag=0;
		newWepFlag=1;
		newAdvFlag=1;
		resultList.clear();
		wepSelect = 0;
		for(int i=0; i<MAX_WEAPON; i++) {
			wepSt[i] = new StatesWeapon(); wepFlag[i] = DISABLE;
		}
		// Slot 0 starts at flag 2 and the other slots at DISABLE.
		wepFlag[0] = 2;
		carryMoney = 0;
		for(int i=0; i<MAX_METAL; i++) {
			carryMetal[i] = 0; flagMetal[i] = false;
		}
		for(int i=0; i<MAX_MATERIAL; i++) {
			carryMat[i] = 0; flagMat[i] = false;
		}
		requestFlag = 0;
		for(int i=0; i<MAX_TUTORIAL; i++) {
			tutorialFlag[i] = false;
		}
		for(int i=0,max=lockChoice.length; i<max; i++) {
			lockChoice[i] = false;
		}
		// Choices 0 and 5 start unlocked.
		lockChoice[0] = true; lockChoice[5] = true;
		for(int i=0; i<LIMIT_MAX_CHARA; i++) {
			charaFlag[i] = 0;
		}
		for(int i=0; i<MAX_REQUEST; i++) {
			freeQuest[i] = new StatesRequest();
		}
		actQuest = new StatesRequest();
		for(int i=0; i<MAX_DUNGEON_SEED; i++) {
			for(int i2=0; i2<MAX_DUNGEON_ROOM; i2++) {
				dungeonRoom[i][i2] = false;
				dungeonComp[i][i2] = 0;
			}
		}
		// Dungeon 0, room 5 starts unlocked.
		dungeonRoom[0][5] = true;
		dungeonSelect = 0;
		roomSelect = 0;
		for(int i=0; i<MAX_BOSS; i++) {
			wantedBoss[i] = false;
		}
	}
	//アイテムを所持しているフラグを立てる
	static boolean checkItemFlag(boolean _flag) {
		int i,i2,cnt = 0;
		boolean result = true;
		if(_flag) {
			for(i=0, i2=carryMetal.length; i<i2; i++) {
				if( flagMetal[i] ) cnt++;
				else if(carryMetal[i] > 0) {flagMetal[i] = true; cnt++;}
			}
			for(i=0, i2=carryMat.length; i<i2; i++) {
				if( flagMat[i] ) cnt++;
				else if(carryMat[i] > 0) {flagMat[i] = true; cnt++;}
			}
		} else {
			for(i=0, i2=flagMetal.length; i<i2; i++) {
				if(flagMetal[i]) {cnt++; break;}
			}
			if(cnt == 0) {
				for(i=0, i2=flagMat.length; i<i2; i++) {
					if(flagMat[i]) {cnt++; break;}
				}
			}
		}
		if(cnt > 0) {	result = true;	} else {	result = false;	}
		return result;
	}
	
	//経験値ゲット＆レベルアップ
	public boolean getExperience(int _exp, float _x, float _y) {
		boolean result = false;
		// Gain is the selected weapon's mDropExp times _exp, divided by 100 after the multiply:
		// 150 and 20 give 30.
		advExp += wepSt[wepSelect].itm.mDropExp * _exp/100;
		// Level up when exp goes above twice the level; leftover exp is dropped, so a call gains
		// at most one level, and a rising level-up label and sound are shown at (_x,_y).
		if(advExp > advLv * 2) {
			advExp = 0;
			advLv ++;
			ObjectButton lvup = new ObjectButton(asloader.loadImage("Graphic/Dungeon/FontLevelUp.png"), 1.0, _x, _y);
			lvup.mFlag = ObjectButton.POP_UP;
			lvup.mVecY = -4.0F;	lvup.mFrame = 35;
			Audio.sound(AudioControl.SE_LVUP, 1.0f, 1.3f);
			result = true;
		}
		return result;
	}
}
