/*
 * Holds one feedback entry, built from a backend object by fromCloudBaseObject; fields default to
 * empty strings and an empty image list.
 */
package com.example.lingo.mine;

import com.example.lingo.utils.CloudBaseObject;

import java.util.ArrayList;
import java.util.List;

public class ContactUs {
    public String id = "";
    public String userId = "";
    public String content = "";
    public List<String> images = new ArrayList<>();
    public String replyContent = "";
    public Long createdAt = null;

    /**
     * Each new instance is stamped with the current time, so a parsed entry whose createdAt is
     * missing or not a number keeps the parse time rather than null.
     */
    public ContactUs() {
        this.createdAt = System.currentTimeMillis();
    }

    public static ContactUs fromCloudBaseObject(CloudBaseObject obj) {
        if (obj == null) {
            return null;
        }
        ContactUs contactUs = new ContactUs();
        contactUs.id = obj.getString("_id");
        contactUs.userId = obj.getString("userId");
        contactUs.content = obj.getString("content");
        Object imgList = obj.get("images");
        // Images and createdAt are taken only when the stored value has the expected type;
        // otherwise the defaults stay.
        if (imgList instanceof List) {
            contactUs.images = (List<String>) imgList;
        }
        contactUs.replyContent = obj.getString("replyContent");
        Object created = obj.get("createdAt");
        if (created instanceof Number) {
            contactUs.createdAt = ((Number) created).longValue();
        }
        return contactUs;
    }
}
