/*
 * Shows the registration-success screen that RegistActivity opens once the token is saved. Its one
 * action, the i_know view, opens PersonalInformationAddActivity.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardetra.app.MyApplication;
import com.gardetra.decode.NetDataDecode;

public class RegisterSuccessActivity extends SuperFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		MyApplication.addActivity(this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void initTitle() {

	}

	@Override
	public void initView() {
		findViewById(R.id.i_know).setOnClickListener(this);

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.i_know:
			// This screen is not finished, so it stays beneath the new one in the back stack.
			startActivity(CreateIntent(PersonalInformationAddActivity.class));
			break;
		default:
			break;
		}
	}

}
