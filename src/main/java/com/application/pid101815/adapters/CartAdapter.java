/*
 * Builds one list row per cart item, showing the name, a colour swatch, a custom option, the unit
 * and discounted prices, the line total, the product type and a thumbnail. When constructed with
 * itemNumberEditable 0, each row gets a quantity spinner whose user selections write into
 * CartActivity's static items list and call CartActivity.calculateDiscount when the total quantity
 * changes. With any other value, quantities are shown read-only and the delete button is hidden.
 * MyAdapter renders the spinner's quantity choices with a custom layout for both the closed view
 * and the dropdown.
 */
package com.application.pid101815.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.pid101815.CartActivity;
import com.application.pid101815.R;
import com.application.pid101815.helpers.DBHelper;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.helpers.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartAdapter extends ArrayAdapter<DBHelper.CartItem> {
	private Context context;
	private List<DBHelper.CartItem> cartItemList;
	/**
	 * 0 makes quantities editable; any other value shows them read-only.
	 */
	private Integer itemNumberEditable;
	Functions functions;

	public CartAdapter(Context context, int resourceId, List<DBHelper.CartItem> items, int itemNumberEditable) {
		super(context, resourceId, items);
		this.context = context;
		this.cartItemList = items;
		this.itemNumberEditable = itemNumberEditable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Counts which of the colour and custom details are present; any nonzero count reveals the
		// details container and its separator.
		int colorDetailExists = 0;
		final int itemPos = position;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is ignored, so no view state from
		// an earlier item carries over.
		final View vw = mInflater.inflate(R.layout.item_cart, parent, false);
		DBHelper.CartItem cartItem = cartItemList.get(position);

		TextView tv_pro_name = (TextView) vw.findViewById(R.id.tv_pro_name),
				tv_pro_detail = (TextView) vw.findViewById(R.id.tv_pro_detail),
				tv_price = (TextView) vw.findViewById(R.id.tv_price),
				tv_off = (TextView) vw.findViewById(R.id.tv_off),
				tv_total = (TextView) vw.findViewById(R.id.tv_total),
				tv_type = (TextView) vw.findViewById(R.id.tv_type);

		if (cartItem.isMatked())
			vw.findViewById(R.id.ll_cartitem_container).setBackgroundResource(R.color.cartMarkedItem);
		final Spinner sp = (Spinner) vw.findViewById(R.id.sp_num);
		tv_pro_name.setText(cartItem.getName());
		final Button deleteOne = (Button) vw.findViewById(R.id.ib_delete);

		/* product details */
		String productDetails = "";
		/* color */
		if (cartItem.getColor().length() > 0) {
			ImageView color_circle = (ImageView) vw.findViewById(R.id.vi_color_circle);
			functions = new Functions(getContext());
			// The first three entries of parseColor's result are used as red, green and blue.
			int[] rgb = Functions.parseColor(cartItem.getColorCode());
			color_circle.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
			TextView tv_color_lable = ((TextView) vw.findViewById(R.id.tv_color_lable));
			tv_color_lable.setText(context.getString(R.string.color) + " " + cartItem.getColor());

			colorDetailExists += 1;
		}
		else {
			vw.findViewById(R.id.tv_color_lable).setVisibility(View.GONE);
			vw.findViewById(R.id.vi_color_circle).setVisibility(View.GONE);
		}
		/* custom */
		if (cartItem.getCustom().length() > 0) {
			// Shown as "name : value"; the colour appears in its own label, not in this string.
			productDetails += cartItem.getCustom() + " : " + cartItem.getValue();
			colorDetailExists += 1;
		}
		tv_pro_detail.setText(productDetails);
		if (colorDetailExists > 0) {
			vw.findViewById(R.id.ll_pro_details_container).setVisibility(View.VISIBLE);
			vw.findViewById(R.id.separator6).setVisibility(View.VISIBLE);
		}

		/* price */
		if (cartItem.off > 0) {
			tv_price.setText(NumberFormat.getNumberInstance(Locale.US).format(cartItem.getPrice()));

			int tmp = 0;
			if ((cartItem.getPrice() - cartItem.getOff())  > 0)
				tmp = cartItem.getPrice() - cartItem.getOff();

			tv_off.setText(NumberFormat.getNumberInstance(Locale.US).format(tmp));

			tv_total.setText(NumberFormat.getNumberInstance(Locale.US).format(
					tmp * cartItem.getNumber()));
		} else {
			tv_price.setText(NumberFormat.getNumberInstance(Locale.US).format(cartItem.getPrice()));
			tv_off.setText(NumberFormat.getNumberInstance(Locale.US).format(cartItem.getPrice()));

			tv_total.setText(NumberFormat.getNumberInstance(Locale.US).format(cartItem.getPrice() * cartItem.getNumber()));
		}
		/* product type */
		if (cartItem.type.contains("forPost")) {
			productDetails = context.getString(R.string.pro_type_forpost);
		} else if (cartItem.type.contains("forDownload")) {
			productDetails = context.getString(R.string.pro_type_fordownload);
		} else {
			productDetails = "";
		}
		tv_type.setText(productDetails);

		ImageView productImg = (ImageView) vw.findViewById(R.id.iv_proAvatar);
		// Image names of four characters or fewer count as no image and leave the layout's default
		// drawable.
		if (cartItem.getImg().length() > 4) {
			Functions functions = new Functions(getContext());
			Picasso.with(context)
					.load(functions.getShopURL() + "/images/products/thumb/" + cartItem.getImg())
					.resize(60, 60)
					.transform(new RoundedCornersTransform())
					.into(productImg);
		}

		if (itemNumberEditable == 0) {
			ArrayList<String> sp_items = new ArrayList<String>();
			// Infinite stock allows choices 1 to 30; otherwise the choices run from 1 up to the
			// stock count.
			if (cartItem.getMojoodiInfinite() == 1) {
				for (int j = 1; j <= 30; j++) {
					sp_items.add(String.valueOf(j));
				}
			} else {
				for (int j = 1; j <= cartItem.getMojoodi(); j++) {
					sp_items.add(String.valueOf(j));
				}
			}

			sp.setAdapter(new MyAdapter(context, R.layout.spinner_textview, sp_items));
			// Clamps a stored quantity that exceeds the choices: number 5 with stock 3 selects
			// index 2, shown as 3.
			sp.setSelection(Math.min(cartItem.getNumber(), sp_items.size()) - 1);

			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
										   int position, long id) {
					Log.i("ss :", "CartAdapter - calculateDiscount");
					int nItems = 0;
					// The spinner also fires this listener for the programmatic selection made
					// above; the static CartActivity.userIsInteracting flag limits updates to user
					// choices, and it is cleared afterwards so the next callback is ignored until
					// the flag is set again.
					if (CartActivity.userIsInteracting) {
						// Position p means quantity p + 1. The new sum over all items is compared
						// with the stored total: with quantities 1 and 2 (total 3), changing the
						// first to 4 gives 6, so calculateDiscount runs and numCartItems becomes
						// 6.
						CartActivity.items.get(itemPos).setNumber(position + 1);
						for (int i = 0; i < CartActivity.items.size(); i++) {
							nItems += CartActivity.items.get(i).getNumber();
						}

						if (nItems != CartActivity.numCartItems) {
							Log.i("ss :", "CartAdapter - calculateDiscount");
							((CartActivity) context).calculateDiscount();
							CartActivity.numCartItems = nItems;
						}
						CartActivity.userIsInteracting = false;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// The tag packs the row position and product id as position#pid, for example 0#57, for
			// the delete button's handler.
			String tag = String.valueOf(position) + "#" + String.valueOf(cartItem.getPid());
			deleteOne.setTag(tag);
		} else {
			// Read-only mode shows the quantity as plain text and hides the spinner, its container
			// and the delete button.
			TextView tv = (TextView) vw.findViewById(R.id.tv_pro_number_tv);
			tv.setText(String.valueOf(cartItem.getNumber()));
			tv.setVisibility(View.VISIBLE);
			sp.setVisibility(View.GONE);
			deleteOne.setVisibility(View.GONE);
			vw.findViewById(R.id.rl_sp_cont).setVisibility(View.GONE);
		}

		return vw;
	}

	private void setSpinnerSelectionWithoutCallingListener(final Spinner spinner,
														   final int selection) {
		final AdapterView.OnItemSelectedListener l = spinner.getOnItemSelectedListener();
		spinner.setOnItemSelectedListener(null);
		spinner.post(new Runnable() {
			@Override
			public void run() {
				spinner.setSelection(selection);
				spinner.post(new Runnable() {
					@Override
					public void run() {
						spinner.setOnItemSelectedListener(l);
					}
				});
			}
		});
	}

	/**
	 * Raw ArrayAdapter over the quantity strings; both the selected view and the dropdown rows go
	 * through getCustomView.
	 */
	public class MyAdapter extends ArrayAdapter {
		Context context;
		List<String> items = null;

		public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
			super(ctx, txtViewResourceId, objects);
			items = objects;
			context = ctx;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new view on every call, ignoring convertView.
			View mySpinner = inflater.inflate(R.layout.custom_spinner_items, parent, false);

			TextView tv_item = (TextView) mySpinner.findViewById(R.id.tv_item);
			tv_item.setText(String.valueOf(items.get(position)));

			return mySpinner;
		}

	}
}
