package jp.ac.prilevik.gamesoft.a_sanjo15;

public class StatesRequest {

	public boolean mFlag = false;
	public String mName = " ";		//要望の名前
	public String mClient = " ";	//客の名前
	public String mStrLife = " ";	//注文のﾗｲﾌ部分の文字列
	public String mStrAtk = " ";	//注文のｱﾀｯｸ部分の文字列
	public String mStrSpeed = " ";	//注文のｽﾋﾟｰﾄﾞ部分の文字列
	public int mLife = 0;		//ライフ
	public int mAtk = 0;		//攻撃力
	public int mSpeed = 0;		//素早さ
	/**
	 * The id of the metal the request asks for; 999 means no metal is needed.
	 */
	public int matNum = 999;	//素材の個数
	public int reward = 0;		//報酬
	public int mNum = 0;		//現在の個数
	/**
	 * The start time is in whole minutes since the epoch, read from the clock when the
	 * object is created.
	 */
	public long startTime = System.currentTimeMillis() / (1000 * 60);	/* 開始時刻 */



	//コンストラクタ
	StatesRequest(){

	}

	/**
	 * Copies every field, including startTime, so a copy keeps the original's start time rather
	 * than its own.
	 */
	void copyRequest(StatesRequest _que){
		this.mFlag = _que.mFlag;
		this.mName = _que.mName;
		this.mClient = _que.mClient;
		this.mStrLife = _que.mStrLife;
		this.mStrAtk = _que.mStrAtk;
		this.mStrSpeed = _que.mStrSpeed;
		this.mLife = _que.mLife;
		this.mAtk = _que.mAtk;
		this.mSpeed = _que.mSpeed;
		this.matNum = _que.matNum;
		this.reward = _que.reward;
		this.mNum = _que.mNum;
		this.startTime = _que.startTime;
	}

}
