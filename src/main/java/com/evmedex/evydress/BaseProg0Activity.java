/*
 * Base activity holding paging and search-box fields for list screens; myInit only defers to the
 * base class, and myLoaddata and myFind are empty hooks for subclasses to override.
 */
package com.evmedex.evydress;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseProg0Activity extends BaseActivity {
    public Integer page = 1;
    public Integer pagesize = 10;
    public Integer showrecord;
    public Integer totalrecord;
    public int viewIndex;// 记录ListView的位置
    public EditText editFindbox;
    public ImageView imageSearch;
    public Button buttonClear;
    public TextView textFooter;

    @Override
    protected void myInit(Boolean reFlsh){
        super.myInit(reFlsh);
    }

    protected void myLoaddata(){
    }


    protected void myFind(){
    }
}
