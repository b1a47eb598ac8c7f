/*
 * Builds one product card per list position, showing the name, prices, a thumbnail and optional
 * featured and free-delivery badges. Price and stock display is delegated to
 * Functions.setPriceStockType, which receives the product and both price views. The same Functions
 * instance also supplies the shop URL used to form the thumbnail address.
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
import com.application.pid101815.models.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter2 extends ArrayAdapter<Product>
{

    private Context context;
    private List<Product> productList;

    public ProductAdapter2(Context context, int resourceId, List<Product> objects) {
        super(context, resourceId, objects);
        this.context =context;
        this.productList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated for every position, so badge visibility always starts from
        // the layout's default rather than from a previously shown product.
        View view = inflater.inflate(R.layout.item_product2, parent, false);

        Product product=productList.get(position);
        TextView tv_name=(TextView) view.findViewById(R.id.textView1);
        tv_name.setText(product.getName());

        TextView off=(TextView) view.findViewById(R.id.tv_mainPrice);
        TextView price=(TextView) view.findViewById(R.id.tv_offPrice);
        Functions functions=new Functions(context);
        // Arguments go in as the product, then the view from tv_offPrice held in price, then the
        // view from tv_mainPrice held in off.
        functions.setPriceStockType(productList.get(position),price,off);

        String siteURL= functions.getShopURL();
        final ImageView image=(ImageView) view.findViewById(R.id.imageView1);
        // When the name is too short, no image request is made and imageView1 keeps whatever the
        // layout sets.
        if (product.getPhoto().length()>4)// a file name plus an extension such as '.png', '.gif' or '.jpg'
        {
            // The placeholder shows while the image loads, and no_image replaces it if loading
            // fails.
            Picasso.with(context)
                    .load(siteURL + "/images/products/thumb/" +product.getPhoto())
                    .placeholder(R.drawable.photoloading)
                    .error(R.drawable.no_image)
                    .into(image);
        }
        // Each badge is shown only when its flag equals 1; any other value leaves the layout's
        // default visibility.
        if (product.getFeatured()==1)
        {
            ((TextView) view.findViewById(R.id.tv_featured)).setVisibility(View.VISIBLE);
        }
        if (product.getShipping_free()==1)
        {
            ((TextView) view.findViewById(R.id.tv_free_delivery)).setVisibility(View.VISIBLE);
        }

        return view;
    }



}
