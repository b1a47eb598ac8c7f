/*
 * Parses a JSON array string into Category objects, one per element and in array order, reading
 * each key with a strict getter. A malformed element anywhere makes the whole call return null
 * instead of a partial list, and "[]" gives an empty list.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJSONParser {
    public static List<Category> parseFeed(String content) {

        try {
            List<Category> categoryList = new ArrayList<Category>();

            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);

                Category category = new Category();

                category.setId(obj.getInt("id"));
                category.setOld_id(obj.getInt("old_id"));
                category.setOrder(obj.getInt("order"));
                category.setName(obj.getString("name"));
                // The feed key "imgUrl" is stored through setPhoto, and "parentId" through setPid
                // below.
                category.setPhoto(obj.getString("imgUrl"));
                category.setPid(obj.getInt("parentId"));

                categoryList.add(category);
            }

            return categoryList;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }
}
