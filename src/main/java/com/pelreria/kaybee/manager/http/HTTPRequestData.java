/*
 * Mutable holder for one OkHttp request: the method, the URL, the form fields, a token flag, and
 * the client, Request and Call objects that carry it out.
 */
package com.pelreria.kaybee.manager.http;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.Map;

public class HTTPRequestData {
    public boolean withToken;
    public  HTTPEngine.RequestMethod method;
    public String url;
    public Map<String, String> postData;
    public Call call;
    public OkHttpClient client;
    public Request request;
}
