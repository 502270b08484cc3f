/*
 * Drives phone-number registration: the user requests an SMS code, enters the code and a password,
 * accepts the service agreement, and submits. Every click goes through one listener. Network calls
 * run on threads started by ThreadUtils, which report back by sending numbered messages to a
 * Handler built in onCreate, so toasts, the countdown on the code button and the progress dialog
 * change only on the main thread. A successful registration stores the returned session and
 * account values through SharedPreferencesHelper, then the handler posts login events, starts the
 * chat login and closes the screen. phoneNum, timer and timerNum are shared between these threads
 * and the handler.
 */
package com.pelrira.toomao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrira.toomao.common.Common;
import com.pelrira.toomao.eventbus.EventBus;
import com.pelrira.toomao.eventbus_event.ActiveDetailEvent;
import com.pelrira.toomao.eventbus_event.FinishBindAccountEvent;
import com.pelrira.toomao.eventbus_event.LoginEvent;
import com.pelrira.toomao.eventbus_event.ShoppingCarEvent;
import com.pelrira.toomao.http.HttpDownloader;
import com.pelrira.toomao.http.NetUtils;
import com.pelrira.toomao.http.RestResult;
import com.pelrira.toomao.tools.MD5;
import com.pelrira.toomao.tools.SharedPreferencesHelper;
import com.pelrira.toomao.tools.SoftKeyboardUtils;
import com.pelrira.toomao.tools.ThreadUtils;
import com.pelrira.toomao.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
       ImageView  backBt=null;
       EditText   phoneEditText=null;
       EditText   codeEditText=null;
       EditText   secretEditText=null;
       Button     getCodeBt=null;
       View       isCheckView=null;
       TextView   serviceDetailText=null;
       Button     registBt=null;
       /**
        * Starts true to match the check drawable set in initViews, so the register button is
        * enabled from the start; the check view or its layout toggles it.
        */
       boolean    isChecked=true;
       Handler    handler=null;
       
       /**
        * The code-request thread sets this and the registration thread reads it; registration
        * refills it from the phone field only while it is still empty, so after a code request it
        * keeps the number the code was sent to.
        */
       String     phoneNum="";
       String     verifyCode="";
       String     secretNum="";
 ProgressDialog  progressDiolog=null;
SharedPreferencesHelper sp=null;
          Timer   timer=null;
          /**
           * Seconds left on the code-button countdown; the handler shows it, decrements it and
           * resets it to 60 when it reaches zero.
           */
          int     timerNum=60;
    RelativeLayout  checkLayout=null;
     RelativeLayout  serviceLayout=null;
         
	LinearLayout contentLayout = null;
	ImageView eyeImgV = null;
	boolean isSecretVisible = false;
 public void onCreate(Bundle savedInstanceState)  {  
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE); 
      this.setContentView(R.layout.regist_activity);
      initViews();
	  // Created in onCreate on the main thread, so handleMessage runs there; the worker threads
	  // and MyTimerTask only send it message codes.
	  handler=new Handler(){
		  public void handleMessage(Message msg){
			  switch(msg.what){
			  // The registration thread sends this only after it has written hxid and the chat
			  // password to preferences, which is why the chat login below can read them back.
			  case 2:
				   //发送关闭绑定窗口的事件
				   EventBus.getDefault().post(new FinishBindAccountEvent(""));
				   //发送登录成功的事件
				   EventBus.getDefault().post(new LoginEvent("login"));
				   //登录环信
			       Common.getInstance().chatLogin(sp.getValue("hxid"),sp.getValue("huanxin_password"), RegistActivity.this);
			       EventBus.getDefault().post(new ShoppingCarEvent(""));
				   finish();
				  break;
				  //请输入手机号码
			      case 3:
			    	  ToastUtils.showToast(RegistActivity.this, "请填写手机号码");
			      break;  
			      //请输入验证码
			      case 4:
			    	  ToastUtils.showToast(RegistActivity.this, "请填写验证码");
			      break;	  
			      //请输入密码
			      case 5:
			    	  ToastUtils.showToast(RegistActivity.this, "请输入密码");
			      break;	  
			       //更新计时器
			      case 6:
			    	 // The text shows the value before the decrement: the first tick shows "60秒"
			    	 // and leaves 59, and the sixtieth shows "1秒" and leaves 0, which triggers the
			    	 // reset below.
			    	 getCodeBt.setText(timerNum--+"秒");
			    	 getCodeBt.setEnabled(false);
			    	   if(timerNum==0){
			    		 getCodeBt.setText("重新获取");   
			    		 getCodeBt.setEnabled(true);
			    		 timer.cancel();
			    		 timerNum=60;  
			    	   }
			      break;
			      //启动计时器
			      case 7:
			    	  // Cancelling the previous timer keeps two tasks from sending ticks and
			    	  // decrementing the same counter at once.
			    	  if(timer!=null){
			    		  timer.cancel();
			    	  }
			    	  timer=new Timer();
	    			  // A delay of 0 makes the first tick immediate, then one tick every 1000 ms.
	    			  timer.schedule(new MyTimerTask(),0,1000);
			      break;
			     //失败
			      case 8:
			    	  ToastUtils.showToast(RegistActivity.this, "注册失败");
				  break;	  
			     //手机号已注册，重置获取验证码按钮
			      case 9:
			    	  ToastUtils.showToast(RegistActivity.this, "该手机已经被注册过了");
			    	  // Message 7 is sent before the code request starts, and messages are handled
			    	  // in order, so timer already exists when this runs.
			    	  timer.cancel();
			    	  getCodeBt.setText("获取验证码");   
			    	  getCodeBt.setEnabled(true);
			      break;  
			     //手机号已注册
			      case 10:
			    	  ToastUtils.showToast(RegistActivity.this, "该手机已经被注册过了");
				  break;
			      case 12:
			    	  ToastUtils.showToast(RegistActivity.this, "密码不能少于6位");
				  break;
			      case 13:
			    	  ToastUtils.showToast(RegistActivity.this, "验证码无效");
				  break;
			      case 14:
			    	  ToastUtils.showToast(RegistActivity.this, "验证码超时");
				  break;  
			  }
			  // Runs after every message, whichever case matched, so each result code also closes
			  // the progress dialog; any exception from dismiss is ignored.
			  try {
				  progressDiolog.dismiss();
			  } catch (Exception e) {
			  }			 
		  }
	  };  
		
   }

           /**
            * Must run on the main thread, which is why the registration thread posts it through
            * the handler; it needs initViews to have created progressDiolog.
            */
           final void showProgressDialog(){
        		 
				progressDiolog.setMessage("努力登录中，请稍候...");
	             progressDiolog.show();
			
           
            }
            
			/**
			 * Must run after setContentView so findViewById finds the layout's views; it routes
			 * every clickable view to a single OnButtonClick and sets the initial checked state.
			 */
			private void initViews() {
				backBt=(ImageView)findViewById(R.id.back);
				phoneEditText=(EditText)findViewById(R.id.phone);
				codeEditText=(EditText)findViewById(R.id.code);
				getCodeBt=(Button)findViewById(R.id.getVerificationCodeBt);
				isCheckView=findViewById(R.id.check_img);
				serviceDetailText=(TextView)findViewById(R.id.service_detail);
				registBt=(Button)findViewById(R.id.registBt);
				secretEditText=(EditText)findViewById(R.id.secret_edt);
				checkLayout=(RelativeLayout)findViewById(R.id.check_layout);
				serviceLayout=(RelativeLayout)findViewById(R.id.service_layout);
				contentLayout=(LinearLayout)findViewById(R.id.content_layout);
				eyeImgV = (ImageView) findViewById(R.id.show_hide_secret);
				sp = new SharedPreferencesHelper(this);
				OnButtonClick obClick=new OnButtonClick();
				backBt.setOnClickListener(obClick);
				getCodeBt.setOnClickListener(obClick);
				isCheckView.setOnClickListener(obClick);
				serviceDetailText.setOnClickListener(obClick);
				registBt.setOnClickListener(obClick);
				checkLayout.setOnClickListener(obClick);
				serviceLayout.setOnClickListener(obClick);
				eyeImgV.setOnClickListener(obClick);
	            isCheckView.setBackgroundResource(R.drawable.check);
	            progressDiolog=new ProgressDialog(this);
	            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) contentLayout.getLayoutParams();
	      	    // The form takes nine twelfths of the screen width; on a display 1080 pixels wide
	      	    // that is 9*1080/12 = 810 pixels.
	      	    linearParams.width=9*MyApplication.getApplicationInstance().getDisPlay().widthPixels/12;
	      	    contentLayout.setLayoutParams(linearParams);
	      	    
	      	    
	      	  //输入内容限制在一定范围内显示
			    secretEditText.setKeyListener(new DigitsKeyListener() {

	    		@Override
	    		protected char[] getAcceptedChars() {
	    			// Only the characters of this string resource can be typed into the password
	    			// field.
	    			return getResources().getString(R.string.login_only_can_input).toCharArray();
	    			}

					@Override
					public int getInputType() {
						// setKeyListener takes the field's input type from this value, so the
						// field starts as a password entry.
						return InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}
			});
			}
			
			/**
			 * Returns "" when jo or name is null, the key is missing or JSON null, or getString
			 * throws; getString also turns numbers into text, so {"id":42} gives "42".
			 */
			public String getJsonValue(JSONObject jo, String name) {
		        String strValue = "";
		        try {
		            if (jo != null && name != null){
		                if(!jo.isNull(name) ) {
		                    strValue = jo.getString(name);
		                   
		                }
		            }
		        } catch (Exception jsonexception) {
		        	
		        }
		        return strValue;
		    }
			 
			
			/**
			 * Picks the action by comparing the clicked view by identity; the check view and its
			 * layout share one branch, as do the service text and its layout, so a tap on either
			 * does the same thing.
			 */
			class OnButtonClick implements OnClickListener{

				@Override
				public void onClick(View v) {
					if(v==backBt){
						finish();
					}else if(v==getCodeBt){
						if(!NetUtils.isHttpConnected(RegistActivity.this)){
			    			  ToastUtils.showToast(RegistActivity.this, "请检查网络连接");
			    			  return;
			    		  }
						
						String phoneStr=phoneEditText.getText().toString();
						if (phoneStr.isEmpty()) {
							ToastUtils.showToast(RegistActivity.this, "请输入手机号");
							return;
						}
						// Only a minimum of 11 characters is checked, so a longer entry still goes
						// on to the request.
						if (phoneStr.length()<11) {
							ToastUtils.showToast(RegistActivity.this, "请输入正确的手机号");
							return;
						}
						
			    		  ThreadUtils.newThread(new Runnable(){

							@Override
							public void run() {
							     // The field is read again on the worker thread, and the
							     // trimmed-empty test catches input of only spaces, which the
							     // isEmpty check above lets through.
							     String phoneStr=phoneEditText.getText().toString();
					     		  if(phoneStr==null || phoneStr.trim().equals("")){
					     			  handler.sendEmptyMessage(3);
					     			  return ;
					     		  }else{
					     			  phoneNum=phoneStr;
					     			  //启动计时器
					     			  handler.sendEmptyMessage(7);
					     			 // The countdown keeps running whatever the outcome: only
					     			 // status 400, reported as an already-registered number
					     			 // through message 9, stops it, and other statuses or
					     			 // exceptions leave it running.
					     			 try {
										HashMap<String, Object> regParams = new HashMap<String, Object>();
										regParams.put("mobilePhoneNumber",phoneStr);
										Gson gson = new Gson();
										String regJson = gson.toJson(regParams);
										RestResult result = HttpDownloader.Instance().httpClientPost("https://api.shopapp.example/1.1/requestRegisterSmsCode", regJson, RegistActivity.this);
										if (result.getCode() == 400) {
											handler.sendEmptyMessage(9);
										}
									} catch (Exception e) {
										
									}
					     		  }
								
							}
			    	  
			         });
					}else if(v==isCheckView||v==checkLayout){
						// Unchecking greys out and disables the register button, so registration
						// can be submitted only while the agreement is accepted.
						if(isChecked){
							isChecked=false;
							isCheckView.setBackgroundResource(R.drawable.uncheck);
							registBt.setBackgroundResource(R.drawable.shape_bt_disable);
							registBt.setTextColor(Color.parseColor("#8cffffff"));
							registBt.setEnabled(false);
						}else{
							isChecked=true;
							isCheckView.setBackgroundResource(R.drawable.check);
							registBt.setBackgroundResource(R.drawable.confirm_button_selector);
							registBt.setTextColor(Color.parseColor("#ffffff"));
							registBt.setEnabled(true);
						}
					}else if(v==serviceDetailText||v==serviceLayout){
						// Opens the agreement page only when Common's isNotFastClick returns true.
						if(Common.getInstance().isNotFastClick()){
							Intent intent=new Intent(RegistActivity.this,WebViewActivity.class);
						      Bundle bundle=new Bundle();
						      bundle.putString("url", "http://m.shopapp.example/user/protocol");
						      bundle.putString("title", "用户服务协议");
						      intent.putExtras(bundle);
						      startActivity(intent);
						      overridePendingTransition(R.anim.comm_slide_in_from_right,
									R.anim.comm_scale_out);
						}
					}else if(v == eyeImgV){
						if(isSecretVisible){
							//隐藏内容
							secretEditText.setInputType(0x81);
							eyeImgV.setImageResource(R.drawable.hide_secret);
							isSecretVisible = false;
						}else{
							// 0x90 is the value of TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which
							// shows the characters.
							secretEditText.setInputType(0x90);
							isSecretVisible = true;
							eyeImgV.setImageResource(R.drawable.show_secret);
						}
					}else if(v==registBt){
						if(Common.getInstance().isNotFastClick()){
						// The phone and network checks run here on the main thread with direct
						// toasts; the code and password checks run on the worker thread and report
						// through handler codes 4, 5 and 12.
						SoftKeyboardUtils.hideSoftKeyBoard(secretEditText, RegistActivity.this);
						//判断是否填写好手机号码
						String phoneStr=phoneEditText.getText().toString();
						if(phoneStr==null || phoneStr.trim().equals("")){
			    			  ToastUtils.showToast(RegistActivity.this,"请填写手机号码");
			    			  return ;
			    		}
						if(phoneStr.length()<11){
			    			  ToastUtils.showToast(RegistActivity.this,"请填写正确的手机号码");
			    			  return ;
			    		}
						
			    		if(!NetUtils.isHttpConnected(RegistActivity.this)){
			    			  ToastUtils.showToast(RegistActivity.this, "请检查网络连接");
			    			  return;
			    		}
			    		  ThreadUtils.newThread(new Runnable(){

							@Override
							public void run() {
								if(phoneNum==null || "".equals(phoneNum)){
									String phoneStr=phoneEditText.getText().toString();
						     		  if(phoneStr==null || phoneStr.trim().equals("")){
						     			  handler.sendEmptyMessage(3);
						     			  return ;
						     		  }else{
						     			  phoneNum=phoneStr;
						     		  }
								}
								//检测验证码
					    		 
								String codeStr=codeEditText.getText().toString();
					    		  if(codeStr==null || codeStr.trim().equals("")){
					    			  handler.sendEmptyMessage(4);
					    			  return ;
					    		  }
					    		//请输入密码
					    		 
								String secret=secretEditText.getText().toString();
					    		  if(secret==null || secret.trim().equals("")){
					    			  handler.sendEmptyMessage(5);
					    			  return ;
					    		  }
					    		  
					    		  String str=secretEditText.getText().toString();
					    		  // The length counts the untrimmed text, so leading or trailing
					    		  // spaces count toward the six; for example "abc12" has 5
					    		  // characters and produces message 12.
					    		  if(str.length()<6){
					    			  handler.sendEmptyMessage(12);
					    			  return;
					    		  }
					    		  
					    		  verifyCode=codeStr;
					    		  secretNum=str;
					    		  //注册，第三方注册时附带第三方账号信息
				    			  HashMap<String, Object> regParams = new HashMap<String, Object>();
								  regParams.put("mobilePhoneNumber", phoneNum);
								  regParams.put("smsCode", verifyCode);
								  regParams.put("password", secretNum);
								  // When Common's where value is "third_regist", the stored
								  // third-party account fields are added so the new account is
								  // linked to that login.
								  if ("third_regist".equals(Common.getInstance().getWhere())) {
									  regParams.put("unionid", sp.getValue("third_unionId"));
									  regParams.put("nickname", sp.getValue("third_nickname"));
									  regParams.put("headimgurl", sp.getValue("third_headimgurl"));
									  // union_id is written before the request is sent, so it is
									  // stored whatever the outcome.
									  sp.putValue("union_id", sp.getValue("third_unionId"));
									  // Any third_sex other than "1", including an empty value, is
									  // sent as 2.
									  if ("1".equals(sp.getValue("third_sex"))) {
										  regParams.put("sex", 1);
									  } else {
										  regParams.put("sex", 2);
									   }
								   }
								Gson gson = new Gson();
								 String regJson = gson.toJson(regParams);
								 handler.post(new Runnable(){
									@Override
									public void run() {
										showProgressDialog();
									}
								 });
							     								
								try {
									//判断是不是第三方登录过来的数据
									RestResult resultParams = null;
									// The third-party case uses PUT to the WeChat endpoint; a
									// plain phone registration uses POST to the phone-number
									// endpoint, with the same JSON body.
									if ("third_regist".equals(Common.getInstance().getWhere())) {
										resultParams = HttpDownloader.Instance()
												.httpClientPut("https://api.shopapp.example/1.1/registerByWechat", regJson, RegistActivity.this);
									} else {
										resultParams = HttpDownloader.Instance()
												.httpClientPost("https://api.shopapp.example/1.1/usersByMobilePhone", regJson, RegistActivity.this);
									}
									String code = "" + resultParams.getCode();
		
									// Any 2xx status counts as success: 200 or 201 become "200" or
									// "201", and both start with 2.
									if (code.startsWith("2")) {
										// 封装请求到的https的用户信息
										String result = resultParams.getBody();
										JSONObject jobj = new JSONObject(result);
										String token = getJsonValue(jobj,
												"sessionToken");
										String serverNunber = getJsonValue(jobj,
												"username");
										String userPhoneNumber = getJsonValue(
												jobj, "mobilePhoneNumber");
										String nickname = getJsonValue(jobj,
												"nickname");
										String user_id = getJsonValue(jobj, "id");
		
										ArrayList<String> shopsIdList = Common
												.getInstance().getJsonArray(jobj, "shops");
										// 默认只有一个店铺
										String hxid = getJsonValue(jobj, "hxid");
										String hxpwd = getJsonValue(jobj, "hxpwd");
										String head = getJsonValue(jobj, "head");
		
										// 封装用户信息到持久化对象中
										sp.putValue("sessionToken", token);
										sp.putValue("username", serverNunber);
										sp.putValue("userPhoneNumber", userPhoneNumber);
										sp.putValue("user_id", user_id);
										sp.putValue("hxid", hxid);
										sp.putValue("huanxin_password", hxpwd);
										// Only the MD5 digest of the password is kept, not the
										// text itself.
										sp.putValue("userSecret", MD5.getMd5(secretNum));
										sp.putValue("nickname", nickname);
										sp.putValue("user_title_pic_url", head);
		
										// The old shop_id and identify are removed first, so
										// values from an earlier account do not remain when the
										// new user has no shops.
										sp.deleteValue(RegistActivity.this, "shop_id");
										sp.deleteValue(RegistActivity.this, "identify");
		
										// 第一个店铺id，默认一个用户只有一个店铺
										if (null != shopsIdList && shopsIdList.size() > 0) {
											// Only the first entry of the shops array is kept as
											// the current shop.
											sp.putValue("shop_id", shopsIdList.get(0));
										}
										
										// The handler finishes the activity on this message; the
										// activity-detail event below is still posted from this
										// worker thread.
										handler.sendEmptyMessage(2);
										if("active_detail".equals(Common.getInstance().getWhere())){
											//通知活动详情页已登录
							    			EventBus.getDefault().post(new ActiveDetailEvent("login"));
							    		}
									} else if (resultParams.getCode() == 400) {
										// 注册失败
										handler.sendEmptyMessage(15);
									} else {
										// 注册失败
										handler.sendEmptyMessage(8);
									}
								} catch (Exception e) {
									// Any exception, such as a body that is not valid JSON or a
									// null result, ends as the generic failure message 8, which
									// also closes the dialog.
									handler.sendEmptyMessage(8);
								}
								
					    		  
							}
			    	  
			             });
			    	   }
					  }
					
					
				}
				
			}
			
			  /**
			   * Runs on the Timer's own thread, so it only sends message 6 and leaves the button
			   * update and counter to the handler on the main thread.
			   */
			  class MyTimerTask extends TimerTask{
		    		public void run() {
		    			handler.sendEmptyMessage(6);
		    		}
		    	}
			
			
}
