/*
 * Inflates student_course_fragment_one and keeps it in view. The click, network, tab-result,
 * initView and initData callbacks do nothing, so the layout stays as inflated.
 */
package com.gardetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardetra.club.coach.R;
import com.gardetra.decode.NetDataDecode;

public class StudentCourseTwoFragment extends SuperFragment {
	
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The other StudentCourse fragments share this layout file, so changes to it affect all
		// four.
		this.view = inflater.inflate(R.layout.student_course_fragment_one, container, false);
		return view;
	}

	@Override
	public void onClick(View v) {
		

	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		
	}

	
	
}
