/*
 * Base activity for searchable, paged list screens. myInit takes the page size from userInfo and
 * wires the search box so that the keyboard search action, the search icon and the clear button
 * each call the myFind hook. A text watcher shows the clear button only while the box has text,
 * and myLoaddata and myFind are empty for subclasses to fill in.
 */
package com.evmedex.evydress;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmedex.pullview.PullListView;

public class BaseProg1Activity extends BaseActivity {
    public Integer page = 1;
    public Integer pagesize = 10;
    public Integer showrecord;
    public Integer totalrecord;
    public int viewIndex;// 记录ListView的位置
    public PullListView listView;
    public EditText editFindbox;
    public ImageView imageSearch;
    public Button buttonClear;
    public TextView textFooter;

    @Override
    protected void myInit(Boolean reFlsh){
        super.myInit(reFlsh);

        pagesize = userInfo.getPageSize();

        textFooter = (TextView) findViewById(R.id.text_footer);
        imageSearch = (ImageView)findViewById(R.id.image_search);

        editFindbox = (EditText) findViewById(R.id.edit_findbox);
        editFindbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    myFind();
                    // Returning false lets the default editor-action handling continue after the
                    // search has run.
                    return false;
                }
                return false;
            }
        });
        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFind();
            }
        });

        buttonClear = (Button) findViewById(R.id.button_clear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher first, which hides this button, and then the
                // search runs with an empty filter.
                editFindbox.setText("");
                myFind();
            }
        });
        editFindbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editFindbox.getText().toString() == null || editFindbox.getText().toString().equals(""))
                    buttonClear.setVisibility(View.INVISIBLE);
                else
                    buttonClear.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Empty hook that subclasses override to load a page of data.
     */
    protected void myLoaddata(){
    }


    protected void myFind(){
    }
}
