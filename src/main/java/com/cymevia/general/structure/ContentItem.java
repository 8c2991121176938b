/*
 * Builds a content item from one row of a JSON array, where keysIndices maps each field name to
 * its position in the row. Text fields come out null when their key is missing or the cell holds
 * JSON null; the flag, index and extra object keep their defaults when their key is missing. The
 * row itself stays readable through getJSONitem, and setters let code fill an item built empty.
 */
package com.cymevia.general.structure;

import com.cymevia.general.enums.ContentType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One item of the page's content; a missing key leaves its field unset.
 */
public class ContentItem {

    private String mId;
    private String mName;
    private String mData;
    private ContentType mContentType;
    private String mAdvertiserID;
    private boolean mIsPromoted;
    private int mRealViewIndex;
    private JSONObject mExtraParameters;
    private JSONArray mJSONitem;

    public ContentItem() {
    }

    public ContentItem(JSONArray item, HashMap<String, Integer> keysIndices) {
        mJSONitem = item;
        mId = optString(item, keysIndices, "id");
        mName = optString(item, keysIndices, "name");
        mData = optString(item, keysIndices, "data");
        mAdvertiserID = optString(item, keysIndices, "advertiser_id");
        String contentType = optString(item, keysIndices, "content_type");
        if (contentType != null) {
            try {
                // The name must match a constant exactly, so "HTML" gives HTML while "html" or an
                // unknown name leaves the type null.
                mContentType = ContentType.valueOf(contentType);
            } catch (IllegalArgumentException e) {
                mContentType = null;
            }
        }
        if (keysIndices.containsKey("is_promoted")) {
            mIsPromoted = item.optBoolean(keysIndices.get("is_promoted"));
        }
        if (keysIndices.containsKey("view_index")) {
            // optInt coerces a numeric string, so "3" gives 3; an unreadable value gives 0.
            mRealViewIndex = item.optInt(keysIndices.get("view_index"));
        }
        if (keysIndices.containsKey("extra_parameters")) {
            mExtraParameters = item.optJSONObject(keysIndices.get("extra_parameters"));
        }
    }

    private static String optString(JSONArray item, HashMap<String, Integer> keysIndices, String key) {
        Integer index = keysIndices.get(key);
        // An index past the row's end also counts as null; a number cell comes back as its text,
        // so 42 gives "42".
        return index == null || item.isNull(index) ? null : item.optString(index, null);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public void setAdvertiserID(String advertiserID) {
        mAdvertiserID = advertiserID;
    }

    public void setIsPromoted(boolean isPromoted) {
        mIsPromoted = isPromoted;
    }

    public int getRealViewIndex() {
        return mRealViewIndex;
    }

    public JSONObject getExtraParameters() {
        return mExtraParameters;
    }

    public JSONArray getJSONitem() {
        return mJSONitem;
    }
}
