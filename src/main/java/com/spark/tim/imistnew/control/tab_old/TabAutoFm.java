/*
 * Offers six automatic mode rows and a back button. Each row's click listener is this fragment,
 * whose onClick maps the row id to a ModeBean mode constant and opens DialogAutoActivity with it
 * as the "curMode" extra. All six launches use the same request code, and onActivityResult only
 * hands the result to the superclass, so nothing here depends on the dialog's outcome.
 */
package com.spark.tim.imistnew.control.tab_old;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.Bean.ModeBean;
import com.spark.tim.imistnew.control.dialog.DialogAutoActivity;

public class TabAutoFm extends Fragment implements View.OnClickListener{

    private static final String TAG = TabAutoFm.class.getSimpleName();

    private ImageButton back_ib;

    /**
     * Shared by all six launches, so a returned result could not tell which row started it.
     */
    private final int DIALOG_REQUEST_CODE = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.ctrol_fg_auto, container, false);
        initUI(view);

        return view;
    }


    /**
     * 初始化
     *
     * @param view
     */
    private void initUI(View view) {

        back_ib = (ImageButton)view.findViewById(R.id.back_bt);
        back_ib.setOnClickListener(this);

        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.auto_title));

        // Each id registered here needs a matching case in onClick; an id without one would be
        // clicked with no effect.
        view.findViewById(R.id.auto_relax_ll).setOnClickListener(this);
        view.findViewById(R.id.auto_energy_ll).setOnClickListener(this);
        view.findViewById(R.id.auto_sleep_ll).setOnClickListener(this);
        view.findViewById(R.id.auto_concentr_ll).setOnClickListener(this);
        view.findViewById(R.id.auto_meditate_ll).setOnClickListener(this);
        view.findViewById(R.id.auto_sex_ll).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_relax_ll:
                // The six cases differ only in the mode constant; adding a mode means a new row
                // id, a listener line in initUI and a case here.
                Intent intent = new Intent(getActivity(), DialogAutoActivity.class);
                intent.putExtra("curMode", ModeBean.MODE_RELAX);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent,DIALOG_REQUEST_CODE);
                break;

            case R.id.auto_energy_ll:
                Intent intent2 = new Intent(getActivity(), DialogAutoActivity.class);
                intent2.putExtra("curMode", ModeBean.MODE_ENERGY);
                startActivityForResult(intent2,DIALOG_REQUEST_CODE);
                break;

            case R.id.auto_sleep_ll:
                Intent intent3 = new Intent(getActivity(), DialogAutoActivity.class);
                intent3.putExtra("curMode", ModeBean.MODE_SLEEP);
                startActivityForResult(intent3,DIALOG_REQUEST_CODE);
                break;

            case R.id.auto_concentr_ll:
                Intent intent4 = new Intent(getActivity(), DialogAutoActivity.class);
                intent4.putExtra("curMode", ModeBean.MODE_CONCENTRATE);
                startActivityForResult(intent4,DIALOG_REQUEST_CODE);
                break;

            case R.id.auto_meditate_ll:
                Intent intent5 = new Intent(getActivity(), DialogAutoActivity.class);
                intent5.putExtra("curMode", ModeBean.MODE_MEDITATION);
                startActivityForResult(intent5,DIALOG_REQUEST_CODE);
                break;

            case R.id.auto_sex_ll:
                Intent intent6 = new Intent(getActivity(), DialogAutoActivity.class);
                intent6.putExtra("curMode", ModeBean.MODE_SENSUALITY);
                startActivityForResult(intent6,DIALOG_REQUEST_CODE);
                break;

            // Back is handed to the host activity's own back handling, leaving the tab screen.
            case R.id.back_bt:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the default handling runs; requestCode, resultCode and data are not read here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
