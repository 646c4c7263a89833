/*
 * Dialog window whose constructor prints text onto its own bitmap and builds ObjectButton choices.
 * Slides and closing are passed on to those buttons. select pulses the chosen button, fades the
 * rest and starts the dialog's DAMAGE fade, which finally marks every choice DEAD with the dialog.
 * With force set, a waiting dialog sets SceneBase.gameSpeed to 0 once all choices are idle, and
 * select sets it back to 1.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/*** 
 * 文字列描画＋ボタンなどの描画を含む
 ***/

public class ObjectDialog extends ObjectBase
{	
	// ダイアログの種類と選択結果
	final static char Q_CLOSE = 0, Q_CLOSE_2 = 1, Q_OPEN = 2, Q_DUNGEON = 3, Q_SHOP = 4,
					  YES = 0, NO = 1;
	// 外部からのフラグ操作を可能に
	public ObjectButton[] mChoices;
	// deadは解放予約フラグ、forceは強制フラグ
	public boolean dead, force;
	
	// 補助用
	private float targetX, targetAlpha;
	private char dialogType;

	/*** コンストラクタ ***/
	ObjectDialog(Bitmap _img, float _x, float _y, String[] _word, String[] _choices, 
			char _type, boolean _centered, boolean _force, boolean _ui) {
		// _img must be mutable, since text is drawn onto it through a Canvas.
		super(_img.getWidth(), _img.getHeight(), 1, _img, 1); // const
		force = _force;
		dialogType = _type;
		adFlag = _ui;
		mPosX = _x;
		mPosY = _y;
		
		// 文字(メッセージボックス用)の描画 タイプで分岐---クエスト or 選択肢
		int size = 30;
		// The shared font Paint keeps this size and colour after the constructor returns.
		Paint npaint = SceneBase.fontPaint; npaint.setTextSize(size);
		if (dialogType < Q_OPEN) { // テンプレート用
			Canvas Cquest = new Canvas(mImg);
			npaint.setColor(Color.rgb(25, 5, 5));
			
			for (int i = 0, iEnd = _word.length; i < iEnd; i++) {
				// Width is counted in half-width units: code points up to 0x7F count 1 and others
				// 2, each unit taking size/2 pixels. E.g. 4 ASCII characters at width 300 start at
				// x 120.
				int len = 0; // 長さ(半角換算)
				int mEnd = _word[i].length();
				for (int m = 0; m < mEnd; m++) {
					int chara = _word[i].codePointAt(m);
					if (chara >= 0x0000 && chara <= 0x007F) len++;
					else len += 2;
				}
				
				// len*sizeは全体長さ、それを(mDst - 全体長さ)/2にすると中心
				int center = (int)((width - size * len / 2f) / 2f);
				Cquest.drawText(_word[i], center, 46 + i * 33, npaint);
			}
		} else if (dialogType == Q_OPEN) { // 文字はQ_OPENのみ・UI画像に文字のみ投下する
			Canvas Cquest = new Canvas(mImg);
			npaint.setColor(Color.BLACK);
			
			// 影を描いた後に本体を描く
			for (int i = 1, m = 0; i >= m; i--) {
				for (int j = 0, jEnd = _word.length; j < jEnd; j++) { // 枠調整
					int center = (width - _word[j].length() * size) / 2;
					Cquest.drawText(_word[j], center + i, 46 + i + j * 33, npaint);
				}
				npaint.setColor(Color.rgb(25, 8, 8));
			}
		}
		
		// 選択肢ボタンの生成
		if (dialogType >= Q_OPEN) {
			mChoices = new ObjectButton[_choices.length];
			
			int x = 0, y = 0; //初期位置
			if (dialogType == Q_DUNGEON) {
				Bitmap window = asloader.loadImage("Graphic/System/WindowItem.png");
				
				// i % 2 * 2 - 1 gives -1 for even and +1 for odd indices, placing buttons 160
				// pixels left or right of centre, in rows 100 apart.
				for (int i = 0, iEnd = _choices.length; i < iEnd; i++) {
					// 合成画像生成
					Bitmap image = Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(image);
					canvas.drawBitmap(window, 0, 0, null);
					
					// 2列
					mChoices[i] = new ObjectButton(image, 1, 
							mPosX + (i % 2 * 2 - 1) * (image.getWidth() / 2 + 10), 
							mPosY + 110 + (i / 2) * 100);
				}
				window.recycle();
				x = 10; y = 6;
			} else { // 2択～
				// Each choice gets a nine-slice window the dialog's width and 80 high, stacked 90
				// apart.
				for (int i = 0, iEnd = _choices.length; i < iEnd; i++) {
					// 合成画像生成
					mChoices[i] = new ObjectButton(
							createWindowImage(width, 80, 
									asloader.loadImage("Graphic/System/WindowSelect.png")), 1,
							mPosX, 
							mPosY + mHalfHeight + 45 + i * 90);
				}
				y = 16;
				x = 40;
			}
			
			// 文字列描画(影を描いた後に本体を描く)
			npaint.setTextSize(size);
			for (int i = 0, iEnd = _choices.length; i < iEnd; i++) {
				// Centering assumes 30 pixels per character. The label is drawn black 2 pixels
				// off, then white on top.
				if (_centered) x = (mChoices[i].mImg.getWidth() - _choices[i].length() * 30) / 2;
				Canvas Cask = new Canvas(mChoices[i].mImg);
				npaint.setColor(Color.BLACK);
				for (int m = 0, mEnd = 2; m < mEnd; m++) {
					Cask.drawText(_choices[i], x + (1 - m) * 2, y + size + (1 - m) * 2, npaint);
					npaint.setColor(Color.WHITE);
				}
			}
		} else { // Yes No
			mChoices = new ObjectButton[2];
			mChoices[0] = new ObjectButton(
					asloader.loadImage("Graphic/System/Yes.png"), 1, 
					mPosX - mHalfWidth / 2, mPosY + mHalfHeight + 100);
			mChoices[1] = new ObjectButton(
					asloader.loadImage("Graphic/System/No.png"), 1, 
					mPosX + mHalfWidth / 2, mPosY + mHalfHeight + 100);
		}
		
		for (int i = 0, iEnd = _choices.length; i < iEnd; i++) if (_ui) mChoices[i].adFlag = true;
		
		// 初期動作
		mFlag = ATTACK;
		setDraw(); //mDstの描画域を指定
	}
	
	/*** 動作メソッド ***/
	@Override
	public void update() {
		// フラグ別処理
		switch (mFlag) {
		case ObjectButton.SLIDE: // スライド--フレームに応じてalpha値変動
			// 予測座標からのベクトル決定
			float disX = targetX - mPosX;
			
			// ターゲットとAlphaの比較
			if (targetAlpha >= 0) { // 入力が負なら何もしない
				if (targetAlpha > mFrame) mFrame++;
				else if (targetAlpha < mFrame) mFrame--;
			}
			
			// ベクトルを定め、目標地点に十分近づいたら初期化
			mVecX = disX / 4;
			// Only x is compared, since slide keeps y fixed.
			float dist = disX * disX; // yは判定しない
			if (dist < 0.5) {
				if (dead) { // 実は遅延削除フラグ
					mFlag = DEAD;
					for (int i = 0, iEnd = mChoices.length; i < iEnd; i++) mChoices[i].mFlag = DEAD;
				} else {
					mFlag = WAIT;
					mVecX = 0;
					mVecY = 0;
				}
			}
			break;
		case ATTACK: // ポップアップ
			mFrame += 3;
			if (mFrame >= 25) {
				mFrame = 25;
				mFlag = WAIT;
			}
			break;
		case WAIT: // 強制状態にした時に戦闘が止まり、子要素が全て選択を終えたら自動でフラグを下げる
			if (force && SceneBase.gameSpeed != 0) {
				// 全子要素が待機状態か判定
				for (int i = 0, iEnd = mChoices.length; i < iEnd; i++) {
					// Returning while any choice is busy also skips movePos for this update.
					if (mChoices[i].mFlag != WAIT) return;
				}
				SceneBase.gameSpeed = 0; // 条件成立
			}
			break;
		case DAMAGE: // 解放処理
			// Fades by a fifth plus one, e.g. 25, 19, 15, 11.
			mFrame -= mFrame / 5 + 1;
			if (mFrame <= 0) {
				mFrame = 0;
				for (int i = 0, iEnd = mChoices.length; i < iEnd; i++) mChoices[i].mFlag = DEAD;
				mFlag = DEAD; // DEAD(99)
			}
			break;
		}
		
		// 全体共通処理---盤上の座標移動
		movePos();
	}

	/*** 描画メソッド ***/
	@Override
	public void draw(Canvas _canvas) {
		// フラグ未使用系---通常描画
		if (!adFlag && mFrame > 0) {
			// A forced dialog dims the whole screen, up to black alpha 125 at mFrame 25.
			if (force) _canvas.drawColor(Color.argb(mFrame * 5, 0, 0, 0));
			Paint npaint = new Paint();
			if (mFrame < 25) npaint.setAlpha(mFrame * 10);
			setDraw();
			_canvas.drawBitmap(mImg, mSrc, mDst, npaint);
		}
	}
	
	// 背面用・ウィンドウ用描画
	@Override
	protected void drawUI(Canvas _canvas) {
		// フラグ未使用系---通常描画
		if (adFlag && mFrame > 0) {
			if (force) _canvas.drawColor(Color.argb(mFrame * 5, 0, 0, 0));
			Paint npaint = new Paint();
			if (mFrame < 25) npaint.setAlpha(mFrame * 10);
			setDraw();
			_canvas.drawBitmap(mImg, mSrc, mDst, npaint);
		}
	}
	
	/*** 個別呼び出しメソッド ***/
	// オブジェクトの種類
	public type getType() { return type.BUTTON; }
	
	@Override
	public void deleteImage() {
		safeRelease(mImg);
		for (int i = 0, iEnd = mChoices.length; i < iEnd; i++) safeRelease(mChoices[i].mImg);
	}
	
	// 選択肢を選択した時の反応
	public void select(int _num) {
		mNum = _num;
		mFlag = DAMAGE;
		for (int i = 0, iEnd = mChoices.length; i < iEnd; i++) {
			if (i == mNum) {
				// WAIT comes first so sizeUp captures the half width. The others fade through
				// DAMAGE until the dialog's DAMAGE marks them DEAD.
				mChoices[i].mFlag = WAIT;
				mChoices[i].sizeUp(1);
				// aniFrame==10で縮小時にフェードアウトさせる
				mChoices[i].aniFrame = 10;
			} else {
				mChoices[i].mFlag = DAMAGE;
			}
		}
		if (force) SceneBase.gameSpeed = 1;
	}
	
	// スライドドロップ用---alpha値指定に対応
	public void slide(int _alpha, float _x) {
		mFlag = ObjectButton.SLIDE;
		targetX = _x;
		targetAlpha = _alpha;
		for (int i = 0, iEnd = mChoices.length; i < iEnd; i++) {
			// Each button slides to the same x with its own y.
			mChoices[i].slide(_alpha, _x, mChoices[i].mPosY);
		}
	}

	// リソース読み込みを管理する(推奨：なくても動作します)
	@Override
	public void init() { }
}
