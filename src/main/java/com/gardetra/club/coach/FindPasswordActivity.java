/*
 * Lets a user reset a password by phone. The code button starts a 60-second countdown and requests
 * a code from the server, an SMS receiver can fill in the code field, and the confirm button posts
 * the phone, code and new passwords. onTextChanged copies the four field values into fields and
 * enables the buttons only when the input passes its checks. Both server replies come back through
 * onConectOver, told apart by request type; the reset request sends the id stored from the code
 * reply, so a code must be requested first.
 */
package com.gardetra.club.coach;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.SmsBroadcast;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class FindPasswordActivity extends SuperFragmentActivity implements TextWatcher{

	
	private TextView getcode,confirm;
	private EditText edit_phoneNumber, edit_qrcode, edit_password,
			edit_confirm_password;
	private CheckBox checkbox;
    private LinearLayout layout_click;
    
    /**
     * Refreshed from the fields on every text change; id holds the Id from the code reply for the
     * reset call.
     */
    private String phoneNumber,code,password,confirm_password,id;
    private SmsBroadcast smsb;	
    /**
     * Tracks whether the password fields are in the shown or the masked input type; both the
     * checkbox and its surrounding layout toggle it.
     */
    boolean passwordShown = false;
    boolean chexflag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_layout);
		MyApplication.addActivity(this);
		registBroadcast();
	}
	
	//注册广播接收器
    public void registBroadcast() {
    	// The receiver is given handler, whose what=1 case copies smsb.getCode() into the code
    	// field.
    	smsb  = new SmsBroadcast(handler);
    	IntentFilter filter = new IntentFilter();  
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");  
        // The highest priority puts this receiver ahead of lower-priority ones for the SMS
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE); 
        registerReceiver(smsb, filter); 
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in onCreate; interrupting the countdown makes its sleep
    	// throw, so the thread returns instead of posting to a destroyed screen.
    	unregisterReceiver(smsb);
    	if (countdownThread != null) {
    		countdownThread.interrupt();
    	}
    }

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			// 停止上一次的倒计时
			if (countdownThread != null) {
				countdownThread.interrupt();
			}
			// Sends what=0 61 times, one per second, with countdownNumber at 60, 59, ... 0; the
			// handler shows 60s down to 1s with the button disabled, then re-enables it with its
			// label at 0. An interrupt during sleep ends the thread early.
			countdownThread = new Thread(new Runnable() {

				@Override
				public void run() {
					countdownNumber=60;
					for (int i = 60; i >= 0; i--) {
						handler.sendEmptyMessage(0);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						countdownNumber--;
					}
				}
			});
			countdownThread.start();
			//发送验证码
			getQrCode();
			break;
		case R.id.layout_click:
			if(!passwordShown){
				checkbox.setBackgroundResource(R.drawable.checkbox_on);
				// Both password fields switch input type together, so they stay shown or masked
				// alike.
				edit_password.setInputType(144);
				edit_confirm_password.setInputType(144);
				passwordShown=true;
			}else{
				checkbox.setBackgroundResource(R.drawable.checkbox_off);
				edit_password.setInputType(129);
				edit_confirm_password.setInputType(129);
				checkbox.setEnabled(true);
				passwordShown=false;
			}
			break;
		case R.id.confirm:
			// 修改密码
			initData(phoneNumber,code,password,confirm_password);
			break;
		case R.id.title_left_text:
			finish();
			break;
		case R.id.checkbox:
			if(!passwordShown){
				checkbox.setBackgroundResource(R.drawable.checkbox_on);
				edit_password.setInputType(144);
				edit_confirm_password.setInputType(144);
				passwordShown=true;
			}else{
				checkbox.setBackgroundResource(R.drawable.checkbox_off);
				edit_password.setInputType(129);
				edit_confirm_password.setInputType(129);
				checkbox.setEnabled(true);
				passwordShown=false;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取手机验证码
	 */
	public void getQrCode() {
		// Uses the phone number captured by onTextChanged; the reply arrives in onConectOver under
		// get_qr_code.
		String url = GardetraDefine.getUrl(GardetraDefine.get_qr_code);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phonenum", phoneNumber);
		dataMap.put("type", "coach");
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.get_qr_code, this);
	}

	/**
	 * Written by the countdown thread and read by handler on the main thread.
	 */
	private int countdownNumber=60;
	private Thread countdownThread;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getcode.setTextColor(getResources().getColor(R.color.color_yellow));
				// Only 0 unlocks the button; every other value is shown as the remaining seconds.
				if(countdownNumber==0){
					getcode.setEnabled(true);
					getcode.setText("获取验证码");
				}else{
					getcode.setText(countdownNumber+"s");
					getcode.setEnabled(false);
				}
				break;
			case 1:
				edit_qrcode.setText(smsb.getCode());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onConectOver(NetDataDecode data, int type) {
		ProgressDialogManager.cancelWaiteDialog();
		// Any type other than find_password is handled as the reply to the code request.
		if (type == GardetraDefine.find_password) {
			if (data.isLoadOk()) {
				CommonDataInfo information = data.getDataInfo();

				String result = information.getString("result").trim();
				String info = information.getString("info").trim();

				// A result of "0" means success and closes the screen; otherwise the server's info
				// text is shown.
				if (result.equals("0")) {
					ToastUtils.showShortToast("修改密码成功");
					this.finish();
				} else {
					ToastUtils.showShortToast(info);
				}
			} else {
				ToastUtils.showShortToast(data.getMessage());
			}
		} else {
			if (data.isLoadOk()) {
				CommonDataInfo information = data.getDataInfo();
				//获取到验证码ID
				id = information.getString("Id");
				//获取到验证码
				String code = information.getString("code");
				String errcode = information.getString("errcode");
				// A non-empty errcode is taken to mean the phone number isn't registered.
				if(errcode!=null&&!errcode.equals("")){
					ToastUtils.showShortToast("亲，你还没注册过哦！");
				}
				
			} else {
				ToastUtils.showShortToast(data.getMessage());
			}
		}

	}

	public void initData(String phonenum, String captcha, String password,
			String confrimpass) {
		// The wait dialog is closed at the start of onConectOver.
		ProgressDialogManager.showWaiteDialog(this, "正在加载请稍后...");
		String url = GardetraDefine.getUrl(GardetraDefine.find_password);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phonenum", phonenum);
		// captcha carries the id saved from the code reply, while code carries the typed code from
		// the field rather than this method's captcha argument.
		dataMap.put("captcha", id);
		dataMap.put("password", password);
		dataMap.put("confirmpass", confrimpass);
		dataMap.put("code", code);

		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.find_password, this);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	}

	@Override
	public void initTitle() {
		TitleManager titleManager=new TitleManager(FindPasswordActivity.this, "", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX).changeText(TitleManager.LEFT_INDEX, "找回密码");
	}

	@Override
	public void initView() {
		getcode = (TextView) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
		edit_phoneNumber = (EditText) findViewById(R.id.edit_phoneNumber);
		edit_qrcode = (EditText) findViewById(R.id.edit_qrcode);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnClickListener(this);
		layout_click = (LinearLayout) findViewById(R.id.layout_click);
		layout_click.setOnClickListener(this);
		confirm =(TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		edit_phoneNumber.addTextChangedListener(this);
		edit_qrcode.addTextChangedListener(this);
		edit_password.addTextChangedListener(this);
		edit_confirm_password.addTextChangedListener(this);
	}
	
    @Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		phoneNumber = edit_phoneNumber.getText().toString().trim();
		code = edit_qrcode.getText().toString().trim();
		password = edit_password.getText().toString().trim();
		confirm_password = edit_confirm_password.getText().toString().trim();
		// The code button is enabled only at exactly 11 characters, so 10 or 12 digits disable it.
		if (phoneNumber.length() == 11) {
			getcode.setEnabled(true);
		}else{
			getcode.setEnabled(false);
		}
	
		// Confirm needs a phone of 6 or more characters, a non-empty code, a password of 6 or more
		// letters and digits, and a matching confirmation; "abc123" typed twice enables it, while
		// "abc12" does not.
		if(phoneNumber.length()>=6){
			if(code.length()>0){
				if(this.password.length()>=6&&isAlphanumeric(this.password)){
					if(confirm_password.equals(this.password)){
						confirm.setEnabled(true);
					}else{
						confirm.setEnabled(false);
					}
				}else{
					if(this.password.length()>=6){
		    			// Shown on every keystroke while a password of 6 or more characters
		    			// contains anything other than letters and digits.
		    			ToastUtils.showShortToast("密码只能是数字、字母");
		    		}
					confirm.setEnabled(false);
				}
			}else{
				confirm.setEnabled(false);
			}
		}else{
			confirm.setEnabled(false);
		}
	}
	
	// 限制密码只能为字母和数字,不能输入中文
    private boolean isAlphanumeric(String str){
        // With matches() the pattern must cover the whole string; * also lets an empty string
        // pass, so the length check in onTextChanged is what rejects it.
        String  regEx="^[A-Za-z0-9]*";
        Pattern pattern=Pattern.compile(regEx);
        Matcher matcher=pattern.matcher(str);
        return matcher.matches();
    }
}
