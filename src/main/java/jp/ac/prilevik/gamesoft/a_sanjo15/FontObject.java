/*
 * Shows pop-up numbers. The constructor splits the string into digits, shifts left to centre them
 * and adds itself to the static fontList, which must already exist. listUpdateFont advances every
 * entry, launching digits upward one by one every two ticks, and drops each entry after 25
 * updates.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.graphics.Canvas;

import java.util.Iterator;
import java.util.List;

public abstract class FontObject {
	protected char mFlag = 1;

	protected int mNum[] = null;

	public float mListY[];
	public float mListVY[];

	protected float mPosX,mPosY;

	protected int mCount,mSize,mLength,mColor;

	//リスト格納用
	public static List<FontObject> fontList;

	//コンストラクタ
	FontObject(float _x,float _y,int _size,String _str,int _color){

		mPosX = _x;
		mPosY = _y;

		mSize = _size;
		mColor = _color;

		mLength = _str.length();
		mNum = new int[mLength];

		//数値を桁ごとに分解
		int cut = 1;
		// cut starts at 10 to the power of length minus one, so "305" gives 100 and then the
		// digits 3, 0, 5. The string must parse as an int.
		for(int i=1;i<mLength;i++)cut*=10;

		for(int i=0;i<mLength;i++){
			mNum[i] = (int)((Integer.parseInt(_str)%(cut*10L))/cut);
			cut/=10;
		}

		//中心揃えのため左へ移動
		mPosX -= mLength * mSize / 4;
		mListY = new float[mLength];
		mListVY = new float[mLength];
		//リストに登録
		fontList.add(this);
	}
	//Y位置移動でバウンドエフェクト






	public void update(){
		mCount++;
		if(mCount >= 25)mFlag = 0;
		else{
			//位置を設定
			//複数表示の時は文字毎に縦位置情報を持たせる
			if(mCount < mLength * 2){
				// Odd counts launch one digit each: count 1 starts digit 0, and count 3 starts
				// digit 1.
				if(mCount%2 == 1)mListVY[mCount/2] = -12f;
			}
				//全てのリストY位置を移動
				for(int i=0;i<mLength;i++){
					mListVY[i] += FontPop.DAMAGE_FONT_GRAVITY * 2.5f;
					mListY[i] += mListVY[i];
					if(mListY[i] > 0){
						mListY[i] = 0;
						mListVY[i] = 0;
					}

				}
		}
	}
	public void draw(Canvas _canvas){
		//見易さの為に影と本体の２色で描画
		int cnt = 0;
		int shadow = mSize/24+1;
		SceneBase.fontPaint.setTextSize(mSize);

		SceneBase.fontPaint.setColor(0xFF000000);
		while(cnt<2){
			// Draws a black shadow pass offset by size/24+1, then a colour pass. Digit i appears
			// once the count reaches 2i.
			for(int i=0;i<mLength;i++)if(mCount >= i*2)_canvas.drawText(""+mNum[i],mPosX+shadow+(mSize/2 * i),mPosY+shadow+mListY[i],SceneBase.fontPaint);
			SceneBase.fontPaint.setColor(mColor);
			cnt++;
			shadow=0;
		}
	}

	//リストに登録したオブジェクト(Font)の更新
	static void listUpdateFont(){
		int maxList = fontList.size();
		//呼び出し
		for(int i=0;i<maxList;i++)fontList.get(i).update();
		//不要になった物をリストから削除
		listRemoveFont();
	}

	//リストに登録したオブジェクト(Font)の描画
	static void listDrawFont(Canvas _canvas){
		int maxList = fontList.size();
		//呼び出し
		for(int i=0;i<maxList;i++)fontList.get(i).draw(_canvas);
	}

	//停止命令のあったオブジェクトを削除
	public static void listRemoveFont(){
		//イテレータを使用してリストを回す
		Iterator<FontObject> itr = fontList.iterator();
		while (itr.hasNext()) {
			if(itr.next().mFlag == 0)itr.remove();
		}
	}
}
