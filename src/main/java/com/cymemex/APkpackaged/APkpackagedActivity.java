/*
 * Shows a full-screen splash that first compares a stored registration value with the digest from
 * myaxin.md5s over the device ID placed between two helper values, and starts Kuguo and Youmi push
 * message reception when they differ. A background thread then waits about two seconds of unpaused
 * time, opens UnapkActivity and finishes this activity. The pause, resume and Menu handlers share
 * volatile flags with that thread to stall or shorten the wait, while Back kills the process.
 */
package com.cymemex.APkpackaged;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.kuguo.push.KuguoAdsManager;
import com.cymemex.cymemex;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.push.android.YoumiPush;

public class APkpackagedActivity extends Activity {
	private static final String XMLNAME = "zhucema";
	cymemex myaxin;
	static String ttsFileString1;
	TelephonyManager tm;
	/**
	 * Both flags are written on the UI thread and read by the splash thread, so volatile makes
	 * each change visible there without locking.
	 */
	volatile boolean splashisActivie = true;
	volatile boolean splashisPaused = false;
	long sleepTime = 2000;// ms
	/**
	 * On first run this text is what gets stored as Registrationcode.
	 */
	String res = "null";
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
            setFullscreen();  
            YoumiOffersManager.init(this, "YOUMI_APP_ID", "YOUMI_APP_SECRET");
	        setContentView(R.layout.main);
	        myaxin = new cymemex(this);
	         
	          try {
	        	  // Reads the prefs XML file straight from the app data directory instead of
	        	  // through SharedPreferences.
	        	  res = myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
	    	} catch (Exception e) {
	      		// no stored registration code yet: write the default and read it back
	      		myaxin.se(XMLNAME, "Registrationcode", res, this);
	      		// If this second read also throws, the exception leaves onCreate because it sits
	      		// outside the try.
	      		res = myaxin.retext(myaxin.text("/data/data/com.cymemex.APkpackaged/shared_prefs/zhucema.xml"), "<string name=\"Registrationcode\">", "</string>");
	      		e.printStackTrace();
	    	}
	          tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	      // Only an exact match with stringFrom1, device ID and stringFrom2 joined in that order
	      // skips the push setup; a stored "null" takes the else branch.
	      if (myaxin.md5s(myaxin.stringFrom1()+ tm.getDeviceId() + myaxin.stringFrom2()).equals(res))
	      {
	    	  Log.v("test", "相等");
	      }
	      else {
	    	  KuguoAdsManager.receivePushMessage(this);
	    	  KuguoAdsManager.getInstance().receivePushMessage(this, true);
	      	// 接收推送消息
	    	YoumiPush.startYoumiPush(
	                 this, "YOUMI_APP_ID", "YOUMI_APP_SECRET", false);
	      }
	      
	        Thread mySplashThread = new Thread("splashThread") 
	        {
	            @Override
	            public void run() 
	            {
	                try 
	                {
	                    long ms=0;
	                    // With sleepTime 2000, two unpaused one-second sleeps end the loop; a
	                    // paused second adds nothing, and clearing splashisActivie ends it at the
	                    // next check.
	                    while(splashisActivie && ms < sleepTime) 
	                    {
	                        sleep(1000);
	                        if( !splashisPaused ) ms+=1000;
	                    }
	                      startActivity(new Intent(APkpackagedActivity.this,UnapkActivity.class));
	                } 
	                catch(Exception e) 
	                {       
	                    e.printStackTrace();
	                } 
	                finally 
	                {
	                    // Runs even when startActivity throws, so the splash never outlives the
	                    // thread.
	                    finish();
	                }
	            }
	        };
	        mySplashThread.start();
	    }
    	/**
    	* 设置全屏显示
    	*/
    	private void setFullscreen() {
    	// Must come before setContentView, which is why onCreate calls setFullscreen first.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	super.onKeyDown(keyCode, event);
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_MENU:
    		  splashisActivie=false;
    	      break;
    	case KeyEvent.KEYCODE_BACK:
    		    // Ends the process at once, so the splash thread never reaches startActivity.
    		    android.os.Process.killProcess(android.os.Process.myPid());
    	      break;

    	}
    	// Every key is reported as handled, whatever super returned.
    	return true;
    	}

     
    @Override
    protected void onPause() 
    {
        super.onPause();
        // Only stops the count; the thread keeps sleeping in one-second steps.
        splashisPaused = true;
        
    }
    @Override
    protected void onResume() 
    {
        super.onResume();
        splashisPaused = false;
    }
}
