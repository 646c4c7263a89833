/*
 * Holds one dungeon's settings: completion state, name, drawing data, encounter rate, and arrays
 * of monsters, found events and materials that run alongside arrays of their chances.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class StatesDungeon {

	public int mComp = 0;			/* 踏破したか  0=無 1=攻略前 2=攻略後*/
	public String mName = " ";		/* ダンジョンの名前 */
	public int[] ground = new int[3];	/* ダンジョンの画像の情報 描画数/ダンジョン/背景 */
	public int mEncount = 0;		/* 敵の出現率 */
	public int mobSeed = 0;			/* モンスターの乱数 */
	public int[] mMob = new int[1]; /* 出てくるモンスターの種類 */
	public int[] mMobPer;			/* 出てくるモンスターの割合 */
	/* ダンジョンでの何か */
	public int mFind;				/* アイテム等、何かを見つける確率 一切の確率の基準値 */
	public int eventSeed;			/* 見つけるものの乱数 */
	public int[] mEvent;			/* 見つけるもの 連動する配列 イベントID用 */
	public int[] mEventPer;			/* ↑の出現確率 */
	public int matSeed;				/* 見つける素材の乱数 */
	public int[] mMat;				/* 見つかる可能性のある素材 */
	public int[] mMatPer;			/* ↑の確率 */

	public int result;		/* 踏破の時にもらえるもの */

	StatesDungeon(){
		/* モンスター */
		mMob[0] = 0;
		// Each array starts with one zero element, so none is null before setDungeon fills it.
		mMobPer = new int[1];
		mMobPer[0] = 0;

		/* 何か */
		mFind = 0;
		eventSeed = 0;
		mEvent = new int[1];
		mEvent[0] = 0;
		mEventPer = new int[1];
		mEventPer[0] = 0;
		/* 素材 */
		matSeed = 0;
		mMat = new int[1];
		mMat[0] = 0;
		mMatPer = new int[1];
		mMatPer[0] = 0;

		result = 0;
	}


	/* 設定 */
	public void setDungeon(int _cmp, int _enc, int _seed){
		// Sets only these three fields; the name and the arrays keep their values.
		mComp = _cmp;
		mEncount = _enc;
		mobSeed = _seed;
	}
	public void setDungeon(StatesDungeon _dung){
		mComp = _dung.mComp;
		mName = _dung.mName;
		// Arrays are assigned by reference, so both objects then share the ground, monster, event
		// and material arrays, and a change to an element through one shows in the other.
		ground = _dung.ground;
		mEncount = _dung.mEncount;
		mobSeed = _dung.mobSeed;
		mMob = _dung.mMob;
		mMobPer = _dung.mMobPer;
		mFind = _dung.mFind;
		matSeed = _dung.matSeed;
		mMat = _dung.mMat;
		mMatPer = _dung.mMatPer;

		eventSeed = _dung.eventSeed;
		mEvent = _dung.mEvent;
		mEventPer = _dung.mEventPer;

		result = _dung.result;
	}

}
