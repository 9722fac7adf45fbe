/*
 * Reply envelope whose payload is a flat list of strings, shaped exactly like the area and city
 * replies.
 */
package com.manager.electrombilemanager.project.entity.response;

import java.util.List;

public class ResponseBrandEntity {


    public Object appver;
    public int status;
    public String code;
    public Object token;
    public String cls;
    public String type;
    public String fun;
    public List<String> payload;
    public List<?> param;
}
