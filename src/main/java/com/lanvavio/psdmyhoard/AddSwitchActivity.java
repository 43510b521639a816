/*
 * Shows a chooser screen with two add buttons and hands the choice back to the caller. A click on
 * either button records ADD_CONTAINER or ADD_ITEM and then finishes. The overridden finish writes
 * that choice's integer code into the result extra "AddSwitchActivity_Result". So any path through
 * finish without a click reports ADD_NOTHING (-1).
 */
package com.lanvavio.psdmyhoard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AddSwitchActivity extends Activity
{


    /**
     * The integer codes, not the ordinals, travel in the result Intent, so callers must compare
     * against getCode values.
     */
    public enum AddAction
    {
        ADD_NOTHING (-1),
        ADD_CONTAINER (1 ),
        ADD_ITEM (2);

        private final int code;

        AddAction(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return this.code;
        }
    };


    private AddAction result = AddAction.ADD_NOTHING;

    @Override
    public void finish ()
    {
        Intent resultIntent = new Intent();

        resultIntent.putExtra("AddSwitchActivity_Result", this.result.getCode());

        setResult(RESULT_OK, resultIntent);

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_switch);
    }


    public void onButtonClick(View view)
    {
        switch(view.getId())
        {
            case R.id.btn_add_container :
                this.result = AddAction.ADD_CONTAINER;
                break;

            case R.id.btn_add_item :
                this.result = AddAction.ADD_ITEM;
                break;

            default:
                break;
        }

        this.finish();
    }
}
