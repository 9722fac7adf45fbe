/*
 * Reply envelope whose payload is a flat string list, the same layout as the brand, city and area
 * replies.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResposnePoliceStoreEntity {


    public Object appver;
    public int status;
    public String code;
    public Object token;
    public String cls;
    public String type;
    public String fun;
    public List<?> param;
    public List<String> payload;
}
