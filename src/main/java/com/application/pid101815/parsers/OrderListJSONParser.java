/*
 * Converts a JSON array string into OrderList summaries, taking several fields from differently
 * named keys, with "shiping_status" feeding two setters. order_number is read as a long, so values
 * above 2147483647 still fit. A missing key, or a non-numeric order_number or payed, makes the
 * whole call return null.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.OrderList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListJSONParser {

    public static List<OrderList> parseFeed(String content) {

        try {
            List<OrderList> orderListsList = new ArrayList<>();

            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);

                OrderList order = new OrderList();

                // "id" is read from "order_number"
                order.setId(obj.getLong("order_number"));

                // "date" is read from "created_at"
                order.setDate(obj.getString("created_at"));

                // "price" is read from "final_price"
                order.setPrice(obj.getString("final_price"));

                // "status" is read from "shiping_status"
                order.setStatus(obj.getString("shiping_status"));

                // Read with getInt, so 1 or "1" both work, but a non-numeric string throws and the
                // whole list becomes null.
                order.setPayed(obj.getInt("payed"));
                order.setBank_name(obj.getString("bank_name"));
                // Key "en_created_at" goes to setEndate, next to the created_at value already
                // stored as the date.
                order.setEndate(obj.getString("en_created_at"));
                order.setPayment_id(obj.getString("payment_id"));
                order.setDate_pay(obj.getString("date_pay"));
                order.setShipping_type(obj.getString("shipping_type"));
                order.setShipping_price(obj.getString("shipping_price"));
                // Reads the same key as the status set above, so status and shiping_status always
                // hold the same text.
                order.setShiping_status(obj.getString("shiping_status"));
                order.setIs_cod(obj.getString("is_cod"));

                orderListsList.add(order);
            }

            return orderListsList;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
