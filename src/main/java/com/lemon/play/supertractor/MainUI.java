/*
 * Runs the card game's single screen: it bridges to a native library that holds the game state,
 * picks a layout with or without an ad banner, and saves the score and level numbers. onCreate
 * must run first. It publishes the activity in the static instance that GameSettings reads,
 * measures the screen before settings load, and restores the saved score into native code before
 * InitData. After that, menu items, the settings activity result and ad callbacks update
 * GameSettings and the preferences file named by prefsName.
 */
package com.lemon.play.supertractor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lemon.play.pokerup.R;
import com.lemon.settings.GameSettings;
import com.lemon.subutil.adp.SubutilCustomEventPlatformEnum;
import com.lemon.subutil.av.SubutilLayout;
import com.lemon.subutil.controller.listener.SubutilListener;
import com.lemon.subutil.util.L;

public class MainUI extends Activity implements SubutilListener  {
	/**
	 * Set in onCreate before any GameSettings call, because GameSettings reaches preferences,
	 * screen height and the package manager through this static reference.
	 */
	public static MainUI instance=null;
	/**
	 * Built by GameSettings.showPiracyWarning and stored here; that method only creates the dialog
	 * and does not show it.
	 */
	public AlertDialog m_dialog;
	GameSettings settings;
	PanelView panelView;
	float density;
	int screenWidth;
	public int screenHeight;
	Button newGameButton;
	public Signature m_playid;
	
	/**
	 * Passed to showPiracyWarning at the end of onCreate.
	 */
	final int baseValue=7;
	
	// 玩家积分
	int  selfScore = 0;					
	
	/**
	 * Stays null unless onCreate chose the ad layout, and onDestroy checks this before clearing
	 * SDK state.
	 */
	SubutilLayout adLayout = null;
	private boolean adReceived = false;
	private boolean adClicked = false;
	/**
	 * Counts onReceiveAd callbacks for the life of this activity; onCloseAd compares it with 8.
	 */
	private int adReceiveCount = 0;

	static {
		// Loads the library behind every native method below, so it must load before any of them
		// is called.
		System.loadLibrary("dongyanmengsuper");
	}

	public native int GetImgIndex(byte card);         //根据牌面数值，获取图片索引号
	public native void InitData();
	
	public native void SetCanPaint(int x,int y,int w,int h);
	public native void SetState(int state);
	public native int GetState();
	
	/**
	 * Names the private preferences file shared by score saving and GameSettings, which is not the
	 * default preferences file the settings screen writes.
	 */
	public static String prefsName="com.lemon.play.supertractor";
	
	public native void SetUpNum(int iNum0,int iNum1,int iZhuang);
	public native boolean IsBegined();
	public native int GetUpNum0();
	public native int GetUpNum1();
	public native void RandCard();
	public native void GetCards(byte[]poker,int[]iCount);
	public native int GetCurBitPeopleIndex();
	public native void Clear();
	public native byte GetCurLightZhuCard();
	
	public native boolean UserLight(int iZhuCard);               //亮主
	public native void DaDi();
	
	public native void GetDiCards(byte[]poker);
	public native boolean HasLighted();
	
	public native boolean IsLightDouble();
	public native int GetZhuangIndex();
	public native void PeopleKou();
	public native boolean IsPeople0CanLight(int iZhuCard);
	
	public native int PeopleCanChu(int iPeopleIndex);
	
	public native boolean ChuPai();
	public native boolean ChuPai2(int ichuCount);
	
	public native int GetCurScore();
	public native boolean IsWaiting();
	public native void SetIsWaiting(boolean bWaiting);
	
	public native int GetChuPaiIndex();					//获取当前所出牌的人
	public native int GetScore();

	public native int GetCardCount(int itype);
	
	public native void Kou();
	
	public native int GetBakFirstChuPockerSize();
	public native int GetBakChuCards(int itype,byte[]bCards);

	public native void SetSelPokers(byte[]bPokers,int iSize);
	
	public native int GetTiShiIndex(int[]iAddrs);
	
	public native boolean GetTiShi(int type);
	
	public native int GetLightPeopleIndex();
	
	public native int GetLightHuaIndex();

	public native boolean PutFirstOneCard();
	public native boolean PutOneCard();

	public native void GetPaiBytes(byte[]bPai,int iDan);
	public native int GetFirstChuPockerSize();
	public native int GetChuCards(int peopleIndex,byte[]bCards);   
	
	//调入要更新的积分值
	public void updateScore()
	{ 
		// Adds the native round score. A positive score counts in full and plays sound 5. A zero
		// or negative score counts half and plays sound 6; integer division truncates toward zero,
		// so a round of -7 adds -3. The new total is saved at once.
		int roundScore=GetCurScore();
		if(roundScore>0){
			selfScore=selfScore+roundScore;
			settings.playSound(5);
		}
		else{
			selfScore=selfScore+roundScore/2;
			settings.playSound(6);
		}
		
		saveScore() ;
	}

	public void openSettings() {
		// Request code 0 is the value onActivityResult checks before it rereads the settings
		// screen's choices.
		Intent intent = new Intent(this, Settings.class);  
		startActivityForResult( intent, 0);
	}
	
	public void saveScore() {
		// Writes the player score together with the two level numbers and the dealer index read
		// from native code, so loadScore can restore them on the next launch; commit writes
		// synchronously.
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SelfScore0",selfScore );
		editor.putInt("UpNum0", GetUpNum0());
		editor.putInt("UpNum1", GetUpNum1());
		editor.putInt("ZhuangIndex", GetZhuangIndex());
		editor.commit();
	}
	
	private void loadScore() {
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE); 

		// Without saved values the score starts at 0, both level numbers at 2 and the dealer index
		// at -1; the three game values are then pushed into native code through SetUpNum.
		int score = prefs.getInt("SelfScore0", 0); 
		selfScore=score;
		
		int UpNum0=prefs.getInt("UpNum0", 2);
		int UpNum1=prefs.getInt("UpNum1", 2);
		int Zhuang=prefs.getInt("ZhuangIndex", -1);
		
		SetUpNum(UpNum0,UpNum1,Zhuang);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.debug = true;
		// Both window changes come before setContentView, because a window feature must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //去掉信息栏 
		// Published before GameSettings is created, because the date check just below reads
		// preferences through this reference.
		instance=this;
		settings=new GameSettings();
		// True only when today differs from the stored first-launch date. The very first launch
		// records today and yields false, so the ad layout is used only from a later day on.
		boolean flag=settings.hasDayChanged(); 
		
		// Both network branches load the same ad layout and differ only in the log tag.
		if (flag) {
		    if(settings.isNetworkAvailable(this)){
		        Log.v("onCreate", "Mobwin");
		        setContentView(R.layout.maingg);
		    } else {
		        Log.v("onCreate", "KG");
		        setContentView(R.layout.maingg);
		    }
		} else {
            setContentView(R.layout.main);
            flag = false;
        }

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		//屏幕常亮
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		 
		// Width and height must be known before loadSettings, which picks a card style from
		// screenHeight, and before SetCanPaint and the board layout use them.
		screenWidth=getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		// The banner is added only when the ad layout was chosen; screens with density above 1 use
		// style 0, others style 3.
		if (flag==true) {
		    int adStyle = 3;
		    if (density > 1) {
		        adStyle = 0;
		    }
		    adLayout = new SubutilLayout(this, "YOUR_SUBUTIL_APP_KEY", adStyle);

		    adLayout.setSubutilListener(this);
		    
		    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		    params.topMargin = 0;
		    params.width = screenHeight;
		    params.leftMargin = 0;
		    addContentView(adLayout, params);
		} 

        newGameButton=(Button)findViewById(R.id.btnNew);
		
		// Native code decides whether a game is already running; if so, the New Game button is
		// hidden.
		if(this.IsBegined()==true)
			newGameButton.setVisibility(View.GONE);
		
		newGameButton.setOnClickListener(new StartGameClickListener(this));
		findViewById(R.id.MenuButton).setOnClickListener(new OptionsClickListener(this));
		
		// loadSettings may open a first-run dialog. loadSounds creates soundPool, which every
		// later playSound call needs.
		settings.loadSettings();
		settings.loadSounds();
		//取得默认分配的宽高
		SetCanPaint(0,0,screenWidth,screenHeight);
		
		panelView=(PanelView)findViewById(R.id.panelview);
		panelView.board.layout(0, 0, screenWidth, screenHeight);
		panelView.board.reloadImages();
		// Restores the score and pushes the saved level numbers into native code before InitData
		// runs.
		loadScore();

		settings.showPiracyWarning(baseValue);
		InitData();
	}
	
	@Override
	public void onDestroy() {
		// Only when onCreate created an ad layout is there SDK state to clear.
		if (adLayout != null) {
		    SubutilLayout.clear();
		    adLayout.clearThread();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
				
		// The settings item consumes the event, while options and exit break out to the final
		// return false.
		switch(item.getItemId()){
			case R.id.menu_settings:
				// This item also serves as new game. With a game in progress it asks before
				// restarting; otherwise it plays sound 1, hides the New Game button and lets the
				// panel advance the game state.
				if(this.IsBegined()==true){
					new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("您确定要重新开始吗？")
					.setPositiveButton("退出", new RestartDialogListener(this)  )
					.setNegativeButton("取消",new SimpleDialogListener(this) ).show();	
					return true;
				}
				else{
					settings.playSound(1);
					
					newGameButton.setVisibility(View.GONE);
					
					panelView.processGameState();
					return true;
				}
			case R.id.menu_options:
				openSettings();
				break;
			case R.id.menu_exit:
				new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("您确定要退出吗？")
				.setPositiveButton("退出", new ExitAppListener(this)  )
				.setNegativeButton("取消",new NoticeDialogListener(this)  ).show();	
				break;
			default:
				return false;
		}
		return false;
	}

	/**
	 * 
	 * @param requestCode 请求码区分是哪个startActivityForResult调用(0表示设置界面返回的消息)
	 * @param resultCode 结果码区分是哪个setResult调用
	 * @param data 返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
			// 如果返回的是设置界面
			if (requestCode==0)
			{
				// 读取配置参数   
				SharedPreferences sharedPreferencesSys = PreferenceManager.getDefaultSharedPreferences(MainUI.this);   
				// Values come from the default preferences written by the settings screen. They
				// are copied into GameSettings and then saved to the prefsName file by
				// saveSettings.
				Boolean voiceCfg = sharedPreferencesSys.getBoolean("key_options_voice", true);   
				String infoCfg = sharedPreferencesSys.getString("key_options_depth_frequency", "0"); 
				
				if (voiceCfg){
					settings.soundOn=1;
				}
				else{
					settings.soundOn=0;
				}
				// parseInt throws NumberFormatException if the stored string is not a number. Card
				// images reload only when the style actually changed, for example from 1 to 2.
				int iCfg=Integer.parseInt(infoCfg);
				//如果设置有变化，应该更新设置
				if(iCfg!=settings.cardViewIndex){
					settings.cardViewIndex=iCfg;
					panelView.board.reloadImages();
				}	
				
				boolean bhintCfg=sharedPreferencesSys.getBoolean("chupaitishi", false);
				settings.showHint=bhintCfg;
				
				// The background follows the same pattern: it reloads only when the index changes.
				int ibgCfg = Integer
						.parseInt(sharedPreferencesSys.getString("iBgIndex",
								"0"));
				// 如果设置有变化，应该更新设置
				if (ibgCfg != settings.bgIndex) {
					settings.bgIndex = ibgCfg;
					panelView.board.loadBackground();
				}
				
				settings.saveSettings();
			}

	}
	@Override
    public Class getCustomEvemtPlatformAdapterClass(
            SubutilCustomEventPlatformEnum arg0) {
        // Returning null supplies no custom adapter class for any platform.
        return null;
    }

    @Override
    public void onClickAd(String arg0) {
        
    }

    @Override
    public boolean onCloseAd() {
        boolean flag = false;
        // Shows a notice and returns true only on a day other than the first ad day, with no real
        // click and at most 8 ads received. For example, 5 ads and no click gives true, while 9
        // ads gives false. On the first ad day, including the call that first records it, the
        // result is false.
        if (!settings.isFirstAdDayToday()
                && !adClicked
                && adReceiveCount <= 8) {
            new AlertDialog.Builder(this)
            .setTitle("友情提示")
            .setMessage("点击一次或展示八次广告后可完全关闭！")
            .setPositiveButton("确定", new WarningDialogListener(this)).show();
            flag = true;
        }
        return flag;
    }

    @Override
    public void onCloseMogoDialog() {
        Log.d("AdsMOGO SDK", "-=onCloseMogoDialog=-");
    }

    @Override
    public void onFailedReceiveAd() {
        Log.d("AdsMOGO SDK", "-=onFailedReceiveAd=-");
    }

    @Override
    public void onInitFinish() {
        
    }

    @Override
    public void onReceiveAd(ViewGroup arg0, String arg1) {
        Log.d("AdsMOGO SDK", "-=onReceiveAd=-" + adReceiveCount);
        adReceived = true;
        adReceiveCount++;

        // The result is ignored; the call matters because it records today as the first ad day
        // when none is stored yet.
        settings.isFirstAdDayToday();
    }

    @Override
    public void onRealClickAd() {
        Log.d("AdsMOGO SDK", "-=onRealClickAd=-");
        // Once set, onCloseAd stops showing its notice for the rest of this activity's life.
        adClicked = true;
    }

    @Override
    public void onRequestAd(String arg0) {
        Log.d("AdsMOGO SDK", "-=onRequestAd=-");
    }
	
}
