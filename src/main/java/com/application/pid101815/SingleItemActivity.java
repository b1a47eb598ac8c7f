/*
 * Android screen that shows a single product and lets the user rate it or add it to the cart.
 * onCreate reads the "Pid" extra, builds the shared header through Functions and sends a
 * getSingleItem request with requestData. The cAsyncTask reports back through onTaskCompleted, and
 * processAnswer splits the reply into status, topic and payload. A getSingleItem payload goes to
 * productProccessing, which fills the slider, countdown, rating, comments, price and option
 * spinners. Those steps set cproduct, detailColors, detailCustoms, orderable and tamasBegirid,
 * which addtocart, gotoWV and MyAdapter read later, so those handlers depend on the product having
 * loaded first. Rating sends an addRate request down the same path, and lastRequest lets the error
 * dialog retry whichever request failed.
 */
package com.application.pid101815;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.OnTaskCompleted;
import com.application.pid101815.helpers.cAsyncTask;
import com.application.pid101815.models.CProduct;
import com.application.pid101815.models.Comment;
import com.application.pid101815.models.DetailColor;
import com.application.pid101815.parsers.CProductJSONParser;
import com.application.pid101815.parsers.CommentJSONParser;
import com.application.pid101815.parsers.DColorJSONParser;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SingleItemActivity extends AppCompatActivity implements
		BaseSliderView.OnSliderClickListener, OnTaskCompleted {
	/**
	 * Product id taken from the "Pid" extra; it stays 0 when no extras arrive, and it is used in
	 * every request URL, the cart record, the local rate lookup and the comment screen.
	 */
	int pid = 0;
	CProduct cproduct;
	DBHelper appdb;
	public SliderLayout mDemoSlider;
	/**
	 * Session id copied from Functions.sid in onCreate and appended to both request URLs.
	 */
	String sid = "";
	/**
	 * Holds the four image names from the product; showSlider turns every name longer than four
	 * characters into a slide.
	 */
	String[] slidesArray;
	int numberOfslides = 0;
	int numberOfloadedslides = 0;
	HashMap<String, String> userInfo;
	Functions functions;
	Toolbar toolbar;
	/**
	 * Item properties string handed to ItemDetailsActivity; when it is empty, productProccessing
	 * hides the card that opens that screen.
	 */
	String ItemProp = "";
	DrawerLayout drawerLayout;
	NavigationView navigationView;
	ActionBarDrawerToggle actionBarDrawerToggle;
	private RatingBar ratingBar;
	/**
	 * Set to true after the first rating change in this activity instance, so later changes on the
	 * bar send nothing.
	 */
	boolean UserRateThisPro = false;
	/**
	 * Set only by calculatePrice, when the item is in stock and the shop is active; addtocart does
	 * nothing while it is false, unless tamasBegirid is set.
	 */
	boolean orderable = false;
	/**
	 * Set when the price type is "tamasBegirid"; the cart button then opens AboutUsActivity
	 * instead of adding anything.
	 */
	boolean tamasBegirid = false;
	List<Comment> commentsList;
	List<DetailColor> detailColors;
	List<DetailColor> detailCustoms;
	/**
	 * URL of the most recent request, kept so the error dialog's try-again button can send it
	 * again.
	 */
	String lastRequest = "";

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRtlIfSupported() {
		// setLayoutDirection exists only from API 17, so older devices keep their default
		// direction.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(
					View.LAYOUT_DIRECTION_RTL);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_item);
		// view custom toolbar as action bar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar must be the support action bar before the drawer toggle and the
		// getSupportActionBar call below can use it.
		setSupportActionBar(toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// toggle menu between arrow and hamburger icon
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		functions = new Functions(this);
		TextView title = (TextView) findViewById(R.id.tv_title_head);
		ImageButton ibtn_search_head = (ImageButton) findViewById(R.id.ibtn_search_head);
		ImageButton ibn_cart_head = (ImageButton) findViewById(R.id.ibtn_cart_head);
		ImageButton ibtn_show_drawer = (ImageButton) findViewById(R.id.ibtn_show_drawer);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		final TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
		Window window = getWindow();
		// Functions wires the shared header views, drawer and window; the search button is hidden
		// right after because this screen has no search.
		functions.prepareView(toolbar, navigationView, title, ibtn_search_head,
				ibn_cart_head, ibtn_show_drawer, navigationView, drawerLayout,
				tv_cart_count, actionBarDrawerToggle, window);
		ibtn_search_head.setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();

		// finish() does not return from onCreate, so without extras the lines below still run and
		// request product 0.
		if (extras != null) {
			pid = extras.getInt("Pid");
		} else
			finish();
		// Loading stays visible until productProccessing hides it at the end of a successful
		// parse.
		sid = Functions.sid;
		// get user info
		Functions.showLoading(true);
		userInfo = functions.getUserInfo();
		// get product details
		requestData("https://shop.example/mobile/m_requests.php"
				+ "?app=yes&t=getSingleItem&sid=" + sid + "&pid=" + pid
				+ "&uid=" + userInfo.get("id"));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer icon with the drawer's restored open or closed state once the activity
		// has been set up.
		actionBarDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity directly without calling super, so the back key never just closes
		// an open drawer.
		finish();
	}

	public void showSendComment(View view) {
		Intent i = new Intent(getBaseContext(), SendCommentActivity.class);
		i.putExtra("Pid", pid);
		startActivity(i);
	}

	public void showdetails(View view) {
		Intent i = new Intent(getBaseContext(), ItemDetailsActivity.class);
		i.putExtra("ItemProp", ItemProp);
		startActivity(i);
	}

	/**
	 * Contact-only products take precedence, then orderable ones; when neither flag is set the
	 * click does nothing.
	 */
	public void addtocart(View view) {
		HashMap<String, String> shopSettings = functions.getShopSettings();
		HashMap<String, String> siteInfo = Functions.getSiteInfo();
		if (tamasBegirid) {
			// When aboutEnable is "0" the contact-only click does nothing at all.
			if (!siteInfo.get("aboutEnable").equals("0")) {
				Intent i = new Intent(getBaseContext(), AboutUsActivity.class);
				startActivity(i);
			}
		} else if (orderable) {
			// A shop_active value of "0" blocks adding to the cart even though the item was marked
			// orderable when the page loaded.
			if (shopSettings.get("shop_active").equals("0")) {
				Toast.makeText(SingleItemActivity.this,
						R.string.shop_is_deactive, Toast.LENGTH_LONG).show();
			} else {
				Spinner sp_colord = (Spinner) findViewById(R.id.sp_colord);
				Spinner sp_customd = (Spinner) findViewById(R.id.sp_customd);
				int productsCount; // count of product in cart
				String customLable = "";
				String sp_customd_v = "";
				String colorid = "";
				String colorCode = "";
				String colorValue = "";
				String customid = "0";
				// Index 0 of detailColors is the placeholder with id 0 and empty strings, so
				// leaving the spinner unchanged stores colour id "0" with empty code and value;
				// choosing position 2 reads detailColors.get(2).
				if (detailColors != null) {
					colorid = String.valueOf(detailColors.get(
							sp_colord.getSelectedItemPosition()).getId());
					colorCode = detailColors.get(
							sp_colord.getSelectedItemPosition()).getValue2();
					colorValue = detailColors.get(
							sp_colord.getSelectedItemPosition()).getValue()
							.toString();
				}
				// When detailCustoms was null the custom spinner gets no adapter and has no child
				// views, so customid stays "0".
				if (sp_customd.getChildCount() > 0) {
					customid = String.valueOf(detailCustoms.get(
							sp_customd.getSelectedItemPosition()).getId());
					if (sp_customd.getSelectedItemPosition() > 0) {
						// The label comes from element 1, the first real option, because the
						// placeholder at index 0 has an empty cn; it is only filled when a real
						// option is selected.
						customLable = detailCustoms.get(1).getCn();
						sp_customd_v = sp_customd.getSelectedItem().toString();
					}
				}

				// Items with infinite stock are stored with a count of 30; other items use the
				// stock value from the product.
				if (cproduct.getInfinite() == 1)
					productsCount = 30;
				else
					productsCount = cproduct.getMojoodi_val();
				appdb = new DBHelper(this);
				// A false return is taken to mean that the record is already in the cart; on
				// success the cart screen opens straight away.
				if (appdb.addNewRecordToCard(pid,
						Integer.parseInt(cproduct.getCid()), colorid,
						colorValue, colorCode, customid, customLable,
						sp_customd_v, cproduct.getName(), cproduct.getType(),
						cproduct.getPrice(), cproduct.getPrice_type(),
						cproduct.getOff(), cproduct.getForCod(),
						cproduct.getCodprice(), productsCount,
						cproduct.getWeight(), cproduct.getShipping_free(),
						cproduct.getMojoodi(), cproduct.getInfinite(),
						Functions.site_id, cproduct.getImage())) {

					Toast.makeText(getApplicationContext(),
							R.string.added_to_your_cart, Toast.LENGTH_SHORT)
							.show();
					Intent i = new Intent(getBaseContext(), CartActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.this_item_already_exists_in_cart,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void gotoWV(View view) {
		Intent i = new Intent(getBaseContext(), WebViewActivity.class);
		// Sends the full HTML details as content, with an empty URL, so the web view shows the
		// text instead of loading a page.
		i.putExtra("content", cproduct.getDetails());
		i.putExtra("URL", "");
		startActivity(i);
	}

	private void productProccessing(String sAnswer) {
		cproduct = CProductJSONParser.parseFeed(sAnswer);
		// A null parse is reported with code "1", which the error dialog shows as the
		// cannot-find-server message.
		if (cproduct == null) {
			showErrorDialog("1");
			return;
		}
		slidesArray = new String[] { cproduct.getImage(), cproduct.getImg2(),
				cproduct.getImg3(), cproduct.getImg4() };
		showSlider();
		TextView tv_proName = (TextView) findViewById(R.id.tv_title);
		tv_proName.setText(cproduct.getName());
		TextView title = (TextView) findViewById(R.id.tv_title_head);
		String cname;
		// A 25-character name becomes its first 20 characters plus "...", so the header line stays
		// short; the full name is shown in tv_title.
		if (cproduct.getName().length() > 20)
			cname = cproduct.getName().substring(0, 20) + "...";
		else
			cname = cproduct.getName();
		title.setText(cname);
		// expire_discounts is in seconds and cc is in milliseconds; 90000 gives 90,000,000 ms and
		// the day-aware timer, 3600 gives the timer without days, and a value of 1 shows no timer.
		if (cproduct.getExpire_discounts() > 0) {
			Long cc = Long.valueOf(cproduct.getExpire_discounts()) * 1000;
			// More than 86400 seconds (one day) needs the layout that also shows days; both timers
			// call endOfDiscount when they reach zero.
			if (cproduct.getExpire_discounts() > 86400) {
				findViewById(R.id.ll_timer).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_timer_index).setVisibility(View.VISIBLE);
				final CountdownView mCvCountdownView = (CountdownView) findViewById(R.id.cv_countdownViewTest1);
				mCvCountdownView.start(cc); // Millisecond
				mCvCountdownView
						.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
							@Override
							public void onEnd(CountdownView cv) {
								endOfDiscount();
							}
						});
			} else if (cproduct.getExpire_discounts() > 1) {
				findViewById(R.id.ll_timer_no_day).setVisibility(View.VISIBLE);
				final CountdownView mCvCountdownView = (CountdownView) findViewById(R.id.cv_countdownViewTest2);
				mCvCountdownView.start(cc); // Millisecond
				mCvCountdownView
						.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
							@Override
							public void onEnd(CountdownView cv) {
								endOfDiscount();
							}
						});
			}
		}
		// A non-empty short description is shown along with the continue button; otherwise the
		// full details text goes into the same view.
		if (cproduct.getDetails2().length() > 0) {
			TextView tv_desc = (TextView) findViewById(R.id.tv_details);
			tv_desc.setText(cproduct.getDetails2());
			findViewById(R.id.ll_continue_btn).setVisibility(View.VISIBLE);
		} else {
			TextView tv_desc = (TextView) findViewById(R.id.tv_details);
			tv_desc.setText(cproduct.getDetails());
		}
		// Rating processing
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		HashMap<String, String> shopsettings = functions.getShopSettings();
		if (shopsettings.get("rating_enabled").equals("0")) {
			findViewById(R.id.cv_rate_cont).setVisibility(View.GONE);
		} else {
			// The server rate is on a doubled scale. A stored 7 shows as 3.5 stars, and onRatingChanged
			// doubles the bar value back before sending.
			float rate = (float) (cproduct.getRate() / 2.0);
			ratingBar.setRating(rate); // stored rate is divided by two for the bar
			DBHelper dbHelper = new DBHelper(getBaseContext());
			// The bar accepts touches only when the stored local rate for this product is above
			// 20; onRatingChanged repeats the same test before sending.
			if (dbHelper.getRate(pid) > 20) {
				ratingBar.setIsIndicator(false);
			} else {
				ratingBar.setIsIndicator(true);
			}
		}
		TextView tv_totalrate = (TextView) findViewById(R.id.tv_total_rate);
		// The total shows the raw server value on the doubled scale, so a stored 7 reads "7" here
		// while the bar shows 3.5 stars.
		tv_totalrate.setText(String.valueOf(cproduct.getRate()));
		TextView tv_nrate = (TextView) findViewById(R.id.tv_number_of_rates);
		TextView tv_l1 = (TextView) findViewById(R.id.tv_lable_rate1);
		TextView tv_l2 = (TextView) findViewById(R.id.tv_lablerate2);
		tv_nrate.setText(String.valueOf(cproduct.getCount_rates()));
		// Closed comments hide both comment cards; open comments are only rendered when the count
		// is above zero.
		if (cproduct.getComment_open() == 0) {
			findViewById(R.id.cv_show_send_comment_cont).setVisibility(
					View.GONE);
			findViewById(R.id.cv_show_comments_cont).setVisibility(View.GONE);
		} else if (cproduct.getComment_count() > 0) {
			getcomments(cproduct.getComments());
		}
		showPrice();
		// A null result hides the colour label, spinner and icon; otherwise a placeholder with id
		// 0 is put at index 0, and MyAdapter shows it as the select prompt.
		detailColors = DColorJSONParser.parseFeed(cproduct.getDetail_color());
		if (detailColors != null) {
			DetailColor selectItem = new DetailColor(); // first option in spinner
			selectItem.setId(0);
			selectItem.setType("");
			selectItem.setCn("");
			selectItem.setValue("");
			selectItem.setValue2("");
			detailColors.add(0, selectItem);
			Spinner sp_color = (Spinner) findViewById(R.id.sp_colord);

			MyAdapter dataAdapter = new MyAdapter(SingleItemActivity.this,
					R.layout.spinner_textview,
					detailColors);

			// attaching data adapter to spinner
			sp_color.setAdapter(dataAdapter);
		} else {
			findViewById(R.id.tv_color_detail_lable).setVisibility(View.GONE);
			findViewById(R.id.sp_colord).setVisibility(View.GONE);
			findViewById(R.id.imageView7).setVisibility(View.GONE);
		}
		detailCustoms = DColorJSONParser.parseFeed(cproduct.getDetail_custom());
		if (detailCustoms != null) {
			DetailColor selectItem = new DetailColor(); // first option in
														// spinner
			selectItem.setId(0);
			selectItem.setType("");
			selectItem.setCn("");
			// The custom list's placeholder carries the spaced select text as its value, because
			// this spinner uses a plain ArrayAdapter of values.
			selectItem.setValue("     " + getString(R.string.select));
			selectItem.setValue2("");
			detailCustoms.add(0, selectItem);
			TextView tv = (TextView) findViewById(R.id.tv_custom_details_lable);
			Spinner sp_custom = (Spinner) findViewById(R.id.sp_customd);

			// Spinner Drop down elements
			List<String> sp_items = new ArrayList<String>();
			for (int i = 0; i < detailCustoms.size(); i++) {
				sp_items.add(detailCustoms.get(i).getValue());
			}
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					SingleItemActivity.this, R.layout.spinner_textview,
					sp_items);
			// Drop down layout style
			dataAdapter
					.setDropDownViewResource(R.layout.spinner_textview);
			// attaching data adapter to spinner
			sp_custom.setAdapter(dataAdapter);
			// Index 1 is the first real option, so the label assumes the parsed list held at least
			// one entry before the placeholder was added.
			tv.setText(detailCustoms.get(1).getCn());
		} else {
			findViewById(R.id.tv_custom_details_lable).setVisibility(View.GONE);
			findViewById(R.id.sp_customd).setVisibility(View.GONE);
			findViewById(R.id.imageView8).setVisibility(View.GONE);
		}
		// With neither option list present, the whole options container and the details card are
		// hidden.
		if (detailColors == null && detailCustoms == null) {
			LinearLayout ll_colord_ctr = (LinearLayout) findViewById(R.id.ll_colord_ctr);
			ll_colord_ctr.setVisibility(View.GONE);
			findViewById(R.id.cv_details_cont).setVisibility(View.GONE);
		}

		String details = cproduct.getDetails().trim()
				.replaceAll("\\<.*?>", "").trim();
		details = details.replaceAll("\\&.*;", "");
		details = functions.removeHTMLEntities(details);
		if (details.equals(cproduct.getDetails2().trim())) {
		}
		ItemProp = cproduct.getItem_properties();
		if (ItemProp.length() < 1) {
			CardView cv_show_details_cont = (CardView) findViewById(R.id.cv_show_details_cont);
			cv_show_details_cont.setVisibility(View.GONE);
		}

		// bringToFront keeps the featured tag above the slider it overlaps.
		if (cproduct.getFeatured() == 1) {
			TextView tv = (TextView) findViewById(R.id.featured_tag);
			tv.bringToFront();
			tv.setVisibility(View.VISIBLE);
		}

		// Returning false lets the touch still reach the bar; the toast only explains why a
		// read-only bar does not move.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ratingBar.isIndicator())
					Toast.makeText(getApplicationContext(),
							R.string.you_rated_this_product_before,
							Toast.LENGTH_LONG).show();
				return false;
			}
		});

		// The listener is attached after setRating above, so the initial server value does not
		// trigger a rate request.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (!UserRateThisPro) {
					DBHelper dbHelper = new DBHelper(getBaseContext());
					// A bar value of 3.5 is stored locally and sent as rate=7.0, because the float
					// product is appended as text.
					if (dbHelper.getRate(pid) > 20) {
						dbHelper.addRate(pid, rating);
						requestData("https://shop.example/mobile/m_requests.php"
								+ "?app=yes&t=addRate&sid=" + sid + "&pid="
								+ pid + "&rate=" + (rating * 2));
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.you_rated_this_product_before,
								Toast.LENGTH_LONG).show();
					}
					// Set in both branches, so each activity instance makes at most one rating
					// attempt.
					UserRateThisPro = true;
				}
			}
		});
		// Reached only when parsing succeeded; the null-product path returns before this line.
		Functions.showLoading(false);
	}

	/**
	 * Reloads the screen so that onCreate fetches the product again and the price shows without
	 * the expired discount.
	 */
	private void endOfDiscount() {
		Toast.makeText(SingleItemActivity.this, R.string.end_off_discount,
				Toast.LENGTH_LONG).show();
		// recreate exists from API 11; older devices restart the same intent with transitions
		// turned off, so the reload does not animate.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			recreate();
		} else {
			Intent intent = getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	public void showSlider() {
		int numSlides = 0;
		mDemoSlider = (SliderLayout) findViewById(R.id.slider);

		// Image names are the map keys, so two identical names produce one slide while numSlides
		// counts both, and HashMap iteration does not keep the array's order.
		HashMap<String, String> url_maps = new HashMap<String, String>();
		HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
		for (int i = 0; i < slidesArray.length; i++) {
			if (slidesArray[i].length() > 4) {
				numSlides++;
				url_maps.put(String.valueOf(slidesArray[i]), functions
						.getShopURL() + "/images/products/" + slidesArray[i]);
				numberOfslides++;
			}
		}

		// slider configs
		HashMap<String, String> shopInfo = Functions.getSiteInfo();
		String sliderEffectType = shopInfo.get("sliderEffectType");
		// Throws NumberFormatException if the site info holds a pauseTime that is not an integer.
		int pauseTime = Integer.parseInt(shopInfo.get("pauseTime"));
		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mDemoSlider.setCustomAnimation(new DescriptionAnimation());

		for (String name : url_maps.keySet()) {
			DefaultSliderView textSliderView = new DefaultSliderView(this);
			textSliderView.image(url_maps.get(name))
					.setScaleType(BaseSliderView.ScaleType.CenterInside)
					.setOnSliderClickListener(this);
			// add your extra information
			textSliderView.bundle(new Bundle());
			textSliderView.getBundle().putString("extra", name);

			mDemoSlider.addSlider(textSliderView);
		}
		// Codes "f1" to "f11" pick the page transformer; any other value falls back to Accordion,
		// the same as "f1".
		switch (sliderEffectType) {
		case "f1":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
			break;
		case "f2":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Fade);
			break;
		case "f3":
			mDemoSlider
					.setPresetTransformer(SliderLayout.Transformer.Foreground2Background);
			break;
		case "f4":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.CubeIn);
			break;
		case "f5":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
			break;
		case "f6":
			mDemoSlider
					.setPresetTransformer(SliderLayout.Transformer.FlipHorizontal);
			break;
		case "f7":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.FlipPage);
			break;
		case "f8":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateDown);
			break;
		case "f9":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.RotateUp);
			break;
		case "f10":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomIn);
			break;
		case "f11":
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
			break;
		default:
			mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
			break;
		}
		mDemoSlider
				.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		// White is used for the selected dot and grey for the others; the selected dot is drawn at
		// 11 and the unselected ones at 7.
		mDemoSlider.getPagerIndicator().setDefaultIndicatorColor(0xFFFFFFFF,
				0xFF888888);
		mDemoSlider.getPagerIndicator().setDefaultUnselectedIndicatorSize(7,
				7, null);
		mDemoSlider.getPagerIndicator().setDefaultSelectedIndicatorSize(11, 11,
				null);
		mDemoSlider.getPagerIndicator().setPadding(10, 5, 10, 5);
		// pauseTime from site info is in seconds; the slider takes milliseconds.
		mDemoSlider.setDuration(pauseTime * 1000);
		// Only exactly one slide stops cycling; zero or several slides start it.
		if (numSlides == 1) {
			Log.i("ss :", "SingleItemActivity - numSlides: " + numSlides);
			mDemoSlider.stopAutoCycle();
		} else {
			mDemoSlider.startAutoCycle();
		}

		// set slider as same as screen width
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_slider_container);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.height = width;
		params.width = width;
	}

	/**
	 * mDemoSlider is set in showSlider, which runs only after product data arrives; a page left
	 * before that has no slider to stop.
	 */
	@Override
	protected void onStop() {
		// stop auto cycling of the slider before the activity goes away
		if (mDemoSlider != null) mDemoSlider.stopAutoCycle();
		super.onStop();
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// The slide's image URL is passed as the "image" extra, so the web view opens the full
		// picture.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("image", slider.getUrl());
		startActivity(intent);
	}

	/**
	 * Inflates one comment_carousel view per parsed comment and appends each one to the
	 * placeholder in list order.
	 */
	private void getcomments(String commentsJson) {
		commentsList = CommentJSONParser.parseFeed(commentsJson);
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout main = (LinearLayout) findViewById(R.id.rl_comment_placeholder);
		for (int i = 0; i < commentsList.size(); i++) {
			View view = inflater.inflate(R.layout.comment_carousel, null);
			TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			tv_comment.setText(commentsList.get(i).getCm());
			TextView tv_ctime = (TextView) view.findViewById(R.id.tv_comment_time);
			tv_ctime.setText(commentsList.get(i).getCreated_at());
			TextView tv_comment_sender = (TextView) view.findViewById(R.id.tv_comment_sender);
			tv_comment_sender.setText(commentsList.get(i).getFname() + " "
					+ commentsList.get(i).getLname());
			// The reply text and its icon stay hidden unless the comment has a non-empty reply.
			if (commentsList.get(i).getReply().length() > 0) {
				TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
				tv_reply.setVisibility(View.VISIBLE);
				tv_reply.setText(commentsList.get(i).getReply());
				ImageView iv_com_rep = (ImageView) view
						.findViewById(R.id.iv_comrep);
				iv_com_rep.setVisibility(View.VISIBLE);
			}
			main.addView(view);
		}
	}

	private void showPrice() {
		// Non-orderable products hide the price bar and zero the scroll view's bottom margin, so
		// the content fills the space the bar used.
		if (cproduct.getOrderable() == 0) {
			findViewById(R.id.rl_priceBar_holder).setVisibility(View.GONE);
			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) scrollView
					.getLayoutParams();
			buttonLayoutParams.bottomMargin = 0;
		} else {
			String pricetype = cproduct.getPrice_type();
			// A price type that matches none of the four cases leaves every price holder hidden.
			switch (pricetype) {
			case "noPrice":
				findViewById(R.id.rl_message_priceholder).setVisibility(
						View.VISIBLE);
				break;
			case "hasPrice":
				findViewById(R.id.rl_green_priceholder2).setVisibility(
						View.VISIBLE);
				calculatePrice(false);
				break;
			case "freePrice":
				findViewById(R.id.rl_green_priceholder2).setVisibility(
						View.VISIBLE);
				calculatePrice(true);
				break;
			case "tamasBegirid":
				// Only this case sets the flag that turns the cart button into a link to
				// AboutUsActivity.
				tamasBegirid = true;
				findViewById(R.id.rl_message_priceholder).setVisibility(
						View.VISIBLE);
				TextView tv_price_lbl = (TextView) findViewById(R.id.tv_price_lbl2);
				tv_price_lbl.setText(R.string.makecall);
				break;
			}
		}
	}

	private void calculatePrice(boolean isFree) {
		boolean mojod = false;
		int mojoodiType = cproduct.getMojoodi();
		int mojoodiVal = cproduct.getMojoodi_val();
		int infinite = cproduct.getInfinite();
		TextView tv_mojoodi_type = (TextView) findViewById(R.id.tv_mojoodi_val);
		ImageView iv_card = (ImageView) findViewById(R.id.iv_card);
		TextView tv_price_val = (TextView) findViewById(R.id.tv_price_val);
		TextView tv_price_lbl = (TextView) findViewById(R.id.tv_price_lable);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_green_priceholder);
		TextView tv_price_lbl2 = (TextView) findViewById(R.id.tv_price_lbl2);
		// Stock codes 1, 2, 3 and 6 show a message only, codes 4 and 5 can be sold, and any other
		// code shows nothing and leaves the item unorderable.
		switch (mojoodiType) {
		case 1: // not exist
			findViewById(R.id.rl_message_priceholder).setVisibility(
					View.VISIBLE);
			tv_price_lbl2.setText(R.string.doesnt_exist);
			break;
		case 2: // production is finished
			findViewById(R.id.rl_message_priceholder).setVisibility(
					View.VISIBLE);
			tv_price_lbl2.setText(R.string.finished_production);
			break;
		case 6: // stock is finished
			findViewById(R.id.rl_message_priceholder).setVisibility(
					View.VISIBLE);
			tv_price_lbl2.setText(R.string.finished_stock);
			break;
		case 3: // coming soon
			findViewById(R.id.rl_message_priceholder).setVisibility(
					View.VISIBLE);
			tv_price_lbl2.setText(R.string.coming_soon);
			break;
		case 4:
		case 5:
			// Codes 4 and 5 still count as out of stock when the stock is 0 and the item is not
			// marked infinite.
			if (mojoodiVal == 0 && infinite == 0) {
				findViewById(R.id.rl_message_priceholder).setVisibility(
						View.VISIBLE);
				tv_price_lbl2.setText(R.string.finished_stock);
			} else {
				HashMap<String, String> shopSettings = functions
						.getShopSettings();
				if (shopSettings.get("shop_active").equals("0")) {
					findViewById(R.id.rl_priceBar_holder)
							.setVisibility(View.GONE);
					ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
					ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) scrollView
							.getLayoutParams();
					buttonLayoutParams.bottomMargin = 0;
				} else {
					mojod = true;
					iv_card.setVisibility(View.VISIBLE);
					tv_mojoodi_type.setVisibility(View.GONE);
					rl.setBackgroundColor(Color.parseColor("#FF49B756"));
				}
			}
			break;
		}
		// orderable becomes true only here, which is the only state in which addtocart writes to
		// the cart.
		if (mojod) {
			orderable = true;
			// Free items show "0" as the price, with the strike-through field hidden and the
			// margins adjusted to stand alone.
			if (isFree) {
				TextView tv_off_val = (TextView) findViewById(R.id.tv_off_val2);
				TextView tv_price_val2 = (TextView) findViewById(R.id.tv_price_val2);
				tv_price_val2.setVisibility(View.GONE);
				tv_off_val.setText("0");
				ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) tv_off_val
						.getLayoutParams();
				buttonLayoutParams.topMargin = 0;
				buttonLayoutParams.rightMargin = 10;
			} else {
				// With a discount, price 120000 and off 95000 show "120,000" struck through beside
				// "95,000"; Locale.US keeps comma grouping whatever the device locale is.
				if (cproduct.getDiscounts() > 0) {
					int finalPrice = cproduct.getOff();
					rl.setVisibility(View.GONE);
					RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_green_priceholder2);
					rl2.setVisibility(View.VISIBLE);
					TextView tv_price_val2 = (TextView) findViewById(R.id.tv_price_val2);
					TextView tv_off_val = (TextView) findViewById(R.id.tv_off_val2);
					tv_price_val2.setText(NumberFormat.getNumberInstance(
							Locale.US).format(cproduct.getPrice()));
					tv_off_val.setText(NumberFormat.getNumberInstance(
							Locale.US).format(finalPrice));
					tv_price_val2.setPaintFlags(tv_price_val2.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					TextView tv_off_val = (TextView) findViewById(R.id.tv_off_val2);
					TextView tv_price_val2 = (TextView) findViewById(R.id.tv_price_val2);
					tv_price_val2.setVisibility(View.GONE);
					tv_off_val.setText(NumberFormat.getNumberInstance(
							Locale.US).format(cproduct.getPrice()));
					ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) tv_off_val
							.getLayoutParams();
					buttonLayoutParams.topMargin = 0;
				}
			}
		}
	}

	// spinner adapter showing each color option with its swatch
	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context context, int textViewResourceId,
				List<DetailColor> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView, and reads
			// detailColors directly, which is the same list handed to the constructor.
			View layout = getLayoutInflater().inflate(
					R.layout.custom_details, parent, false);
			TextView title = (TextView) layout
					.findViewById(R.id.tv_custom_details_lv);
			ImageView iv = (ImageView) layout.findViewById(R.id.iv_custom_details_lv);
			// The placeholder row with id 0 shows the select text with no swatch; every other row
			// shows its value and a swatch built from the three RGB parts of value2.
			if (detailColors.get(position).getId() == 0) {
				title.setText(R.string.select);
				iv.setVisibility(View.GONE);
			} else {
				title.setText(detailColors.get(position).getValue());
				int[] rgb = Functions.parseColor(detailColors.get(position)
						.getValue2());
				iv.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
			}
			return layout;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Uses the same row for the drop-down list and the closed spinner, so both show the
			// swatch.
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
	}

	@Override
	public void onResume() {
		// Refreshes the cart badge each time the screen returns, for example after items were
		// added in CartActivity.
		super.onResume();
		final TextView tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
		functions.viewCartBadge(tv_cart_count, this);

	}

	private void requestData(String uri) {
		Log.d("aaaaaaaaa", uri);
		// Stored before the task starts, so a retry resends this URL; the reply comes back through
		// onTaskCompleted because this activity is the listener.
		lastRequest = uri;
		cAsyncTask task = new cAsyncTask(this, getBaseContext());
		task.execute(uri);
	}

	private void showErrorDialog(String result) {
		String message;
		// Only a result of exactly "2" gets the internet message and the settings link; every
		// other value, including whole failed replies, shows the cannot-find-server message.
		if (result.equals("2")) {
			message = getString(R.string.error_in_internet_connection);
		} else {
			message = getString(R.string.cannot_find_server);
		}
		final Dialog dialog = new Dialog(SingleItemActivity.this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.error);
		dialog.findViewById(R.id.rl_error_cont).setBackgroundColor(
				Color.parseColor("#ffffff"));
		((TextView) dialog.findViewById(R.id.tv_error)).setText(message);
		// The dialog cannot be cancelled, and its key listener consumes every key; the back key
		// finishes the activity as well as closing the dialog.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SingleItemActivity.this.finish();
					dialog.dismiss();
				}
				return true;
			}
		});
		dialog.findViewById(R.id.btn_try_again).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resends the last request, which may be a getSingleItem or an addRate,
						// then closes the dialog.
						requestData(lastRequest);
						dialog.dismiss();
					}
				});
		if (result.equals("2")) {
			LinearLayout ll_check_net_settings = (LinearLayout) dialog
					.findViewById(R.id.ll_check_net_settings);
			ll_check_net_settings.setVisibility(View.VISIBLE);
			ll_check_net_settings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the device's main settings screen so the user can check the
					// connection.
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onTaskCompleted(String value) {
		processAnswer(value);
	}

	/**
	 * Expects status#topic@payload followed by one final character; "1#addRate@ok;" gives status
	 * "1", topic "addRate" and payload "ok".
	 */
	void processAnswer(String result) {
		int sharpPlace = result.indexOf("#");
		// A reply without a '#' followed by the first '@' is treated as a failure and handed whole to the error dialog.
		if (sharpPlace == -1 || result.indexOf("@") < sharpPlace) {
			showErrorDialog(result);
		} else {
			String sResult = result.substring(0,
					result.indexOf("#"));
			String sAbout = result.substring(
					result.indexOf("#") + 1,
					result.indexOf("@"));
			String sAnswer = result.substring(
					result.indexOf("@") + 1,
					result.length() - 1);
			// Any status containing the character 1 counts as success; every other status sends
			// the whole reply to the error dialog.
			if (sResult.contains("1")) {
				// result is 1
				// Unknown topics are silently ignored.
				switch (sAbout) {
				case "getSingleItem":
					productProccessing(sAnswer);
					break;
				case "addRate":
					Toast.makeText(getBaseContext(),
							R.string.your_rate_registered_successfully,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// result is 0
				showErrorDialog(result);
			}
		}
	}

}
