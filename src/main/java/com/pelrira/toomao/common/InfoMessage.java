/*
 * Shows toast messages from any thread by posting the work to the main looper. One shared Toast is
 * created on the first call and reused afterwards, so a new message replaces the text of the one
 * on screen instead of queuing another. synObj guards that shared toast. The int overload resolves
 * a string resource first and short duration is the default.
 */
package com.pelrira.toomao.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class InfoMessage {

	private static Handler handler = new Handler(Looper.getMainLooper());
	
	static Toast toast=null;
    static Object synObj=new Object();
    
    /**
     * Build.VERSION.SDK is the API level as a string, parsed once when the class loads.
     */
    static int sysVersion = Integer.parseInt(Build.VERSION.SDK);
    
    public static void showMessage(Context context, String message){
    	showMessage(context, message, Toast.LENGTH_SHORT);
    }
    
    public static void showMessage(Context context, int message){
    	Resources res = context.getResources();
    	showMessage(context, res.getString(message), Toast.LENGTH_SHORT);
    }
    
    public static void showMessage(final Context context, final String message, final int time) {
    	handler.post(new Runnable() {  
            public void run() {  
                synchronized (synObj) {
                	if (toast != null) {
                		// On API 14 and below the showing toast is cancelled before its text and
                		// duration change.
                		if (sysVersion <= 14) {
                			toast.cancel();
                		}
                		
                		toast.setText(message);
                		toast.setDuration(time);
    				}
                	else{
                	    // The context from this first call builds the toast; contexts passed later
                	    // are not used for it.
                	    toast = Toast.makeText(context, message,time);
                	    toast.setGravity(Gravity.BOTTOM, 0, 0);
                	}
                    toast.show();  
                }
            }  
        });  
    }
	
}
