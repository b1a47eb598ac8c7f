/*
 * Turns a JSON array string into DetailColor objects in array order, reading id as an int and the
 * other four keys as strings. A failure on any element discards the list built so far and returns
 * null.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.DetailColor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DColorJSONParser {

    public static List<DetailColor> parseFeed(String content) {

        try {
            List<DetailColor> colorList = new ArrayList<DetailColor>();

            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);

                DetailColor detailColor = new DetailColor();

                // getInt accepts a quoted number such as "7" as 7, while the remaining keys are
                // stored as text whatever their JSON type.
                detailColor.setId(obj.getInt("id"));
                detailColor.setCn(obj.getString("cn"));
                detailColor.setType(obj.getString("type"));
                detailColor.setValue(obj.getString("value"));
                detailColor.setValue2(obj.getString("value2"));

                colorList.add(detailColor);
            }
            return colorList;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

}
