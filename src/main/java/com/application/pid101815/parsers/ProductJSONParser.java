/*
 * Builds Product entries from a JSONArray that the caller has already parsed, unlike the other
 * parsers, which take a string. Some keys are read with getInt, others arrive as strings and go
 * through Integer.parseInt, and the price_type text is mapped to an int code. Only JSONException
 * is caught, so a non-numeric string in one of the parseInt fields throws NumberFormatException
 * out of parseFeed rather than returning null.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductJSONParser {

    /**
     * An empty array yields an empty list; a bad element discards every entry already built.
     */
    public static List<Product> parseFeed(JSONArray ar) {

        try {
            List<Product> productList = new ArrayList<Product>();

            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);

                Product product = new Product();


                // The key here is "id", not the "product_id" that CProductJSONParser reads, and
                // "img" fills the photo field.
                product.setProduct_id(obj.getInt("id"));
                product.setName(obj.getString("name"));
                product.setPhoto(obj.getString("img"));
                product.setOff(obj.getInt("off"));
                product.setPrice(obj.getInt("price"));
                product.setShow_off(obj.getInt("show_off"));

                // Integer.parseInt accepts only a plain whole number such as "1"; "1.0" or "yes"
                // throws NumberFormatException, which the catch below does not handle.
                int featured = Integer.parseInt(obj.getString("featured"));
                int orderable = Integer.parseInt(obj.getString("orderable"));
                int post_free = Integer.parseInt(obj.getString("post_free"));
                int mojoodi = Integer.parseInt(obj.getString("mojoodi"));
                int mojoodi_val = Integer.parseInt(obj.getString("mojoodi_val"));
                int infinite = Integer.parseInt(obj.getString("infinite"));
                int price_type;
                String price_type_string = obj.getString("price_type");
                // A switch on a String compares with equals and is case-sensitive, so "HasPrice"
                // takes the default branch; for example, "freePrice" gives 1.
                switch (price_type_string) {
                    case "hasPrice":
                        price_type = 2;
                        break;
                    case "freePrice":
                        price_type = 1;
                        break;
                    case "noPrice":
                        price_type = 4;
                        break;
                    case "tamasBegirid":
                        price_type = 3;
                        break;
                    // Unknown price_type text gets the same code as "noPrice", 4.
                    default:
                        price_type = 4;
                        break;
                }
                product.setPost_free(post_free);
                // Unlike post_free above, which is parsed from a string, shipping_free is read
                // with getInt, which accepts either a number or a numeric string.
                product.setShipping_free(obj.getInt("shipping_free"));
                product.setFeatured(featured);
                product.setMojoodi(mojoodi);
                product.setMojoodi_val(mojoodi_val);
                product.setInfinite(infinite);
                product.setPrice_type(price_type);
                product.setOrderable(orderable);

                productList.add(product);

            }

            return productList;

        }
        catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

    }

}
