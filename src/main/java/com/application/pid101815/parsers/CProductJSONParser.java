/*
 * Turns one JSON object string into a filled CProduct. Every key is read with a strict getter into
 * a local first, and only then copied to the matching setter. A missing key, a value of the wrong
 * type, or an "infinite" that is not a whole number makes the call return null. Keys and setters
 * mostly share names, with the exceptions noted inline.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.CProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class CProductJSONParser {

    public static CProduct parseFeed(String content) {

        // Created before the try so it can be returned after it; on failure it is dropped, because
        // the catch returns null instead.
        CProduct cProducts = new CProduct();

        try {
            // Content that is not a JSON object, such as the string "1", throws JSONException
            // here, and the method returns null.
            JSONObject rObj = new JSONObject(content);

            // getInt also accepts a numeric string such as "12", and it truncates decimals, so
            // 12.9 becomes 12.
            int id = rObj.getInt("product_id");
            int orderable = rObj.getInt("orderable");
            String name = rObj.getString("name");
            String details = rObj.getString("details");
            String details2 = rObj.getString("details2");
            int price = rObj.getInt("price");
            // Kept as raw text here, whereas ProductJSONParser turns this key into an int code.
            String price_type = rObj.getString("price_type");
            int no_tax = rObj.getInt("no_tax");
            int featured = rObj.getInt("featured");
            String type = rObj.getString("type");
            int forCod = rObj.getInt("forCod");
            int codprice = rObj.getInt("codprice");
            String download_type = rObj.getString("download_type");
            String download_value = rObj.getString("download_value");
            String download_des = rObj.getString("download_des");
            // The key is "hasOff" but its value goes to setHas_off, so a rename on either side
            // must keep this pairing.
            int has_off = rObj.getInt("hasOff");
            int off = rObj.getInt("off");
            int mojoodi = rObj.getInt("mojoodi");
            int mojoodi_val = rObj.getInt("mojoodi_val");

            // infinite is read as a string and parsed by hand. A NumberFormatException is caught
            // below with the JSONException.
            int infinite = Integer.parseInt(rObj.getString("infinite"));

            // getInt resumes from here; unlike the parseInt used for "infinite", it would take
            // "1.0" as 1.
            int weight = rObj.getInt("weight");
            int post_free = rObj.getInt("post_free");
            int peyk_price = rObj.getInt("peyk_price");
            int comment_open = rObj.getInt("comment_open");
            int comment_count = rObj.getInt("comment_count");
            int count_rates = rObj.getInt("count_rates");
            int sum_rates = rObj.getInt("sum_rates");
            int rate = rObj.getInt("rate");
            int sell = rObj.getInt("sell");
            int sold = rObj.getInt("sold");
            String img2 = rObj.getString("img2");
            String img3 = rObj.getString("img3");
            String img4 = rObj.getString("img4");
            String image = rObj.getString("image");
            // These four values are kept as strings; if the feed holds a nested array or object,
            // getString returns its JSON text for a later parse.
            String comments = rObj.getString("comments");
            String detail_color = rObj.getString("detail_color");
            String detail_custom = rObj.getString("detail_custom");
            String item_properties = rObj.getString("item_properties");
            String cid = rObj.getString("cid");
            // Key "shipping_free" passes through a local named free_shipping into
            // setShipping_free.
            int free_shipping = rObj.getInt("shipping_free");
            int show_off = rObj.getInt("show_off");
            int discounts = rObj.getInt("discounts");
            int expire_discounts = rObj.getInt("expire_discounts");

            // Setters run only after every read above has succeeded, so a failed read never
            // reaches them.
            cProducts.setProduct_id(id);
            cProducts.setOrderable(orderable);
            cProducts.setName(name);
            cProducts.setDetails(details);
            cProducts.setDetails2(details2);
            cProducts.setPrice(price);
            cProducts.setPrice_type(price_type);
            cProducts.setNo_tax(no_tax);
            cProducts.setFeatured(featured);
            cProducts.setType(type);
            cProducts.setForCod(forCod);
            cProducts.setCodprice(codprice);
            cProducts.setDownload_type(download_type);
            cProducts.setDownload_value(download_value);
            cProducts.setDownload_des(download_des);
            cProducts.setHas_off(has_off);
            cProducts.setOff(off);
            cProducts.setMojoodi(mojoodi);
            cProducts.setMojoodi_val(mojoodi_val);
            cProducts.setInfinite(infinite);
            cProducts.setWeight(weight);
            cProducts.setPost_free(post_free);
            cProducts.setPeyk_price(peyk_price);
            cProducts.setComment_open(comment_open);
            cProducts.setComment_count(comment_count);
            cProducts.setCount_rates(count_rates);
            cProducts.setSum_rates(sum_rates);
            cProducts.setRate(rate);
            cProducts.setSell(sell);
            cProducts.setSold(sold);
            cProducts.setImg2(img2);
            cProducts.setImg3(img3);
            cProducts.setImg4(img4);
            cProducts.setImage(image);
            cProducts.setComments(comments);
            cProducts.setDetail_color(detail_color);
            cProducts.setDetail_custom(detail_custom);
            cProducts.setItem_properties(item_properties);
            cProducts.setCid(cid);
            cProducts.setShipping_free(free_shipping);
            cProducts.setShow_off(show_off);
            cProducts.setDiscounts(discounts);
            cProducts.setExpire_discounts(expire_discounts);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            // null is the only failure signal, so callers must check for it before using the
            // result.
            return null;
        }
        return cProducts;
    }
}
