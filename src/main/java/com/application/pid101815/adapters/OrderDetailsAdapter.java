/*
 * Builds one list row per order line item: each call inflates a fresh item_order_details layout
 * and fills it from the OrderDetail at that position. The row shows name, thumbnail, variant,
 * delivery type and quantity, then a status label derived from the payment and shipping fields,
 * then unit price, line total and discount. The status comes from a chain of conditions where the
 * first match wins, and it is replaced outright by a per-shipping-status label when is_cod is 1.
 * Tapping the total-price block expands or collapses the extra details panel of that row only.
 */
package com.application.pid101815.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.pid101815.R;
import com.application.pid101815.helpers.Functions;
import com.application.pid101815.models.OrderDetail;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetail>
{
    private Context context;
    /**
     * The same list is handed to the superclass, and getView reads each row's data from it by
     * position.
     */
    private List<OrderDetail> orderDetailsList;

    public OrderDetailsAdapter(Context context, int resourceId, List<OrderDetail> objects) {
        super(context, resourceId, objects);
        this.context =context;
        this.orderDetailsList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is not reused, so no state from an
        // earlier row, such as an expanded details panel, carries over to this one.
        View view = inflater.inflate(R.layout.item_order_details, parent, false);
        final OrderDetail order =orderDetailsList.get(position);

        ((TextView)view.findViewById(R.id.tv_product_name)).setText(order.getName());
        final ImageView iv_pro_img=(ImageView)view.findViewById(R.id.iv_pro_img);
        Functions functions=new Functions(context);
        // The thumbnail address is the shop URL plus /images/products/thumb/ plus the image name.
        // NetworkPolicy.OFFLINE makes Picasso answer only from its cache without a network
        // request, and the result is scaled to 60 by 60 pixels.
        Picasso.with(context)
                .load(functions.getShopURL()+"/images/products/thumb/"+order.getImage())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .resize(60, 60)
                .into(iv_pro_img);
        // Colour and custom detail are joined with a slash only when both are non-empty. Otherwise
        // they are concatenated, so colour "red" with an empty custom detail shows just "red", and
        // two empty values show nothing.
        if(order.getDetail_color().length()>0 && order.getDetail_custom().length()>0)
        {
            ((TextView)view.findViewById(R.id.tv_pro_detail)).setText(order.getDetail_color()+"/"+order.getDetail_custom());
        }
        else
        {
            ((TextView)view.findViewById(R.id.tv_pro_detail)).setText(order.getDetail_color()+""+order.getDetail_custom());
        }
        // The literal is the receiver of equals, so a null type gives false and falls through to
        // the delivery label.
        if("forDownload".equals(order.getType()))
        {
            ((TextView)view.findViewById(R.id.tv_order_type)).setText(R.string.for_download);
        }
        else//forDelivery
        {
            ((TextView)view.findViewById(R.id.tv_order_type)).setText(R.string.for_delivery);
        }
        ((TextView)view.findViewById(R.id.tv_pro_number)).setText(order.getQuantity());

        // These fields arrive as numeric strings. Integer.parseInt throws NumberFormatException on
        // an empty or non-numeric value, which stops this row from being built.
        int payment_id = Integer.parseInt(order.getPayment_id());
        String date_pay = order.getDate_pay();
        String shipping_type = order.getShipping_type();
        int payed = Integer.parseInt(order.getPayed());
        String shiping_status = order.getShiping_status();
        int is_cod = Integer.parseInt(order.getIs_cod());
        String order_status="";
        Log.d("aaaaaaaaaaaaaa>>","date_pay:"+date_pay);
        // The branches are tested in order and only the first match sets the label. && binds
        // tighter than ||, so the first test reads (payment_id != 0 and date_pay is "0") or (pcod
        // and enseraf). For example, payment_id 3 with date_pay "0" gives not_tayid, and payed 1
        // with an empty shipping status gives not_send. If no branch matches, such as payed 1, a
        // non-"0" date_pay and an unknown non-pcod status, the label stays an empty string.
        if (payment_id!=0 && date_pay.equals("0") || (shipping_type.equals("pcod") && shiping_status.equals("enseraf")))
        {
            //not tayid Be Sefaresh
            order_status=context.getResources().getString(R.string.not_tayid);
        }
        else if ( (payed==1 && shiping_status.equals("")) || (shipping_type.equals("pcod") && shiping_status.equals("amade")))
        {
            //not send
            order_status=context.getResources().getString(R.string.not_send);
        }
        else if ((payed==1 && shiping_status.equals("sent")) || (shipping_type.equals("pcod") && ( shiping_status.equals("ersal") || shiping_status.equals("vosool") ) ) )
        {
            //has been send
            order_status=context.getResources().getString(R.string.has_been_sent);
        }
        else if ( (payed==1 && shiping_status.equals("cancel")) || (shipping_type.equals("pcod") && shiping_status.equals("bargashti")))
        {
            //bargashti
            order_status=context.getResources().getString(R.string.returned);
        }
        else if ( (payed==0 && !date_pay.equals("0")) || (shipping_type.equals("pcod") && (shiping_status.equals("moalagh"))))
        {
            //under evaluate
            order_status=context.getResources().getString(R.string.under_evaluate);
        }
        else if (date_pay.equals("0"))
        {
            //not payed
            order_status=context.getResources().getString(R.string.not_payed);
        }
        // For cash-on-delivery orders the label from the chain above is discarded and chosen from
        // the shipping status alone.
        if(is_cod==1)
        {
            // Each known status maps to its own label. Any other value, including an empty status,
            // falls to default and shows not_payed; for example "amade" gives ready_to_send.
            switch (shiping_status) {
                case "moalagh":
                    order_status=context.getResources().getString(R.string.Suspended);
                    break;
                case "amade":
                    order_status=context.getResources().getString(R.string.ready_to_send);
                    break;
                case "ersal":
                    order_status=context.getResources().getString(R.string.has_been_sent);
                    break;
                case "vosool":
                    order_status=context.getResources().getString(R.string.vosooled);
                    break;
                case "bargashti":
                    order_status=context.getResources().getString(R.string.returned);
                    break;
                case "enseraf":
                    order_status=context.getResources().getString(R.string.relinquished);
                    break;
                case "adame_ghabol":
                    order_status=context.getResources().getString(R.string.adame_ghabol);
                    break;
                case "gheyre_tozi":
                    order_status=context.getResources().getString(R.string.gheyre_tozi);
                    break;
                default:
                    order_status=context.getResources().getString(R.string.not_payed);
                    break;
            }
        }
        ((TextView) view.findViewById(R.id.tv_order_status)).setText(order_status);


        ((TextView)view.findViewById(R.id.tv_unit_price)).setText(order.getPrice()+" "+context.getString(R.string.rial));

        // The line total is unit price times quantity; price 1000 and quantity 3 give 3000. The
        // values are plain int arithmetic, so a product above Integer.MAX_VALUE wraps silently.
        Integer totalprice= Integer.parseInt(order.getPrice()) * Integer.parseInt(order.getQuantity());
        Integer totalOff=0;

        // When off is zero or negative, totalOff stays 0. Otherwise it is (price - off) ×
        // quantity; price 1000, off 200 and quantity 3 give 800 × 3 = 2400.
        if (Integer.parseInt(order.getOff())>0)
        {
            totalOff=( Integer.parseInt(order.getPrice())- Integer.parseInt(order.getOff())) * Integer.parseInt(order.getQuantity());
        }

        ((TextView)view.findViewById(R.id.tv_total_price)).setText(totalprice+" "+context.getString(R.string.rial));
        ((TextView)view.findViewById(R.id.tv_total_price2)).setText(context.getString(R.string.total_price2)+" "+totalprice+" "+context.getString(R.string.rial));

        ((TextView)view.findViewById(R.id.tv_total_discount)).setText(totalOff+" "+context.getString(R.string.rial));

        RelativeLayout rl_totalprice_contaier=(RelativeLayout)view.findViewById(R.id.rl_totalprice_contaier);
        rl_totalprice_contaier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is looked up inside this row's own view, so a tap only affects the row
                // that was tapped.
                LinearLayout rl_more_details=(LinearLayout)view.findViewById(R.id.rl_more_details);
                // Only GONE switches to VISIBLE; any other visibility, including INVISIBLE,
                // switches to GONE.
                if (rl_more_details.getVisibility()==View.GONE)
                {
                    rl_more_details.setVisibility(View.VISIBLE);
                }
                else
                {
                    rl_more_details.setVisibility(View.GONE);
                }
            }
        });

        return view;
    }


}
