/*
 * Reply envelope whose payload rows each carry a url, a time and a tit string, all kept as
 * received text.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseNewsEntity {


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

        public String url;
        public String time;
        public String tit;
    }
}
