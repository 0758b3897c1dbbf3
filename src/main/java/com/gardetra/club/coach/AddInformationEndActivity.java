/*
 * Resets state shared across the app as soon as the screen is created. It clears the picture lists
 * and counter held in Bimp, deletes files through FileUtils, cleans MyApplication.dataInfo and
 * removes head.jpg from the external storage root. Pressing the "next" button opens LoginActivity
 * and closes this screen.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.tellerel.utils.Bimp;
import com.tellerel.utils.FileUtils;
import com.gardetra.app.MyApplication;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;

import java.io.File;

public class AddInformationEndActivity extends SuperFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_personal_information_end);
		MyApplication.addActivity(this);
		
		// The cleanup runs in onCreate, so the data is gone the moment this screen appears,
		// whether or not the user continues.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max=0;
		FileUtils.deleteFile();
		MyApplication.dataInfo.clean();
		File file = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
		// The exists check skips the delete when no head picture was ever saved.
		if(file.exists()){
			file.delete();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			startActivity(CreateIntent(LoginActivity.class));
			// Finishing here drops this screen from the back stack, so Back from the login screen
			// does not return to it.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode ,Intent data) {
		
	}

	@Override
	public void initTitle() {
        // Both title images are hidden, and the left slot shows only text.
        new TitleManager(this, "", this).HideImageView(TitleManager.RIGHT_INDEX).HideImageView(TitleManager.LEFT_INDEX).changeText(TitleManager.LEFT_INDEX, "完成");
	}

	@Override
	public void initView() {
		findViewById(R.id.next).setOnClickListener(this);
	}

}
