/*
 * Sets filters for the department list. It preloads the name and status held in
 * DefidepaActivity.instance, and on the right button writes them back, calls myFind there and
 * closes.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

public class Defidepa2Activity extends BaseActivity {
	private EditText editDptname;
	private RadioGroup	rgNoused;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (DefidepaActivity.instance == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_defidepa2);
		super.myInit(true);

		textTitle.setText(getResources().getString(R.string.filter_title));
		buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

		init();
	}

	private void init(){
		editDptname =(EditText) findViewById(R.id.edit_dptname);
		editDptname.setText	(DefidepaActivity.instance.dptname);

		rgNoused= (RadioGroup) findViewById(R.id.rg_noused);
		RadioButton	rb0 =(RadioButton) findViewById(R.id.radio_noused0);
		RadioButton	rb1 =(RadioButton) findViewById(R.id.radio_noused1);
		RadioButton	rb2 =(RadioButton) findViewById(R.id.radio_noused2);
		// noused 1 checks the second button, 2 the third, and any other value the first.
		switch	(DefidepaActivity.instance.noused){
			case	1:rb0.setChecked(false);rb1.setChecked(true);rb2.setChecked(false);break;
			case	2:rb0.setChecked(false);rb1.setChecked(false);rb2.setChecked(true);break;
			default:rb0.setChecked(true);rb1.setChecked(false);rb2.setChecked(false);break;
		}
	}

	protected void myRightButtonClick() {
		//把筛选参数传递给主页面进行筛选
		DefidepaActivity.instance.dptname	= editDptname.getText().toString().trim();
		// init always checks a button, so a checked id exists here.
		RadioButton	rbnoused = (RadioButton)findViewById(rgNoused.getCheckedRadioButtonId());
		String	txt=rbnoused.getText().toString();
		// Status is mapped from the button label text, 在用 to 0, 禁用 to 1 and anything else to 2, so
		// changing a label changes the stored value.
		if(txt.equals("在用")){
			DefidepaActivity.instance.noused	= 0;
		}else if(txt.equals("禁用")){
			DefidepaActivity.instance.noused	= 1;
		}else{
			DefidepaActivity.instance.noused	= 2;
		}
		DefidepaActivity.instance.myFind();
		myReturn();
	}
	@Override
	protected void myReturn(){
		finish();
	}

}
