/*
 * Holds a name with life, attack and speed, and changes them in place by setting, copying, adding
 * or scaling.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class States {

	public String mName = " ";		/* 名前 */
	public int mLife = 0;		/* 体力 */
	public int mAtk = 0;		/* 攻撃力 */
	public int mSpeed = 0;		/* 素早さ */


	/* ｺﾝｽﾄﾗｸﾀ */
	States(){

	}

	/* ステータスをセットしてくれるやつ */
	public void setStates(int _life,int _atk,int _speed){	/* 体力,攻撃力,素早さ */
		mLife = _life;
		mAtk = _atk;
		mSpeed = _speed;
	}

	/* ステータスをコピー */
	public void copyStates(States _state){
		mName = _state.mName;
		mLife = _state.mLife;
		mAtk = _state.mAtk;
		mSpeed = _state.mSpeed;
	}

	/* ステータスを足すやつ */
	public void plusStates(States _plus){
		this.mLife += _plus.mLife;
		this.mAtk += _plus.mAtk;
		this.mSpeed += _plus.mSpeed;
	}
	public void plusStates(StatesWeapon _plus){
		this.mLife += _plus.itm.st.mLife;
		this.mAtk += _plus.itm.st.mAtk;
		this.mSpeed += _plus.itm.st.mSpeed;
	}

	/* ステータスにかけるやつ(%計算) */
	public void rateStates(double _rate){
		// Each compound assignment casts the product back to int and drops the fraction, e.g. life
		// 15 at rate 1.5 becomes 22.
		this.mLife *= _rate;
		this.mAtk *= _rate;
		this.mSpeed *= _rate;
	}
	public void rateStates(States _rate){
		// Reads the other object's values as percents, so 150 multiplies by 1.5; dividing by 100.0
		// avoids integer division.
		this.mLife *= _rate.mLife/100.0;
		this.mAtk *= _rate.mAtk/100.0;
		this.mSpeed *= _rate.mSpeed/100.0;
	}
}
