/*
 * Reply envelope that, unlike most of these classes, implements Serializable together with its
 * PayloadBean rows, so both the envelope and its rows declare Java serialization support; each row
 * mixes string fields with the int values zt, pjzt and bid.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.io.Serializable;
import java.util.List;

public class ResponsePoliceRecordEntity implements Serializable{


    public Object appver;
    public int status;
    public String code;
    public Object token;
    public String cls;
    public String type;
    public String fun;
    public List<?> param;
    public List<PayloadBean> payload;

    public static class PayloadBean implements Serializable{

        public String bjsj;
        public String phone;
        public String bz;
        public String jjry;
        public int zt;
        public String dcsj;
        public int pjzt;
        public String dcdd;
        public String jazj;
        public int bid;
        public String jjsj;
        public String clsj;
    }
}
