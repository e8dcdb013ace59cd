/*
 * Shows one mall's detail screen: it reads a mall id from the launching intent, fetches the mall's
 * info with Volley, and fills the title, the sale tips and a banner pager from the response. Once
 * the banner is built, a Handler advances the pager every three seconds while an indicator image
 * slides beneath it to the slot of the current page; a manual page change restarts that timer.
 * Taps on the section rows open floor, brand or list screens, each given the same mall id, and the
 * back button either finishes or forwards to an action carried in the intent. The handler's queued
 * callbacks are cleared in onDestroy.
 */
package com.selverel.app.aeon.detail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.activity.MainActivity;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.imageloader.ImageLoader;
import com.selverel.app.aeon.model.Focus;
import com.selverel.app.aeon.net.GsonRequest;
import com.selverel.app.aeon.net.resp.MallInfoResp;
import com.selverel.app.aeon.ui.activity.Act_Store_Brand;
import com.selverel.app.aeon.ui.activity.Act_Store_Floor;
import com.selverel.app.aeon.ui.activity.Act_Store_List;
import com.selverel.app.aeon.util.ActionIntent;

import java.util.ArrayList;

public class Act_Store_Detail extends Activity implements OnClickListener {
	private LinearLayout   mAdLayout;
	private ViewPager      viewPager;
	private ImageView      ivIndicator;// 图片下面的游标
	/**
	 * Current x offset of the indicator, kept so each animation starts where the previous one
	 * ended.
	 */
	private float          curLeft;
	TextView       tvTitlle=null;
	private TextView       tvSaleTips;
	private LinearLayout   llFlashSale;
	private LinearLayout   llFloor;
	private LinearLayout   llBrand;
	private LinearLayout   llDiacount;
	private LinearLayout   llFood;
	private LinearLayout   llMember;
	
	/**
	 * Set in doReq from the "mallid" extra and then put into every intent onClick builds; null if
	 * the extra is absent.
	 */
	private String mallid;
	
	private RequestQueue requestQueue = HuibaoApplication.getVolleyReqQueue();
	private Handler handler=new Handler();
	/**
	 * Slides the indicator to the slot of currentAds. With 4 banners in a 400px-wide strip, each
	 * slot is 100px wide, so a currentAds of 6 gives 6 % 4 * 100 = 200px.
	 */
	Runnable indicatorRunnable=new Runnable(){
		@Override
		public void run() {
			TranslateAnimation animation = new TranslateAnimation(curLeft, currentAds%viewPager.getAdapter().getCount()
					*(mAdLayout.getWidth() / viewPager.getAdapter().getCount()), 0, 0);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(100);
			// fillAfter keeps the indicator drawn at the end position after the 100 ms animation,
			// because the animation does not move the view itself.
			animation.setFillAfter(true);
			ivIndicator.startAnimation(animation);
			// Stored so the next animation starts from this position.
			curLeft = currentAds%viewPager.getAdapter().getCount()
					*(mAdLayout.getWidth() / viewPager.getAdapter().getCount());
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_store_detail);
		setUpViews();
		doReq();
	}
	
	@Override
      protected void onPause() {
          MobclickAgent.onPause(this);
          super.onPause();
      }
      
      @Override
      protected void onResume() {
          MobclickAgent.onResume(this);
          super.onResume();
      }
      
      @Override
      protected void onDestroy() {
          // Drops both pending turnAds and indicatorRunnable posts, so neither runs after the
          // activity is gone.
          handler.removeCallbacksAndMessages(null);
          super.onDestroy();
      }
	
	/**
	 * Must run after setUpViews, because the response listener writes into the views that method
	 * looks up.
	 */
	private void doReq(){
		mallid = getIntent().getStringExtra("mallid");
		GsonRequest<MallInfoResp> req = new GsonRequest<MallInfoResp>(Method.GET, 
				"https://app.mall-service.example:8080/api//mall/info.json?mallid="+mallid,
				null, new Response.Listener<MallInfoResp>() {
			@Override
			public void onResponse(MallInfoResp response) {
				// The UI is updated only for a non-null response whose status is true; any other
				// result is just logged.
				if(response!=null && response.isStatus()){
					tvSaleTips.setText(response.getFashsale());
					tvTitlle.setText(response.getMallname());
					setUpAds(viewPager, response.getFocus());
				}else{
					VolleyLog.d("MallInfoResp:"+response+"||"+(response!=null && response.isStatus()),"");
				}
			}
		},null, MallInfoResp.class);
		
		requestQueue.add(req);
		requestQueue.start();
	}
	
	/**
	 * Caches the view references and routes the back button and all six section rows to this
	 * activity's onClick.
	 */
	private void setUpViews() {
		mAdLayout = (LinearLayout) findViewById(R.id.ad_indicator);
        ivIndicator = (ImageView) findViewById(R.id.iv_indicator);
        tvTitlle = (TextView) findViewById(R.id.tv_title);
        tvSaleTips = (TextView) findViewById(R.id.tv_storedetail_salestips);
        viewPager = (ViewPager) findViewById(R.id.ad_viewPager);
        llFlashSale = (LinearLayout) findViewById(R.id.ll_storedetail_flashsale);
        llFloor = (LinearLayout) findViewById(R.id.ll_storedetail_floor);
        llBrand = (LinearLayout) findViewById(R.id.ll_storedetail_brand);
        llDiacount = (LinearLayout) findViewById(R.id.ll_storedetail_discount);
        llFood = (LinearLayout) findViewById(R.id.ll_storedetail_food);
        llMember = (LinearLayout) findViewById(R.id.ll_storedetail_member);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        llFlashSale.setOnClickListener(this);
        llFloor.setOnClickListener(this);
        llBrand.setOnClickListener(this);
        llDiacount.setOnClickListener(this);
        llFood.setOnClickListener(this);
        llMember.setOnClickListener(this);
	}
	
	/**
	 * Builds the banner pager from the focus list. An empty list returns before any adapter is set
	 * or any rotation is posted, so turnAds, which reads the adapter count, is never scheduled.
	 */
	private void setUpAds(ViewPager ad_viewPager,final ArrayList<Focus> focus) {
		if (focus.isEmpty()) {
			return;
		}
		// Sizes the indicator to one slot: the strip width split evenly across the banner count,
		// e.g. 400px over 4 banners gives 100px.
		final int ivWidth = mAdLayout.getWidth() / focus.size();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ivWidth, mAdLayout.getHeight());
        
        ivIndicator.setLayoutParams(lp);
		
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the inflated item's root, which the cast treats as a
				// RelativeLayout.
				return view == (RelativeLayout) object;
			}

			@Override
			public int getCount() {
				return focus.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View itemView = layoutInflater.inflate(R.layout.home_ad_image_item, container, false);
				ImageView adImage = (ImageView) itemView.findViewById(R.id.adImageView1);
				adImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap does nothing for an entry with an empty action; otherwise
						// ActionIntent turns the action and info id into the intent to start.
						if(!TextUtils.isEmpty(focus.get(position).getAction())){
							Intent intent=ActionIntent.getIntent(Act_Store_Detail.this, focus.get(position).getAction(), focus.get(position).getInfoid());
							startActivity(intent);
						}
					}
				});
				new ImageLoader(Act_Store_Detail.this).DisplayImage(focus.get(position).getIcon(), adImage);
				((ViewPager)container).addView(itemView);
				return itemView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager)container).removeView((RelativeLayout)object);
			}
		};
		
		ad_viewPager.setAdapter(adapter);
		
		ad_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            	// currentAds follows the chosen page, the indicator is moved to it, and any
            	// pending rotation is replaced, so the next automatic turn comes three seconds
            	// after this change.
            	currentAds=position;
        		handler.post(indicatorRunnable);
        		handler.removeCallbacks(turnAds);
        		handler.postDelayed(turnAds, 3000);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int istate) {

            }
        });
		
		// The first rotation is scheduled here; after that, turnAds reschedules itself.
		handler.postDelayed(turnAds, 3000);
	}
	
	/**
	 * Index of the shown banner. It is only reduced modulo the page count where it is read, in
	 * turnAds and indicatorRunnable.
	 */
	int currentAds=0;
	Runnable turnAds=new Runnable(){

		@Override
		public void run() {
			// Pre-increments and wraps by the page count: with 3 pages and currentAds at 2, it
			// becomes 3 and page 0 is shown with smooth scrolling.
			viewPager.setCurrentItem(++currentAds%viewPager.getAdapter().getCount(),true);
			handler.postDelayed(this, 3000);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// Every intent carries the mall id; the cases below add whatever extra data their target
		// needs.
		Intent intent=new Intent();
		Class<?> targetClass=null;
		intent.putExtra("mallid", mallid);
		switch(v.getId()){
		case R.id.btn_title_back:{
			
			String forwardAction = getIntent().getStringExtra("forwardAction");
			// The forward action is followed only when it is non-blank and MainActivity reports
			// the app is not yet created; in every other case back simply finishes.
			if(null != forwardAction && !"".equals(forwardAction.trim()) && !MainActivity.isAppCreated()) {
				String forwardId = getIntent().getStringExtra("forwardId");
				startActivity(ActionIntent.getIntent(this, forwardAction, forwardId));
				
			}else{
				this.finish();
			}
			
			return;
		}
		// These two rows just return and open nothing.
		case R.id.ll_storedetail_member:
		case R.id.ll_storedetail_flashsale:
			return;
		case R.id.ll_storedetail_floor:
			targetClass=Act_Store_Floor.class;
			break;
		case R.id.ll_storedetail_brand:
			targetClass=Act_Store_Brand.class;
			break;
		case R.id.ll_storedetail_discount:
			targetClass=Act_Store_List.class;
			// Act_Store_List receives an endpoint prefix as "type" plus a display name; the
			// discount row and the food row differ only in these two values.
			intent.putExtra("type", "https://app.mall-service.example:8080/api//mall/recommend.json?");
			intent.putExtra("mallid", mallid);
			intent.putExtra("name", "精品优惠");
			break;
		case R.id.ll_storedetail_food:
			targetClass=Act_Store_List.class;
			intent.putExtra("type", "https://app.mall-service.example:8080/api//event/search.json?cateid=8&");
			intent.putExtra("mallid", mallid);
			intent.putExtra("name", "餐饮美食");
			break;
		default:
			break;
		}
		// The class chosen by the switch is applied here for every case that breaks out of it
		// rather than returning.
		intent.setClass(this, targetClass);
		startActivity(intent);
	}
	
}
