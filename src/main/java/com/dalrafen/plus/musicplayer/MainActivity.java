/*
 * One screen with a single button that turns a stored on/off flag around. onCreate initialises
 * AppConfig with this activity and styles the button from the flag. Each click reads the flag,
 * saves its opposite, restyles the button and sends one of two broadcast actions: the stop action
 * when the feature was on, the start action when it was off.
 */
package com.dalrafen.plus.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {
	Button btnAction;
	AppConfig config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		//默认开启
		config=AppConfig.getInstance();
		config.Init(this);
		//绑定按钮
		btnAction=(Button)findViewById(R.id.reg_btn);
		
		boolean nowAction=config.getAction();
		// showBtn is given the negated flag. With the default true it gets false and shows the
		// alert style.
		showBtn(!nowAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				ckickBtn();
			}
		});
	}

	private void ckickBtn() {
		boolean nowAction=config.getAction();
		config.setAction(!nowAction);//状态取反
		//根据状态设置显示
		showBtn(nowAction);
		//通知服务，重置状态,或者关闭服务
		if(nowAction){
			Intent intent = new Intent("com.dalrafen.stop.service.backgroundmusic");
			sendBroadcast(intent);
		}else{
			//开启服务
			Intent intent = new Intent("com.dalrafen.start.service.backgroundmusic");
			sendBroadcast(intent);
		}
		
	}

	/**
	 * true means the feature is currently off, so the button offers to turn it on.
	 */
	private void showBtn(boolean nowAction) {
		if(nowAction){
			btnAction.setBackgroundResource(R.drawable.btn_style_one);
			btnAction.setText("启动该功能");
		}else{
			btnAction.setBackgroundResource(R.drawable.btn_style_alert_dialog_special);
			btnAction.setText("停              用");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
