/*
 * Rename screen: it fills a text field with the name passed as the "extraName" extra. On confirm
 * it sends the edited name as the "rename" extra of an ORDER_RENAME broadcast, shows a success
 * toast and finishes, while cancel just goes back.
 */
package com.spark.tim.imistnew.deviceSet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.conn.ConnBLEservice;

public class RenameActivity extends Activity implements View.OnClickListener,EditText.OnEditorActionListener{

    private static final String TAG = RenameActivity.class.getSimpleName();
    //UI
    private EditText rename_et;
    private Button no_bt;
    private Button yes_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_activity);
        //intent
        String name = getIntent().getStringExtra("extraName");
        //ui
        rename_et = (EditText) findViewById(R.id.mode_rename_et);
        rename_et.setOnEditorActionListener(this);
        rename_et.setText(name);
        no_bt = (Button) findViewById(R.id.mode_rename_no_bt);
        no_bt.setOnClickListener(this);
        yes_bt = (Button) findViewById(R.id.mode_rename_yes_bt);
        yes_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mode_rename_no_bt:
                onBackPressed();
                break;
            case R.id.mode_rename_yes_bt:
                String name = rename_et.getText().toString();
                // An invalid name does nothing: no broadcast, no toast, and the screen stays open
                // for another try.
                if(checkName(name)){
                    Intent intent = new Intent(ConnBLEservice.ORDER_RENAME);
                    intent.putExtra("rename",name);
                    sendBroadcast(intent);
                    Toast.makeText(this,getResources().getString(R.string.mode_set_successful),Toast.LENGTH_SHORT).show();
                    // The toast is shown right after the broadcast is sent, without waiting for
                    // any reply.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the keyboard action to its default handling, so this listener
        // changes nothing.
        return false;
    }

    /**
     * Rejects only null or empty text; a name made only of spaces passes, e.g. " " is sent as is.
     */
    private boolean checkName(String name){
        if (name == null || name.isEmpty()){
            return false;
        }
        return true;
    }
}
