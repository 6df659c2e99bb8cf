/*
 * Fetches the index tab list with no parameters. Each ListBean in the reply has a name, a type and
 * a url, and toString prints all three for logging.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.Map;

public class GetIndexTabV4 extends BaseRequestData {
    @Override
    public Class<?> getResponseDataClass() {
        // The reply type is the nested IndexTabV3Data, even though this request class carries the
        // V4 name.
        return IndexTabV3Data.class;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns null; with getStringParams empty, the request has no parameters at all.
        return null;
    }
    @Override
    public String getStringParams() {
        return "";
    }

    public static class IndexTabV3Data extends BaseResponseData {
        public ArrayList<ListBean> list;
        public static class ListBean extends BaseResponseData {
            /**
             * name : 计划打卡
             * type : planTasks
             * url : jdxkaction://planTasks?topic_id=2&name=计划打卡
             */

            public String name;
            public String type;
            public String url;

            @Override
            public String toString() {
                // Quotes each field, so name "a", type "b" and url "c" print as ListBean{name='a',
                // type='b', url='c'}; a null field prints as 'null'.
                return "ListBean{" +
                        "name='" + name + '\'' +
                        ", type='" + type + '\'' +
                        ", url='" + url + '\'' +
                        '}';
            }
        }
    }
}
