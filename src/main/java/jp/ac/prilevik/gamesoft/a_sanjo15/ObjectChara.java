/*
 * Fixed image that fades in on creation and bobs vertically. DAMAGE fades it out while it stays in
 * the list.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/*** 
 * 固定画像(メニュー画像・メタルバッジなど)用のクラス
 ***/

public class ObjectChara extends ObjectBase
{		
	// 波打ちの補助変数
	private int bress;
	
	/*** コンストラクタ ***/
	ObjectChara(Bitmap _img, float _posX, float _posY, int _bress) {
		super(_img.getWidth(), _img.getHeight(), 1, _img, 1); // const
		mPosX = _posX;
		mPosY = _posY;
		mFlag = ATTACK; // 半透明の状態から登場する
		setDraw(); //mDstの描画域を指定
		mNum = mDst.top; // 波打ちのための補助変数設定
		bress = _bress; // 波打ちの量を設定
	}
	
	/*** 動作メソッド ***/
	@Override
	public void update() {
		// 座標動作---波打ち
		mSub++;
		// mNum is the top edge captured at construction. Only the top edge swings, by up to bress,
		// with a period of about 88 updates.
		mDst.top = (int)(mNum + Math.sin((float)(mSub) / 14) * bress);
		
		// フラグ別処理
		switch (mFlag) {
		case ATTACK:
			mFrame++;
			if (mFrame >= 25) mFlag = WAIT;
			break;
		case DAMAGE: // フェードアウト、オブジェクトは消さない
			mFrame -= 2;
			if (mFrame <= 0) {
				mFrame = 0;
				mFlag = WAIT; }
			break;
		}
		
		// 全体共通処理---盤上の座標移動
		movePos();
	}

	/*** 描画メソッド ***/
	@Override
	public void draw(Canvas _canvas) {
		// フラグ未使用系---通常描画
		if (mFrame > 0) {
			if (mFrame < 25) anti.setAlpha(mFrame * 10);
			_canvas.drawBitmap(mImg, mSrc, mDst, anti);
			anti.setAlpha(255); // 共有Paintのalphaを戻す
		}
	}
	
	// 背面用
	@Override
	protected void drawUI(Canvas _canvas) {}
	
	/*** 個別呼び出しメソッド ***/
	// オブジェクトの種類
	public type getType() { return type.CHARA; }

	// リソース読み込みを管理する(推奨：なくても動作します)
	@Override
	public void init() {}
}
