/*
 * Holds an item's stats: a States for life, attack and speed, plus cold, hardness, three drop
 * values and a fire value, with setting, copying, adding and scaling.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class StatesItem {

	static final int MAX_CARRY_ITEM = 20;	/* アイテムの最大持ち運び値 */

	/**
	 * Owned by this item; copyStates writes into it field by field and does not share the other
	 * item's States.
	 */
	States st = new States();	/* 基本のステータス */
	public int mCold = 0;			/* 冷却値 */
	public int mHard = 0;			/* 硬さ 耐斬属性用 */
	public int mDropMetal = 0;		/* 鉱石を落として街に行くやつ用 */
	public int mDropMat = 0;		/* 素材をドロップする数の増加値 */
	public int mDropExp = 0;		/* 経験値を多くドロップするやつ用 */
	public int mFire = 0;			/* 何も効果がない場合0 例外は100 */

	public String mSpecial = " " ;	//使うとき用
	public String mNote = " " ;		/* ノート */ //使うとき用



	/* ｺﾝｽﾄﾗｸﾀ */
	StatesItem(){

	}

	/* ステータスをセットしてくれるやつ */
	public void setStates(int _cold, int _hard){	/* 冷却値, 硬さ*/
		this.mCold = _cold;
		this.mHard = _hard;
	}
	public void setStates(int _life,int _atk,int _speed,int _cold,int _hard,
			int _drpMeta,int _drpMat,int _drpExp,int _Fire){	/* 基本ステータス,拡張ステータス */
		this.st.mLife = _life;

		this.st.mAtk = _atk;
		this.st.mSpeed = _speed;
		this.mCold = _cold;
		this.mHard = _hard;

		this.mDropMetal = _drpMeta;
		this.mDropMat = _drpMat;
		this.mDropExp = _drpExp;
		this.mFire = _Fire;
	}

	/* ステータスをコピー */
	public void copyStates(StatesItem _state){
		this.st.mLife = _state.st.mLife;
		this.st.mAtk = _state.st.mAtk;
		this.st.mSpeed = _state.st.mSpeed;
		this.st.mName = _state.st.mName;
		this.mCold = _state.mCold;
		this.mHard = _state.mHard;
		this.mSpecial = _state.mSpecial;
		this.mNote = _state.mNote;

		this.mDropMetal = _state.mDropMetal;
		this.mDropMat = _state.mDropMat;
		this.mDropExp = _state.mDropExp;
		this.mFire = _state.mFire;
	}

	/* 足算のやつ */
	public void plusStates(StatesItem _state){
		this.st.mLife += _state.st.mLife;
		this.st.mAtk += _state.st.mAtk;
		this.st.mSpeed += _state.st.mSpeed;
		this.mCold += _state.mCold;
		this.mHard += _state.mHard;

		// The drop and fire values are added as offsets from 100: 100 plus an item holding 120
		// gives 120, and an item holding 100 changes nothing.
		this.mDropMetal += _state.mDropMetal-100;
		this.mDropMat += _state.mDropMat-100;
		this.mDropExp += _state.mDropExp-100;
		this.mFire += _state.mFire-100;
	}

	/* ステータスにかけるやつ */
	public void rateStates(StatesItem _state){
		// Each field is scaled by the other item's matching field read as a percent, then
		// truncated to int, e.g. cold 50 with 80 gives 40.
		this.st.mLife *= (_state.st.mLife/100.0f);
		this.st.mAtk *= (_state.st.mAtk/100.0f);
		this.st.mSpeed *= (_state.st.mSpeed/100.0f);
		this.mCold *= (_state.mCold/100.0f);
		this.mHard *= (_state.mHard/100.0f);

		this.mDropMetal *= (_state.mDropMetal/100.0f);
		this.mDropMat *= (_state.mDropMat/100.0f);
		this.mDropExp *= (_state.mDropExp/100.0f);
		this.mFire *= (_state.mFire/100.0f);
	}
	/* ステータスにかけるやつ */
	public void rateStates(double _rate){
		// Scales only the base stats, cold and hardness; the drop and fire values stay as they
		// are.
		this.st.mLife *= _rate;
		this.st.mAtk *= _rate;
		this.st.mSpeed *= _rate;
		this.mCold *= _rate;
		this.mHard *= _rate;
	}
}
