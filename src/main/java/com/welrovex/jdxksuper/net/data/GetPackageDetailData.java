/*
 * Describes the request for one package by packageId. The response gives its prices and purchase
 * counts. It also lists the albums, videos and lives inside, each list reusing the detail type of
 * the matching single-item request.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A package of albums, videos and lives.
 * Sent by getPackageDetail (GET /packages).
 */
public class GetPackageDetailData extends BaseRequestData {
    public long packageId;

    @Override
    public Class<?> getResponseDataClass() {
        return PackageDetailResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // packageId 4 gives ?packageId=4.
        return "?packageId=" + packageId;
    }

    public static class PackageDetailResponse extends BaseResponseData {
        public int price;
        public int originalPrice;
        public int boughtCount;
        public int couponCount;
        public boolean hasBought;
        /**
         * These lists reuse the album, video and live detail types, so fields added there also
         * appear here.
         */
        public ArrayList<GetAlbumDetailData.AlbumDetailResponse> albums;
        public ArrayList<GetVideoDetailData.VideoDetail> videos;
        public ArrayList<GetLiveDetailData.LiveDetail> lives;
    }
}
