/*
 * Bridge scene that, once mCount has run out in shutDown, opens the menu, resumes a dungeon run
 * with its HP, loot and money, or returns to dungeon selection, and switches the music as needed.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

/**
 * ダンジョンシーンへのつなぎ
 */

public class SceneJointDungeon extends SceneBase {
	int mNow; // ダンジョン番号
	int mLife; // HP
	int getMetal; // 取得金属
	int getMat; // 取得素材
	int[] mMetal; // 金属ごとの取得個数
	int[] mMat; // 素材ごとの取得個数
	int mMoney; // 所持金

	int talk;

	SceneJointDungeon(int _now, int _life, int _metal, int _mat, int[] _metalList, int[] _matList, int _money, int _next, int _talk) {
		mFrame = gameSpeed * 3;
		mFlag = SHUT_DOWN;

		mNext = (char)_next;
		// The run values are kept only for target 1; for other targets they stay 0 and null.
		if(mNext == 1) {
			mNow = _now;
			mLife = _life;
			getMetal = _metal;
			getMat = _mat;
			mMetal = _metalList;
			mMat = _matList;
			mMoney = _money;
		}
		talk = _talk;
	}

	@Override
	public void init() {
	}

	@Override
	protected void changeScene() {
	}

	/** フェードが終わったら実行 */
	@Override
	public void shutDown() {
		super.shutDown();

		if(mCount <= 0) {
			if(mNext == 0) {
				new SceneMenu(talk);
				Audio.stopBGM(true);
				Audio.loadBGM("Menu");
				Audio.startBGM();
			}
			else if(mNext == 1) {
				// 最後の部屋は最終ボスのBGMにする
				if(dungeonSelect == 8 && roomSelect == 7) {
					Audio.stopBGM(true);
					Audio.loadBGM("LastBoss");
					Audio.startBGM();
				}
				else if(dungeonSelect / 2 != mNow / 2) {
					Audio.stopBGM(true);
					Audio.loadBGM("Dungeon" + dungeonSelect / 2);
					Audio.startBGM();
				}

				// 現在のダンジョンへ戻る
				new SceneDungeon(true, mLife, getMetal, getMat, mMetal, mMat, mMoney, talk);
			}
			else {
				// メニュー（ダンジョン）へ戻る
				new SceneDungeon(false, 0, 0, 0, null, null, 0, talk);
			}
		}
	}

	@Override
	public scene getScene() {
		return scene.DUNGEON;
	}
}
