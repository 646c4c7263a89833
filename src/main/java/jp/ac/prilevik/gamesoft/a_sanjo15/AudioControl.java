/*
 * Loads and plays game audio from the app's assets: a MediaPlayer loops one background track from
 * Audio/BGM, while a SoundPool holds short effects whose IDs sit in soundId at the positions given
 * by the SE_* constants. Construct it first. Call loadSoundList before any sound call. Call
 * loadBGM before startBGM, volumeBGM or stopBGM(false), since those use audioPlayer without a null
 * check. After stopBGM(true) the player is gone, so a track must be loaded again before it can
 * start. The asset manager is static, so every instance shares the one set by the latest
 * constructor.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import java.io.IOException;

public class AudioControl extends View {
	static AssetManager assetManager = null;

	//BGM再生のためのMediaPlayer
	private MediaPlayer audioPlayer = null;

	//SE登録用
	private SoundPool soundPool = null;

	//SEを登録した数だけ定義する
	private int[] soundId;


	//効果音一覧
	static final char SE_OK = 0;
	/**
	 * The values run from 0 to 25 without gaps and double as soundId indices, so a new effect
	 * needs the next number, a larger MAX_SOUND and a matching load in loadSoundList.
	 */
	static final char SE_METAL = 1;
	static final char SE_BUTTON = 2;
	static final char SE_CANCEL = 3;
	static final char SE_HIT = 4;
	static final char SE_CRITICAL = 5;
	static final char SE_COMPOSE = 6;
	static final char SE_WEAPON = 7;
	static final char SE_HEAL = 8;
	static final char SE_TITLE = 9;

	static final char SE_LVUP = 10;
	static final char SE_GET = 11;
	static final char SE_UNLOCK = 12;
	static final char SE_REWARD = 13;

	static final char SE_COIN = 14;
	static final char SE_ALERT = 15;
	static final char SE_MONEY = 16;

	static final char SE_BOSS = 17;
	static final char SE_BOMB = 18;

	static final char SE_FIRE = 19;
	static final char SE_RAY = 20;
	static final char SE_JUDGE = 21;
	static final char SE_SUCCESS = 22;
	static final char SE_FAIL = 23;
	static final char SE_CATCH = 24;
	static final char SE_BRESS = 25;

	//最大SE数
	static final char MAX_SOUND = 26;



	//コンストラクタ
	AudioControl(Context _context){
		super(_context);

		// The SoundPool created below plays at most 20 streams at once on the music stream, and
		// soundId gets one slot per SE_* constant.
		assetManager = _context.getAssets();
		//SE用インスタンス作成
		soundPool = new SoundPool(20,AudioManager.STREAM_MUSIC,0);

		//SE読込用配列作成
		soundId = new int[MAX_SOUND];
	}



	//BGM用読込関数
	//MediaPlayerは使用時にしか作成しないので、読み込みは個別に行う
	public void startUpAudioPlayer(){
		// Gives audioPlayer a player with no data source, so calls made before any track is loaded
		// have a non-null object to act on.
		audioPlayer = new MediaPlayer();
	}

	/**
	 * _file is a bare name, so "Title" opens Audio/BGM/Title.ogg. Try-with-resources closes the
	 * asset descriptor once the data source is set. prepare runs synchronously, so on a normal
	 * return the track is ready for startBGM and set to loop at full volume.
	 */
	public void loadBGM(String _file){
		//読み込み時はインスタンスを新たに作り直す
		audioPlayer = new MediaPlayer();
		try (AssetFileDescriptor fd = assetManager.openFd("Audio/BGM/"+_file+".ogg")) {
			audioPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());

			audioPlayer.prepare();
			// ループ再生の設定
			audioPlayer.setLooping(true);
			// 音量調節
			audioPlayer.setVolume(1f, 1f);
		} catch (IllegalStateException e) {
			// Errors are only printed, and audioPlayer still holds the new, unprepared player, so
			// a later startBGM acts on that player.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * true pauses, releases and clears the player; false only pauses, so startBGM resumes from the
	 * same position.
	 */
	public void stopBGM(boolean _flag){
		//使い終わったインスタンスの破棄
		if(_flag){
			if(audioPlayer != null){
				audioPlayer.pause();
				audioPlayer.release();
				audioPlayer = null;
			}
		}
		//上記以外	一時停止のみ
		else
			audioPlayer.pause();
	}

	public void startBGM(){
		audioPlayer.start();
	}

	public void volumeBGM(float _vol){
		// The same level goes to both channels. MediaPlayer expects a value from 0 to 1, where 1
		// matches the level set by loadBGM.
		audioPlayer.setVolume(_vol, _vol);
	}






	//SE用関数
	public void loadSoundList(){
		try {
			// Each slot is filled in SE_* order; an IOException stops the method, so any later
			// slots keep sound ID 0 and play nothing. The pool keeps its own copy of each file
			// descriptor, so each is closed once loaded.
			AssetFileDescriptor fd = assetManager.openFd("Audio/Sound/Ok.mp3"); //OK
	        // SoundPool loads asynchronously, so a sound played right after this method may not be
	        // ready yet. Every effect is loaded with priority 1.
	        soundId[SE_OK] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/IronBash.mp3"); //鉄打つ音
	        soundId[SE_METAL] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Button.mp3"); //動作音
	        soundId[SE_BUTTON] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Cancel.mp3"); //戻る音
	        soundId[SE_CANCEL] = soundPool.load(fd,1);
	        fd.close();


	        fd = assetManager.openFd("Audio/Sound/Hit.mp3"); //攻撃ヒット音
	        soundId[SE_HIT] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Critical.mp3"); //会心ヒット音
	        soundId[SE_CRITICAL] = soundPool.load(fd,1);
	        fd.close();



	        fd = assetManager.openFd("Audio/Sound/Compose.mp3"); //武器成果音
	        soundId[SE_COMPOSE] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Weapon.mp3"); //エクストラアタック音
	        soundId[SE_WEAPON] = soundPool.load(fd,1);
	        fd.close();


	        // This file and ItemGet are .wav while the rest are .mp3, so each path must keep its
	        // own extension.
	        fd = assetManager.openFd("Audio/Sound/Heal.wav"); //HP回復
	        soundId[SE_HEAL] = soundPool.load(fd,1);
	        fd.close();



	        fd = assetManager.openFd("Audio/Sound/TitleIron.mp3"); //タイトル演出用
	        soundId[SE_TITLE] = soundPool.load(fd,1);
	        fd.close();


	        fd = assetManager.openFd("Audio/Sound/LvUp.mp3"); //レベルアップ用
	        soundId[SE_LVUP] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/ItemGet.wav"); //アイテム入手音
	        soundId[SE_GET] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Unlock.mp3"); //ロック解除音
	        soundId[SE_UNLOCK] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Reward.mp3"); //報酬獲得音
	        soundId[SE_REWARD] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Coin.mp3"); //コイン獲得音
	        soundId[SE_COIN] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Alert.mp3"); //警告音
	        soundId[SE_ALERT] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Money.mp3"); //売却エフェクト音
	        soundId[SE_MONEY] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/BossEntry.mp3"); //ボスエフェクト音
	        soundId[SE_BOSS] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Bomb.mp3"); //爆発音
	        soundId[SE_BOMB] = soundPool.load(fd,1);
	        fd.close();




	        fd = assetManager.openFd("Audio/Sound/Fire.mp3"); //炎
	        soundId[SE_FIRE] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Ray.mp3"); //クリティカルスキル（ビーム）
	        soundId[SE_RAY] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Judge.mp3"); //ティルグングスキル（着弾）
	        soundId[SE_JUDGE] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Success.mp3"); //打ち合い成功
	        soundId[SE_SUCCESS] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Fail.mp3"); //打ち合い失敗
	        soundId[SE_FAIL] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Catch.mp3"); //プレイヤー反撃（着弾）
	        soundId[SE_CATCH] = soundPool.load(fd,1);
	        fd.close();

	        fd = assetManager.openFd("Audio/Sound/Bress.mp3"); //ブレス
	        soundId[SE_BRESS] = soundPool.load(fd,1);
	        fd.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * i is an SE_* constant; a value of MAX_SOUND or more throws ArrayIndexOutOfBoundsException.
	 * _vol goes to both channels, priority 0 and loop 0 play the sound once, and _spd is the
	 * playback rate. For example, sound(SE_BRESS, 0.8f, 1.4f) plays the breath effect at 80%
	 * volume and 1.4 times speed.
	 */
	public void sound(int i,float _vol,float _spd){
		soundPool.play(soundId[i],_vol,_vol,0,0,_spd);
	}

}
