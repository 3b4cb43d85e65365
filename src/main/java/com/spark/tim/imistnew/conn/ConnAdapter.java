/*
 * Turns the device list into swipeable ConnSlideView rows, reusing views through a ViewHolder
 * stored as each view's tag. The adapter keeps the list it is given rather than a copy, so the
 * activity edits that list and then calls notifyDataSetChanged. Each bind closes the row's slide
 * menu and records the view on its ConnBean for the activity's tap checks. It also wires the name
 * and button clicks to IbClickListener with the row's position and picks the background from the
 * connection state.
 */
package com.spark.tim.imistnew.conn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.spark.tim.imistnew.R;
import com.spark.tim.library.ConnSlideView;

import java.util.List;

public class ConnAdapter extends BaseAdapter {
    private final static String TAG = ConnAdapter.class.getSimpleName();
    Context context;
    List<ConnBean> list;
    private ConnSlideView.OnSlideListener mOnSlideListener;
    private View.OnClickListener onClickListener;
    /**
     * Receives the row button and name clicks; when it is null those clicks do nothing.
     */
    public IbClickListener ibClickListerer;

    public ConnAdapter(Context context, List<ConnBean> list, ConnSlideView.OnSlideListener mOnSlideListener, View.OnClickListener onClickListener, IbClickListener ibClickListerer) {
        this.list = list;
        this.context = context;
        this.mOnSlideListener = mOnSlideListener;
        this.onClickListener = onClickListener;
        this.ibClickListerer = ibClickListerer;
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
        // The position is used as the id, so a row's id changes when rows above it are removed.
        return position;
    }

    /**
     * Binds the device at 'position' to a ConnSlideView item and sets its click listeners and background.
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConnSlideView slideView = (ConnSlideView)convertView;
        ViewHolder holder;

        // A new view gets its holder and slide listener once; recycled views keep both.
        if (null == slideView) {
            slideView = new ConnSlideView(context);
            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(mOnSlideListener);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder)slideView.getTag();
        }
        /**
         * Every item of the listView is initially in the 'shrink' state,
         * so that a moved item does not stay open when the listView is refreshed.
         */
        slideView.shrink();
        ConnBean bean = list.get(position);
        // The bean keeps a reference to the view currently showing it; ConnActivity.onItemClick
        // reads it from there.
        bean.setSlideView(slideView);
        bean.getSlideView().reset();
        holder.name_tv.setText(bean.getName());
        // Listeners are created again on each bind so a recycled view reports its current
        // position, not the one it was first made for.
        holder.name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != ibClickListerer) {
                    ibClickListerer.onItemRename(position);
                }
            }
        });
        // The delete area shares the activity as its single listener, and the activity finds the
        // row from the list view's position.
        holder.rightHolder.setOnClickListener(onClickListener);
        holder.conn_item_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != ibClickListerer) {
                    ibClickListerer.onItemClick(position);
                }
            }
        });

        // Background switch
        int connState = bean.getConnState();
        // Connected shows cyan with the on button, connecting shows cyan with the off button, and
        // any other state shows white with the off button.
        if (connState == ConnBean.DEVICE_CONNECTED) {
            holder.all_rl.setBackgroundResource(R.mipmap.maint_cyan_bg);
            holder.conn_item_ib.setBackgroundResource(R.drawable.conn_on_selector);
        } else if (connState == ConnBean.DEVICE_CONNECTING) {
            holder.all_rl.setBackgroundResource(R.mipmap.maint_cyan_bg);
            holder.conn_item_ib.setBackgroundResource(R.drawable.conn_off_selector);
        } else {
            holder.all_rl.setBackgroundResource(R.mipmap.maint_white_bg);
            holder.conn_item_ib.setBackgroundResource(R.drawable.conn_off_selector);
        }
        return slideView;
    }

    /**
     * Description: click callbacks for the connect button and the name of a list item
     */
    public interface IbClickListener {
        void onItemClick(int position);
        void onItemRename(int curIndex);
    }
}
