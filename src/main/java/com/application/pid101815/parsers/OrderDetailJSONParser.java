/*
 * Maps a JSON array string into OrderDetail objects, copying 28 keys from each element. Every key
 * is read with getString and stored as text, including prices, quantities and flags. Element order
 * is kept, one missing key anywhere makes the whole call return null, and "[]" gives an empty
 * list.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.OrderDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailJSONParser {

    public static List<OrderDetail> parseFeed(String content) {

        try {
            List<OrderDetail> orderDetailsList = new ArrayList<>();

            // Content that is not a JSON array, such as a single object or the string "1", throws
            // JSONException here and yields null.
            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);

                OrderDetail orderDetails = new OrderDetail();

                orderDetails.setName(obj.getString("name"));
                orderDetails.setType(obj.getString("type"));
                orderDetails.setDate_pay(obj.getString("date_pay"));
                orderDetails.setShipping_type(obj.getString("shipping_type"));
                orderDetails.setShipping_price(obj.getString("shipping_price"));
                orderDetails.setIs_old(obj.getString("is_old"));
                orderDetails.setOrder_id(obj.getString("order_id"));
                orderDetails.setStatus(obj.getString("status"));
                // getString converts numbers to text, so a quantity of 3 is stored as "3", and 2.0
                // as "2.0"; callers parse these themselves.
                orderDetails.setQuantity(obj.getString("quantity"));
                orderDetails.setPrice(obj.getString("price"));
                orderDetails.setOff(obj.getString("off"));
                orderDetails.setDetail_color(obj.getString("detail_color"));
                orderDetails.setDetail_custom(obj.getString("detail_custom"));
                orderDetails.setCreated_at(obj.getString("created_at"));
                orderDetails.setPayment_id(obj.getString("payment_id"));
                orderDetails.setPayed(obj.getString("payed"));
                // Keys must match the feed character for character, as with "shiping_status" here,
                // because a missing key throws and the whole list becomes null.
                orderDetails.setShiping_status(obj.getString("shiping_status"));
                orderDetails.setIs_cod(obj.getString("is_cod"));
                orderDetails.setCod_bill_no(obj.getString("cod_bill_no"));
                orderDetails.setCart_price(obj.getString("cart_price"));
                orderDetails.setCart_price_no_tax(obj.getString("cart_price_no_tax"));
                orderDetails.setCod_tax(obj.getString("cod_tax"));
                orderDetails.setFname(obj.getString("fname"));
                orderDetails.setLname(obj.getString("lname"));
                orderDetails.setPost_type(obj.getString("post_type"));
                orderDetails.setSeller_detail(obj.getString("seller_detail"));
                orderDetails.setBank_name(obj.getString("bank_name"));
                orderDetails.setImage(obj.getString("image"));

                orderDetailsList.add(orderDetails);

            }

            return orderDetailsList;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
