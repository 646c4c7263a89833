/*
 * Holds a monster's stats, guard, hardness, rewards, flags, and skill and drop arrays that run
 * alongside arrays of their chances; setMonster loads all of this from a template, and rateStates
 * scales it.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class StatesMonster{

	States st = new States();	/* ステータス */

	public int mGuard = 0;	/* 防御 */
	public int mHard = 0;	/* 硬さ */
	public int exp = 0;	/* 倒したときに得られる経験値 */
	public int gold = 0;	/* お金 */
	public String mNote = " ";	/* ノート */

	public boolean mFire = false;	/* 炎属性かどうか */
	public boolean mFly = false;	/* 空を飛ぶか */


	/* このモンスターの持つスキル達 */
	public int skillSeed = 0;		/* 配列の乱数のボーダー */
	public int[] mSkill = new int[1];	/* スキル配列 */
	public int[] mSkillPer;		/* ↑の確率 */
	/* スキルの詳細ﾃﾞｰﾀは別ﾃｰﾌﾞﾙからとる */


	/* ドロップ */
	public int dropSeed;		/* 配列の乱数のボーダー */
	public int[] mDrop;			/* ﾄﾞﾛｯﾌﾟ配列 */
	public int[] mDropPer;		/* ↑の確率 */
	/* ドロップの詳細ﾃﾞｰﾀは別テーブルとる  */


	/* ｺﾝｽﾄﾗｸﾀ */
	StatesMonster(){
		/* モンスターのスキル */
		mSkill[0] = 0;
		// Like mSkill, each array starts with one zero element, so none is null before setMonster
		// runs.
		mSkillPer = new int[1];
		mSkillPer[0] = 0;

		/* ドロップ */
		this.dropSeed = 0;
		this.mDrop = new int[1];
		mDrop[0] = 0;
		this.mDropPer = new int[1];
		mDropPer[0] = 0;
	}

	/* 設定 */
	public void setMonster(StatesMonster _mob){
		this.st.mName = _mob.st.mName;
		this.st.mLife = _mob.st.mLife;
		this.st.mAtk = _mob.st.mAtk;
		this.st.mSpeed = _mob.st.mSpeed;
		this.mGuard = _mob.mGuard;
		this.mHard = _mob.mHard;
		this.exp = _mob.exp;
		this.gold = _mob.gold;
		this.mFire = _mob.mFire;
		this.mFly = _mob.mFly;

		this.skillSeed = _mob.skillSeed;
		// The skill and drop arrays are assigned by reference, so this monster shares them with
		// _mob.
		this.mSkill = _mob.mSkill;
		this.mSkillPer = _mob.mSkillPer;

		this.dropSeed = _mob.dropSeed;
		this.mDrop = _mob.mDrop;
		this.mDropPer = _mob.mDropPer;
	}

	/* ステータスにかけるやつ(%計算) */
	public void rateStates(double _rate){
		this.st.mLife *= _rate;
		this.st.mAtk *= _rate;
		this.st.mSpeed *= _rate;

		// Experience and gold are scaled by twice the rate, then truncated, e.g. rate 1.5 turns
		// exp 10 into 30.
		this.exp *= _rate*2;
		this.gold *= _rate*2;
	}

}
