/*
 * Sets up a fullscreen activity without a title bar and makes a GameRun its content view. onPause
 * and onResume pass the lifecycle on to GameRun, which stops or restarts its render thread.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

//メインの動作をする（サーフェイスなど）
public class MainActivity extends Activity {

    /**
     * Static, so other code can reach the audio service once onCreate has run.
     */
    static AudioManager audioManager = null;//BGM_SEのボリューム調整用

    GameRun running = null;

    //画面の初期設定
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //アクティビティの使用
        running = new GameRun(MainActivity.this);
        setContentView(running);

        //オーディオ
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }

    //デバイスのホームボタンが押されたときに動作を一時停止する
    @Override
    protected void onPause() {
        super.onPause();

        //描画スレッドを終了する
        running.pause();
    }

    //アプリ再開時に、スレッド再開＆フラグを立てる処理
    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate, so running is already set here.
        running.resume();
    }


}
