/*
 * Holds a ranking tag's text and type, which fastjson binds from the JSON keys "content" and
 * "tag_type"; either stays null when its key is absent.
 */
package com.torbedor.base.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** A ranking tag shown on a play. */
public class SectionTagInfo {
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "tag_type")
    private String tag_type;

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getTag_type() { return tag_type; }

    public void setTag_type(String tag_type) { this.tag_type = tag_type; }
}
