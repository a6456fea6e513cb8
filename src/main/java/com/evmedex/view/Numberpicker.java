/*
 * Inflates a counter layout with plus and minus buttons around a text field. Each click re-reads
 * the field's text, moves the value by one within the optional max and min, writes it back, then
 * notifies the ModifyCountInterface listener. The minus-input flag chooses whether decrements may
 * go below one or must stop at zero.
 */
package com.evmedex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmedex.evydress.R;

public class Numberpicker extends LinearLayout {

	private Button addBtn, subtractBtn;
	private TextView numberTxt;
	private ModifyCountInterface modifyCountInterface;
	private Integer max = null;
	private Integer min = null;
	private boolean isEnableInputMinus;
	/**
	 * Cached value. setNumber(String) does not update it, so the non-negative decrement gate reads
	 * the last value set by a click or by setNumber(int).
	 */
	private int number = 1;

	public interface ModifyCountInterface {
		public void doIncrence(View v);

		public void doDecrence(View v);
	}

	public void setEnableInputMinus(boolean isEnable) {
		isEnableInputMinus = isEnable;
	}

	public Numberpicker(Context context) {
		super(context);
		initView(context);
	}

	public Numberpicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Numberpicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.numberpicker, this);
		numberTxt = (TextView) findViewById(R.id.txt_number);
		numberTxt.setText("" + number);
		addBtn = (Button) findViewById(R.id.btn_add);
		subtractBtn = (Button) findViewById(R.id.btn_subtract);

		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = numberTxt.getText().toString();
				// Empty text or a lone sign counts as 0, so the first click yields 1.
				if (TextUtils.isEmpty(text)) {
					text = "0";
				} else if (text.equals("-") || text.equals("+")) {
					text = "0";
				}
				number = Integer.parseInt(text);
				// With max 5, text 5 returns unchanged, while text 4 becomes 5.
				if (max != null && number >= max) {
					return;
				}
				number++;
				numberTxt.setText("" + number);
				if (modifyCountInterface != null) {
					// The listener receives the text view, not the clicked button.
					modifyCountInterface.doIncrence(numberTxt);
				}

			}
		});

		subtractBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEnableInputMinus) {
					String text = numberTxt.getText().toString();
					if (TextUtils.isEmpty(text)) {
						text = "0";
					} else if (text.equals("-") || text.equals("+")) {
						text = "0";
					}
					number = Integer.parseInt(text);
					// With min -2, text -2 stays as it is, while text -1 becomes -2.
					if (min != null && number <= min) {
						return;
					}
					number--;
					numberTxt.setText("" + number);
					if (modifyCountInterface != null) {
						modifyCountInterface.doDecrence(numberTxt);
					}

				} else {
					// Without negative input the value stops at zero: text 1 becomes 0, and text 0
					// returns at the check below.
					if (number >= 1) {
						String text = numberTxt.getText().toString();
						if (TextUtils.isEmpty(text)) {
							text = "0";
						}
						number = Integer.parseInt(text);
						if (number < 1 || (min != null && number <= min)) {
							return;
						}
						number--;
						numberTxt.setText("" + number);
						if (modifyCountInterface != null) {
							modifyCountInterface.doDecrence(numberTxt);
						}
					}
				}
			}
		});
	}

	public void setInputMinus(boolean isEnable) {
		isEnableInputMinus = isEnable;
	}

	/**
	 * Returns the raw field text, which may differ from the cached number.
	 */
	public final String getNumber() {
		String value = numberTxt.getText().toString();
		return value;
	}

	public final void setNumber(String number) {
		numberTxt.setText(number);
	}

	public final void setNumber(int number) {
		this.number = number;
		numberTxt.setText(number + "");
	}

	/**
	 * 设置输入类型
	 * @param inputType
	 */
	public final void setInputType(int inputType){
	    numberTxt.setInputType(inputType);
	}
	public void setModifyListener(ModifyCountInterface whetherModify) {
		this.modifyCountInterface = whetherModify;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public void setMin(Integer min) {
		this.min = min;
	}
}
