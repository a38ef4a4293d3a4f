/*
 * Parses one banner entry from JSON text into three read-only strings.
 */
package cn.quavonix.aq.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner slide, read from a JSON object {"imageUrl", "title", "linkUrl"}.
 */
public class BannerInfo {
    private String imageUrl;
    private String title;
    private String linkUrl;

    /**
     * getString throws JSONException when a key is missing, so the constructor throws instead of
     * leaving a field null, and a BannerInfo exists only when all three keys were found.
     */
    public BannerInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        imageUrl = jsonObject.getString("imageUrl");
        title = jsonObject.getString("title");
        linkUrl = jsonObject.getString("linkUrl");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
