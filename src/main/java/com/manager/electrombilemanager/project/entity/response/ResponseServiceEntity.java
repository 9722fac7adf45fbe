/*
 * Reply envelope whose payload rows hold six strings, dz, name, lat, lxr, lng and phone; lat and
 * lng are text, not numbers, so numeric use must parse them first.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseServiceEntity {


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

        public String dz;
        public String name;
        public String lat;
        public String lxr;
        public String lng;
        public String phone;
    }
}
