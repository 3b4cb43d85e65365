package com.spark.tim.imistnew.control.wake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.spark.tim.imistnew.R;
import com.spark.tim.library.SlideView;

import java.util.List;

/**
 * One SlideView row per wake entry: time, label and an on/off switch, with the SlideView's
 * right_holder as the delete area.
 */
public class WakeAdapter extends BaseAdapter {
    private final static String TAG = WakeAdapter.class.getSimpleName();
    Context context;
    List<WakeBean> list;
    private SlideView.OnSlideListener mOnSlideListener;
    private View.OnClickListener onClickListener;

    public WakeAdapter(Context context, List<WakeBean> list, SlideView.OnSlideListener mOnSlideListener, View.OnClickListener onClickListener) {
        // The caller's own list: it removes deleted entries from it and calls notifyDataSetChanged.
        this.context = context;
        this.list = list;
        this.mOnSlideListener = mOnSlideListener;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView slideView = (SlideView) convertView;
        ViewHolder holder;

        if (null == slideView) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.wake_list_item, null);
            slideView = new SlideView(context);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(mOnSlideListener);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        // Every row starts shut, so a row left open does not stay open after a refresh.
        slideView.shrink();
        final WakeBean bean = list.get(position);
        // ct_AlarmActivity.onItemClick reads the row's slide state through the bean.
        bean.setSlideView(slideView);
        bean.getSlideView().reset();

        holder.time_tv.setText(bean.getTime());
        holder.label_tv.setText(bean.getLabel());

        // A reused row still holds the previous bean's listener: drop it before setting the state,
        // so that showing the stored state writes nothing.
        holder.state_sb.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
        holder.state_sb.setChecked(bean.isStateOn());
        holder.state_sb.setOnCheckedChangeListener(new MyOnCheckedChanged(holder.state_sb, bean, context) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the listed bean in step with the database, for the editor and a rebind.
                bean.setStateOn(isChecked);
                super.onCheckedChanged(buttonView, isChecked);
            }
        });

        holder.rightHolder.setOnClickListener(onClickListener);
        return slideView;
    }
}
