/*
 * Drives a row of page-indicator dots for a ViewPager. On each page selection it sets the dot for
 * that page to the "on" image and the other dots in the row to "off", and it can also show or hide
 * a pair of left and right arrow buttons. The constructor chosen fixes pageCount and which dot
 * views are held. onPageSelected dispatches on the page position to one of eight selectPointN
 * helpers, and each helper switches on pageCount so that a count of N touches only dots 1 through
 * N. Only the ten-argument constructor sets the arrow buttons. They are made visible before the
 * helpers for the first and last page each hide one of them. The scroll callbacks do nothing.
 */
package com.spark.tim.imistnew.control.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.spark.tim.imistnew.R;

public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * Number of dots in the row; it picks the branch each selectPointN runs. The no-argument
	 * constructor leaves it at 2 and assigns no dot views.
	 */
	private int pageCount = 2;
	/**
	 * Dot views are numbered from 1, and dot N stands for page position N-1. Fields past the count
	 * a constructor passes are left null.
	 */
	private ImageView point1_iv;
	private ImageView point2_iv;
	private ImageView point3_iv;
	private ImageView point4_iv;
	private ImageView point5_iv;
	private ImageView point6_iv;
	private ImageView point7_iv;
	private ImageView point8_iv;
	/**
	 * Set only by the eight-dot constructor, so they are null after any other constructor and the
	 * null checks below skip them.
	 */
	private ImageButton tutorial_left_ib, tutorial_right_ib;

	/**
	 * Leaves pageCount at 2 and every view null, so the two-dot branches of the helpers have no
	 * views to work on.
	 */
	public MyPageChangeListener() {
	}

	/**
	 * Each of the following constructors sets pageCount to the number of dots it takes. Only the
	 * eight-dot one also takes the arrow buttons.
	 */
	public MyPageChangeListener(ImageView point1, ImageView point2) {
		pageCount = 2;
		this.point1_iv = point1;
		this.point2_iv = point2;
	}

	public MyPageChangeListener(ImageView point1, ImageView point2,
			ImageView point3) {
		pageCount = 3;
		this.point1_iv = point1;
		this.point2_iv = point2;
		this.point3_iv = point3;
	}

	public MyPageChangeListener(ImageView point1, ImageView point2,
			ImageView point3, ImageView point4) {
		pageCount = 4;
		this.point1_iv = point1;
		this.point2_iv = point2;
		this.point3_iv = point3;
		this.point4_iv = point4;
	}

	public MyPageChangeListener(ImageView point1, ImageView point2,
			ImageView point3, ImageView point4, ImageView point5) {
		pageCount = 5;
		this.point1_iv = point1;
		this.point2_iv = point2;
		this.point3_iv = point3;
		this.point4_iv = point4;
		this.point5_iv = point5;
	}

	/**
	 * Eight-dot form with arrows: selectPoint0 hides the left button on the first page and
	 * selectPoint7 hides the right button on the last.
	 */
	public MyPageChangeListener(ImageView point1, ImageView point2,
			ImageView point3, ImageView point4, ImageView point5,
			ImageView point6, ImageView point7, ImageView point8,
			ImageButton tutorial_left_ib, ImageButton tutorial_right_ib) {
		pageCount = 8;
		this.point1_iv = point1;
		this.point2_iv = point2;
		this.point3_iv = point3;
		this.point4_iv = point4;
		this.point5_iv = point5;
		this.point6_iv = point6;
		this.point7_iv = point7;
		this.point8_iv = point8;
		this.tutorial_left_ib = tutorial_left_ib;
		this.tutorial_right_ib = tutorial_right_ib;
	}

	/**
	 * Left empty, as is onPageScrolled, so the dots change only when ViewPager reports a selected
	 * page, never partway through a swipe.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Shows both arrows first and then lets the helper for the new position hide one of them. The
	 * order matters: only selectPoint0 and selectPoint7 touch the buttons, so moving from page 0
	 * to page 1 relies on this step to bring the left arrow back.
	 */
	@Override
	public void onPageSelected(int position) {
		if(tutorial_left_ib != null){
			tutorial_left_ib.setVisibility(View.VISIBLE);
			tutorial_right_ib.setVisibility(View.VISIBLE);
		}
		// Example: with pageCount 5 and position 3, selectPoint3(5) sets dot 4 on and dots 1, 2, 3
		// and 5 off.
		switch (position) {
		case 0:
			selectPoint0(pageCount);
			break;
		case 1:
			selectPoint1(pageCount);
			break;
		case 2:
			selectPoint2(pageCount);
			break;
		case 3:
			selectPoint3(pageCount);
			break;
		case 4:
			selectPoint4(pageCount);
			break;
		case 5:
			selectPoint5(pageCount);
			break;
		case 6:
			selectPoint6(pageCount);
			break;
		case 7:
			selectPoint7(pageCount);
			break;
		// Position 8 or higher leaves every dot as it was; only the arrows were made visible
		// above.
		default:
			break;
		}
	}

	/**
	 * Page position 0 sets dot 1 on and dots 2 through pageCount off, for any count from 2 to 8;
	 * any other count changes no dot. It then hides the left arrow, since there is no page before
	 * the first. Example: pageCount 3 turns dot 1 on and dots 2 and 3 off.
	 */
	private void selectPoint0(int mPageCount) {
		switch (mPageCount) {
		// Each case resets every dot up to the count, not only the one that was lit before. This
		// keeps the row correct when the pager jumps several pages at once, as with
		// setCurrentItem.
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_off);
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_on);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_on);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_on);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_on);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_on);
			break;
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_on);
			break;
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_on);
			break;
		default:
			break;
		}
		// Runs after the switch whatever pageCount is, and undoes for this page only the VISIBLE
		// set in onPageSelected.
		if(tutorial_left_ib != null){
			tutorial_left_ib.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Page position 1 sets dot 2 on and dots 1 and 3 through pageCount off. Dot 1 has to be
	 * cleared here because it is the lit dot when arriving from page 0. Example: pageCount 4 gives
	 * dots 1, 3 and 4 off and dot 2 on. Both arrows stay visible as onPageSelected left them.
	 */
	private void selectPoint1(int mPageCount) {
		switch (mPageCount) {
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_off);
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_on);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_on);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_on);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_on);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_on);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_on);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		// With only two dots, dot 2 is the last one and is lit.
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_on);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Page position 2 sets dot 3 on for counts 3 to 8, with every other dot up to the count off.
	 * Example: pageCount 6 gives dot 3 on and dots 1, 2, 4, 5 and 6 off.
	 */
	private void selectPoint2(int mPageCount) {
		switch (mPageCount) {
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_off);
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_on);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_on);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_on);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_on);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_on);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_on);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		// A two-dot row has no dot for position 2, so both dots are set off and none is lit.
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Page position 3 sets dot 4 on for counts 4 to 8. For counts 2 and 3 every dot in the row is
	 * switched off. Example: pageCount 8 gives dot 4 on and dots 1–3 and 5–8 off.
	 */
	private void selectPoint3(int mPageCount) {
		switch (mPageCount) {
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_off);
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_on);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_on);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_on);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_on);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_on);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		// Position 3 is past the last dot of a three-dot row, so all three dots go off.
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Page position 4 sets dot 5 on for counts 5 to 8. Counts 2 to 4 have no dot for this position
	 * and set all their dots off.
	 */
	private void selectPoint4(int mPageCount) {
		switch (mPageCount) {
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_off);
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_on);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_on);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_on);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_on);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Page position 5 sets dot 6 on for counts 6 to 8. Counts 2 to 5 set all their dots off.
	 */
	private void selectPoint5(int mPageCount) {
		switch (mPageCount) {
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_off);
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_on);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_on);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_on);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Page position 6 sets dot 7 on for counts 7 and 8. Counts 2 to 6 set all their dots off.
	 */
	private void selectPoint6(int mPageCount) {
		switch (mPageCount) {
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_off);
			point7_iv.setImageResource(R.mipmap.pager_point_on);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_on);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Page position 7 sets dot 8 on only for count 8, and every smaller count sets all its dots
	 * off. It then hides the right arrow, the counterpart of selectPoint0 hiding the left one.
	 */
	private void selectPoint7(int mPageCount) {
		switch (mPageCount) {
		case 8:
			point8_iv.setImageResource(R.mipmap.pager_point_on);
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 7:
			point7_iv.setImageResource(R.mipmap.pager_point_off);
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 6:
			point6_iv.setImageResource(R.mipmap.pager_point_off);
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 5:
			point5_iv.setImageResource(R.mipmap.pager_point_off);
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 4:
			point4_iv.setImageResource(R.mipmap.pager_point_off);
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 3:
			point3_iv.setImageResource(R.mipmap.pager_point_off);
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		case 2:
			point2_iv.setImageResource(R.mipmap.pager_point_off);
			point1_iv.setImageResource(R.mipmap.pager_point_off);
			break;
		default:
			break;
		}
		// Null after any constructor other than the eight-dot one; in that case only the dots
		// change.
		if(tutorial_right_ib != null){
			tutorial_right_ib.setVisibility(View.INVISIBLE);
		}
	}
}
