// Replacement for NoHttp (com.yanzhenjie.nohttp.rest): a form-encoded request whose body is read as a UTF-8 string.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringRequest {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    Priority priority = Priority.DEFAULT;
    Object cancelSign;
    private volatile HttpURLConnection connection;

    public StringRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, String value) {
        params.put(key, value);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    Response<String> execute() {
        HttpURLConnection c = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            boolean post = method == RequestMethod.POST;
            String u = post || form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
            c = connection = (HttpURLConnection) new URL(u).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method.name());
            if (post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                in.close();
            }
            // The body is always decoded as UTF-8, whereas NoHttp's StringRequest takes the
            // charset from the response's Content-Type header.
            String text = body.toString("UTF-8");
            return new Response<>(text, code / 100 == 2 ? null : new IOException("HTTP " + code));
        } catch (Exception e) {
            return new Response<>(null, e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    void cancel() {
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }
}
