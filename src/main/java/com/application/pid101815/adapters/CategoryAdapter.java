/*
 * Builds one list row per Category showing its name and an optional photo loaded by Picasso from
 * the shop host, and changes the row's decorations for categories whose pid is positive.
 */
package com.application.pid101815.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.pid101815.R;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.models.Category;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {
    private Context context;
    private List<Category> categoryList;

    public CategoryAdapter(Context context, int resourceId, List<Category> items) {
        super(context, resourceId, items);
        this.context = context;
        this.categoryList = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View vw = mInflater.inflate(R.layout.item_cats, parent, false);
        Category category = categoryList.get(position);

        TextView tv = (TextView) vw.findViewById(R.id.tv_cat_name);
        tv.setText(category.getName());

        ImageView catImg = (ImageView) vw.findViewById(R.id.iv_cat_img);
        // The new Functions instance is discarded; the shop host is then read from the static
        // getSiteInfo map.
        new Functions(context);
        HashMap<String, String> siteInfo = Functions.getSiteInfo();

        if (category.getPhoto().length() > 4) {
            Picasso.with(context)
                    .load("http://" + siteInfo.get("shopURL") + "/images/cat/" + category.getPhoto())
                    .placeholder(R.drawable.photoloading)
                    .error(R.drawable.no_image)
                    .into(catImg);
        }
        // A positive pid hides the extra image while keeping its space, and removes the separator
        // entirely.
        if (category.getPid() > 0) {
            vw.findViewById(R.id.iv_invisible_img).setVisibility(View.INVISIBLE);
            vw.findViewById(R.id.separator).setVisibility(View.GONE);
        }

        return vw;
    }
}
