/*
 * Saves game progress held in the statically imported SceneBase fields to six text files in the
 * app's private storage, plus a Data.txt marker, with one value per line. Each save method writes
 * its fields in a fixed order, and the matching load method reads them back in that same order, so
 * both sides of a file must change together. saveData writes the six data files first and Data.txt
 * last. loadData reads Data.txt and runs the six loaders only if dataFlag is true afterwards.
 * Errors are logged per file, so a failing file does not stop the others.
 */
package jp.ac.prilevik.gamesoft.a_sanjo15;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import static jp.ac.prilevik.gamesoft.a_sanjo15.SceneBase.*;

public class SaveAndLoad {
	Context context;
	/**
	 * Written as the first line of Data.txt and read back by loadData to decide whether to load
	 * the other files; it is a boxed Boolean, and the constructor and Boolean.valueOf both leave
	 * it non-null for the unboxing in loadData's if.
	 */
	Boolean dataFlag;

	SaveAndLoad(Context _context) {
		context = _context;
		dataFlag = false;
	}

	public void saveData() {
		// Set before writing, so the marker saved to Data.txt below is true.
		dataFlag = true;

		// Each of these methods catches its own IOException, so Data.txt is still written when one
		// of them fails.
		saveTime();
		saveStates();
		saveWeapon();
		saveItem();
		saveEvent();
		saveDungeon();

		// MODE_PRIVATE replaces an existing file instead of appending, so every save writes each
		// file from scratch; the same holds for the six data files.
		try (FileOutputStream file = context.openFileOutput("Data.txt", Context.MODE_PRIVATE)) {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(file));

			String str = String.valueOf(dataFlag);
			bw.write(str); bw.newLine();
			// Second line of Data.txt; loadData restores it even when the other files are not
			// loaded.
			str = String.valueOf(GameRun.drawHighMode);
			bw.write(str); bw.newLine();

			bw.flush();
			bw.close();
		}
		catch(IOException e) {
			Log.d("Save", "Data Error");
		}
	}

	public void saveTime() {
		try (FileOutputStream file = context.openFileOutput("Time.txt", Context.MODE_PRIVATE)) {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(file));

			// 分単位で保存
			endTime = System.currentTimeMillis() / 60000L;
			// Stored as whole minutes since the epoch: a clock of 1,234,567 ms gives 20, because
			// integer division drops the remainder.
			String str = String.valueOf(endTime);
			bw.write(str); bw.newLine();

			bw.flush();
			bw.close();
		}

		catch(IOException e) {
			Log.d("Save", "Time Error");
		}
	}

	public void saveStates() {
		try (FileOutputStream file = context.openFileOutput("States.txt", Context.MODE_PRIVATE)) {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(file));

			// Twenty-one lines in this order; loadStates parses each with Integer.parseInt in the
			// same order, so a new field must go at the same position in both methods.
			String str = String.valueOf(advLv); bw.write(str); bw.newLine();
			str = String.valueOf(advExp); bw.write(str); bw.newLine();
			str = String.valueOf(plusHp); bw.write(str); bw.newLine();
			str = String.valueOf(plusAt); bw.write(str); bw.newLine();
			str = String.valueOf(plusSp); bw.write(str); bw.newLine();
			str = String.valueOf(fame); bw.write(str); bw.newLine();
			str = String.valueOf(resQuest); bw.write(str); bw.newLine();
			str = String.valueOf(resWeapon); bw.write(str); bw.newLine();
			str = String.valueOf(resBreak); bw.write(str); bw.newLine();
			str = String.valueOf(resDead); bw.write(str); bw.newLine();
			str = String.valueOf(resKill); bw.write(str); bw.newLine();
			str = String.valueOf(resultNum); bw.write(str); bw.newLine();
			str = String.valueOf(lucky); bw.write(str); bw.newLine();
			str = String.valueOf(resDamage); bw.write(str); bw.newLine();
			str = String.valueOf(resCritical); bw.write(str); bw.newLine();
			str = String.valueOf(resGuard); bw.write(str); bw.newLine();
			str = String.valueOf(resultMoney); bw.write(str); bw.newLine();
			str = String.valueOf(resDungeon); bw.write(str); bw.newLine();
			str = String.valueOf(chapterAdvFlag); bw.write(str); bw.newLine();
			str = String.valueOf(chapterWepFlag); bw.write(str); bw.newLine();
			str = String.valueOf(storyFlag); bw.write(str); bw.newLine();

			bw.flush();
			bw.close();
		}

		catch(IOException e) {
			Log.d("Save", "States Error");
		}
	}

	public void saveWeapon() {
		try (FileOutputStream file = context.openFileOutput("Weapon.txt", Context.MODE_PRIVATE)) {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(file));

			// char fields are cast to int so the file holds the numeric code, not the character;
			// loadWeapon casts it back with (char).
			String str = String.valueOf((int) wepSelect); bw.write(str); bw.newLine();

			// Each weapon takes 18 field lines followed by ObjectMetal.VERTS_SIZE vertex lines, so
			// the file has 1 + MAX_WEAPON × (18 + VERTS_SIZE) lines; the name, special and note
			// strings are written as they are and must hold no line break, or every later read
			// shifts.
			for(int i = 0; i < MAX_WEAPON; i++) {
				str = String.valueOf((int) wepFlag[i]); bw.write(str); bw.newLine();
				str = wepSt[i].itm.st.mName; bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.st.mLife); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].maxLife); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.st.mAtk); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.st.mSpeed); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.mCold); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.mHard); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.mDropMetal); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.mDropMat); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.mDropExp); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].itm.mFire); bw.write(str); bw.newLine();
				str = wepSt[i].itm.mSpecial; bw.write(str); bw.newLine();
				str = wepSt[i].itm.mNote; bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].width); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].height); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].mMat); bw.write(str); bw.newLine();
				str = String.valueOf(wepSt[i].mHandle); bw.write(str); bw.newLine();

				for(int j = 0; j < ObjectMetal.VERTS_SIZE; j++) {
					str = String.valueOf(wepSt[i].verts[j]); bw.write(str); bw.newLine();
				}
			}

			bw.flush();
			bw.close();
		}

		catch(IOException e) {
			Log.d("Save", "Weapon Error");
		}
	}

	public void saveItem() {
		try (FileOutputStream file = context.openFileOutput("Item.txt", Context.MODE_PRIVATE)) {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(file));

			// Layout: money, then MAX_METAL counts, MAX_MATERIAL counts, MAX_METAL flags and
			// MAX_MATERIAL flags, one per line.
			String str = String.valueOf(carryMoney); bw.write(str); bw.newLine();
			// The counts MAX_METAL (15) and MAX_MATERIAL (45) must match the array lengths that
			// loadItem uses (flagMetal.length and flagMat.length). Otherwise the reads drift.
			for(int i = 0; i < MAX_METAL; i++) {
				// Counts are chars written as numbers, so only values from 0 to 65535 come back
				// unchanged through (char)Integer.parseInt.
				str = String.valueOf((int)carryMetal[i]); bw.write(str); bw.newLine();
			}
			for(int i = 0; i < MAX_MATERIAL; i++) {
				str = String.valueOf((int)carryMat[i]); bw.write(str); bw.newLine();
			}
			for(int i = 0; i < MAX_METAL; i++) {
				str = String.valueOf(flagMetal[i]); bw.write(str); bw.newLine();
			}
			for(int i = 0; i < MAX_MATERIAL; i++) {
				str = String.valueOf(flagMat[i]); bw.write(str); bw.newLine();
			}

			bw.flush();
			bw.close();
		}

		catch(IOException e) {
			Log.d("Save", "Item Error");
		}
	}

	public void saveEvent() {
		try (FileOutputStream file = context.openFileOutput("Event.txt", Context.MODE_PRIVATE)) {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(file));

			// Layout: tutorial flags, exactly 10 lock flags, the request code, the character
			// codes, the free quests, then the results list; loadEvent reads this same sequence.
			for(int i = 0; i < MAX_TUTORIAL; i++) {
				String str = String.valueOf(tutorialFlag[i]); bw.write(str); bw.newLine();
			}
			for(int i = 0; i < 10; i++) {
				String str = String.valueOf(lockChoice[i]); bw.write(str); bw.newLine();
			}
			String str = String.valueOf((int)requestFlag); bw.write(str); bw.newLine();
			for(int i = 0; i < LIMIT_MAX_CHARA; i++) {
				str = String.valueOf((int)charaFlag[i]); bw.write(str); bw.newLine();
			}

			// Each request takes 13 lines in this order, mirrored field by field in loadEvent.
			for(int i = 0; i < MAX_REQUEST; i++) {
				str = String.valueOf(freeQuest[i].mFlag); bw.write(str); bw.newLine();
				str = String.valueOf(freeQuest[i].mNum); bw.write(str); bw.newLine();
				str = freeQuest[i].mName; bw.write(str); bw.newLine();
				str = freeQuest[i].mClient; bw.write(str); bw.newLine();
				str = String.valueOf(freeQuest[i].mLife); bw.write(str); bw.newLine();
				str = String.valueOf(freeQuest[i].mAtk); bw.write(str); bw.newLine();
				str = String.valueOf(freeQuest[i].mSpeed); bw.write(str); bw.newLine();
				str = freeQuest[i].mStrLife; bw.write(str); bw.newLine();
				str = freeQuest[i].mStrAtk; bw.write(str); bw.newLine();
				str = freeQuest[i].mStrSpeed; bw.write(str); bw.newLine();
				str = String.valueOf(freeQuest[i].matNum); bw.write(str); bw.newLine();
				str = String.valueOf(freeQuest[i].reward); bw.write(str); bw.newLine();
				str = String.valueOf(freeQuest[i].startTime); bw.write(str); bw.newLine();
			}

			str = String.valueOf(resultList.size()); bw.write(str); bw.newLine();
			int end = resultList.size();
			for(int i = 0; i < end; i++) {
				str = String.valueOf(resultList.get(i).mLife); bw.write(str); bw.newLine();
				str = String.valueOf(resultList.get(i).mAtk); bw.write(str); bw.newLine();
				str = String.valueOf(resultList.get(i).mSpeed); bw.write(str); bw.newLine();
			}

			bw.flush();
			bw.close();
		}

		catch(IOException e) {
			Log.d("Save", "Event Error");
		}
	}

	public void saveDungeon() {
		try (FileOutputStream file = context.openFileOutput("Dungeon.txt", Context.MODE_PRIVATE)) {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(file));

			// Room flags for every seed are written row by row, then completion values in the same
			// order, then the two selections and the boss flags.
			for(int i = 0; i < MAX_DUNGEON_SEED; i++) {
				for(int j = 0; j < MAX_DUNGEON_ROOM; j++) {
					String str = String.valueOf(dungeonRoom[i][j]);
					bw.write(str); bw.newLine();
				}
			}
			for(int i = 0; i < MAX_DUNGEON_SEED; i++) {
				for(int j = 0; j < MAX_DUNGEON_ROOM; j++) {
					String str = String.valueOf(dungeonComp[i][j]);
					bw.write(str); bw.newLine();
				}
			}
			String str = String.valueOf(dungeonSelect); bw.write(str); bw.newLine();
			str = String.valueOf(roomSelect); bw.write(str); bw.newLine();
			for(int i = 0; i < MAX_BOSS; i++) {
				str = String.valueOf(wantedBoss[i]); bw.write(str); bw.newLine();
			}

			bw.flush();
			bw.close();
		}

		catch(IOException e) {
			Log.d("Save", "Dungeon Error");
		}
	}

	/**
	 * Fields whose file is not loaded, or is only partly loaded, keep the values they held before
	 * this call.
	 */
	public void loadData() {
		Log.d("SvLd", "pass");
		// A missing Data.txt throws here and leaves dataFlag as it was, which is false for a new
		// instance, so nothing else is loaded.
		try (FileInputStream file = context.openFileInput("Data.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));

			// Boolean.valueOf gives true only for the text "true" in any case; a missing line
			// (null) or other text gives false, which skips the six loaders below.
			dataFlag = Boolean.valueOf(br.readLine());
			GameRun.drawHighMode = Boolean.valueOf(br.readLine());
			br.close();
		}
		catch(IOException e) {
			Log.d("Data", "No Data");
		}
		// Each loader opens its own file and catches its own failure, so one broken file does not
		// stop the loaders after it.
		if(dataFlag) {
			Log.d("SvLd", "pass");
			loadTime();
			loadStates();
			loadWeapon();
			loadItem();
			loadEvent();
			loadDungeon();
		}
	}

	public void loadTime() {
		try (FileInputStream file = context.openFileInput("Time.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));

			// A read error, a missing line (null) or non-numeric text ends this and the other
			// loaders there: the fields read before it keep their new values, the rest their old.
			endTime = Long.parseLong(br.readLine());
			br.close();
		}

		catch(Exception e) {
			Log.d("Load", "Time Error");
		}
	}

	public void loadStates() {
		try (FileInputStream file = context.openFileInput("States.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));

			advLv = Integer.parseInt(br.readLine());
			advExp = Integer.parseInt(br.readLine());
			plusHp = Integer.parseInt(br.readLine());
			plusAt = Integer.parseInt(br.readLine());
			plusSp = Integer.parseInt(br.readLine());
			fame = Integer.parseInt(br.readLine());
			resQuest = Integer.parseInt(br.readLine());
			resWeapon = Integer.parseInt(br.readLine());
			resBreak = Integer.parseInt(br.readLine());
			resDead = Integer.parseInt(br.readLine());
			resKill = Integer.parseInt(br.readLine());
			resultNum = Integer.parseInt(br.readLine());
			lucky = Integer.parseInt(br.readLine());
			resDamage = Integer.parseInt(br.readLine());
			resCritical = Integer.parseInt(br.readLine());
			resGuard = Integer.parseInt(br.readLine());
			resultMoney = Integer.parseInt(br.readLine());
			resDungeon = Integer.parseInt(br.readLine());
			chapterAdvFlag = Integer.parseInt(br.readLine());
			chapterWepFlag = Integer.parseInt(br.readLine());
			storyFlag = Integer.parseInt(br.readLine());
			br.close();
		}

		catch(Exception e) {
			Log.d("Load", "States Error");
		}
	}

	public void loadWeapon() {
		try (FileInputStream file = context.openFileInput("Weapon.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));

			String str = br.readLine();
			// Read back through (char) to restore the numeric code written by saveWeapon.
			wepSelect = (char)Integer.parseInt(str);
			for(int i = 0; i < MAX_WEAPON; i++) {
				str = br.readLine(); wepFlag[i] = (char)Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.st.mName = str;
				str = br.readLine(); wepSt[i].itm.st.mLife = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].maxLife = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.st.mAtk = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.st.mSpeed = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.mCold = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.mHard = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.mDropMetal = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.mDropMat = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.mDropExp = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.mFire = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].itm.mSpecial = str;
				str = br.readLine(); wepSt[i].itm.mNote = str;
				str = br.readLine(); wepSt[i].width = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].height = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].mMat = Integer.parseInt(str);
				str = br.readLine(); wepSt[i].mHandle = Integer.parseInt(str);
				// The vertices are parsed into a new array that is assigned only after all of them
				// succeed, so a bad vertex line keeps this weapon's previous verts array while its
				// fields above already hold the new values.
				float[] verts = new float[ObjectMetal.VERTS_SIZE];
				for(int j = 0; j < ObjectMetal.VERTS_SIZE; j++) {
					verts[j] = Float.parseFloat(br.readLine());
				}
				wepSt[i].verts = verts;
			}
			br.close();
		}

		catch(Exception e) {
			Log.d("Load", "Weapon Error");
		}
	}

	public void loadItem() {
		try (FileInputStream file = context.openFileInput("Item.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));

			String str = br.readLine();
			carryMoney = Integer.parseInt(str);
			for(int i = 0; i < MAX_METAL; i++) {
				str = br.readLine();
				carryMetal[i] = (char)Integer.parseInt(str);
			}
			for(int i = 0; i < MAX_MATERIAL; i++) {
				str = br.readLine();
				carryMat[i] = (char)Integer.parseInt(str);
			}
			// The loop bound comes from the array length, while saveItem writes a fixed MAX_METAL. The
			// two must agree for the following flagMat lines to line up.
			for(int i = 0, end = flagMetal.length; i < end; i++) {
				str = br.readLine();
				// Unlike the parseInt lines, Boolean.valueOf never fails: a missing or unexpected
				// line simply becomes false.
				flagMetal[i] = Boolean.valueOf(str);
			}
			for(int i = 0, end = flagMat.length; i < end; i++) {
				str = br.readLine();
				flagMat[i] = Boolean.valueOf(str);
			}

			br.close();
		}

		catch(Exception e) {
			Log.d("Load", "Item Error");
		}
	}

	public void loadEvent() {
		try (FileInputStream file = context.openFileInput("Event.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));

			for(int i = 0; i < MAX_TUTORIAL; i++) {
				String str = br.readLine();
				tutorialFlag[i] = Boolean.valueOf(str);
			}
			for(int i = 0; i < 10; i++) {
				String str = br.readLine();
				lockChoice[i] = Boolean.valueOf(str);
			}
			String str = br.readLine();
			requestFlag = (char)Integer.parseInt(str);
			for(int i = 0; i < LIMIT_MAX_CHARA; i++) {
				str = br.readLine();
				charaFlag[i] = (char)Integer.parseInt(str);
			}

			for(int i = 0; i < MAX_REQUEST; i++) {
				str = br.readLine(); freeQuest[i].mFlag = Boolean.valueOf(str);
				str = br.readLine(); freeQuest[i].mNum = Integer.parseInt(str);
				str = br.readLine(); freeQuest[i].mName = str;
				str = br.readLine(); freeQuest[i].mClient = str;
				str = br.readLine(); freeQuest[i].mLife = Integer.parseInt(str);
				str = br.readLine(); freeQuest[i].mAtk = Integer.parseInt(str);
				str = br.readLine(); freeQuest[i].mSpeed = Integer.parseInt(str);
				str = br.readLine(); freeQuest[i].mStrLife = str;
				str = br.readLine(); freeQuest[i].mStrAtk = str;
				str = br.readLine(); freeQuest[i].mStrSpeed = str;
				str = br.readLine(); freeQuest[i].matNum = Integer.parseInt(str);
				str = br.readLine(); freeQuest[i].reward = Integer.parseInt(str);
				str = br.readLine(); freeQuest[i].startTime = Long.parseLong(str);
			}

			// Count line written by saveEvent; with a count of 2, the next six lines become two
			// States objects added to resultList in saved order.
			int end = Integer.parseInt(br.readLine());
			for(int i = 0; i < end; i++) {
				States res = new States();
				res.mLife = Integer.parseInt(br.readLine());
				res.mAtk = Integer.parseInt(br.readLine());
				res.mSpeed = Integer.parseInt(br.readLine());
				resultList.add(res);
			}

			br.close();
		}

		catch(Exception e) {
			Log.d("Load", "Event Error");
		}
	}

	public void loadDungeon() {
		try (FileInputStream file = context.openFileInput("Dungeon.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(file));

			for(int i = 0; i < MAX_DUNGEON_SEED; i++) {
				for(int j = 0; j < MAX_DUNGEON_ROOM; j++) {
					String str = br.readLine();
					dungeonRoom[i][j] = Boolean.valueOf(str);
				}
			}
			// Completion values are parsed as ints, so a bad line here ends the load, while a bad
			// room flag above only becomes false.
			for(int i = 0; i < MAX_DUNGEON_SEED; i++) {
				for(int j = 0; j < MAX_DUNGEON_ROOM; j++) {
					String str = br.readLine();
					dungeonComp[i][j] = Integer.parseInt(str);
				}
			}
			String str = br.readLine();
			dungeonSelect = Integer.parseInt(str);
			roomSelect = Integer.parseInt(br.readLine());
			for(int i = 0; i < MAX_BOSS; i++) {
				str = br.readLine();
				wantedBoss[i] = Boolean.valueOf(str);
			}

			br.close();
		}

		catch(Exception e) {
			Log.d("Load", "Dungeon Error");
		}
	}
}
