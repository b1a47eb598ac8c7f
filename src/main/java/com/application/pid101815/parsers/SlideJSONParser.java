/*
 * Parses a JSON array string into Slide objects leniently, in array order. Each field is read with
 * optString or optInt, so a missing key gives an empty string or 0 instead of failing. Only input
 * that is not an array, or an element that is not an object, returns null.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.Slide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideJSONParser {
    public static List<Slide> parseFeed(String content) {

        try {
            List<Slide> slides = new ArrayList<Slide>();

            JSONArray slidesArray = new JSONArray(content);
            for (int i = 0; i < slidesArray.length(); i++) {
                // getJSONObject is the one strict read in the loop; an element that is not an
                // object throws, and the whole list becomes null.
                JSONObject jsonObject = slidesArray.getJSONObject(i);

                Slide newslide = new Slide();

                // optString never returns null, so the toString() call cannot throw.
                String imgURL = jsonObject.optString("img").toString();
                String text = jsonObject.optString("text").toString();
                String link = jsonObject.optString("link").toString();
                String type = jsonObject.optString("type").toString();
                // optInt gives 0 for a missing or non-numeric proid or catid, so an id of 0 cannot
                // be told apart from an absent one.
                int proid = jsonObject.optInt("proid");
                int catid = jsonObject.optInt("catid");

                newslide.setImg(imgURL);
                newslide.setLink(link);
                newslide.setText(text);
                newslide.setType(type);
                newslide.setProid(proid);
                newslide.setCatid(catid);


                slides.add(newslide);

            }

            return slides;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

}
