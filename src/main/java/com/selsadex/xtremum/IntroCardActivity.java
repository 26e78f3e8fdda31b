/*
 * Runs an intro pager with one page per icon in a resource array, where the message text and
 * bottom bar colour follow the selected page, plus a button that records the intro as seen and
 * moves on. onCreate reads icon ids, card strings and bar colours into arrays indexed by page
 * position. The adapter builds one fragment per icon, and the page listener calls updateCard on
 * each selection. moveToNextScreen stores the preference flag before starting the next activity
 * and finishes this one even when the target class cannot be loaded.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsadex.BaseActivity;
import com.selsadex.controller.IntroCardsFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.ViewPagerParallax;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;

public class IntroCardActivity extends BaseActivity {

	private Context appContext;
	private Context activityContext;
	int[] bottomBarColors;
	String[] cardTexts;
	int[] iconResIds;
	private int iconCount;
	private TypedArray iconsArray;
	private XtrTextView messageText;
	private LinearLayout bottomBar;
	protected Button nextButton;
	private SharedPreferenceManager preferenceManager;
	private ViewPagerParallax viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_intro_card);
		activityContext = IntroCardActivity.this;
		appContext = getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		iconsArray = getResources().obtainTypedArray(R.array.intro_card_icons);
		iconCount = iconsArray.length();
		iconResIds = new int[iconCount];
		// An entry that is not a resource resolves to 0; ids are copied out first because the
		// TypedArray must not be read after recycle.
		for (int i = 0; i < iconCount; i++) {
			iconResIds[i] = iconsArray.getResourceId(i, 0);
		}
		iconsArray.recycle();
		cardTexts = getResources().getStringArray(R.array.intro_card_strings);
		bottomBarColors = getResources().getIntArray(R.array.intro_card_bottom_bar_bg_colors);
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPagerParallax) findViewById(R.id.viewPager);
		messageText = (XtrTextView) findViewById(R.id.txtMessage);
		bottomBar = (LinearLayout) findViewById(R.id.lnrInnerBottomBar);

		viewPager.setAdapter(pagerAdapter);

		// The parallax page count matches the adapter's getCount, since both come from the icon
		// array length.
		viewPager.set_max_pages(iconResIds.length);

		viewPager.setBackgroundAsset(R.drawable.ic_intro_screen_bg);

		viewPager.setCurrentItem(0);

		// The page listener is registered only after this, so the first card's text and colour are
		// filled in directly.
		updateCard(0);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public final void onPageSelected(final int position) {
				updateCard(position);
			}

			@Override
			public final void onPageScrolled(final int position, final float positionOffset,
					final int positionOffsetPixels) {
			}

			@Override
			public final void onPageScrollStateChanged(final int state) {
			}
		});
		nextButton = (Button) findViewById(R.id.btnGetStarted);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				moveToNextScreen();
			}
		});
	}

	final void updateCard(final int position) {
		// The text array is indexed without a bounds check, so it needs at least as many entries
		// as there are icons. Colours are guarded: with 4 icons and 3 colours, page 3 keeps the
		// bar colour of the page shown before it.
		final String text = cardTexts[position];
		messageText.setText(text);
		if (position < bottomBarColors.length) {
			bottomBar.setBackgroundColor(bottomBarColors[position]);
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return iconResIds.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as removed on a data-set
			// change, so it rebuilds them.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
			// the position yet.
			return IntroCardsFragment.newInstance(iconResIds[position]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/*
	 * Marks the intro cards as shown and opens the next screen: OTP setup when
	 * a city is stored, city selection otherwise, or the login screen in the
	 * Selsadex Connect package.
	 */
	protected void moveToNextScreen() {
		// The flag is committed before navigation so it is saved even if the class lookup below
		// fails.
		preferenceManager.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
		preferenceManager.commitChanges();
		
		try {
			Intent intent;
			// The package comparison ignores case, and any non-null CITY value, even an empty
			// string, counts as stored.
			if (!appContext.getPackageName().equalsIgnoreCase("com.selsadex.praxifyconnect")) {
				if (preferenceManager.getStringValue("CITY") != null) {
					// Class.forName throws ClassNotFoundException when the class is not present,
					// and the catch below only logs it before finishing.
					Class<?> activityClass = Class.forName("com.selsadex.xtremum.SetOTPActivity");
					intent = new Intent(IntroCardActivity.this, activityClass);
					intent.putExtra("from", "IntroCards");

				} else {
					Class<?> activityClass = Class.forName("com.selsadex.xtremum.CitySelectionActivity");
					intent = new Intent(IntroCardActivity.this, activityClass);

				}
				
				// CLEAR_TOP with NEW_TASK clears any activities above an existing instance of the
				// target; the login branch starts without these flags.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Class<?> activityClass = Class.forName("com.selsadex.praxifyconnect.ui.XtrLoginActivity");
				startActivity(new Intent(IntroCardActivity.this, activityClass));			
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		finish();
	}
}
