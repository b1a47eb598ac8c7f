/*
 * Builds one row per order in the order history list, showing id, date, price with a unit label,
 * and a status label. The status is derived from payment and shipping fields using the same
 * first-match condition chain and cash-on-delivery override as OrderDetailsAdapter. The result is
 * both shown and written back onto the OrderList model through setStatus2. A fresh layout is
 * inflated on each call, so nothing is carried over from recycled rows.
 */
package com.application.pid101815.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.application.pid101815.R;
import com.application.pid101815.models.OrderList;

import java.util.List;

public class OrderListAdapter extends ArrayAdapter<OrderList>
{
    private Context context;
    private List<OrderList> orderList;

    public OrderListAdapter(Context context, int resourceId, List<OrderList> objects) {
        super(context, resourceId, objects);
        this.context =context;
        this.orderList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_orderlist, parent, false);
        // get current item to be displayed
        OrderList order =orderList.get(position);


        //set value
        TextView order_id=(TextView)view.findViewById(R.id.tv_order_id);
        // The id is converted to a String first, because TextView.setText with an int argument
        // would treat it as a string resource id rather than as text.
        order_id.setText(String.valueOf(order.getId()));

        TextView tv_date=(TextView)view.findViewById(R.id.tv_date);
        tv_date.setText(order.getDate());

        TextView tv_price=(TextView)view.findViewById(R.id.tv_price);
        tv_price.setText(order.getPrice()+" "+context.getString(R.string.unit_price2));

        // payment_id and is_cod are parsed from strings, and a non-numeric value throws
        // NumberFormatException. payed, by contrast, is already an int on this model.
        int payment_id = Integer.parseInt(order.getPayment_id());
        String date_pay = order.getDate_pay();
        String shipping_type = order.getShipping_type();
        int payed = order.getPayed();
        String shiping_status = order.getShiping_status();
        int is_cod = Integer.parseInt(order.getIs_cod());
        String order_status="";
        // The first matching branch wins. For instance, payed 0 with a non-"0" date_pay skips the
        // first four tests and gives under_evaluate, while payed 0 with date_pay "0" and
        // payment_id 0 reaches the last test and gives not_payed.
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
        // When is_cod is 1, the chain's label is thrown away and replaced by one chosen from the
        // shipping status alone. Unknown or empty statuses fall to not_payed.
        if(is_cod==1)
        {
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
        // The model's status is set only when its row is rendered, so code reading it elsewhere
        // sees a value only for positions the list has already drawn.
        order.setStatus2(order_status);
        TextView tv_status=(TextView)view.findViewById(R.id.tv_status);
        tv_status.setText(order_status);
        return view;
    }

}
