/*
 * Reply envelope whose payload rows, with cid, cph, sfzt and deviceid, implement Serializable so a
 * single row can be serialized on its own; the envelope class itself does not.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.io.Serializable;
import java.util.List;

public class ResponseMyDevicesEntity {


    public Object appver;
    public int status;
    public String code;
    public Object token;
    public String cls;
    public String type;
    public String fun;
    public List<?> param;
    public List<PayloadBean> payload;

    public static class PayloadBean implements Serializable {

        public int cid;
        public String cph;
        public boolean sfzt;
        public String deviceid;
    }
}
