/*
 * Builds a list of Comment objects from a JSON array string, one per element and in the same
 * order. Each of the six keys must be present in every element: one missing key turns the whole
 * result into null, while "[]" yields an empty list.
 */
package com.application.pid101815.parsers;

import com.application.pid101815.models.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentJSONParser {

    public static List<Comment> parseFeed(String content) {

        try {
            List<Comment> commentList = new ArrayList<Comment>();

            JSONArray ar = new JSONArray(content);
            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);

                Comment comment = new Comment();

                comment.setCm(obj.getString("cm"));
                comment.setCreated_at(obj.getString("created_at"));
                comment.setFname(obj.getString("fname"));
                comment.setLname(obj.getString("lname"));
                // If replied_at or reply holds JSON null, getString returns the four-letter text
                // "null" rather than failing.
                comment.setReplied_at(obj.getString("replied_at"));
                comment.setReply(obj.getString("reply"));

                commentList.add(comment);
            }

            return commentList;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

}
