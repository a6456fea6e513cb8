/*
 * A filter screen for the customer list. It copies the search criteria from the shared
 * `DeficustActivity.instance` into its own widgets and fields. Two picker screens (request codes
 * 108 and 117) can replace the handman and ctype choices. The confirm (right) button writes every
 * value back to the list screen, calls its `myFind` to reload, and closes. The screen needs a live
 * list instance and finishes immediately when there is none.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CusttypeHelpActivity;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.leon.lib.settingview.LSettingItem;

public class Deficust2Activity extends BaseActivity {

    private EditText editCustname,
                     editLinkman,
                     editMobile;

    private RadioGroup rgNoused;
    private LSettingItem itemHandmanname,
                         itemCtypename;

    /**
     * These hold the picked ids only until confirmation. They reach the list screen only in
     * `myRightButtonClick`, so leaving through `myReturn` discards any picks.
     */
    private Long handmanid, ctypeid;

    private TextView textHandmanname,
                     textCtypename;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step dereferences the static instance. If no list screen has set it, the
        // screen closes before inflating its layout.
        if (DeficustActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_deficust2);

        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    private void initView() {
        editCustname = findViewById(R.id.edit_custname);
        editLinkman = findViewById(R.id.edit_linkman);
        editMobile = findViewById(R.id.edit_mobile);

        // The fields are prefilled from the current criteria, so reopening the filter shows the
        // values last applied.
        editCustname.setText(DeficustActivity.instance.custname);
        editLinkman.setText(DeficustActivity.instance.linkman);
        editMobile.setText(DeficustActivity.instance.mobile);

        handmanid = DeficustActivity.instance.handmanid;
        textHandmanname = findViewById(R.id.text_handmanname);
        textHandmanname.setText(DeficustActivity.instance.handmanname);
        itemHandmanname = findViewById(R.id.item_handmanname);
        itemHandmanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Deficust2Activity.this,EmplHelpActivity.class);
                // Request code 108 is matched in `onActivityResult` to fill the handman name and
                // id.
                startActivityForResult(intent,108);
            }
        });

        textCtypename = findViewById(R.id.text_ctypename);
        ctypeid = DeficustActivity.instance.ctypeid;
        textCtypename.setText(DeficustActivity.instance.ctypename);
        itemCtypename = findViewById(R.id.item_ctypename);
        itemCtypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Deficust2Activity.this,CusttypeHelpActivity.class);
                intent.putExtra("opfs",0);
                // Request code 117 is matched in `onActivityResult` to fill the ctype name and id.
                startActivityForResult(intent,117);
            }
        });

        rgNoused = findViewById(R.id.rg_noused);
        RadioButton radioNoused0, radioNoused1, radioNoused2;
        radioNoused0 = findViewById(R.id.radio_noused0);
        radioNoused1 = findViewById(R.id.radio_noused1);
        radioNoused2 = findViewById(R.id.radio_noused2);

        // The stored code chooses the radio button. 1 checks the second button, 2 checks the
        // third, and any other value, including 0, checks the first.
        switch (DeficustActivity.instance.noused) {
            case 1:
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(true);
                radioNoused2.setChecked(false);
                break;
            case 2:
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(true);
                break;
            default:
                radioNoused0.setChecked(true);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only positive result codes are accepted. The platform's `RESULT_OK` (-1) and
        // `RESULT_CANCELED` (0) both return here, so a picker must report a selection with a
        // positive code.
        if (resultCode <= 0) {
            return;
        }

        if (requestCode == 108) {
            textHandmanname.setText(data.getStringExtra("epname"));
            // A reply without "epid" yields 0, which the list screen treats as no handman filter
            // because it sends the id only when above 0.
            handmanid = data.getLongExtra("epid",0);
        }
        if (requestCode == 117) {
            textCtypename.setText(data.getStringExtra("ctypename"));
            ctypeid = data.getLongExtra("ctypeid",0);
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Text fields are trimmed before being stored. A field holding only spaces becomes "",
        // which the list screen leaves out of the request.
        DeficustActivity.instance.custname = editCustname.getText().toString().trim();
        DeficustActivity.instance.linkman = editLinkman.getText().toString().trim();
        DeficustActivity.instance.mobile = editMobile.getText().toString().trim();
        DeficustActivity.instance.handmanid = handmanid;
        DeficustActivity.instance.handmanname = textHandmanname.getText().toString().trim();
        DeficustActivity.instance.ctypeid = ctypeid;
        DeficustActivity.instance.ctypename = textCtypename.getText().toString().trim();
        // The code is taken from the checked button's label, not its id. "在用" gives 0, "禁用" gives
        // 1, and any other label gives 2, so the layout's labels must match these strings exactly.
        String noused = ((RadioButton) findViewById(rgNoused.getCheckedRadioButtonId())).getText().toString();
        if (noused.equals("在用")) {
            DeficustActivity.instance.noused = 0;
        } else if (noused.equals("禁用")) {
            DeficustActivity.instance.noused = 1;
        } else {
            DeficustActivity.instance.noused = 2;
        }

        // `myFind` clears the list and paging before fetching page 1 with the new criteria. This
        // screen then closes.
        DeficustActivity.instance.myFind();
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }
}
