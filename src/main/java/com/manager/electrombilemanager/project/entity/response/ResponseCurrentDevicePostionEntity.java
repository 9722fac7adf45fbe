/*
 * Reply envelope whose payload rows each carry lng, lat and time, all kept as strings, so any
 * numeric use needs the caller to parse them.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseCurrentDevicePostionEntity {


    public Object appver;
    public int status;
    public String code;
    public Object token;
    public String cls;
    public String type;
    public String fun;
    public List<?> param;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String lng;
        public String time;
        public String lat;
    }
}
