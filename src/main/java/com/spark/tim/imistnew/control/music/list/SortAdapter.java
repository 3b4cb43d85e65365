package com.spark.tim.imistnew.control.music.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.music.play.MusicBean;

import java.util.List;

/**
 * One row per song with its name, and the sort letter as a header over the first song of each
 * letter.
 */
public class SortAdapter extends BaseAdapter {
    private final Context mContext;
    private final Resources resources;
    private List<MusicBean> list;

    public SortAdapter(Context mContext, List<MusicBean> list, Resources resources) {
        this.mContext = mContext;
        this.list = list;
        this.resources = resources;
    }

    /**
     * Shows another list.
     */
    public void updateListView(List<MusicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.music_sort_item, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) view.findViewById(R.id.music_sort_letter_tv);
            holder.name = (TextView) view.findViewById(R.id.music_sort_name_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MusicBean bean = list.get(position);
        // the header shows only over the first song of its letter
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(letterOf(bean));
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(bean.getName());
        return view;
    }

    /**
     * The char of the sort letter of the row at position.
     */
    public int getSectionForPosition(int position) {
        return letterOf(list.get(position)).charAt(0);
    }

    /**
     * The first row whose sort letter is section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (letterOf(list.get(i)).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private static String letterOf(MusicBean bean) {
        String letter = bean.getSortLetters();
        return letter == null || letter.length() == 0 ? "#" : letter;
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
    }
}
