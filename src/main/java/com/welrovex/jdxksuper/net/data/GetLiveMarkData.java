/*
 * Sends liveId, index and type through BaseJsonRequestData; the reply uses BaseResponseData
 * itself, with no extra fields.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

public class GetLiveMarkData extends BaseJsonRequestData {
    public long liveId;
    public int index;
    public String type; //add del，分别代表增加和删除

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
