/*
 * Runs the storage screen, which pages between three views chosen by mode: the carried weapon with
 * its slot icons, the metal and material item book, and a note of play totals. The constructor
 * builds the lasting objects and the first-visit pointer guide. changeMode slides each view in or
 * out and re-highlights the three top tabs. Item notes and the slot purchase dialog are not built
 * in the touch handlers: onDown and the touch helpers set mFlag to 8, 9 or Q_STORAGE_UPGRADE - 10,
 * together with the shared select index. The next update call then builds the note or dialog and
 * moves to LOOKING_NOTE or Q_STORAGE_UPGRADE, where the following tap closes or answers it.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 倉庫画面
 *
 */
public class SceneStorage extends SceneBase {
	/**
	 * The three views of the screen; mode holds one of them, starts at MODE_WEAPON by default, and
	 * is only assigned in changeMode.
	 */
	final int MODE_WEAPON = 0;
	final int MODE_ITEM = 1;
	final int MODE_RESULT = 2;
	/**
	 * Pixel size of the item note bitmap built by createItemNote; its text positions are centred
	 * against NOTE_WIDTH.
	 */
	final int NOTE_WIDTH = 440, NOTE_HEIGHT = 660;
	/**
	 * mFlag value while an item note is open: update switches to it after building the note, and
	 * the next tap in onDown closes the note and returns to ENABLE.
	 */
	final int LOOKING_NOTE = 10;
	/**
	 * mFlag value while the slot purchase dialog waits for an answer; touchWeaponMode sets mFlag
	 * to this minus 10 (57) so that update builds the dialog first.
	 */
	final int Q_STORAGE_UPGRADE = 67;
	/**
	 * Number of rows in the result note; createResultNote reads this many names from
	 * ResultNote.txt.
	 */
	final int MAX_RESULT = 12;
	final String STR_FORGE = "Graphic/Forge/";
	final String STR_ITEM = "Graphic/Item/";
	private ObjectButton[] mMenu;
	private ObjectMoney mMoney = null;
	/**
	 * Slot prices loaded from SlotWeapon.txt; the price of weapon slot i is costWep[i-1], so entry
	 * 0 belongs to slot 1.
	 */
	private int[] costWep;
	private ObjectButton mWeapon = null,mEquip = null,mWepNote = null;
	/**
	 * One icon button per weapon slot, built in the constructor and moved on or off screen by
	 * changeMode.
	 */
	private ObjectButton[] mWepIcon = null;
	/**
	 * Item book buttons and their item states, filled by createItemBook in startUp; createItemNote
	 * reads mMetalSt or mMatSt by the tapped index.
	 */
	private ObjectButton[] mMetalItem;
	private StatesItem[] mMetalSt;
	private ObjectButton[] mMatItem;
	private StatesItem[] mMatSt;
	/**
	 * Three half-width tab buttons; each image holds two frames side by side, and moving mSrc to x
	 * = width shows the right-hand frame for the active view.
	 */
	private ObjectButton[] mChoice;
	private ObjectButton mItemNote = null,mResultNote = null;
	/**
	 * Rank words for the last metal note, set through rankingState inside createItemNote and drawn
	 * only in its metal branch.
	 */
	private String strAtk,strLife,strSpeed,strCold,strHard;

	/**
	 * wepChoice is the slot whose weapon is shown; carryWeapon is 1 when createMenu reported a
	 * weapon and 0 otherwise, and it chooses what drawWeaponNote prints.
	 */
	private int wepChoice,carryWeapon,mode;
	/**
	 * Set by touchWeaponMode; update then swaps mWeapon for the new choice and clears the flag.
	 */
	private boolean wepChange;
	
	/**
	 * select is the index of the last tap, shared by the touch handlers, update and onDown: a
	 * metal or material index for notes, or a weapon slot for the purchase dialog. tutorial is the
	 * pointer guide step, 99 when the guide was already seen.
	 */
	private int select,tutorial;

	/**
	 * Purchase dialog for a locked slot, built in update and answered in onDown.
	 */
	private ObjectDialog mDecide = null;

	/**
	 * Pointer of the first-visit guide; null when the guide is not running.
	 */
	private ObjectPointing mPoint = null;

	// コンストラクタ
	SceneStorage() {
		// Builds the lasting objects once; the item book arrays are only allocated here and filled
		// later in startUp.
		BG = new ObjectBack(SCREEN_X,SCREEN_Y,
				asloader.loadImage("Graphic/Back/BackAtelier.png"));
		//メニューを作成
		mMenu = new ObjectButton[6];
		// createMenu returns true when a weapon is carried; the weapon image then starts at 1.5
		// screen heights, below the screen, and slides up until its bottom edge is 100 px above
		// the screen bottom.
		if (createMenu(mMenu,ITEM)) {
			//武器があればそれを選択状態に
			mWeapon = new ObjectButton(
					createWeaponImage(wepSt[wepSelect],0.6,false),1,SCREEN_X/2,SCREEN_Y*1.5f);
			mWeapon.slide(25,SCREEN_X/2,SCREEN_Y-mWeapon.mHalfHeight-100);
			carryWeapon = 1;
			wepChoice = wepSelect;
		}else{
			//武器が無ければ
			carryWeapon = 0;
		}
		//ノートのベース作成
		mMoney = new ObjectMoney(true,true);
		// Weapon info window starts above the screen at y = -70 and slides down to y = 220.
		mWepNote =new ObjectButton(
				createWindowImage(640, 140, asloader.loadImage("Graphic/System/WindowNote.png")),1,SCREEN_X/2,-70);
		mWepNote.slide(25,SCREEN_X/2,220);
		//アイコンを選びやすく配置
		mWepIcon = new ObjectButton[MAX_WEAPON];
		// Slot icons stack in a column at x = 110, 100 px apart, starting 100 px above the screen
		// centre; icons of slots other than wepSelect get mFlag 7.
		for(int i=0;i<MAX_WEAPON;i++){
			mWepIcon[i] = new ObjectButton(
					createWeaponButtonImage(i,210,100,true),1,110,SCREEN_Y/2-100+i*100);
			if(wepSelect!=i){
				mWepIcon[i].mFlag = 7;//今装備していないもの
			}
		}
		// The equip mark sits on the icon of the equipped slot; when that weapon's wepFlag is not
		// 3 the mark is put into WAIT, and update keeps its frame at 0.
		mEquip = new ObjectButton(asloader.loadImage("Graphic/Dungeon/Equip.png"),1,mWepIcon[wepSelect].mPosX,mWepIcon[wepSelect].mPosY);
		if(wepFlag[wepSelect] != 3){
			mEquip.mFlag = ObjectBase.WAIT; //使用可能な武器でなければ装備マークの状態を切り替え
		}
		//ItemとMaterialの確認ボタン
		mMetalItem = new ObjectButton[MAX_METAL];
		mMetalSt = new StatesItem[MAX_METAL];
		mMatItem = new ObjectButton[MAX_MATERIAL];
		mMatSt = new StatesItem[MAX_MATERIAL];
		//大ボタン
		mChoice = new ObjectButton[3];
		mChoice[0] = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonWeapon.png"),
				1,SCREEN_X/2-200,102);//今の武器
		// Halving width, half-width and the source and destination rectangles crops the image to
		// one of its two frames; tab 0 starts on the right-hand frame because the screen opens in
		// MODE_WEAPON.
		mChoice[0].width/=2; mChoice[0].mHalfWidth/=2;
		mChoice[0].mSrc.right/=2; mChoice[0].mSrc.offsetTo(mChoice[0].width, 0);
		mChoice[0].mDst.offsetTo(0, 0); mChoice[0].mDst.right/=2;
		mChoice[0].adFlag = true;

		mChoice[1] = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonItem.png"),
				1,SCREEN_X/2-0,102);//マテリアルとアイテム
		mChoice[1].width/=2; mChoice[1].mHalfWidth/=2;
		// Tabs 1 and 2 keep the left-hand frame until changeMode selects them.
		mChoice[1].mSrc.right/=2; mChoice[1].mDst.offsetTo(0, 0);
		mChoice[1].mDst.right/=2; 
		mChoice[1].adFlag = true;

		mChoice[2] = new ObjectButton(asloader.loadImage("Graphic/Button/ButtonBook.png"),
				1,SCREEN_X/2+200,102);//図鑑とか
		mChoice[2].width/=2; mChoice[2].mHalfWidth/=2;
		mChoice[2].mSrc.right/=2; mChoice[2].mDst.offsetTo(0, 0);
		mChoice[2].mDst.right/=2; 
		mChoice[2].adFlag = true;
		//初アイテム選択
		if(!tutorialFlag[2]){
			tutorialFlag[2] = true;
			mPoint = new ObjectPointing(mChoice[1].mPosX,mChoice[1].mPosY+120,180);
			mPoint.pointTap(mChoice[1].mPosY+70,1);
			tutorial =0;
		}else{
			tutorial = 99;
		}

		// Drawing code reads bmpList at index 1, 2 and 3, which are the second to fourth images
		// appended here when the list starts empty.
		costWep = asloader.loadNumbers("Data/Cost/SlotWeapon.txt");
		asloader.loadListImage("Graphic/System/Attention.png");
		asloader.loadListImage("Graphic/System/Subject.png");
		asloader.loadListImage("Graphic/System/Lock.png");
		asloader.loadListImage("Graphic/System/Coin_Small.png");

		ef.loadForgeEffect();

		wepChange = false;
	}

	@Override
	public void init() {
	}

	/**
	 * Runs once per frame: handles the states set by the touch handlers, advances the pointer
	 * guide, and swaps the weapon image when wepChange is set.
	 */
	@Override
	public void update() {
		super.update();
		if(mFlag == ENABLE){
			if(wepFlag[wepSelect] == 3){
				// Pulses the equip mark's frame between 5 and 25 (15 + 10·cos): at mFrame 0 it is
				// 25, and one cycle takes 6π ≈ 19 frames; slide(-1, ...) keeps it on the equipped
				// icon while the icons move between views.
				mEquip.mFrame = (int)(15.0+10*Math.cos(mFrame/3.0f));
				mEquip.slide(-1, mWepIcon[wepSelect].mPosX,  mWepIcon[wepSelect].mPosY);
			}else{
				mEquip.mFrame = 0;
			}
		}else if (mFlag == 8){
			if(mItemNote!=null ){
				mItemNote.deleteObject();
			}
			mItemNote = createItemNote(0,select);
			mFlag = LOOKING_NOTE;
		}else if (mFlag == 9){
			if(mItemNote!=null ){
				mItemNote.deleteObject();
			}
			mItemNote = createItemNote(1,select);
			mFlag = LOOKING_NOTE;
		}else if(mFlag == Q_STORAGE_UPGRADE - 10){
			if(mDecide!=null){
				mDecide = null;
			}
			// mFlag Q_STORAGE_UPGRADE - 10 is set by touchWeaponMode for a locked slot. The dialog is
			// built once here and the state moves to Q_STORAGE_UPGRADE, so onDown handles its Yes and
			// No buttons on the following taps.
			String[] queWep = asloader.loadSentence("Data/Dialog/Question/WeaponSlot.txt");
			// The second line of the question is replaced with the slot price with grouping
			// separators, e.g. a cost of 1500 prints 1,500.
			queWep[1] = "需要"+String.format("%1$,3d", costWep[select-1])+"钱";
			mDecide = new ObjectDialog(
					createWindowImage(560, 160, asloader.loadImage("Graphic/System/WindowMenu.png")),
					SCREEN_X/2,SCREEN_Y/2-200,queWep,
					asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"),ObjectDialog.Q_CLOSE,true,true,true);
			// Yes gets mFlag 7 when money is short; onDown checks the money again before buying.
			if(carryMoney < costWep[select-1]){
				mDecide.mChoices[ObjectDialog.YES].mFlag = 7;
			}
			mFlag = Q_STORAGE_UPGRADE;
		}
		// Guide steps: 0 points at the item tab, 1 at an owned item, 2 and 3 at menu button 2.
		// Each step gives the old pointer mFlag 50 and mVecY 0 before the reference is replaced.
		if(mPoint!=null){
			if(mode==MODE_ITEM&&tutorial==0){
				mPoint.mFlag = 50;
				mPoint.mVecY = 0;
				// Waits for the first metal button to reach WAIT, then points at metal 0 if its
				// frame is 25, else at material 4; if neither, mPoint stays null and the outer
				// check ends the guide.
				if(mMetalItem[0].mFlag == ObjectBase.WAIT){
					mPoint = null;
					if(mMetalItem[0].mFrame == 25){
						mPoint = new ObjectPointing(mMetalItem[0].mPosX,mMetalItem[0].mPosY-120,0);
						mPoint.pointTap(mMetalItem[0].mPosY-70,0);
					}else if(mMatItem[4].mFrame == 25){
						mPoint = new ObjectPointing(mMatItem[4].mPosX,mMatItem[4].mPosY-120,0);
						mPoint.pointTap(mMatItem[4].mPosY-70,0);
					}
					tutorial =1;
				}
			}else if(tutorial ==1 && mode != MODE_ITEM){
				mPoint.mFlag = 50;
				mPoint.mVecY = 0;
				mPoint = null;
				mPoint = new ObjectPointing(mChoice[1].mPosX,mChoice[1].mPosY+120,180);
				mPoint.pointTap(mChoice[1].mPosY+70,1);
				tutorial =0;
			}else if(tutorial == 1 && mFlag == LOOKING_NOTE){
				mPoint.mFlag = 50;
				mPoint.mVecY = 0;
				mPoint = null;
				mPoint = new ObjectPointing(mMenu[2].mPosX,mMenu[2].mPosY-120,180);
				mPoint.pointTap(mMenu[2].mPosY-70,0);
				tutorial =2;
			}else if(tutorial ==2 && mFlag == ENABLE){
				mPoint.mFlag = 50;
				mPoint.mVecY = 0;
				mPoint = null;
				mPoint = new ObjectPointing(mMenu[2].mPosX,mMenu[2].mPosY-120,0);
				mPoint.pointTap(mMenu[2].mPosY-70,0);
				tutorial =3;
			}
		}
		// The old weapon slides down to twice the screen height and is flagged dead; the new one
		// enters from below as in the constructor.
		if(wepChange){
			if(mWeapon!=null){
				mWeapon.slide(25,SCREEN_X/2,SCREEN_Y*2);
				mWeapon.dead = true;
				mWeapon = null;
			}
			mWeapon = new ObjectButton(
					createWeaponImage(wepSt[wepChoice],0.6,false),1,SCREEN_X/2,SCREEN_Y*1.5f);
			mWeapon.slide(25,SCREEN_X/2,SCREEN_Y-mWeapon.mHalfHeight-100);
			wepChange = false;
		}
	}

	/**
	 * Only MODE_WEAPON draws text and icons directly; the other two cases have no draw code here.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void draw(Canvas _canvas) {
		super.draw(_canvas); //背景を描く

		if(mFlag>=ENABLE){
			switch(mode){
			case MODE_WEAPON:
				drawWeaponNote(_canvas);
				drawMenu(mMenu,_canvas);
				//ロック中の武器スロットに鍵と値段を表示
				for(int i=1;i<MAX_WEAPON;i++){
					int x = (int)mWepIcon[i].mPosX;
					int y = (int)mWepIcon[i].mPosY;
					if(wepFlag[i] <=1){
						_canvas.drawBitmap(asloader.bmpList.get(2), x-25, y-42,null);
						if(i==1){
							String str = String.format("%1$,d", costWep[i-1]);
							fontPaint.setTextSize(24f);
							_canvas.drawBitmap(asloader.bmpList.get(3), x-60, y,null);
							_canvas.drawText(str, x-15,y+30, fontPaint);
						}else if(i==2){
							String str = String.format("%1$,d", costWep[i-1]);
							fontPaint.setTextSize(20f);
							_canvas.drawBitmap(asloader.bmpList.get(3), x-65, y,null);
							_canvas.drawText(str, x-20,y+30, fontPaint);
						}
					}
				}
				break;
			case MODE_ITEM:
				break;
			case MODE_RESULT:
				break;
			}
		}
	}

	/**
	 * Once mCount reaches SCENE_CHANGE_TIME after the entry effect, the state becomes START_UP and
	 * the item book buttons are created.
	 */
	@Override
	public void startUp() {
		super.startUp();
		//起動演出が終わったらシーンへ移行
		if(mCount>=SCENE_CHANGE_TIME){
			mFlag = START_UP;
			//アイテムに変更
			createItemBook(mMetalItem,mMetalSt,mMatItem,mMatSt,true,200);
		}
	}

	/**
	 * Switches to the menu scene once mCount falls to 0 or below.
	 */
	@Override
	public void shutDown() {
		super.shutDown();
		//全てのオブジェクトが消去されたらシーンを切り替え
		if(mCount<=0){
			sceneMenu();
		}
	}

	/**
	 * Starts leaving: all button objects go to DAMAGE, the menu buttons to WAIT, the money display
	 * gets mFlag 50 and the pointer stops moving vertically; shutDown then waits for mCount.
	 */
	@Override
	protected void changeScene() {
		ObjectBase.changeFlag(ObjectBase.type.BUTTON,
				ObjectBase.DAMAGE);
		for(int i=0;i<MAX_MENU;i++){
			mMenu[i].mFlag = ObjectBase.WAIT;
		}
		mMoney.mFlag = 50;
		if(mPoint!=null){
			mPoint.mVecY = 0;
		}
		mFlag = SHUT_DOWN;
	}

	@Override
	public SceneBase.scene getScene() {
		return SceneBase.scene.ITEM;
	}


	/**
	 * 武器ノートの描画
	 * @param _canvas	Canvasオブジェクト
	 */
	private void drawWeaponNote(Canvas _canvas) {
		// Runs every frame in MODE_WEAPON and uses the window's current y so the text follows its
		// slide; three headers come from rows 0, 30 and 60 of the 60×30 tiles at bmpList index 1,
		// and the parameter header from row 150.
		if(carryWeapon > 0){
			int name=30,stP=24,note=20;
			int startX = 0,startY = (int)mWepNote.mPosY-mWepNote.mHalfHeight;
			Rect src = new Rect(0,0,60,30);
			Rect dst = new Rect(startX,startY,startX+60,startY+30);

			//タイトル枠
			dst.offsetTo(40, startY+57);
			_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
			src.offsetTo(0, 30);
			dst.offsetTo(210, startY+57);
			_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
			src.offsetTo(0, 60);
			dst.offsetTo(420, startY+57);
			_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
			//パラメータ枠
			dst.offsetTo(40,  startY+92);
			src.offsetTo(0, 150);
			_canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);

			fontPaint.setTextSize(name);
			//武器名表示
			fontPaint.setColor(Color.BLACK);
			_canvas.drawText(wepSt[wepChoice].itm.st.mName, 42, startY+47, fontPaint);
			fontPaint.setColor(Color.WHITE);
			_canvas.drawText(wepSt[wepChoice].itm.st.mName, 40, startY+45, fontPaint);
			
			fontPaint.setColor(Color.BLACK);
			//パラメータ表示(影＋実寸)
			int offset=2;
			// Two passes: j = 0 draws black text shifted 2 px as a shadow, j = 1 draws the real
			// white text, so the durability colours apply only on the second pass.
			for(int j=0;j<2;j++){
				int x=105+offset;
				// Stat baseline is startY + 79 + offset; the special-move text sits 38 px lower.
				int y=startY+34+15+name+offset;
				fontPaint.setTextSize(stP);
				_canvas.drawText(""+wepSt[wepChoice].itm.st.mAtk, x, y, fontPaint);
				if(j==1){
					// Durability under 50 turns red, otherwise under 40% of maxLife turns yellow;
					// e.g. 30 of 100 is red, 60 of 200 (30%) is yellow. The percentage uses
					// integer division, so 119 of 300 shows 39%.
					if(wepSt[wepChoice].itm.st.mLife<50){ //耐久値が50未満
						fontPaint.setColor(Color.rgb(255,155,180));//赤
					}else if(wepSt[wepChoice].itm.st.mLife*100/wepSt[wepChoice].maxLife<40){ //耐久値が40%未満
						fontPaint.setColor(Color.rgb(255,255,180));//黄色
					}
				}
				String per=" ("+wepSt[wepChoice].itm.st.mLife*100/wepSt[wepChoice].maxLife+"%)";
				_canvas.drawText(""+wepSt[wepChoice].itm.st.mLife+per, x+170, y, fontPaint);
				// Restores white after the durability text so speed and special stay white.
				if(j==1)fontPaint.setColor(Color.WHITE);
				_canvas.drawText(""+wepSt[wepChoice].itm.st.mSpeed, x+380, y, fontPaint);
				//必殺技
				y+=38;
				fontPaint.setTextSize(note);
				_canvas.drawText(wepSt[wepChoice].itm.mSpecial, x, y, fontPaint);
				fontPaint.setColor(Color.WHITE);
				offset=0;
			}
		}else{
			String str = "没有武器";
			// Centres the text assuming 30 px per character, the size set below; four characters
			// take 120 px.
			int startX = (SCREEN_X-str.length()*30)/2;
			int startY = (int)mWepNote.mPosY-mWepNote.mHalfHeight;
			//表示
			fontPaint.setTextSize(30f);
			fontPaint.setColor(Color.BLACK);
			_canvas.drawText(str, startX, startY+82, fontPaint);
			fontPaint.setColor(Color.WHITE);
			_canvas.drawText(str, startX, startY+80, fontPaint);
		}
	}

	
	/**
	 * アイテムノートの作成
	 * @param _type	0:metal 1:material
	 * @param _select 選択番号
	 * @return	出来たノート
	 */
	private ObjectButton createItemNote(int _type,int _select) {
		// Builds a new note image each time a metal (_type 0) or material (_type 1) is opened;
		// picture, rank words and stack count are drawn once into the bitmap, and update keeps the
		// returned button in mItemNote.
		int name=34,stP=22,note=22;
		int posY = 400,posX=60;
		//描画先
		Bitmap bmp = Bitmap.createBitmap(NOTE_WIDTH, NOTE_HEIGHT, Bitmap.Config.ARGB_8888);
		//ノート読み込み
		Bitmap paper = asloader.loadImage(STR_ITEM+"ItemNote.png");
		//ノートを張り付け
		Rect paperDst = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
		Canvas bmpCanvas = new Canvas(bmp);
		bmpCanvas.drawBitmap(paper, null, paperDst, null);
		// Loaded images are recycled right after drawing; only the note bitmap is kept.
		paper.recycle();
		//作成中ノートのボタン
		ObjectButton Note = new ObjectButton(bmp,1,SCREEN_X/2,SCREEN_Y/2);
		Canvas canvas = new Canvas(Note.mImg);
		//名前欄と絵の枠
		Bitmap window = createWindowImage(240, 240, asloader.loadImage("Graphic/System/WindowNote.png"));
		Bitmap nameBack = createWindowImage(320, 80, asloader.loadImage("Graphic/System/WindowBook.png"));
		canvas.drawBitmap(nameBack,60f,15f,null);
		canvas.drawBitmap(window,100f,100f,null);
		window.recycle(); nameBack.recycle();
		//枠作成
		Rect src = new Rect(0,0,60,30);
		Rect dst = new Rect(0,0,60,30);
		Rect picDst = new Rect(0,0,192,192);
		picDst.offsetTo(124,122);
		Bitmap numberBack = createWindowImage(200,80,asloader.loadImage("Graphic/System/WindowBook.png"));
		Rect numDst = new Rect(0,0,100,40);
		numDst.offsetTo(170,340);
		canvas.drawBitmap(numberBack,null,numDst,null);
		numberBack.recycle();
		int specialX,specialY;
		StatesItem item;
		// Metals show five ranked stats from tile rows 0 to 120 in two columns 180 px apart, with
		// the special frame below at posY + 120; materials show only the special frame, moved 60
		// px right and up.
		if(_type==0){
			//絵
			Bitmap picture = asloader.loadImage(STR_ITEM+"PictureMetal/PictureMetal"+_select+".png");
			canvas.drawBitmap(picture,null,picDst,null);
			picture.recycle();
			//パラメータ枠
			dst.offsetTo(posX, posY);
			canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
			src.offsetTo(0, 30);
			dst.offsetTo(posX, posY+40);
			canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
			src.offsetTo(0, 60);
			dst.offsetTo(posX, posY+80);
			canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
			src.offsetTo(0, 90);
			dst.offsetTo(posX+180, posY);
			canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
			src.offsetTo(0, 120);
			dst.offsetTo(posX+180, posY+40);
			canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);

			specialX=posX;
			specialY=posY+120;
			//アイテムの詳細
			item = mMetalSt[_select]; 
			// Each stat becomes a rank word through rankingState, with types 0 to 4 in this order.
			strLife=rankingState(item.st.mLife,0);
			strAtk =rankingState(item.st.mAtk ,1);
			strSpeed=rankingState(item.st.mSpeed,2);
			strCold =rankingState(item.mCold,3);
			strHard =rankingState(item.mHard,4);
			//所持数
			int carry = carryMetal[_select];
			String number;
			// Counts below 10 get a leading space so the text keeps its length; it is centred
			// assuming each glyph is half the text size, e.g. carry 5 gives " 5 / 20", 7 × 11 = 77
			// px, x = (440 − 77) / 2 = 181.
			if(carry<10){
				number = " "+carry+" / 20";
			}else{
				number = carry+" / 20";
			}
			fontPaint.setTextSize(stP);
			fontPaint.setColor(Color.BLACK);
			canvas.drawText(number,(NOTE_WIDTH-number.length()*stP/2)/2,369,fontPaint);
			fontPaint.setColor(Color.WHITE);
			canvas.drawText(number,(NOTE_WIDTH-number.length()*stP/2)/2-1,368,fontPaint);

		}else{
			//絵
			Bitmap picture = asloader.loadImage(STR_ITEM+"PictureMaterial/PictureMaterial"+_select+".png");
			canvas.drawBitmap(picture,null,picDst,null);
			picture.recycle();
			specialX=posX+60;
			specialY=posY+60;
			//アイテムの詳細
			item = mMatSt[_select];
			//所持数
			int carry = carryMat[_select];
			String number;
			if(carry<10){
				number = " "+carry+" / 20";
			}else{
				number = carry+" / 20";
			}
			fontPaint.setTextSize(stP);
			fontPaint.setColor(Color.BLACK);
			// The material count is drawn 3 px further right than the metal count.
			canvas.drawText(number,(NOTE_WIDTH-number.length()*stP/2)/2+3,369,fontPaint);
			fontPaint.setColor(Color.WHITE);
			canvas.drawText(number,(NOTE_WIDTH-number.length()*stP/2)/2+2,368,fontPaint);
		}
		//共通処理　名前
		int x_name = (NOTE_WIDTH-item.st.mName.length()*name)/2;
		fontPaint.setTextSize(name);
		fontPaint.setColor(Color.BLACK);
		canvas.drawText(item.st.mName, x_name+3, 67, fontPaint);
		fontPaint.setColor(Color.WHITE);
		canvas.drawText(item.st.mName, x_name, 65, fontPaint);	

		//共通処理　パラメータ枠
		src.offsetTo(0, 150);
		dst.offsetTo(specialX, specialY);
		canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);

		//絵の情報表示
		fontPaint.setColor(Color.WHITE);
		int offset=2;
		// Two passes: i = 0 draws white text 2 px down-right as a highlight, i = 1 draws dark
		// brown on top. The special text starts 65 px right of its frame (x 125 for metals, 185
		// for materials), and the note line sits at y 599 then 598.
		for(int i=0;i<2;i++){
			fontPaint.setTextSize(stP);
			int x,y;
			if(_type == 0){
				x=125+offset;
				y=posY+offset+21;
				canvas.drawText(strAtk,  x, y, fontPaint);
				canvas.drawText(strLife, x, y+40, fontPaint);
				canvas.drawText(strSpeed,x, y+80, fontPaint);
				canvas.drawText(strCold, x+180, y, fontPaint);
				canvas.drawText(strHard, x+180, y+40, fontPaint);
			}else{
				x=185+offset;
			}
			y=specialY+offset+stP;
			canvas.drawText(item.mSpecial,x, y, fontPaint);
			x=(NOTE_WIDTH-item.mNote.length()*note)/2+offset;
			y=580+offset/2+18;
			fontPaint.setTextSize(note);
			canvas.drawText(item.mNote, x, y, fontPaint);
			fontPaint.setColor(Color.rgb(42,14,6));
			offset=0;
		}
		return Note;
	}
	
	/**
	 * リザルトノートの作成
	 * @return	ノート自体のオブジェクト
	 */
	private ObjectButton createResultNote() {
		// Builds the play totals note on a copy of the quest paper each time the result view
		// opens; changeMode discards it when another view is chosen.
		int nameX = 40, numX = 445, offset = 2;
		//ノート読み込み
		Bitmap paper = asloader.loadImage("Graphic/Shop/QuestPaper.png");
		Bitmap bmp = Bitmap.createBitmap(paper.getWidth(),paper.getHeight(), Bitmap.Config.ARGB_8888);
		//ノートを張り付け
		Rect paperDst = new Rect(0,0,paper.getWidth(),paper.getHeight());
		Canvas bmpCanvas = new Canvas(bmp);
		bmpCanvas.drawBitmap(paper, null, paperDst, null);
		paper.recycle();
		//項目名と数値の作成
		String[] resName = asloader.loadSentence("Data/Result/ResultNote.txt");
		String[] resNum = new String[MAX_RESULT];
		resNum[0] =String.format("%10d", resWeapon)+" 把";
		resNum[1] =String.format("%10d", resQuest)+" 次";
		resNum[2] =String.format("%10d", resDungeon)+" 次";
		resNum[3] =String.format("%10d", resBreak)+" 把";
		resNum[4] =String.format("%10d", resDead)+" 次";
		resNum[5] =String.format("%10d", resCritical)+" 次";
		resNum[6] =String.format("%10d", resGuard)+" 次";
		resNum[7] =String.format("%10d", resKill)+" 只";
		resNum[8] =String.format("%10d", resDamage);
		resNum[9] =String.format("%,10d", resultMoney);
		resNum[10] =String.format("%10d", resultNum)+" 个";
		resNum[11] =String.format("%10d", lucky)+" 次";

		//結果の表示(影＋実寸)
		fontPaint.setTextSize(24f);
		fontPaint.setColor(Color.WHITE);
		// Two passes as in createItemNote: white shifted 2 px first, dark brown on top. Rows are
		// 34 px apart from y 120, with an extra 34 px gap after rows 2, 8 and 10, giving the
		// groups 0-2, 3-8, 9-10 and 11.
		for(int j=0;j<2;j++){
			int y=offset+120;
			for(int i=0; i<MAX_RESULT; i++){
				bmpCanvas.drawText(resName[i],nameX+offset, y, fontPaint);
				bmpCanvas.drawText(resNum[i],numX+offset, y, fontPaint);
				y+=34;
				if(i==2||i==8||i==10){
					y+=34;
				}
			}
			fontPaint.setColor(Color.rgb(42,14,6));
			offset=0;
		}
		//作成中ノートのボタン
		ObjectButton note = new ObjectButton(bmp,1,SCREEN_X*1.5f,SCREEN_Y/2);
		note.slide(25, SCREEN_X/2, SCREEN_Y/2);
		return note;
	}

	/**
	 * 装備品のランク表示
	 * @param _state	評価する数値
	 * @param _type		評価対象のタイプ(0:耐久 1:攻撃 2:速度 3:冷却 4:硬度)
	 * @return	当てはまる評価
	 */
	private String rankingState(int _state, int _type) {
		// Maps a stat to one of six words by the thresholds 110, 200, 400, 650 and 1000; types 2
		// to 4 are first scaled by 1.25 and truncated, so speed 90 becomes 112 and lands in the
		// second tier, while attack 90 stays in the first. Unknown types return an empty string.
		int point=_state;
		if(_type>=2){
			point=(int)(point*1.25);
		}
		switch(_type){
		case 0://耐久
			if(point<110){					return"太脆的"; }
			else if(point<200){				return"脆弱的"; }
			else if(point<400){				return"一般的"; }
			else if(point<650){				return"结实的"; }
			else if(point<1000){			return"不折的"; }
			else{							return"不灭的"; }
		case 1://攻撃
			if(point<110){					return"太惨的"; }
			else if(point<200){				return"凄惨的"; }
			else if(point<400){				return"一般的"; }
			else if(point<650){				return"很强的"; }
			else if(point<1000){			return"超强的"; }
			else{							return"传说的"; }
		case 2://速度
			if(point<110){					return"特轻的"; }
			else if(point<200){				return"轻巧的"; }
			else if(point<400){				return"一般的"; }
			else if(point<650){				return"很重的"; }
			else if(point<1000){			return"超重的"; }
			else{							return"不行的"; }
		case 3://冷却
			if(point<110){					return"很凉的"; }
			else if(point<200){				return"凉凉的"; }
			else if(point<400){				return"一般的"; }
			else if(point<650){				return"很厚的"; }
			else if(point<1000){			return"热热的"; }
			else{							return"燃烧的"; }
		case 4://硬度
			if(point<110){					return"太长的"; }
			else if(point<200){				return"长长的"; }
			else if(point<400){				return"一般的"; }
			else if(point<650){				return"很硬的"; }
			else if(point<1000){			return"太硬的"; }
			else{							return"没用的"; }
		}
		return"";
	}

	/**
	 * 画面の切り替え
	 * @param _mode	切替先(ボタン表示可能状態)
	 */
	private void changeMode(int _mode) {
		// Slides every view to match the chosen mode: the item book goes to x = SCREEN_X, 0 or
		// -SCREEN_X (right of, on, or left of the screen), the weapon icons go to 10 px from the
		// left edge or just off it, and the weapon window and image leave up and down outside
		// MODE_WEAPON.
		switch(_mode){
		case(MODE_WEAPON):
			mWepNote.slide(25, SCREEN_X/2, 220);
			for(int i=0;i<MAX_WEAPON;i++){
				mWepIcon[i].slide(-1, mWepIcon[i].mHalfWidth+10,mWepIcon[i].mPosY);
			}
			if(mWeapon!=null){
				mWeapon.slide(25,SCREEN_X/2, SCREEN_Y-mWeapon.mHalfHeight-100);
			}
			slideItemBook(mMetalItem,mMatItem, SCREEN_X, 200);
			// Leaving the result view sends its note to 1.5 screen widths, flags it dead and drops
			// the reference.
			if(mResultNote!=null){
				mResultNote.slide(0, SCREEN_X*1.5f, mResultNote.mPosY);
				mResultNote.dead= true;
				mResultNote = null;
			}
			//ボタン表示
			mChoice[0].mSrc.offsetTo(mChoice[0].width, 0);
			mChoice[1].mSrc.offsetTo(0, 0);
			mChoice[2].mSrc.offsetTo(0, 0);
			break;
		case(MODE_ITEM):
			mWepNote.slide(25, SCREEN_X/2, -mWepNote.mHalfHeight);
			for(int i=0;i<MAX_WEAPON;i++){
				mWepIcon[i].slide(-1,-mWepIcon[i].mHalfWidth,mWepIcon[i].mPosY);
			}
			if(mWeapon!=null){
				mWeapon.slide(25,SCREEN_X/2, SCREEN_Y*2-mWeapon.mHalfHeight-100);
			}
			slideItemBook(mMetalItem,mMatItem, 0, 200);
			if(mResultNote!=null){
				mResultNote.slide(0, SCREEN_X*1.5f, mResultNote.mPosY);
				mResultNote.dead= true;
				mResultNote = null;
			}
			//ボタン表示
			mChoice[0].mSrc.offsetTo(0, 0);
			mChoice[1].mSrc.offsetTo(mChoice[1].width, 0);
			mChoice[2].mSrc.offsetTo(0, 0);
			break;
		case(MODE_RESULT):
			mWepNote.slide(25, SCREEN_X/2, -mWepNote.mHalfHeight);
			for(int i=0;i<MAX_WEAPON;i++){
				mWepIcon[i].slide(-1,-mWepIcon[i].mHalfWidth,mWepIcon[i].mPosY);
			}
			if(mWeapon!=null){
				mWeapon.slide(25,SCREEN_X/2, SCREEN_Y*2-mWeapon.mHalfHeight-100);
			}
			slideItemBook(mMetalItem,mMatItem, -SCREEN_X, 200);
			// Callers only pass a mode different from the current one, so the result note is not
			// built twice in a row.
			mResultNote = createResultNote();
			//ボタン表示
			mChoice[0].mSrc.offsetTo(0, 0);
			mChoice[1].mSrc.offsetTo(0, 0);
			mChoice[2].mSrc.offsetTo(mChoice[2].width, 0);
			break;
		}
		mode = _mode;
	}

	/**
	 * Handles a tap by mFlag: in ENABLE, menu buttons come first, then the tabs, then the handler
	 * for the current mode, which after a tab change is already the new mode; in LOOKING_NOTE any
	 * tap closes the note; in Q_STORAGE_UPGRADE only the dialog buttons respond.
	 */
	@Override
	public void onDown(MotionEvent _event) {
		if(mFlag == ENABLE){
			int x = (int)_event.getX();
			int y = (int)_event.getY();
			//メニュータッチ
			if(!touchMenu(mMenu,x,y)){
				if(mChoice[0].mDst.contains(x, y) && mode!=MODE_WEAPON){
					Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1f);
					changeMode(MODE_WEAPON);
				}else if(mChoice[1].mDst.contains(x, y) && mode!=MODE_ITEM){
					Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1f);
					changeMode(MODE_ITEM);
				}else if(mChoice[2].mDst.contains(x, y) && mode!=MODE_RESULT){
					Audio.sound(AudioControl.SE_BUTTON, 0.7f, 1f);
					changeMode(MODE_RESULT);
				}
			}
			if(mode == MODE_WEAPON){
				touchWeaponMode(x, y);
			}else if (mode == MODE_ITEM){
				touchItemMode(x,y);
			}
		}else if (mFlag == LOOKING_NOTE){
			mItemNote.mFlag = ObjectBase.DAMAGE;
			mFlag = ENABLE;
		}else if (mFlag == Q_STORAGE_UPGRADE){
			int x = (int)_event.getX();
			int y = (int)_event.getY();
			// A dialog button counts only once its frame reaches 25; Yes buys only if money still
			// covers costWep[select-1], otherwise the tap is ignored and the dialog stays open.
			if(mDecide.mChoices[ObjectDialog.YES].mDst.contains(x, y) && mDecide.mChoices[ObjectDialog.YES].mFrame>=25){
				//YESを押したら
				if(carryMoney >= costWep[select-1]){
					mDecide.select(ObjectDialog.YES);
					// wepFlag 2 removes the lock drawn for values 0 and 1, but touchWeaponMode
					// equips only slots with 3.
					wepFlag[select] = 2;
					ef.setUnlock(mWepIcon[select].mPosX, mWepIcon[select].mPosY);
					Audio.sound(AudioControl.SE_UNLOCK, 0.7f, 1f);
					Audio.sound(AudioControl.SE_MONEY, 0.7f, 1f);
					mMoney.closing(costWep[select-1]);
					mFlag = ENABLE;
				}
			}else if(mDecide.mChoices[ObjectDialog.NO].mDst.contains(x, y) && mDecide.mChoices[ObjectDialog.NO].mFrame>=25){
				//NOを押したら
				mFlag = ENABLE;
				mDecide.select(ObjectDialog.NO);
				Audio.sound(AudioControl.SE_CANCEL, 0.7f, 1f);
			}
		}
	}

	/**
	 * A horizontal drag of more than 100 px switches the view: leftwards to the next of weapon,
	 * item and result, rightwards to the previous. Moving downEv to the current point resets the
	 * origin, so each further switch needs another 100 px; e.g. down at 500 and drag at 390 gives
	 * 110 and moves one view on.
	 */
	@Override
	public void scroll(MotionEvent downEv, MotionEvent scrollEv,
			float _flingX, float _flingY) {
		if(mFlag >= ENABLE){
			if(mode == MODE_WEAPON){
				if(downEv.getX()-scrollEv.getX()>100){
					downEv.setLocation(scrollEv.getX(), scrollEv.getY());
					changeMode(MODE_ITEM);
				}
			}else if(mode == MODE_ITEM){
				if(downEv.getX()-scrollEv.getX()<-100){
					downEv.setLocation(scrollEv.getX(), scrollEv.getY());
					changeMode(MODE_WEAPON);
				}else if(downEv.getX()-scrollEv.getX()>100){
					downEv.setLocation(scrollEv.getX(), scrollEv.getY());
					changeMode(MODE_RESULT);
				}
			}else if(mode == MODE_RESULT){
				if(downEv.getX()-scrollEv.getX()<-100){
					downEv.setLocation(scrollEv.getX(), scrollEv.getY());
					changeMode(MODE_ITEM);
				}
			}
		}
	}

	/**
	 * 武器スロットをタップされたとき
	 * @param _x	タップのX座標
	 * @param _y	タップのY座標
	 */
	private void touchWeaponMode(int _x, int _y) {
		// Checks every slot icon under the tap: a wepFlag 3 slot becomes the shown and equipped
		// weapon, and a wepFlag 0 slot starts the purchase dialog through mFlag 57 with the slot
		// in select; other values do nothing.
		for(int i=0 ;i<MAX_WEAPON; i++){
			if(mWepIcon[i].mDst.contains(_x, _y)){
				if(wepFlag[i] == 3 ){
					//武器を変える
					if(wepChoice != i){
						// The tapped weapon is shown and equipped; the equip mark follows wepSelect.
						wepChoice = i;
						wepSelect = (char)i;
						wepChange = true;
						Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1f);
						// The chosen icon gets frame 25 and all others frame 7.
						for(int j=0;j<MAX_WEAPON;j++){
							if(wepChoice==j){
								mWepIcon[j].mFrame = 25;
							}else{
								mWepIcon[j].mFrame = 7;
							}
						}
					}
				}else if(wepFlag[i] == 0){
					//値段チェック・解放
					Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1f);
					mFlag = Q_STORAGE_UPGRADE - 10;
					select = i;
				}
			}
		}
	}

	/**
	 * アイテム本におけるタッチ処理
	 * @param _x	タップのX座標
	 * @param _y	タップのY座標
	 */
	private void touchItemMode(int _x, int _y) {
		// Only buttons whose frame is 25 react; a hit sets mFlag 8 (metal) or 9 (material) and
		// select, and update builds the note on the next frame. If several buttons contain the
		// tap, the last one checked wins, with materials checked after metals.
		for(int i=0;i<MAX_METAL;i++){
			if(mMetalItem[i].mDst.contains(_x, _y)		&& mMetalItem[i].mFrame == 25){
				Audio.sound(AudioControl.SE_OK, 0.5f, 0.5f);
				mFlag = 8;
				select = i;
			}
		}
		for(int i=0;i<MAX_MATERIAL;i++){
			if(mMatItem[i].mDst.contains(_x, _y) && mMatItem[i].mFrame == 25){
				Audio.sound(AudioControl.SE_OK, 0.5f, 0.5f);
				mFlag = 9;
				select = i;
			}
		}
	}
}
