/*
 * Loads the game's assets. Images go into a shared list or are returned one at a time, and text
 * assets are read as UTF-8, one value per line, into game data objects. Each text loader follows a
 * fixed line layout in which some lines are read and thrown away. On any exception, a loader logs
 * the file name and still returns its object with whatever fields were set before the failure, so
 * the caller always gets a result. Image loaders use the static assetManager set in the
 * constructor, while the text loaders fetch the assets through this View's resources.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

//各種アセットの読み込みを担当する
public class LoadAssets extends View{

    /**
     * Static and overwritten by each new instance, so the image loaders always use the last
     * context's assets.
     */
    static AssetManager assetManager = null;
    public List<Bitmap> bmpList;

    LoadAssets(Context context){
        super(context);

        //アセットの拠点を獲得
        assetManager = context.getAssets();

        //リストの用意
        bmpList = new ArrayList<Bitmap>();
    }

    //画像を一括で読み込みリストに加えていく
    void loadListImage(String _file){
        InputStream inputStream = null;
        try{
            // If opening fails, nothing is appended, so every later image takes an index one lower
            // than planned. If the bytes do not decode, BitmapFactory gives null, and that null is
            // appended.
            inputStream = assetManager.open(_file);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            bmpList.add(bmp);
        } catch (IOException e){
            e.printStackTrace();
            Log.d("LoadAssets", "Image Load Error : "+_file);
        }
    }

    //画像（不要な一時画像用）を取得するメソッド
    Bitmap loadImage(String _file) {
        InputStream inputStream = null;
        Bitmap bmp = null;
        try {
            inputStream = assetManager.open(_file);
            bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e){
            e.printStackTrace();
            Log.d("LoadAssets", "Temp Image Load Error : "+_file);
        }
        // Returns null if the file cannot be opened or decoded; the bitmap is not kept in bmpList.
        return bmp;
    }

    //画像の読み替えメソッド
    void changeListImage(String _file , int _num){
        InputStream inputStream = null;
        try{
            inputStream = assetManager.open(_file);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // _num must already exist in bmpList. An out-of-range index throws, and the catch
            // above does not handle that.
            bmpList.set(_num, bmp);
        } catch (IOException e){
            e.printStackTrace();
            Log.d("LoadAssets", "Image Change Error : "+_file);
        }
    }

    //画像のリスト全消去の処理
    void removeListImage(){
        int i = 0;
        // i never advances, so each pass recycles and removes index 0 until the list is empty.
        while(i < bmpList.size()){
            //画像のレコード
            // An image that failed to decode was kept as null, so there is nothing to recycle.
            if(bmpList.get(i) != null) bmpList.get(i).recycle();
            //リストも削除
            bmpList.remove(i);
        }
    }

    public States loadStates(String _file) {
        States st = new States();

        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // Layout: name, life, attack, speed, one per line.
            st.mName = br.readLine();
            st.mLife = Integer.parseInt(br.readLine());
            st.mAtk = Integer.parseInt(br.readLine());
            st.mSpeed = Integer.parseInt(br.readLine());

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "State Load Error : " + _file);
        }

        return st;
    }

    public StatesItem loadItem(String _file) {
        StatesItem item = new StatesItem();

        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // Layout: 1 name, 2 skipped, 3 life, 4 attack, 5 speed, 6 mCold, 7 mHard, 8 skipped, 9
            // mDropMetal, 10 mDropMat, 11 mDropExp, 12 mFire, 13 mSpecial, 14 mNote.
            String str = br.readLine();
            item.st.mName = str;
            str = br.readLine();
            //1行読み飛ばし
            str = br.readLine();
            item.st.mLife = Integer.parseInt(str);
            str = br.readLine();
            item.st.mAtk = Integer.parseInt(str);
            str = br.readLine();
            item.st.mSpeed = Integer.parseInt(str);
            item.mCold = Integer.parseInt(br.readLine());
            item.mHard = Integer.parseInt(br.readLine());

            str = br.readLine();
            //1行読み飛ばし

            item.mDropMetal = Integer.parseInt(br.readLine());
            item.mDropMat = Integer.parseInt(br.readLine());
            item.mDropExp = Integer.parseInt(br.readLine());
            item.mFire = Integer.parseInt(br.readLine());
            item.mSpecial = br.readLine();

            // A file that ends early leaves mNote (or mSpecial) as null, because readLine returns
            // null at end of file.
            item.mNote = br.readLine();

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "Item Load Error : " + _file);
        }

        return item;
    }

    public StatesDungeon loadDungeon(String _file) {
        StatesDungeon dungeon = new StatesDungeon();

        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // Layout: 1 mComp, 2 name, 3 skipped, 4-6 ground[0..2], 7 skipped, 8 mEncount, 9 mob
            // count, then that many pairs of lines.
            String str = br.readLine();
            dungeon.mComp = Integer.parseInt(str);
            str = br.readLine();
            dungeon.mName = str;

            str = br.readLine();

            str = br.readLine();
            dungeon.ground[0] = Integer.parseInt(str);
            str = br.readLine();
            dungeon.ground[1] = Integer.parseInt(str);
            str = br.readLine();
            dungeon.ground[2] = Integer.parseInt(str);

            str = br.readLine();//0

            str = br.readLine();//1
            dungeon.mEncount = Integer.parseInt(str);

            str = br.readLine();//2
            dungeon.mobSeed = Integer.parseInt(str);
            // The arrays are sized from the file's count, so a negative count throws and ends the
            // load through the catch.
            dungeon.mMob = new int[dungeon.mobSeed];
            dungeon.mMobPer = new int[dungeon.mobSeed];

            // Each entry takes two lines, id then paired value; a count of 2 reads 4 lines.
            for (int i=0,end=dungeon.mobSeed; i<end; i++) {
                str = br.readLine();
                dungeon.mMob[i] = Integer.parseInt(str);
                str = br.readLine();
                dungeon.mMobPer[i] = Integer.parseInt(str);
            }

            //ここまで
            str = br.readLine();//1+2*x

            // After one skipped separator line: mFind, then the mat count, then its pairs.
            str = br.readLine();//0
            dungeon.mFind = Integer.parseInt(str);

            str = br.readLine();//1
            dungeon.matSeed = Integer.parseInt(str);
            dungeon.mMat = new int[dungeon.matSeed];
            dungeon.mMatPer = new int[dungeon.matSeed];

            for (int i=0,end=dungeon.matSeed; i<end; i++) {
                str = br.readLine();
                dungeon.mMat[i] = Integer.parseInt(str);
                str = br.readLine();
                dungeon.mMatPer[i] = Integer.parseInt(str);
            }

            //ここまで
            str = br.readLine();//1+2*x

            // After another separator line: the event count, then its pairs, then a separator and
            // finally result.
            str = br.readLine();//0
            dungeon.eventSeed = Integer.parseInt(str);
            dungeon.mEvent = new int[dungeon.eventSeed];
            dungeon.mEventPer = new int[dungeon.eventSeed];

            for (int i=0,end=dungeon.eventSeed; i<end; i++) {
                str = br.readLine();
                dungeon.mEvent[i] = Integer.parseInt(str);
                str = br.readLine();
                dungeon.mEventPer[i] = Integer.parseInt(str);
            }

            //ここまで

            str = br.readLine();//1+2*x

            str = br.readLine();//0
            dungeon.result = Integer.parseInt(str);

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "Dungeon Load Error : " + _file);
        }

        return dungeon;
    }

    public StatesMonster loadMonster(String _file) {
        StatesMonster mob = new StatesMonster();

        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // Layout: 1 name, 2 skipped, 3 life, 4 attack, 5 speed, 6 mGuard, 7 mHard, 8 mFire, 9
            // mFly.
            String str = br.readLine();
            mob.st.mName = str;
            str = br.readLine();//読み飛ばし
            str = br.readLine();
            mob.st.mLife = Integer.parseInt(str);
            str = br.readLine();
            mob.st.mAtk = Integer.parseInt(str);
            str = br.readLine();
            mob.st.mSpeed = Integer.parseInt(str);
            mob.mGuard = Integer.parseInt(br.readLine());
            mob.mHard = Integer.parseInt(br.readLine());
            // Boolean.parseBoolean is true only for "true" in any letter case; any other text, or
            // null at end of file, gives false.
            mob.mFire = Boolean.parseBoolean(br.readLine());
            mob.mFly = Boolean.parseBoolean(br.readLine());

            // Two skipped lines, then exp and gold, then two more skipped lines before the skill
            // count.
            str = br.readLine();//0

            str = br.readLine();//読み飛ばし

            str = br.readLine();//1
            mob.exp = Integer.parseInt(str);
            str = br.readLine();//2
            mob.gold = Integer.parseInt(str);

            str = br.readLine();//0

            str = br.readLine();

            str = br.readLine();//1
            mob.skillSeed = Integer.parseInt(str);
            mob.mSkill = new int[mob.skillSeed];
            mob.mSkillPer = new int[mob.skillSeed];

            // Skill entries are id/value line pairs, as in the dungeon lists.
            for (int i=0,end=mob.skillSeed; i<end; i++) {
                str = br.readLine();
                mob.mSkill[i] = Integer.parseInt(str);
                str = br.readLine();
                mob.mSkillPer[i] = Integer.parseInt(str);
            }

            //ここまで
            str = br.readLine();//1+2*x

            // Two separator lines, then the drop count and its id/value pairs.
            str = br.readLine();//0

            str = br.readLine();//10
            mob.dropSeed = Integer.parseInt(str);
            mob.mDrop = new int[mob.dropSeed];
            mob.mDropPer = new int[mob.dropSeed];

            for (int i=0,end=mob.dropSeed; i<end; i++) {
                str = br.readLine();
                mob.mDrop[i] = Integer.parseInt(str);
                str = br.readLine();
                mob.mDropPer[i] = Integer.parseInt(str);
            }

            //ここまで

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "Monster Load Error : " + _file);
        }

        return mob;
    }

    public StatesRequest loadRequest(String _file) {
        StatesRequest quest = new StatesRequest();

        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // Layout: 1 name, 2 client, 3 life, 4 attack, 5 speed, 6 skipped, 7 matNum, 8 skipped,
            // 9 reward.
            String str = br.readLine();
            quest.mName = str;
            str = br.readLine();
            quest.mClient = str;
            quest.mLife = Integer.parseInt(br.readLine());
            quest.mAtk = Integer.parseInt(br.readLine());
            quest.mSpeed = Integer.parseInt(br.readLine());

            str = br.readLine();//0

            str = br.readLine();//1
            quest.matNum = Integer.parseInt(str);

            str = br.readLine();//0

            str = br.readLine();//1
            quest.reward = Integer.parseInt(str);

            // Set only after every field has parsed; the catch below marks a partial load as
            // false.
            quest.mFlag = true;

            br.close();

        } catch (Exception e) {

            Log.d("LoadAssets", "Request Load Error : " + _file);
            quest.mFlag = false;

        }

        // The display strings are built even after a failed load, from whatever values were read.
        // A value of 0 leaves its string untouched.
        if (quest.mLife > 0)
            quest.mStrLife = quest.mLife + "　以上";

        if (quest.mAtk > 0) {
            // One step per 300 attack, capped at 30. Attack 1000 gives index 3, and 9500 gives 31,
            // capped to 30. Attack.txt must therefore list at least 31 lines after its count line.
            int num = Math.min(quest.mAtk / 300, 30);
            String atk[] = loadSentence("Data/Request/Attack.txt");
            quest.mStrAtk=atk[num];
        } else if (quest.mAtk<0)
            quest.mStrAtk = "尽可能弱";

        if (quest.mSpeed > 0) {
            // Speed is counted from 700 in steps of 100, from index 0 up to 20; any speed under 800
            // gives index 0.
            int num = Math.max(Math.min((quest.mSpeed-700)/100, 20), 0);
            String speed[] = loadSentence("Data/Request/Speed.txt");
            quest.mStrSpeed = speed[num];
        } else if (quest.mSpeed<0)
            quest.mStrSpeed = "尽可能慢";

        return quest;
    }

    public int loadNumber(String _file) {
        int num = 0;
        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // Only the first line is read. A failure also returns 0, so a stored 0 and a failed
            // load look the same.
            num = Integer.parseInt(br.readLine());

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "Number Load Error : " + _file);
        }
        return num;
    }

    public int[] loadNumbers(String _file) {
        int[] num;
        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // The first line gives the count of numbers that follow. On failure, the result is a
            // single-element array holding 0.
            int max = Integer.parseInt(br.readLine());
            num = new int[max];

            for (int i=0; i<max; i++) {
                num[i] = Integer.parseInt(br.readLine());
            }

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "Numbers Load Error : " + _file);
            num = new int[1];
            num[0] = 0;
        }
        return num;
    }

    public String[] loadSentence(String _file) {
        String[] sentence;
        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            // The first line gives the count. Element i is line i+2 of the file, and lines past
            // the end of the file come back as null. On failure, the result is one element holding
            // null.
            int max = Integer.parseInt(br.readLine());
            sentence = new String[max];

            for (int i=0; i<max; i++) {
                sentence[i] = br.readLine();
            }

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "Sentence Load Error : " + _file);
            sentence = new String[1];
        }
        return sentence;
    }

    public String[] loadSentence(String _file, int _fixMax) {
        String[] sentence;
        try {
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            //先頭の件数行は読み飛ばす
            br.readLine();
            sentence = new String[_fixMax];

            for (int i=0; i<_fixMax; i++) {
                sentence[i] = br.readLine();
            }

            br.close();

        } catch (Exception e) {
            Log.d("LoadAssets", "Sentence Load Error : " + _file);
            sentence = new String[1];
        }
        return sentence;
    }

    public float[] loadMesh(String _file) {
        float[] verts;
        try {
            int cnt = 0;
            AssetManager assets = getResources().getAssets();
            InputStream in = assets.open(_file);
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            String str = br.readLine();
            // The first line sets the array length. Each following line is parsed as an integer
            // and stored as a float, so text such as "1.5" fails the load.
            verts = new float[Integer.parseInt(str)];

            while (true) {
                str = br.readLine();
                // A clean end of file returns from inside the loop. More lines than the declared
                // length overflow the array and fall into the catch, and fewer lines leave the
                // trailing entries at 0.
                if (str == null) {
                    br.close();
                    return verts;
                }
                verts[cnt] = Integer.parseInt(str);
                cnt++;
            }


        } catch (Exception e) { Log.d("LoadAssets", "Mesh Load Error : " + _file);
        }
        // Reached only after an exception; the result is one element holding 0.
        verts = new float[1];
        return verts;
    }
}
