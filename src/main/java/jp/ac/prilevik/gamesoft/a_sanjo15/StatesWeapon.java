/*
 * Wraps a StatesItem with material, tool, size, maximum life and a vertex array for hit testing,
 * with setters and copying.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

public class StatesWeapon{

	StatesItem itm = new StatesItem();	/* 基本ステータス */
	int mMat = 0;			/* 使ってる素材の種類 0=鉄系*/
	int mHandle = 0;		/* 使う道具の種類 */
	int width = 0;		/* 武器の幅 */
	int height = 0;		/* 武器の高さ */
	int maxLife = 0;	/* 最大の体力 */
	float[] verts = new float[ObjectMetal.VERTS_SIZE];		/* 画像の当たり判定用頂点データ */

	StatesWeapon(){
		final int end = this.verts.length;
		for(int i=0; i<end; i++){
			this.verts[i] = 0;
		}
	}

	/* ステータスをセットしてくれるやつ */
	public void setStates(int _cold, int _hard){	/* 冷却値, 硬さ*/
		this.itm.mCold = _cold;
		this.itm.mHard = _hard;
	}
	public void setStates(int _life,int _atk,int _speed,int _cold,int _hard){	/* 基本ステータス*/
		this.itm.st.mLife = _life;
		this.itm.st.mAtk = _atk;
		this.itm.st.mSpeed = _speed;
		this.itm.mCold = _cold;
		this.itm.mHard = _hard;

		// maxLife records the life given here, so the weapon starts at full life.
		this.maxLife = _life;
	}

	/* ステータスをコピー */
	public void copyStates(StatesWeapon _state){
		this.itm.st.mLife = _state.itm.st.mLife;
		this.itm.st.mAtk = _state.itm.st.mAtk;
		this.itm.st.mSpeed = _state.itm.st.mSpeed;
		this.itm.st.mName = _state.itm.st.mName;
		this.itm.mCold = _state.itm.mCold;
		this.itm.mHard = _state.itm.mHard;
		this.itm.mNote = _state.itm.mNote;

		// maxLife is taken from the source's current life, not from its maxLife.
		this.maxLife = _state.itm.st.mLife;
	}

	/* 当たり判定頂点データのコピー */
	public void copyVerts(float[] _verts){
		final int end = _verts.length;
		// Copies as many values as _verts holds: a shorter array leaves the rest of verts
		// unchanged, and one longer than VERTS_SIZE throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<end; i++){
			this.verts[i] = _verts[i];
		}
	}
}
