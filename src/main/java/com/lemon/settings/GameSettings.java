/*
 * Holds the player's sound, card style, background and hint options, keeps them in the preferences
 * file named by MainUI.prefsName, and loads the game's sound effects. Every preference access goes
 * through MainUI.instance, so that activity must exist before these methods run. It also tracks
 * two stored calendar dates, the first launch and the first ad day. Each date is recorded on its
 * first query and compared with today afterward. The activity uses them to pick its layout and to
 * decide whether closing an ad shows a notice.
 */
package com.lemon.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lemon.play.pokerup.R;
import com.lemon.play.supertractor.MainUI;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 
 * Class: GameSettings
 * Describe: 游戏设置.
 */

public class GameSettings {
	/**声音开关*/
	public int soundOn;
	/**
	 * Card image style, set to 0, 1 or 2 when chosen automatically; it reads -1 on a first run
	 * until loadSettings picks one.
	 */
	public int cardViewIndex;
	/**
	 * Background index, chosen at random from 0 to 3 on a first run.
	 */
	public int bgIndex;
	
	public boolean showHint; 
	/** The mode the game was started in: 7 from the New Game button, 0 for each new deal. */
	int mode;

	/**
	 * Created by loadSounds; playSound dereferences it, so loadSounds has to run first.
	 */
	public SoundPool soundPool;
	private HashMap soundIds;
	final int baseCount=7;
	final boolean enabled=true;
	/**
	 * 创建版权盗版警告对话框。
	 */
	public void showPiracyWarning(int index) {
		try {
			// Reads the first signing signature of the installed package into MainUI.m_playid and
			// builds the warning dialog into m_dialog without showing it; a missing package is
			// only logged.
			MainUI.instance.m_playid = MainUI.instance.getPackageManager().getPackageInfo(MainUI.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];

			MainUI.instance.m_dialog = new AlertDialog.Builder(MainUI.instance)
					.setTitle("严重警告")
					.setNegativeButton("确定",
							new PiracyWarningListener(this))
					.setMessage("版权检查失败，这是个盗版软件，为了保证您的手机安全，请下载安装正版！")
					.create();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public boolean hasDayChanged() {
		boolean flag=true;
		
		// Inverts isFirstLaunchToday: true on any day other than the recorded first-launch day,
		// false on that day itself.
		flag=!this.isFirstLaunchToday();
		
		return flag;
	}
	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable(Context context) {
		boolean isNetWorkAva = true;
		// A null context or a missing active network both give false; otherwise the active
		// network's availability decides.
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfos = connectivity.getActiveNetworkInfo();
			if (networkInfos != null) {
				isNetWorkAva = networkInfos.isAvailable();
			} else {
				isNetWorkAva = false;
			}
		} else {
			isNetWorkAva = false;
		}
	
		return isNetWorkAva;
    }
	
	public void saveSettings(){
		// Writes the same four keys that loadSettings reads back.
		SharedPreferences prefs=MainUI.instance.getSharedPreferences(MainUI.prefsName, MainUI.instance.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("SoundOpened", soundOn);
		editor.putInt("iViewCardIndex", cardViewIndex);
		editor.putInt("iBgIndex", bgIndex);
		editor.putBoolean("chupaitishi", showHint);
		editor.commit();
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void playSound(int index) {
		if (soundOn>0) {
			// The index goes straight to SoundPool.play as the sample ID, not through soundIds,
			// with full volume on both channels, priority 0, no loop and normal rate.
			soundPool.play(index, 1, 1, 0, 0, 1);
		}
	}

	public void loadSettings(){
		SharedPreferences prefs = MainUI.instance.getSharedPreferences(MainUI.prefsName, MainUI.instance.MODE_PRIVATE);
		
		soundOn=prefs.getInt("SoundOpened", 1);
		cardViewIndex=prefs.getInt("iViewCardIndex", -1);
		bgIndex=prefs.getInt("iBgIndex", 0);
		showHint=prefs.getBoolean("chupaitishi", false);
		
		// A value of -1 marks a first run. The code picks a random background from 0 to 3 and a
		// card style from screen height: 720 or more gives 2, 481 to 719 gives 1, and 480 or less
		// gives 0. It then saves and offers the settings screen.
		if(-1==cardViewIndex){
			bgIndex=(int)(Math.random()*4);
			if(MainUI.instance.screenHeight>=720)
				cardViewIndex=2;
			else if(MainUI.instance.screenHeight>480)
				cardViewIndex=1;
			else
				cardViewIndex=0;
			saveSettings();
			
			new AlertDialog.Builder(MainUI.instance)
			.setTitle("友情提示")
			.setMessage("您可以选择喜欢的扑克和背景！")
			.setPositiveButton("进入设置界面", new SettingsDialogListener(this))
			.setNegativeButton("以后再说", new LaterDialogListener(this)).show();
		}
	}
	
	/**
	 * 加载声音
	 */
	public void loadSounds() {
		// Allows at most 4 streams at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100); //创建一个SoundPool 对象 
		soundIds  = new HashMap();
		// Keys 1 to 6 line up with the indices callers pass to playSound, for example 5 and 6 for
		// updateScore's positive and non-positive rounds.
		soundIds.put(1, soundPool.load(MainUI.instance, R.raw.button, 1)); //向SoundPool中装载一个声音文件 
		soundIds.put(2, soundPool.load(MainUI.instance, R.raw.sel, 1));
		soundIds.put(3, soundPool.load(MainUI.instance, R.raw.push, 1));
		soundIds.put(4, soundPool.load(MainUI.instance, R.raw.wrong, 1));
		
		soundIds.put(5, soundPool.load(MainUI.instance, R.raw.gamewin, 1));
		soundIds.put(6, soundPool.load(MainUI.instance, R.raw.gameover, 1));
	}
    /**
     * 判断当前日期是否与首次运行日期相同
     * @return
     */
    public boolean isFirstLaunchToday() {
        boolean isFirstDay = true;
        // get sharePreference
        SharedPreferences prefs = MainUI.instance.getSharedPreferences(MainUI.prefsName, MainUI.instance.MODE_PRIVATE);
        // check if the first time launch    
        int firstYear = prefs.getInt("FirstYear", 0);
        // A stored year of 0 means no date is saved yet, so the first query saves today and
        // reports true.
        if (firstYear == 0) { // 如果为零则代表第一次运行
            saveFirstDay();
        } else { // 不为零则已运行过
            firstYear = prefs.getInt("FirstYear", 0);
            int firstMonth = prefs.getInt("FirstMonth", 0);
            int firstDay = prefs.getInt("FirstDay", 0);
            // 比较两天的日期是否相同
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            // Calendar months count from 0, so 1 is added to match what saveFirstDay stores.
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            Log.v("onCreate", "datecompare:" + firstYear + "," + currentYear + 
                    "," + firstMonth + "," + currentMonth + "," + firstDay + 
                    "," + currentDay);
            
            // Any differing field makes today not the first day; for example, the same month and
            // day in a later year gives false.
            if (firstYear != currentYear || firstMonth != currentMonth 
                    || firstDay != currentDay) {
                isFirstDay = false;
            }
        }
        
        return isFirstDay;
    }
    
    /**
     * 保存首次运行日期
     */
    public void saveFirstDay() {
        Log.v("Main", "SaveFirstDay");
        // get sharePreference
        SharedPreferences prefs = MainUI.instance.getSharedPreferences(MainUI.prefsName, MainUI.instance.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // get current date
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // save date
        editor.putInt("FirstYear", currentYear);
        editor.putInt("FirstMonth", currentMonth);
        editor.putInt("FirstDay", currentDay);
        // Writes the date synchronously so an immediate second query already sees it.
        editor.commit();
    }
    /**
     * 判断当前日期是否与首次广告日期相同
     * @return
     */
    public boolean isFirstAdDayToday() {
        boolean isFirstDay = true;
        // get sharePreference
        SharedPreferences prefs = MainUI.instance.getSharedPreferences(MainUI.prefsName, MainUI.instance.MODE_PRIVATE);
        // check if the first time launch    
        int firstYear = prefs.getInt("FirstGGYear", 0);
        // Uses the same scheme as isFirstLaunchToday but with separate keys, so the ad date is
        // tracked apart from the launch date.
        if (firstYear == 0) { // 如果为零则代表第一次运行
            saveFirstAdDay();
        } else { // 不为零则已运行过
            firstYear = prefs.getInt("FirstGGYear", 0);
            int firstMonth = prefs.getInt("FirstGGMonth", 0);
            int firstDay = prefs.getInt("FirstGGDay", 0);
            // 比较两天的日期是否相同
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            Log.v("onCreate", "datecompare:" + firstYear + "," + currentYear + 
                    "," + firstMonth + "," + currentMonth + "," + firstDay + 
                    "," + currentDay);
            
            // Only an exact match of year, 1-based month and day keeps the result true.
            if (firstYear != currentYear || firstMonth != currentMonth 
                    || firstDay != currentDay) {
                isFirstDay = false;
            }
        }
        
        return isFirstDay;
    }
    
    /**
     * 保存首次广告日期
     */
    public void saveFirstAdDay() {
        Log.v("Main", "SaveFirstGGDay");
        // get sharePreference
        SharedPreferences prefs = MainUI.instance.getSharedPreferences(MainUI.prefsName, MainUI.instance.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // get current date
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // save date
        editor.putInt("FirstGGYear", currentYear);
        editor.putInt("FirstGGMonth", currentMonth);
        editor.putInt("FirstGGDay", currentDay);
        editor.commit();
    }
}
