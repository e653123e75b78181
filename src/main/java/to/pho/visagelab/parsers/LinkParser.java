/*
 * Stateless reader of the share API's JSON. Every call parses the text anew and picks one string
 * from its top-level links object.
 */
package to.pho.visagelab.parsers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the links out of one image object answered by the share API. Malformed text or a missing
 * link throws JSONException, which clears the caller's links.
 */
public class LinkParser {

    /**
     * The link of the image's web page, or with deletePage the link of the page that deletes it.
     */
    public String parseWebOrDeletePage(String json, boolean deletePage) throws JSONException {
        return links(json).getString(deletePage ? "delete_page" : "web_page");
    }

    /**
     * The link of the large image, or with original the link of the original image.
     */
    public String parseLargeLink(String json, boolean original) throws JSONException {
        return links(json).getString(original ? "original" : "large");
    }

    /**
     * Example: {"links":{"large":"L","original":"O"}} with original true gives "O". Text without a
     * links object throws JSONException.
     */
    private JSONObject links(String json) throws JSONException {
        return new JSONObject(json).getJSONObject("links");
    }
}
