/*
 * Base for every on-screen game object. Each constructor appends the new object to the shared
 * static list objList, and the scene drives that list once per frame through listUpdate, listDraw
 * and listDrawUI. Subclasses report their kind through getType and override update and draw.
 * Objects are never removed directly: setting mFlag to DEAD marks them, and listRemove, run at the
 * end of listUpdate, releases their bitmaps and drops them. initStaticField must run before any
 * object is built, since it creates objList, the shared Paints and the loader.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectBase {

	/*** 共通変数 ***/
	// ローダ
	static LoadAssets asloader = null;
	// 画面サイズ
	protected static int SCREEN_X;
	protected static int SCREEN_Y;
	// 描画用Paint
	protected static Paint add; // 加算用
	/**
	 * Both Paints are shared by all objects, so code that changes one, such as its alpha, must
	 * restore it after drawing.
	 */
	protected static Paint anti; // アルファ用
	// リスト
	public static List<ObjectBase> objList;
	// オブジェクトの種類
	enum type {CHARA, BATTLER, METAL, WEAPON, BUTTON, BACK, FORGE, EFFECT, WINDOW, ITEM, MONEY, ROT}
	
	/*** フラグ用変数 ***/
	final static char WAIT = 0, ATTACK = 10, DAMAGE = 50, DEAD = 99,
					  INACTIVE = 7, ACTIVE = 25; 
	
	/*** オブジェクトテンプレート用変数 ***/
	// オブジェクトが状態として保持できる
	protected States st = null;
	
	// オブジェクトの種類を返す
	public abstract type getType();
	
	// 個別に初期化が必要なら初期化処理を記述
	public abstract void init();
	
	// 通常の動作
	public void update() { movePos(); }
		
	// 画像のピクセルサイズ
	protected int width, height;
	// 画像の描画サイズ
	protected int mHalfWidth, mHalfHeight;
	// 画像のソースの切り抜き範囲
	protected Rect mSrc, mDst;
	// 画像変数
	protected Bitmap mImg;
	// アニメーション変数
	protected int aniPage, aniFrame;
	// フラグ変数
	protected int mFlag;
	// フレーム変数
	protected int mNum, mFrame, mSub;
	// 位置変数
	protected float mPosX, mPosY;
	// ベクトル変数
	protected float mVecX, mVecY;
	// 広告フラグ
	protected boolean adFlag;
	
	/*** コンストラクタ ***/
	ObjectBase(int _width, int _height, int _page, Bitmap _img, double _scale) {
		// ピクセルサイズを記録
		width = _width;
		height = _height;
		
		// 描画サイズを指定
		mHalfWidth = (int)(_width * _scale / 2);
		// Half of the scaled size, so that mPos marks the image centre. E.g. a width of 100 at
		// scale 1.5 gives mHalfWidth 75.
		mHalfHeight = (int)(_height * _scale / 2);
		
		// 変数を記録
		mSrc = new Rect(0, 0, width, height);
		mDst = new Rect(0, 0, (int)(_width * _scale), (int)(_height * _scale));
		mImg = _img;
		aniPage = _page;
		// Each source cell is shown for 4 frames, so aniFrame is one whole cycle, and the default
		// draw picks cell mFrame % aniFrame / 4. E.g. page 3 gives aniFrame 12, and mFrame 10
		// selects cell 2, whose source starts at x = 2 * width. _page must be at least 1 for that
		// draw, since a zero aniFrame makes the modulo throw.
		aniFrame = _page * 4;
		mFlag = 0;
		mNum = 0;
		mFrame = 0;
		mPosX = 0;
		mPosY = 0;
		mVecX = 0;
		mVecY = 0;
		adFlag = false;
		
		// リスト登録
		objList.add(this);
	}
	
	/*** 描画系 ***/
	// 描画処理
	public void draw(Canvas _canvas) {
		// 画面内判定
		if (mPosX > -mHalfWidth || mPosX < mHalfWidth + SCREEN_X || mPosY > -mHalfHeight || mPosY < mHalfHeight + SCREEN_Y) {
			// ソース切り替え
			setDraw(mFrame % aniFrame / 4, 0);
			
			// 描画
			_canvas.drawBitmap(mImg, mSrc, mDst, null);
		}
	}
	
	// UI用描画処理
	protected void drawUI(Canvas _canvas) {}
	
	/*** オブジェクト削除系 ***/
	// 削除フラグを立てる
	public void deleteObject() { mFlag = DEAD; }
	
	// 画像を開放
	public void deleteImage() { safeRelease(mImg); }
	
	// 存在する画像のみを確実に開放するメソッド
	public void safeRelease(Bitmap _img) { if (_img != null) _img.recycle(); }
	
	/*** 特殊な動作テンプレート ***/
	// ウィンドウ系の画像生成用メソッド
	public Bitmap createWindowImage(int _width, int _height, Bitmap _image) {
		// variable
		Rect[][] src = new Rect[3][3], dst = new Rect[3][3];
		
		// circumstance
		Bitmap note = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		// Nine-slice stretch: _image is cut into a 3x3 grid, corner cells keep their size, and the
		// middle row and column stretch to fill the target. E.g. a 90x90 source onto 300x80 gives
		// 30-pixel corners, a middle column 240 wide and a middle row 20 high.
		Canvas canvas = new Canvas(note);
		int winX = 0, winY = 0;
		
		// set image
		for (int i = 0; i < 3; i++) {
			// 伸縮可能な変数
			int winH;
			if (i == 1) {
				winH = _height - _image.getHeight() * 2 / 3;
				winH = Math.max(0, winH); // 0以下の対策
			} else winH = _image.getHeight() / 3;
			
			for (int j = 0; j < 3; j++) {
				// 伸縮可能な変数
				int winW;
				if (j == 1) {
					winW = _width - _image.getWidth() * 2 / 3;
					winW = Math.max(0, winW); // 0以下の対策
				} else winW = _image.getWidth() / 3;
				
				// 切り抜き元を選択
				src[i][j] = new Rect(
						_image.getWidth() / 3 * j,
						_image.getHeight() / 3 * i,
						_image.getWidth() / 3 * (j + 1),
						_image.getHeight() / 3 * (i + 1));
				
				// 切り抜き先を選択
				dst[i][j] = new Rect(winX, winY, winX + winW, winY + winH);
				winX += winW;
				
				// 新規画像へ転送
				canvas.drawBitmap(_image, src[i][j], dst[i][j], null);
			}
			winY += winH;
			winX = 0;
		}
		
		// 元画像を解放し、新規画像を送る
		_image.recycle();
		// _image was recycled just above, so callers must not use the bitmap they passed in
		// afterwards.
		return note;
	}
	
	/*** セッタメソッド ***/
	// 座標を初期化
	public void setPos(float _x, float _y) {
		mPosX = _x;
		mPosY = _y;
	}
	
	// posにvecを加算
	public void movePos() {
		mPosX += mVecX;
		mPosY += mVecY;
	}
	
	// 速度ベクトルを初期化
	public void setVec(float _vX, float _vY) {
		mVecX = _vX;
		mVecY = _vY;
	}
	
	// 描画位置をセット
	public void setDraw() { mDst.offsetTo((int)(mPosX - mHalfWidth), (int)(mPosY - mHalfHeight)); }
	public void setDraw(int _x, int _y) {
		mSrc.offsetTo(width * _x, height * _y); // ソースをセット
		mDst.offsetTo((int)(mPosX - mHalfWidth), (int)(mPosY - mHalfHeight)); // 表示領域をセット
	}
	
	/*** 静的フィールド補助 ***/
	static void initStaticField(Context _context, int _x, int _y) {
		// 画面サイズを取得
		SCREEN_X = _x;
		// Calling this again replaces objList, so objects still in the old list are dropped
		// without their images being released.
		SCREEN_Y = _y;
		
		// 共通Paint系統生成処理
		add = new Paint();
		add.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		add.setAntiAlias(true);
		anti = new Paint();
		anti.setAntiAlias(true);
		
		// ローダを生成
		asloader = new LoadAssets(_context);
		
		// リストを初期化
		objList = new ArrayList<ObjectBase>();
	}
	
	/*** リスト操作メソッド ***/
	// 操作をリスト全体に伝播
	public static void listUpdate() {
		// The size is read once, so objects created during this pass are first updated on the next
		// frame. Removal waits for listRemove, so indices stay valid in the loop.
		int end = objList.size();
		for (int i = 0; i < end; i++) objList.get(i).update();
		listRemove();
	}
	/**
	 * Draw order follows list order, so later objects paint over earlier ones.
	 */
	public static void listDraw(Canvas _canvas) {
		int end = objList.size();
		for (int i = 0; i < end; i++) objList.get(i).draw(_canvas);
	}
	public static void listDrawUI(Canvas _canvas) {
		int end = objList.size();
		for (int i = 0; i < end; i++) objList.get(i).drawUI(_canvas);
		FontObject.listDrawFont(_canvas);
	}
	
	// 削除フラグの立ったObjectの削除
	public static void listRemove() {
		// foreachは内容の削除に対応できないためインデックスで走査
		int i = 0;
		// The index advances only when nothing is removed, because remove(i) shifts the next
		// object into slot i. Images are kept only for ROT or EFFECT objects with adFlag set.
		while (i < objList.size()) {
			// 削除フラグが立っているか検査
			if (objList.get(i).mFlag == DEAD) {
				// 画像を共有するUI用ROT・EFFECT以外は画像を解放
				if ((objList.get(i).getType() != type.ROT || !objList.get(i).adFlag)
						&& (objList.get(i).getType() != type.EFFECT || !objList.get(i).adFlag))
					objList.get(i).deleteImage();
				
				// リストから削除
				objList.remove(i);
			} else i++;
		}
	}

	// 型指定で削除を予約
	public static void typeDelete(type _type) {
		// Only marks objects; they leave the list at the next listRemove.
		for (int i = 0; i < objList.size(); i++) {
			if (objList.get(i).getType() == _type) {
				objList.get(i).mFlag = DEAD;
			}
		}
	}

	// 一括でフラグを変更
	public static void changeFlag(type _type, char _switch) {
		int end = objList.size();
		for (int i = 0; i < end; i++) {
			if (objList.get(i).getType() == _type) {
				objList.get(i).mFlag = _switch;
			}
		}
	}
	
	// リスト上の全オブジェクトを削除予約
	public static void listAllDelete() {
		int end = objList.size();
		for (int i = 0; i < end; i++) objList.get(i).mFlag = DEAD;
	}
}
