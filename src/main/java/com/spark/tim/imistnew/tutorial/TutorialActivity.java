/*
 * Eight-page tutorial pager: initUI inflates the page layouts, hands them to MyPageAdapter in
 * order, and gives MyPageChangeListener the eight dot images and both arrow buttons. The left and
 * right arrows step the pager by one page within indexes 0 to 7, and the home button finishes the
 * activity. Images for pages 2 to 8 are decoded up front through readBitMap in RGB_565 to lower
 * memory use.
 */
package com.spark.tim.imistnew.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.spark.tim.imistnew.R;
import com.spark.tim.imistnew.control.viewpager.MyPageAdapter;
import com.spark.tim.imistnew.control.viewpager.MyPageChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = TutorialActivity.class.getSimpleName();
    private ViewPager mViewPager;
    //左右
    private ImageButton tutorial_left_ib,tutorial_right_ib,tutorial_home_ib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        // initUI must run after setContentView because it looks up views in that layout.
        initUI();
    }

    //初始化控件
    private void initUI() {
        //左右
        tutorial_left_ib = (ImageButton)findViewById(R.id.tutorial_left_ib);
        tutorial_right_ib = (ImageButton)findViewById(R.id.tutorial_right_ib);
        tutorial_home_ib = (ImageButton)findViewById(R.id.tutorial_home_ib);
        tutorial_left_ib.setOnClickListener(this);
        tutorial_right_ib.setOnClickListener(this);
        tutorial_home_ib.setOnClickListener(this);
        //ImageView points
        ImageView point1_iv = (ImageView) findViewById(R.id.tutorial_p1_iv);
        ImageView point2_iv = (ImageView) findViewById(R.id.tutorial_p2_iv);
        ImageView point3_iv = (ImageView) findViewById(R.id.tutorial_p3_iv);
        ImageView point4_iv = (ImageView) findViewById(R.id.tutorial_p4_iv);
        ImageView point5_iv = (ImageView) findViewById(R.id.tutorial_p5_iv);
        ImageView point6_iv = (ImageView) findViewById(R.id.tutorial_p6_iv);
        ImageView point7_iv = (ImageView) findViewById(R.id.tutorial_p7_iv);
        ImageView point8_iv = (ImageView) findViewById(R.id.tutorial_p8_iv);
        //viewpager 8个子view
        mViewPager = (ViewPager) findViewById(R.id.tutorial_vp);
        LayoutInflater inflater = LayoutInflater.from(this);
        //单个View集合
        ArrayList<View> views = new ArrayList<>();
        // Inflating with a null parent skips the root layout params of each page layout.
        View view1 = inflater.inflate(R.layout.tutorial_page1, null);
        View view2 = inflater.inflate(R.layout.tutorial_page2, null);
        View view3 = inflater.inflate(R.layout.tutorial_page3, null);
        View view4 = inflater.inflate(R.layout.tutorial_page4, null);
        View view5 = inflater.inflate(R.layout.tutorial_page5, null);
        View view6 = inflater.inflate(R.layout.tutorial_page6, null);
        View view7 = inflater.inflate(R.layout.tutorial_page7, null);
        View view8 = inflater.inflate(R.layout.tutorial_page8, null);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        views.add(view6);
        views.add(view7);
        views.add(view8);
        //适配器
        MyPageAdapter adapter = new MyPageAdapter(views);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0,true);
        // The dots are passed in page order, 1 to 8, followed by the left and right buttons.
        MyPageChangeListener mPageChange = new MyPageChangeListener(point1_iv,point2_iv,point3_iv,point4_iv,point5_iv,point6_iv,point7_iv,point8_iv,tutorial_left_ib,tutorial_right_ib);
        mViewPager.setOnPageChangeListener(mPageChange);
        //加载第2至8页的图片
        loadImage(view2, view3, view4,view5,view6,view7,view8);
    }

    //加载图片
    private void loadImage(View view2, View view3, View view4, View view5, View view6, View view7, View view8) {
        Bitmap bitmap21 = readBitMap(this, R.mipmap.tutorial2_1);
        ImageView iv21= (ImageView)view2.findViewById(R.id.tur_p21_iv);
        iv21.setImageBitmap(bitmap21);
        Bitmap bitmap22 = readBitMap(this,R.mipmap.tutorial2_2);
        ImageView iv22= (ImageView)view2.findViewById(R.id.tur_p22_iv);
        iv22.setImageBitmap(bitmap22);

        Bitmap bitmap3 = readBitMap(this, R.mipmap.tutorial3);
        ImageView iv3= (ImageView)view3.findViewById(R.id.tur_p3_iv);
        iv3.setImageBitmap(bitmap3);

        Bitmap bitmap4 = readBitMap(this, R.mipmap.tutorial4);
        ImageView iv4= (ImageView)view4.findViewById(R.id.tur_p4_iv);
        iv4.setImageBitmap(bitmap4);

        Bitmap bitmap5 = readBitMap(this, R.mipmap.tutorial5);
        ImageView iv5= (ImageView)view5.findViewById(R.id.tur_p5_iv);
        iv5.setImageBitmap(bitmap5);

        Bitmap bitmap6 = readBitMap(this, R.mipmap.tutorial6);
        ImageView iv6= (ImageView)view6.findViewById(R.id.tur_p6_iv);
        iv6.setImageBitmap(bitmap6);

        Bitmap bitmap7 = readBitMap(this, R.mipmap.tutorial7);
        ImageView iv7= (ImageView)view7.findViewById(R.id.tur_p7_iv);
        iv7.setImageBitmap(bitmap7);

        Bitmap bitmap8 = readBitMap(this, R.mipmap.tutorial8);
        ImageView iv8= (ImageView)view8.findViewById(R.id.tur_p8_iv);
        iv8.setImageBitmap(bitmap8);
    }

    //点击向前
    private void clickLeft() {
        int curIndex = mViewPager.getCurrentItem();
        if (curIndex > 0){
            // Both arrows are made visible before the move, so an arrow hidden earlier reappears.
            tutorial_left_ib.setVisibility(View.VISIBLE);
            tutorial_right_ib.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(curIndex-1, true);
        }
    }

    //点击向后
    private void clickRight() {
        int curIndex = mViewPager.getCurrentItem();
        // 7 is the last index of the eight pages, so a right click at index 7 is ignored; from 6
        // it moves to 7.
        if (curIndex < 7){
            tutorial_left_ib.setVisibility(View.VISIBLE);
            tutorial_right_ib.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(curIndex+1, true);
        }
    }

    @Override
    public void onClick(View v) {
        int curIndex = mViewPager.getCurrentItem();
        // The index is logged before the click is handled, so it shows the page the click came
        // from.
        Log.i(TAG,"curIndex:" + curIndex);
        switch (v.getId()) {
            case R.id.tutorial_left_ib:
                clickLeft();
                break;
            case R.id.tutorial_right_ib:
                clickRight();
                break;
            case R.id.tutorial_home_ib:
                // Home closes the tutorial from any page.
                finish();
                break;
            default:
                break;
        }
    }

    /** * 以最省内存的方式读取本地资源的图片 */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // These two flags let the system reclaim pixel memory and decode again on older Android
        // versions; later versions ignore them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // Decoding the raw stream applies no density scaling, so the bitmap keeps the file's pixel
        // size. It returns null if the data cannot be decoded. The stream is closed after decoding.
        InputStream stream = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(stream,null,opt);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
