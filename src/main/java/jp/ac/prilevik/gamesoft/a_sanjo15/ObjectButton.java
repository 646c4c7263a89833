/*
 * Button driven by a state machine on mFlag. It fades in on creation, then pulses in size after a
 * touch, slides toward a target, fades out with optional deletion, or floats away. After the
 * switch, update calls movePos in every state. It draws in the main pass when adFlag is false and
 * in the UI pass when it is true.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/*** 
 * シーン遷移用のお手軽ボタンクラス
 ***/

public class ObjectButton extends ObjectBase
{
	/*** 定数---フラグ群 ***/
	final static char SIZE_UP = 15, SIZE_DOWN = 17, SLIDE = 30, POP_UP = 38;
		
	/*** クラスでの個別変数*/
	// スライドさせる座標を特定するためのフィールド
	private float targetX, targetY;
	private float targetAlpha;
	boolean dead;
	
	/*** コンストラクタ ***/
	ObjectButton(Bitmap _img, double _scale, float _posX, float _posY) {
		super(_img.getWidth(), _img.getHeight(), 1, _img, _scale);
		mPosX = _posX;
		mPosY = _posY;
		mFlag = ATTACK;
		dead = false;
		setDraw();
	}
	
	/*** 動作メソッド ***/
	@Override
	public void update() {
		// フラグ別処理
		switch (mFlag) {
		// 6～9はbreakせず次のcaseへ続く
		case 6:
			// Cases 6 to 9 have no break, so a flag of 6 also runs the steps of 7, 8 and 9 in the
			// same update.
			mFrame--;
			if (mFrame <= 7) {
				mFrame = 7;
				mFlag = WAIT;
			}
		case 7:
			if (mFrame < 7) mFlag++;
			else mFlag--;
		case 8:
			mFrame++;
			if (mFrame >= 7) {
				mFrame = 7;
				mFlag = WAIT;
			}
		case 9:
			mFrame += 2;
			if (mFrame >= 24) {
				mFrame = 24;
				mFlag = WAIT;
			}
			break;
		case SIZE_UP: // sizeUp
			// mSub holds the resting half width set by sizeUp. E.g. with mSub 50, aniPage grows by
			// 13 per update, stops at 25 and hands over to SIZE_DOWN, which shrinks it by 6 per
			// update. draw's setDraw centres the rebuilt mDst.
			aniPage += mSub / 4 + 1;
			mHalfWidth = mSub + aniPage / 2;
			mHalfHeight = mSub + aniPage / 2;
			if (aniPage >= mSub / 2) {
				aniPage = mSub / 2;
				mFlag = SIZE_DOWN;
			}
			mDst.offsetTo(0, 0);
			mDst.right = mSub * 2 + aniPage;
			mDst.bottom = mSub * 2 + aniPage;
			break;
		case 16: // touchBlank
			aniPage += mSub / 8 + 1;
			mHalfWidth = mSub + aniPage / 2;
			if (aniPage >= mSub / 4) {
				aniPage = mSub / 4;
				mFlag = 18;
			}
			mDst.offsetTo(0, 0);
			mDst.right = mSub * 2 + aniPage;
			break;
		case SIZE_DOWN: // sizeDown
			aniPage -= mSub / 10 + 1;
			mHalfWidth = mSub + aniPage / 2;
			mHalfHeight = mSub + aniPage / 2;
			mDst.offsetTo(0, 0);
			mDst.right = mSub * 2 + aniPage;
			mDst.bottom = mSub * 2 + aniPage;
			if (aniPage <= 0) {
				aniPage = 0;
				mHalfWidth = mSub;
				mHalfHeight = mSub;
				mDst.right = width;
				mDst.bottom = height;
				mFlag = WAIT;
			}
			break;
		case 18: // untouchBlank
			aniPage -= mSub / 10 + 1;
			mHalfWidth = mSub + aniPage / 2;
			mDst.offsetTo(0, 0);
			mDst.right = mSub * 2 + aniPage;
			if (aniPage <= 0) {
				aniPage = 0;
				mHalfWidth = mSub;
				mDst.right = width;
				mFlag = WAIT;
			}
			// Only a button whose aniFrame was set to 10 also fades while shrinking.
			if (aniFrame == 10) mFrame -= mFrame / 6 + 1;
			break;
		case SLIDE: // スライド--フレームに応じてalpha値変動
			// 予測座標からのベクトル決定
			float disX = targetX - mPosX, disY = targetY - mPosY;
			
			// ターゲットとAlphaの比較
			if (targetAlpha >= 0) { // 入力が負なら何もしない
				if (targetAlpha > mFrame) mFrame++;
				else if (targetAlpha < mFrame) mFrame--;
			}
			
			// ベクトルを定め、目標地点に十分近づいたら初期化
			mVecX = disX / 4;
			mVecY = disY / 4;
			float dist = disX * disX + disY * disY;
			if (dist < 0.3) {
				if (dead) mFlag = DEAD;
				else mFlag = WAIT;
				mVecX = 0;
				mVecY = 0;
			}
			break;
		case POP_UP: // 減速しながらフェードアウトして削除
			mVecY *= 0.98;
			mFrame--;
			if (mFrame <= 0) {
				mFrame = 0;
				mFlag = DEAD; // Button 99
			}
			break;
		case DAMAGE: // 解放処理---バトラーで利用
			// Fades by a tenth plus one, e.g. 25, 22, 19. At zero the button is deleted if dead is
			// set, otherwise it rests hidden in WAIT.
			mFrame -= mFrame / 10 + 1;
			if (mFrame <= 0) {
				if (dead) { // 実は遅延削除フラグ
					mFlag = DEAD;
				} else {
					mFrame = 0;
					mFlag = WAIT;
				}
			}
			break;
		case ATTACK: // ポップアップ
			mFrame += 2;
			if (mFrame >= 25) {
				mFrame = 25;
				mFlag = WAIT;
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
			Paint npaint = new Paint();
			// Alpha is mFrame * 10 below 25. From 25 on, the default opaque Paint is used.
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
			Paint npaint = new Paint();
			if (mFrame < 25) npaint.setAlpha(mFrame * 10);
			setDraw();
			_canvas.drawBitmap(mImg, mSrc, mDst, npaint);
		}
	}
	
	/*** 個別呼び出しメソッド ***/
	// オブジェクトの種類
	public type getType() { return type.BUTTON; }
		
	// 選択した時のフレーム伸縮
	public void sizeUp(int _num) {
		// The half width is captured only from WAIT. _num 0 selects SIZE_UP, and 1 selects the
		// width-only pulse at 16.
		if (mFlag == WAIT) mSub = mHalfWidth;
		aniPage = 0; // 念のため---set touch
		mFlag = SIZE_UP + _num;
	}
	
	// スライドドロップ用---alpha値指定に対応
	public void slide(int _alpha, float _x, float _y) {
		mFlag = SLIDE;
		targetX = _x;
		targetY = _y;
		targetAlpha = _alpha;
	}

	// リソース読み込みを管理する(推奨：なくても動作します)
	@Override
	public void init() {}
}
