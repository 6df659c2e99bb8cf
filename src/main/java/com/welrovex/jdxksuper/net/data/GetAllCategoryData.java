/*
 * Asks for a category by categoryId and reads the reply directly as
 * GetHomePageData.HomePageData.CategoriesBean, so no response class is declared here.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getCategories (GET /categories/v2).
 */
public class GetAllCategoryData extends BaseRequestData {
    public long categoryId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetHomePageData.HomePageData.CategoriesBean.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // categoryId 0 is sent as "?categoryId=0" rather than left out.
        return "?categoryId=" + categoryId;
    }
}
