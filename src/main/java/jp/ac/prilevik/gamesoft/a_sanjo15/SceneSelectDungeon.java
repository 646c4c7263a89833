/*
 * Runs the dungeon selection menu, which shows a dialog of the open rooms of the current dungeon
 * with entry cost and restoration percent, a row of weapon slots to equip or unlock, and arrows or
 * horizontal flings to switch dungeons. The constructor builds the panels, collects the list of
 * available dungeons and creates the first room dialog through makeRoomList. After that, update,
 * draw and onDown branch on the shared mFlag. Tapping a room sets mNext and roomSelect, then calls
 * changeScene, which charges the entry cost; shutDown waits for mCount to reach zero before
 * starting the dungeon scene and its music. Tapping a locked slot passes through a one-shot state
 * in update that builds the unlock question, which onDown then answers.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

//ダンジョン選択 ObjectDialogを多用
public class SceneSelectDungeon extends SceneBase {

    //値
    private int[] cost;                         //部屋の入場コスト
    /**
     * Indexed by slot minus one, so slot 1 uses costWep[0] and slot 2 uses costWep[1].
     */
    private int[] costWep;                      //武器解除コスト

    /**
     * Slot whose unlock question is open; it is set in onDown and read as select - 1 into costWep
     * and as select into wepFlag and mWeapon.
     */
    private int select;

    /**
     * Stored in mNext when a room is tapped; changeScene and shutDown test for it to charge the
     * cost and start the dungeon.
     */
    final char GO_DUNGEON = 10;
    final int WEAPON_BUTTON_Y = 265;
    /**
     * mFlag value while the unlock question is open; Q_STORAGE_UPGRADE - 10 (57) is the step
     * before it, and fling's mFlag < 10 test excludes both.
     */
    final int Q_STORAGE_UPGRADE = 67;

    final String STR_DUNGEON = "Graphic/Dungeon/";

    //部品
    private ObjectButton[] mWeapon;             //武器スロット

    //装備
    private ObjectButton mEquip;        //装備中の枠
    private ObjectButton mGradation;    //選択背景のグラデーション
    private ObjectButton mNote;         //武器情報の土台
    private ObjectButton mPlyNote;      //プレイヤー情報の土台

    /**
     * Replaced on every makeRoomList call; each choice's mNum holds the real room index rather
     * than its position in the dialog.
     */
    private ObjectDialog mSelect;   //ダンジョン画像
    private ObjectDialog mDecide;   //武器スロット解除の問いかけ
    private ObjectPointing mPoint;  //ポイント
    private ObjectMoney mMoney;     //所持金
    private ObjectFire mFire;

    //メニュー
    private ObjectButton[] mMenu;

    //左右
    private int dungeonCount;
    /**
     * Dungeon indices whose room 0 is open, in ascending order; after the constructor,
     * dungeonCount is a position in this array, or -1.
     */
    private int[] dungeonList;
    /**
     * Created only when there is more than one dungeon, so code that reads it guards on mSlide !=
     * null or dungeonCount >= 0.
     */
    private ObjectButton[] mSlide;

    //コンストラクタ
    SceneSelectDungeon() {

        mWeapon = null;
        mEquip = null;
        mGradation = null;
        mNote = null;
        mPlyNote = null;
        // With mSelect null, the first makeRoomList call assigns its dialog directly instead of
        // sliding an old one out.
        mSelect = null;
        mDecide = null;
        mPoint = null;
        mMoney = null;
        mFire = null;

        BG = new ObjectBack(SCREEN_X, SCREEN_Y, asloader.loadImage("Graphic/Back/BackMenu.png"));
        mFire = new ObjectFire(asloader.loadImage("Graphic/Effect/ForgeFire.png"));
        mMoney = new ObjectMoney(true, true);

        // Six menu buttons are filled by createMenu, with DUNGEON passed as the current entry.
        mMenu = new ObjectButton[6];
        createMenu(mMenu, DUNGEON);

        //グラデーション
        mGradation = new ObjectButton(asloader.loadImage("Graphic/System/ChoiceGradation.png"), 1, 0, SCREEN_Y / 2 - 100);
        // Width, half width, right edge and centre x are all overridden so the gradation spans the
        // full screen from 0 to SCREEN_X.
        mGradation.width = SCREEN_X;
        mGradation.mHalfWidth = SCREEN_X / 2;
        mGradation.mDst.right = SCREEN_X;
        mGradation.mPosX = SCREEN_X / 2;

        //装備 / 画面
        mNote = new ObjectButton(createWindowImage(640, 140, asloader.loadImage("Graphic/System/WindowNote.png")), 1, SCREEN_X / 2, -70);
        // The note panel starts above the screen at y -70 and slides down to 150; drawNote
        // positions its text from the panel's current y, so the text moves with it.
        mNote.slide(25, SCREEN_X / 2, 150);
        mPlyNote = new ObjectButton(createWindowImage(380, 80, asloader.loadImage("Graphic/System/WindowNote.png")), 1, 190, -40);
        mPlyNote.slide(25, 190, 40);
        //アシスタント画像を張り付け
        Canvas canvas = new Canvas(mPlyNote.mImg);
        canvas.drawBitmap(asloader.loadImage("Graphic/Character/AssistantFace.png"), 35, 15, null);

        //Loadを仕掛けておく
        asloader.loadListImage("Graphic/System/Attention.png");
        asloader.loadListImage("Graphic/System/Subject.png");
        asloader.loadListImage("Graphic/System/Lock.png");
        asloader.loadListImage("Graphic/System/MarkOff.png");
        asloader.loadListImage("Graphic/System/MarkOn.png");
        asloader.loadListImage("Graphic/System/Coin_Small.png");

        //武器スロットを作っておく
        mWeapon = new ObjectButton[MAX_WEAPON];
        // Slots sit 211 px apart from x 106 (106, 317, 528, ...); unselected slots get mFlag 7,
        // the same value onDown gives them after a switch, while the selected one keeps its flag.
        for (int i = 0; i < MAX_WEAPON; i++) {
            mWeapon[i] = new ObjectButton(createWeaponButtonImage(i, 210, 100, true), 1, i * 211 + 106, WEAPON_BUTTON_Y);
            if (wepSelect != i) {
                mWeapon[i].mFlag = 7;
            }
        }
        //装備中の枠を作っておく
        mEquip = new ObjectButton(asloader.loadImage("Graphic/Dungeon/Equip.png"), 1, mWeapon[wepSelect].mPosX, mWeapon[wepSelect].mPosY);

        //ダンジョンリスト
        dungeonCount = 0;
        // The inner break counts each dungeon at most once, as soon as any of its rooms is open.
        for (int i = 0; i < MAX_DUNGEON_SEED; i++) {
            for (int j = 0; j < MAX_DUNGEON_ROOM; j++) {
                if (dungeonRoom[i][j]) {
                    dungeonCount++;
                    break;
                }
            }
        }
        dungeonList = new int[dungeonCount];
        int cnt = 0;
        // The list itself admits only dungeons whose room 0 is open.
        for (int i = 0; i < MAX_DUNGEON_SEED; i++) {
            if (dungeonRoom[i][0]) {
                dungeonList[cnt] = i;
                cnt++;
            }
        }

        //-------------------------------------------------------------------------------------------------
        if (dungeonCount > 1) {
            mSlide = new ObjectButton[2];
            mSlide[0] = new ObjectButton(asloader.loadImage("Graphic/System/ArrowL.png"), 1, 50, SCREEN_Y / 2 - 100);
            mSlide[0].adFlag = true;
            mSlide[0].mFlag = ObjectBase.WAIT;
            mSlide[1] = new ObjectButton(asloader.loadImage("Graphic/System/ArrowR.png"), 1, SCREEN_X - 50, SCREEN_Y / 2 - 100);
            mSlide[1].adFlag = true;
            mSlide[1].mFlag = ObjectBase.WAIT;

            for (int i = 0; i < dungeonList.length; i++) {
                if (dungeonSelect == dungeonList[i]) {
                    dungeonCount = i;
                    break;
                }
            }
        } else {
            // The value -1 turns off the dot indicator in draw, arrow handling in onDown and
            // flings.
            dungeonCount = -1;
        }

        //ダンジョンセレクトを生成
        makeRoomList(0);

        //チュートリアル中は最初の部屋を指し示す
        if (!tutorialFlag[1]) {
            // While tutorialFlag[1] is false, the pointer is placed 120 px below the first room
            // choice and taps 70 px below it.
            mPoint = new ObjectPointing(mSelect.mChoices[0].mPosX, mSelect.mChoices[0].mPosY + 120, 180);
            mPoint.pointTap(mSelect.mChoices[0].mPosY + 70, 1);
        }

        // For example, advLv 3 and plusHp 2 give (5 * 5) + 95 = 120 and 3 * 3 + 1 = 10.
        plySt.setStates((advLv + plusHp) * 5 + 95, advLv * 3 + 1, 0);
        costWep = asloader.loadNumbers("Data/Cost/SlotWeapon.txt");

        //左右ボタンの調整
        if (mSlide != null) {
            // At the first dungeon, the left arrow gets DAMAGE and the right gets ATTACK; at the
            // last, the reverse. In between, an arrow switches to ATTACK only while its mFrame is
            // under 25. changeDungeon applies the same end rules.
            if (dungeonCount == 0) {
                mSlide[0].mFlag = ObjectBase.DAMAGE;
                mSlide[1].mFlag = ObjectBase.ATTACK;
            } else if (dungeonCount == dungeonList.length - 1) {
                mSlide[0].mFlag = ObjectBase.ATTACK;
                mSlide[1].mFlag = ObjectBase.DAMAGE;
            } else {
                if (mSlide[0].mFrame < 25) {
                    mSlide[0].mFlag = ObjectBase.ATTACK;
                }
                if (mSlide[1].mFrame < 25) {
                    mSlide[1].mFlag = ObjectBase.ATTACK;
                }
            }
        }

        ef.loadForgeEffect();
    }

    //初期化------------------------------------------------------------------------------------------------------------
    @Override
    public void init() {

    }

    //更新---------------------------------------------------------------------------------------------------------------
    @Override
    public void update() {
        super.update();

        // Q_STORAGE_UPGRADE - 10 is a one-shot state set by tapping a locked weapon slot; it
        // builds the unlock question once and moves to Q_STORAGE_UPGRADE, where onDown handles
        // only that dialog.
        if (mFlag == Q_STORAGE_UPGRADE - 10) {
            // Any question left from an earlier tap is dropped so that a fresh dialog with the
            // current slot's cost is built.
            if (mDecide != null) {
                mDecide = null;
            }
            String[] queWep = asloader.loadSentence("Data/Dialog/Question/WeaponSlot.txt");
            // "%1$,3d" groups thousands and pads to three digits, so a cost of 1500 shows as
            // "1,500".
            queWep[1] = "需要" + String.format("%1$,3d", costWep[select - 1]) + "钱";
            mDecide = new ObjectDialog(createWindowImage(560, 160, asloader.loadImage("Graphic/System/WindowMenu.png")), SCREEN_X / 2, SCREEN_Y / 2 - 200,
                    queWep, asloader.loadSentence("Data/Dialog/Choices/YesNo.txt"), ObjectDialog.Q_CLOSE, true, true, true);

            // An unaffordable YES gets mFlag 7; onDown still rechecks carryMoney before paying.
            if (carryMoney < costWep[select - 1]) {
                mDecide.mChoices[ObjectDialog.YES].mFlag = 7;
            }

            // Moving on at once makes this branch run only a single time per tap.
            mFlag = Q_STORAGE_UPGRADE;
        } else if (mFlag >= ENABLE) {
            // The frame swings between 5 and 25 following cos(mFrame / 3), repeating about every
            // 19 frames, while slide keeps the frame on the selected slot.
            mEquip.mFrame = (int) (15 + Math.cos(mFrame / 3.0f) * 10);
            mEquip.slide(-1, mWeapon[wepSelect].mPosX, mWeapon[wepSelect].mPosY);
        }
    }

    //描画---------------------------------------------------------------------------------------------------------------
    @Override
    @SuppressLint("DefaultLocale")
    public void draw(Canvas _canvas) {
        super.draw(_canvas);

        //武器情報とメニュー
        if (mFlag >= ENABLE) {
            drawNote(_canvas);
            drawMenu(mMenu, _canvas);

            // Starts at 1, so slot 0 never shows a lock or a price.
            for (int i = 1; i < MAX_WEAPON; i++) {
                int x = (int) mWeapon[i].mPosX;
                int y = (int) mWeapon[i].mPosY;

                // Only slots with wepFlag 0 or 1 show the lock and price; draw shows neither once
                // a slot is unlocked.
                if (wepFlag[i] <= 1) {
                    //値段
                    _canvas.drawBitmap(asloader.bmpList.get(2), x - 25, y - 42, null);

                    fontPaint.setColor(Color.WHITE);
                    fontPaint.setTextSize(24);
                    // Only slots 1 and 2 get the coin and price text; any later locked slot shows
                    // just the lock. Their offsets differ by 5 px.
                    if (i == 1) {
                        String str = String.format("%1$,3d", costWep[i - 1]);
                        _canvas.drawBitmap(asloader.bmpList.get(5), x - 60, y, null);
                        _canvas.drawText(str, x - 15, y + 30, fontPaint);
                    } else if (i == 2) {
                        String str = String.format("%1$,3d", costWep[i - 1]);
                        _canvas.drawBitmap(asloader.bmpList.get(5), x - 65, y, null);
                        _canvas.drawText(str, x - 20, y + 30, fontPaint);
                    }

                }
            }
        }

        if (dungeonCount >= 0) {
            //ダンジョン選択
            int max = dungeonList.length;
            // Dots are 36 px apart and centred; with 3 dungeons they start at (SCREEN_X - 108) /
            // 2, and the current one uses the mark at index 4.
            int x = (SCREEN_X - (max * 36)) / 2;
            int y = SCREEN_Y / 2 - 50;
            for (int i = 0; i < max; i++) {
                if (i == dungeonCount) {
                    _canvas.drawBitmap(asloader.bmpList.get(4), x + i * 36, y, null);
                } else {
                    _canvas.drawBitmap(asloader.bmpList.get(3), x + i * 36, y, null);
                }
            }
        }
    }

    //終了---------------------------------------------------------------------------------------------------------------
    @Override
    public void shutDown() {
        super.shutDown();

        if (mNext == DUNGEON) {
            // The music fades with the countdown: an mCount of 15 gives volume 1.0, and 0 gives
            // silence.
            Audio.volumeBGM(mCount / 15f);
        }

        if (mCount <= 0) {
            sceneMenu();
            // The dungeon scene is started only when a room was chosen; other targets are handled
            // by sceneMenu alone.
            if (mNext == GO_DUNGEON) {
                requestFlag = 0;
                new SceneJointDungeon(0, 0, 0, 0, null, null, 0, 2, -1);

                // Dungeon 8, room 7 plays "LastBoss"; every other room plays "Dungeon" plus
                // dungeonSelect / 2, so dungeons 4 and 5 share "Dungeon2".
                if (dungeonSelect == 8 && roomSelect == 7) {
                    Audio.stopBGM(true);
                    Audio.loadBGM("LastBoss");
                    Audio.startBGM();
                } else {
                    Audio.stopBGM(true);
                    Audio.loadBGM("Dungeon" + (dungeonSelect / 2));
                    Audio.startBGM();
                }
            }
        }
    }

    @Override
    public scene getScene() {
        return scene.MENU;
    }

    //内部メソッド
    //描画 / Note
    private void drawNote(Canvas _canvas) {
        // Text sizes for the weapon name, the status values and the special note line.
        int name = 30;
        int stP = 22;
        int note = 20;
        // Subtracting mHalfHeight keeps the text following the panel while it slides in from above.
        int noteY = (int) mNote.mPosY - mNote.mHalfHeight;
        int plyY = (int) mPlyNote.mPosY - mPlyNote.mHalfHeight;
        // src steps down the heading sheet in 30 px rows (0, 30, 60, 150, 210, 240) to pick each
        // label, while dst only moves the 60 by 30 copy into place.
        Rect src = new Rect(0, 0, 60, 30);
        Rect dst = new Rect(0, 0, 60, 30);
        int posY;

        //武器ステータスの見出し
        dst.offsetTo(40, (noteY + 57));
        _canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
        src.offsetTo(0, 30);
        dst.offsetTo(200, (noteY + 57));
        _canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
        src.offsetTo(0, 60);
        dst.offsetTo(420, (noteY + 57));
        _canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);

        // Works out to noteY + 92, the row for the special-note heading.
        posY = noteY + name + 7 + 35 + 20;
        src.offsetTo(0, 150);
        dst.offsetTo(40, posY);
        _canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
        //プレイヤーステータスの見出し
        src.offsetTo(0, 210);
        dst.offsetTo(120, plyY + 25);
        _canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);
        src.offsetTo(0, 240);
        dst.offsetTo(240, plyY + 25);
        _canvas.drawBitmap(asloader.bmpList.get(1), src, dst, null);

        fontPaint.setTextSize(name);
        fontPaint.setColor(Color.BLACK);
        // The name is drawn black 2 px down and right first, as a shadow under the white copy.
        _canvas.drawText(wepSt[wepSelect].itm.st.mName, 42, noteY + 47, fontPaint);
        fontPaint.setColor(Color.WHITE);
        _canvas.drawText(wepSt[wepSelect].itm.st.mName, 40, noteY + 45, fontPaint);

        //文字2回繰り返す
        fontPaint.setColor(Color.BLACK);
        // The first pass draws everything in black offset by 2 px as a shadow; the second draws at
        // 0 offset, with colour changes only in that pass.
        int shadow = 2;
        for (int i = 0; i < 2; i++) {
            int posX = shadow + 25 + 80;
            posY = shadow + 15 + name + noteY + 32;

            fontPaint.setTextSize(stP);
            _canvas.drawText("" + wepSt[wepSelect].itm.st.mAtk, posX, posY, fontPaint);
            // Integer percent: a life of 29 out of 200 gives 14, shown pink; 30 gives 15, shown
            // yellow; 80 or more gives 40 or above and stays white.
            int per = wepSt[wepSelect].itm.st.mLife * 100 / wepSt[wepSelect].maxLife;
            if (i == 1) {
                if (per < 15) {
                    fontPaint.setColor(Color.rgb(255, 155, 180));
                } else if (per < 40) {
                    fontPaint.setColor(Color.rgb(255, 255, 180));
                }
            }
            String strPer = " (" + per + "%)";
            _canvas.drawText(wepSt[wepSelect].itm.st.mLife + strPer, posX + 160, posY, fontPaint);
            // Resets to white so the speed value and the text after it do not keep the warning
            // colour.
            if (i == 1) {
                fontPaint.setColor(Color.WHITE);
            }
            _canvas.drawText("" + wepSt[wepSelect].itm.st.mSpeed, posX + 380, posY, fontPaint);
            posY += 38;

            fontPaint.setTextSize(note);
            _canvas.drawText(wepSt[wepSelect].itm.mSpecial, posX, posY, fontPaint);

            //プレイヤー情報
            posY = plyY + 25 + 22;
            _canvas.drawText("" + advLv, 80 + 50 + 60, posY, fontPaint);
            _canvas.drawText("" + plySt.mLife, 80 + 180 + 50, posY, fontPaint);

            // Ends the shadow pass: the next pass draws in white with no offset.
            fontPaint.setColor(Color.WHITE);
            shadow = 0;
        }
    }

    //画面切り替え
    @Override
    protected void changeScene(){

        //引っ込める
        mNote.slide(0, mNote.mPosX, -SCREEN_Y / 2);
        mPlyNote.slide(0, mPlyNote.mPosX, -SCREEN_Y / 2);

        mFlag = SHUT_DOWN;

        //入場コストの支払い
        if (mNext == GO_DUNGEON) {
            // The cost is looked up by real room index and charged only when positive.
            if (cost[roomSelect] > 0) {
                mMoney.closing(cost[roomSelect]);
                Audio.sound(AudioControl.SE_MONEY, 0.9f, 1f);
            }
        }

        if (mPoint != null) {
            mPoint.mFlag = 50;
            mPoint.mVecY = 0;
        }
        if (mDecide != null) {
            mDecide.select(99);
        }
    }

    @SuppressLint("DefaultLocale")
    private void makeRoomList(int _type) {
        // Both files list one entry per room index; the dialog keeps only the open rooms.
        cost = asloader.loadNumbers("Data/Dungeon/Dungeon" + dungeonSelect + "/Cost.txt");
        String[] dungeonRoomList = asloader.loadSentence("Data/Dungeon/Dungeon" + dungeonSelect + "/DungeonRoom.txt");
        int max = 0;
        // For open rooms 0, 2 and 3, max is 3 and RoomGoList holds those three names in order.
        for (int i = 0; i < MAX_DUNGEON_ROOM; i++) {
            if (dungeonRoom[dungeonSelect][i]) {
                max++;
            }
        }
        String[] RoomGoList = new String[max];

        int[] dungeonNum = new int[max];
        int j = 0;
        for (int i = 0; i < MAX_DUNGEON_ROOM; i++) {
            if (dungeonRoom[dungeonSelect][i]) {
                RoomGoList[j] = dungeonRoomList[i];
                dungeonNum[j] = i;
                j++;
            }
        }

        String[] dummy = {" "};
        // The x start depends on _type: 0 centres the dialog, -1 puts it a screen to the right
        // (SCREEN_X * 1.5) and 1 a screen to the left, ready to slide in.
        ObjectDialog dialog = new ObjectDialog(asloader.loadImage("Graphic/Dungeon/Select" + dungeonSelect + ".png"), SCREEN_X / 2 - SCREEN_X * _type, SCREEN_Y / 2 - 100
                , dummy, RoomGoList, ObjectDialog.Q_DUNGEON, false, false, true);

        //値段を決める
        j = 0;
        // This pass matches the packing above, so choice j gets the real room index in mNum and
        // that room's text stamped into its bitmap.
        for (int i = 0; i < MAX_DUNGEON_ROOM; i++) {
            if (dungeonRoom[dungeonSelect][i]) {
                dialog.mChoices[j].mNum = i;
                Canvas canvas = new Canvas(dialog.mChoices[j].mImg);
                //復興度
                int comp = dungeonComp[dungeonSelect][i] * 100 /
                        asloader.loadNumber("Data/Dungeon/Dungeon" + dungeonSelect + "/DungeonRoom" + i + ".txt");
                int x;
                int color;
                // The x padding right-aligns the percent: 22 px for one digit, 11 for two, 0 for
                // 100 or more, where it also turns cyan-green.
                if (comp < 10) {
                    x = 22;
                    color = Color.WHITE;
                } else if (comp < 100) {
                    x = 11;
                    color = Color.WHITE;
                } else {
                    x = 0;
                    color = Color.rgb(145, 255, 225);
                }
                String per = String.valueOf(comp);

                //値段
                String strCost = String.format("%,d", cost[i]);
                fontPaint.setTextSize(24);
                fontPaint.setColor(Color.BLACK);
                // Black copies 2 px offset are drawn first as shadows under the coloured text.
                canvas.drawText(per + " %", 210 + x + 2, 78 + 2, fontPaint);
                canvas.drawText(strCost, 50 + 2, 78 + 2, fontPaint);
                fontPaint.setColor(color);
                canvas.drawText(per + " %", 210 + x, 78, fontPaint);
                fontPaint.setColor(Color.WHITE);
                canvas.drawText(strCost, 50, 78, fontPaint);
                canvas.drawBitmap(asloader.bmpList.get(5), 10, 50, null);

                // Unaffordable rooms get mFlag 7 and stay listed.
                if (carryMoney < cost[i]) {
                    dialog.mChoices[j].mFlag = 7;
                }

                j++;
            }
        }

        //移り変わる前のがあるか
        if(mSelect != null){
            //移り変わる
            if(_type == -1){
                mSelect.slide(25, -SCREEN_X/2);
                slideButtonList(mSelect.mChoices, 25, -SCREEN_X);
                // The old dialog is marked dead after its exit slide starts, so it can animate out
                // after mSelect no longer refers to it.
                mSelect.dead = true;
                mSelect = null;

                mSelect = dialog;

                mSelect.slide(25, SCREEN_X/2);
                slideButtonList(mSelect.mChoices, 25, 0);

            }else if(_type == 1){
                mSelect.slide(25, 1.5f * SCREEN_X);
                slideButtonList(mSelect.mChoices, 25, SCREEN_X);
                mSelect.dead = true;
                mSelect = null;

                mSelect = dialog;

                mSelect.slide(25, SCREEN_X/2);
                slideButtonList(mSelect.mChoices, 25, 0);
            }
        }else{
            mSelect = dialog;
        }
    }

    private void changeDungeon(int _num) {
        // When the step falls outside the list, dungeonCount is clamped and nothing is rebuilt; at
        // position 0, a left step gives -1, is reset to 0, and changes nothing.
        int max = dungeonList.length - 1;
        dungeonCount += _num;
        if (dungeonCount < 0) {
            dungeonCount = 0;
        } else if (dungeonCount > max) {
            dungeonCount = max;
        } else {
            dungeonSelect = dungeonList[dungeonCount];
            // Negating _num makes the new dialog enter from the side the user moved toward.
            makeRoomList(_num * -1);

            if (mSlide != null) {
                if (dungeonCount == 0) {
                    mSlide[0].mFlag = ObjectBase.DAMAGE;
                    mSlide[1].mFlag = ObjectBase.ATTACK;
                } else if (dungeonCount == dungeonList.length - 1) {
                    mSlide[0].mFlag = ObjectBase.ATTACK;
                    mSlide[1].mFlag = ObjectBase.DAMAGE;
                } else {
                    mSlide[0].mFlag = ObjectBase.ATTACK;
                    mSlide[1].mFlag = ObjectBase.ATTACK;
                }
            }
        }
    }

    //ボタンを左右に移動
    private void slideButtonList(ObjectButton[] _list, int _alpha, int _x) {
        //0:左 1:右 で処理
        float leftX = _list[0].mHalfWidth + 10 + _x;
        float rightX = SCREEN_X - _list[0].mHalfWidth - 10 + _x;
        int end = _list.length;
        for (int i = 0; i < end; i++) {
            if (i % 2 == 0) {
                _list[i].slide(_alpha, leftX, _list[i].mPosY);
            } else {
                _list[i].slide(_alpha, rightX, _list[i].mPosY);
            }
        }
    }

    //タップイベント--------------------------------------------------------------------------------
    @Override
    public void onDown(MotionEvent _event) {

        // While the question is open, only YES and NO are checked; mFrame >= 25 ignores taps until
        // the button has finished appearing.
        if (mFlag == Q_STORAGE_UPGRADE) {
            int x = (int) _event.getX();
            int y = (int) _event.getY();
            if (mDecide.mChoices[ObjectDialog.YES].mDst.contains(x, y) && mDecide.mChoices[ObjectDialog.YES].mFrame >= 25) {
                // If money is short, a YES tap does nothing and the question stays open.
                if (carryMoney >= costWep[select - 1]) {
                    mDecide.select(ObjectDialog.YES);
                    // Flag 2 hides the price in draw; it is neither 3 (selectable) nor 0
                    // (unlockable), so onDown ignores taps on it.
                    wepFlag[select] = 2;
                    ef.setUnlock(mWeapon[select].mPosX, mWeapon[select].mPosY);
                    Audio.sound(AudioControl.SE_UNLOCK, 0.7f, 1f);
                    Audio.sound(AudioControl.SE_MONEY, 0.7f, 1f);
                    mMoney.closing(costWep[select - 1]);

                    mFlag = ENABLE;
                }
            } else if (mDecide.mChoices[ObjectDialog.NO].mDst.contains(x, y) && mDecide.mChoices[ObjectDialog.NO].mFrame >= 25) {
                mFlag = ENABLE;
                mDecide.select(ObjectDialog.NO);
                Audio.sound(AudioControl.SE_CANCEL, 0.7f, 1f);
            }

        } else if (mFlag >= ENABLE ) {
            int x = (int) _event.getX();
            int y = (int) _event.getY();

            touchMenu(mMenu, x, y);

            //ダンジョン選択
            int end = mSelect.mChoices.length;
            for (int i = 0; i < end; i++) {
                // Unaffordable rooms are filtered by their mFlag 7 look and by the mFrame >= 25
                // test.
                if (mSelect.mChoices[i].mDst.contains(x, y) && mSelect.mChoices[i].mFrame >= 25) {

                    mSelect.select(i);
                    mNext = GO_DUNGEON;
                    roomSelect = mSelect.mChoices[i].mNum;
                    changeScene();
                    Audio.sound(AudioControl.SE_OK, 0.8f, 1f);
                }
            }

            //武器選択
            for (int i = 0; i < MAX_WEAPON; i++) {
                if (mWeapon[i].mDst.contains(x, y)) {
                    // Only slots with flag 3 can be equipped; tapping the slot already in use does
                    // nothing.
                    if (wepFlag[i] == 3) {
                        //既に解放済み
                        if (wepSelect != i) {
                            wepSelect = (char) i;
                            Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1f);
                            for (int j = 0; j < MAX_WEAPON; j++) {
                                if (wepSelect == j) {
                                    mWeapon[j].mFlag = 25;
                                } else {
                                    mWeapon[j].mFlag = 7;
                                }
                            }
                        }
                    } else if (wepFlag[i] == 0) {
                        //特殊武器解放！
                        Audio.sound(AudioControl.SE_BUTTON, 0.8f, 1f);
                        // update sees this value next frame and builds the question for the slot
                        // in select.
                        mFlag = Q_STORAGE_UPGRADE - 10;
                        select = i;
                    }
                }
            }

            //左右のエリアボタン
            if (dungeonCount >= 0) {
                if (mSlide[0].mDst.contains(x, y)) {
                    changeDungeon(-1);      //-1 → 左
                    return;
                } else if (mSlide[1].mDst.contains(x, y)) {
                    changeDungeon(1);      //1 → 右
                    return;
                }
            }

        }
    }

    @Override
    public void fling(MotionEvent downEv, MotionEvent fligEv, float _flingX, float _flingY){

        //ブロックチェック
        if(mFlag >= ENABLE && mFlag < 10){
            if(dungeonCount >= 0){
                // A leftward drag of more than 100 px moves to the next dungeon, and a rightward
                // one to the previous.
                if(downEv.getX() -  fligEv.getX() > 100){
                    changeDungeon(1);     //1 → 右
                    // Moving the down point to the current position makes later fling checks
                    // measure from here, so each switch needs another 100 px.
                    downEv.setLocation(fligEv.getX(), fligEv.getY());
                }else if(downEv.getX() -  fligEv.getX() < -100){
                    changeDungeon(-1);      //-1 → 左
                    downEv.setLocation(fligEv.getX(), fligEv.getY());
                }
            }
        }
    }
}
