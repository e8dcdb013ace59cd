/*
 * Runs a four-page introduction in a ViewPager, with a row of dots that marks the current page.
 * The page views are inflated once into pageviews. The adapter attaches and detaches those same
 * instances, and the page-change listener reads the dot array built alongside them. The user
 * leaves for LocationActivity, with isFirstFlag set to true, in one of two ways: by pressing the
 * button on the last page, or by letting the pager report that it is resting on the last page
 * several times in a row.
 */
package com.selverel.app.aeon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selverel.app.aeon.R;
import com.selverel.app.aeon.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideActivity extends Activity
{
	/**
	 * Holds the four page views inflated in onCreate. The adapter adds and removes these same
	 * instances, so its count and positions follow this list.
	 */
	private ArrayList<View> pageviews;
	/**
	 * One dot per page, at the same index as pageviews. onPageSelected recolours them.
	 */
	private ImageView[] imageViews;
	private ViewGroup group;
	private ViewPager viewPager;
	private View viewsss;
	private Bitmap[] mCovers = new Bitmap[4];
	private int[] res = new int[]
	{ R.drawable.img_guide_a, R.drawable.img_guide_b, R.drawable.img_guide_c, R.drawable.img_guide_d };
	private Button bt;
	private ImageView imageView;
	private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		pageviews = new ArrayList<View>();
		// Each page is inflated with a null parent, so it joins the view tree only when the
		// adapter adds it to the pager.
		pageviews.add(inflater.inflate(R.layout.a, null));
		pageviews.add(inflater.inflate(R.layout.b, null));
		pageviews.add(inflater.inflate(R.layout.c, null));
		View v = inflater.inflate(R.layout.d, null);
		pageviews.add(v);

		// Only the last page, layout d, has the submit button. It opens LocationActivity and
		// finishes this activity, so Back does not return to the introduction.
		Button btn = (Button) v.findViewById(R.id.btn_guide_submit);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GuideActivity.this, LocationActivity.class);
				intent.putExtra("isFirstFlag", true);
				startActivity(intent);
				GuideActivity.this.finish();
			}
		});

		imageViews = new ImageView[pageviews.size()];
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		for (int i = 0; i < pageviews.size(); i++)
		{
			imageView = new ImageView(GuideActivity.this);
			// Each dot is 11 by 11 with a margin of 10 on the left and right, all converted
			// through DensityUtil.dip2px. Dot 0 starts red because the pager opens on page 0.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(GuideActivity.this, 11),
					DensityUtil.dip2px(GuideActivity.this, 11));
			lp.setMargins(DensityUtil.dip2px(GuideActivity.this, 10),
					0,
					DensityUtil.dip2px(GuideActivity.this, 10),
					0);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			if (i == 0)
			{
				imageViews[i].setBackgroundResource(R.drawable.dot_red);
			}
			else
			{
				imageViews[i].setBackgroundResource(R.drawable.dot_white);
			}
			group.addView(imageViews[i]);
		}
		viewPager.setAdapter(new GuidPageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		System.out.println(viewPager.getPageMargin());
	}

	class GuidPageAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return pageviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough to match a view to its key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view stored at that position rather than the passed object. The view
			// stays in pageviews, so instantiateItem can add it again when the page comes back
			// into range.
			container.removeView(pageviews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			View v = pageviews.get(position);
			((ViewGroup) container).addView(v);
			return pageviews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{

			super.restoreState(state, loader);
		}

		@Override
		public Parcelable saveState()
		{

			// Returning null means the adapter saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{

		}

		@Override
		public void finishUpdate(View container)
		{

		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After this the list is empty, so getCount reports zero to anything still holding the
		// adapter.
		viewPager = null;
		pageviews.clear();
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * Counts consecutive scroll callbacks that report the pager resting exactly on the last
		 * page. Any other callback resets it to zero.
		 */
		private int time = 0;

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Index 3 is the last of the four pages. Trace: the first resting callback finds time
			// 0 and sets it to 1. The second finds 1 and sets it to 2. The third finds 2, which is
			// greater than 1, so it opens LocationActivity, resets time to 0, and the increment
			// then leaves it at 1.
			if (position == 3 && positionOffset == 0 && positionOffsetPixels == 0)// 已经滑动到最后一页。此时无法滑动了。
			{
				if (time > 1)
				{
					Intent intent = new Intent(GuideActivity.this, LocationActivity.class);
					intent.putExtra("isFirstFlag", true);
					startActivity(intent);
					GuideActivity.this.finish();
					time = 0;
				}
				time++;
			}
			else
			{
				time = 0;
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// Each pass paints the selected dot red and paints every other index white, so exactly
			// one dot ends up red.
			for (int i = 0; i < imageViews.length; i++)
			{
				imageViews[position].setBackgroundResource(R.drawable.dot_red);
				if (position != i)
				{
					imageViews[i].setBackgroundResource(R.drawable.dot_white);
				}
			}
		}

	}

	class btclick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Shows a long toast reading "click".
			Toast.makeText(GuideActivity.this, "click", Toast.LENGTH_LONG).show();
		}

	}

}
