/*
 * Builds battle and menu effects by creating EffectBase sprites and then setting each one's
 * lifetime in mFrame, cel row in mNum, velocity and, for special motion, the mFlag case that
 * EffectBase.update reacts to. Some effects also play a sound through SceneBase.Audio. The manager
 * keeps no reference to what it creates. Images come from efDat, and the bmpList indices follow
 * the file order of whichever load*Effect method ran for the scene. For example, index 3 is
 * EffectHeal.png only after loadBattleEffect. Some images are instead read by path on each call.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Context;

public class EffectManager {


	//外部読み込み
	static final String STR_EFF = "Graphic/Effect/Effect";
	LoadAssets efDat = null;
	private static final int EFFECT_SIZE = 120;
	private static final int LIGHT_SIZE = 64;
	private static final int FORGE_SIZE = 240;
	private static final int ANIME = 6;

	//コンストラクタ
	EffectManager(Context _context){
		efDat = new LoadAssets(_context);

	}




	//格闘用エフェクト
	public void SetHitAttack(float _posX,float _posY,double _pow,double _num,int _critical){
		// The number of sparks is (int)_num + 3, so _num 2.7 gives 5. Their angles of 5.0 to 6.78
		// rad point right and upward on the y-down screen.
		hit(_posX,_posY,2.0+_pow);
		int end = (int)_num + 3;
		for(int i=0;i<end;i++){
			sprite(_posX,_posY,Math.random()*_pow/2+0.8,5.0+Math.random()*1.78f,0);
		}
		//斬撃エフェクト
		slash(_posX,_posY,2+_pow,_critical);
	}

	//ダメージエフェクト
	public void SetTakeDamage(float _posX,float _posY,double _pow,double _num){
		hit(_posX,_posY,2.0+_pow);
		int end = (int)_num + 3;
		for(int i=0;i<end;i++){
			// Angles of 3.2 to 4.98 rad send these sparks left and upward, mirroring SetHitAttack.
			sprite(_posX,_posY,Math.random()*_pow+0.5,3.2+Math.random()*1.78f,0);
		}
	}

	//回復エフェクト
	public void SetHeal(float _posX,float _posY){
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,ANIME,efDat.bmpList.get(3),_posX,_posY,3.0,2);
		ef.mFrame = 12;
	}

	//レベルアップ&バフ強化エフェクト
	public void SetLvUp(float _posX,float _posY){
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,ANIME,efDat.bmpList.get(3),_posX,_posY,3.0,2);
		ef.mFrame = 12;
		ef.mNum = 1;
		for(int i=0;i<ANIME;i++){
			sprite(_posX,_posY,Math.random()*4.0+1.0,3.71+Math.random()*2.0,0);
		}
	}

	//ロック解除エフェクト
	public void setUnlock(float _posX,float _posY){
		// The lock sprite gets case 51 and 25 frames, and ten shines spaced 0.628 rad apart spread
		// around a full circle.
		ObjectRotate ob = new ObjectRotate(efDat.loadImage( "Graphic/System/Lock.png" ),1.0,0,_posX,_posY,0.5,0.5);
		ob.mFlag = 51;
		ob.mFrame = 25;
		//シャイン表現
		for(int j=0;j<10;j++)
		splashShine(_posX,_posY,0.4+Math.random()*0.3f,(int)(Math.random()*2),0.628f*j);
	}




	//魔法用エフェクト(ブレス)
	public void createFireBress(float _posX,float _posY,int _num){
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,ANIME,efDat.bmpList.get(5),_posX,_posY,2.0,2);
		SceneBase.Audio.sound(AudioControl.SE_BRESS,0.8f,1.4f);
		//番号、フレームの設定
		ef.mNum = 0;
		ef.mFrame = 12;
		//角度算出
		double theta;
		// Directions from 6 up are mirrored, so 6 becomes 5.5 and 11 becomes 0.5. The result maps
		// to about 2.36 to 3.08 rad, so 0 gives 135 degrees. That is a down-left spray at speed
		// 16, which case 4 slows by 4% each frame.
		if(_num >= 6)theta = 11.5 - _num;
		else theta = _num;

		theta = theta*0.131+2.355;
		//移動調整
		ef.mVecX = (float)(Math.cos(theta)*16);
		ef.mVecY = (float)(Math.sin(theta)*16);
		ef.mFlag = 4;
	}


	//魔法用エフェクト(マジックボルト)
	public void createMagicBolt(float _posX,float _posY){
		// One page and 999 frames keep the bolt alive until case 20 removes it at a third of the
		// screen width. It starts with a speed of -6 to 20 across and -12 to -4 vertically.
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,1,efDat.bmpList.get(4),_posX,_posY,1.0,1);
		SceneBase.Audio.sound(AudioControl.SE_COMPOSE,0.8f,1.2f);
		//フレームの設定
		ef.mFrame = 999;
		//移動調整
		ef.mVecX = (float)(Math.random()*26-6);
		ef.mVecY = (float)(Math.random()*8-12);
		ef.mFlag = 20;
	}

	//魔法用エフェクト(ファイアボール)
	public void createFireBall(float _posX,float _posY,double _pow){
		// Scale grows by 0.1 per power step, and mNum takes the whole part of _pow. The 16 frames
		// feed case 21, which enlarges the ball, aims it at frame 5 and drops it afterwards.
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,1,efDat.loadImage("Graphic/Metal/ComposeMetal.png"),_posX,_posY,0.6+0.1f*_pow,2);
		SceneBase.Audio.sound(AudioControl.SE_FIRE,0.8f,1.2f);
		//番号、フレームの設定
		ef.mNum = (int)_pow;
		ef.mFrame = 16;
		//移動調整
		ef.mVecY = -1f;
		ef.mFlag = 21;
		ef.adFlag = false;
	}


	//クリティカルスキル　フェルグレヴィング
	public void createRay(){

		// Appears within 40 pixels of a third of the screen width, using a 120 by 184 sheet.
		EffectBase ef = new EffectBase(EFFECT_SIZE,184,6,efDat.bmpList.get(6),(float)(SceneBase.SCREEN_X/3+(Math.random()*80-40)),350,2.8,2);

		SceneBase.Audio.sound(AudioControl.SE_RAY,0.8f,1.0f);
		//番号、フレームの設定
		ef.mNum = 0;
		ef.mFrame = 12;
		ef.mFlag = 22;
	}


	//ティルグングスキル
	public void createJudgement(){

		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,6,efDat.loadImage("Graphic/Effect/EffectJudge.png"),(float)(SceneBase.SCREEN_X/3+(Math.random()*80-40)),435,5.6,2);

		SceneBase.Audio.sound(AudioControl.SE_JUDGE,1.0f,1.4f);
		//番号、フレームの設定
		ef.mNum = 0;
		ef.mFrame = 12;
		ef.adFlag = false;
		ef.mFlag = 23;
	}



	//ヒット
	void hit(float _x,float _y,double _scale){
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,ANIME,efDat.bmpList.get(1),_x,_y,_scale,2);
		//番号、フレームの設定

		ef.mNum = 0;
		ef.mFrame = 12;
	}

	//ファイア
	void fire(float _x,float _y,double _scale){
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,ANIME,efDat.loadImage("Graphic/Effect/EffectFire.png"),_x,_y,_scale,2);
		//番号、フレームの設定

		ef.mNum = 0;
		ef.mFrame = 12;
		ef.adFlag = false;
	}


	//ボム
	void bomb(float _x,float _y,double _scale){
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,ANIME,efDat.loadImage("Graphic/Effect/EffectBomb.png"),_x,_y,_scale,2);
		//番号、フレームの設定

		ef.mNum = 0;
		ef.mFrame = 12;
		ef.adFlag = false;
	}
	//閃光
	void flare(float _x,float _y,double _scale,int _num){
		EffectBase ef = new EffectBase(LIGHT_SIZE,LIGHT_SIZE,ANIME,efDat.bmpList.get(0),_x,_y,_scale,3);
		ef.mNum = _num;
		ef.mFrame = 18;
	}

	//斬撃
	void slash(float _x,float _y,double _scale,int _critical){
		EffectBase ef = new EffectBase(EFFECT_SIZE,EFFECT_SIZE,ANIME,efDat.bmpList.get(2),_x,_y,_scale,2);
		ef.mNum = _critical;
		ef.mFrame = 12;
	}
	//鍛冶
	void forge(float _x,float _y,double _scale){
		EffectBase ef = new EffectBase(FORGE_SIZE,FORGE_SIZE,ANIME,efDat.bmpList.get(1),_x,_y,_scale,2);
		//フレームの設定
		ef.mFrame = 10;
	}
	//小光
	void sprite(float _x,float _y,double _scale,double _radian,int _num){
		// Moves along _radian at a speed of 12 to 20 for 8 to 11 frames.
		EffectBase ef = new EffectBase(LIGHT_SIZE,LIGHT_SIZE,ANIME,efDat.bmpList.get(0),_x,_y,_scale,2);
		//移動量、番号、フレームの設定
		ef.mVecX = (float)(Math.cos(_radian)*(12+Math.random()*8));
		ef.mVecY = (float)(Math.sin(_radian)*(12+Math.random()*8));
		ef.mNum = _num;
		ef.mFrame = (int)(8+Math.random()*4);
	}

	//冷や汗
	void ColdSweat(float _x,float _y,double _scale,double _radian){
		// Moves slower than sprite, at speed 4 to 10, with cel row 1 and 16 to 19 frames. The
		// SWEAT case adds 0.5 downward per frame, so the drops fall.
		EffectBase ef = new EffectBase(LIGHT_SIZE,LIGHT_SIZE,ANIME,efDat.bmpList.get(0),_x,_y,_scale,2);
		//移動量、番号、フレームの設定
		ef.mVecX = (float)(Math.cos(_radian)*(4+Math.random()*6));
		ef.mVecY = (float)(Math.sin(_radian)*(4+Math.random()*6));
		ef.mNum = 1;
		ef.mFrame = (int)(16+Math.random()*4);
		ef.mFlag = EffectBase.SWEAT;
	}

	//発光
	void shine(float _x,float _y,double _scale){
		// Has no velocity, so the glow stays in place for 5 to 9 frames.
		EffectBase ef = new EffectBase(LIGHT_SIZE,LIGHT_SIZE,ANIME,efDat.bmpList.get(0),_x,_y,_scale,4);
		//フレームの設定
		ef.mFrame = (int)(5+Math.random()*5);
	}

	//発光
	void splashShine(float _x,float _y,double _scale,int _num,double _rad){
		EffectBase ef = new EffectBase(LIGHT_SIZE,LIGHT_SIZE,ANIME,efDat.bmpList.get(0),_x,_y,_scale,2);
		//移動量、番号、フレームの設定
		ef.mVecX = (float)(Math.cos(_rad)*(12+Math.random()*8));
		ef.mVecY = (float)(Math.sin(_rad)*(12+Math.random()*8));
		ef.mNum = _num;
		ef.mFrame = (int)(8+Math.random()*8);
	}

	//選択綿毛
	void select(float _x,float _y,double _scale,double _radian,char _num){
		// Uses speed 4 to 7 and 8 to 11 frames; case 20 spawns one each frame as the bolt's trail.
		EffectBase ef = new EffectBase(LIGHT_SIZE,LIGHT_SIZE,ANIME,efDat.bmpList.get(0),_x,_y,_scale,2);
		//移動量、番号、フレームの設定
		ef.mVecX = (float)(Math.cos(_radian)*(4+Math.random()*3));
		ef.mVecY = (float)(Math.sin(_radian)*(4+Math.random()*3));
		ef.mNum = _num;
		ef.mFrame = (int)(8+Math.random()*4);
	}



	//各シーン用外部読込工程
	void loadTitleEffect(){
		efDat.loadListImage("Graphic/Effect/EffectSplash.png");	//小光
		efDat.loadListImage("Graphic/Effect/EffectBash.png");	//大光
	}

	/**
	 * This order fixes the indices used above: 0 splash, 1 hit, 2 slash, 3 heal, 4 magic, 5 fire,
	 * 6 ray.
	 */
	void loadBattleEffect(){
		efDat.loadListImage("Graphic/Effect/EffectSplash.png");	//小光
		//流用可能→戦闘
		efDat.loadListImage("Graphic/Effect/EffectHit.png");	//ヒット
		efDat.loadListImage("Graphic/Effect/EffectSlash.png");	//斬り
		efDat.loadListImage("Graphic/Effect/EffectHeal.png");	//回復
		efDat.loadListImage("Graphic/Effect/EffectMagic.png");	//魔法
		efDat.loadListImage("Graphic/Effect/EffectFire.png");	//火球
		efDat.loadListImage("Graphic/Effect/EffectRay.png");	//光線
	}

	void loadForgeEffect(){
		efDat.loadListImage("Graphic/Effect/EffectShine.png");	//鍛冶光
	}
	/**
	 * In this order, index 0 is EffectShine.png and index 1 is EffectBash.png.
	 */
	void loadAnnealEffect(){
		efDat.loadListImage("Graphic/Effect/EffectShine.png");	//鍛冶光
		efDat.loadListImage("Graphic/Effect/EffectBash.png");	//大光
	}

	void removeImage(){
		efDat.removeListImage();
	}


}
