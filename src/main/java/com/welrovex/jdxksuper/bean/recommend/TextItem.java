package com.welrovex.jdxksuper.bean.recommend;

import org.json.JSONObject;

/**
 * A text block (one text fragment, or a composed block), described by its component JSON.
 */
public class TextItem extends BaseItem {
    public JSONObject jsonObject;
}
