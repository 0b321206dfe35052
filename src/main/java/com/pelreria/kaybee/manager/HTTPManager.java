package com.pelreria.kaybee.manager;

import com.google.gson.Gson;
import com.pelreria.kaybee.manager.http.HTTPEngine;
import com.pelreria.kaybee.manager.http.HTTPRequestData;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Synchronous calls to the server; callers run them from their own background tasks.
 */
public class HTTPManager {

    private static HTTPManager instance;

    public static HTTPManager getInstance() {
        if (instance == null)
            instance = new HTTPManager();
        return instance;
    }

    private Gson gson;

    private HTTPManager() {
        gson = new Gson();
    }

    /**
     * GET with the page and page size as query parameters (page 0 and size 0 ask for all items),
     * plus any extra query parameters in params.
     */
    public Response getData(String endpoint, int page, int pageSize, Map<String, String> params) throws IOException {
        // For page 2 and size 20 this gives ?page=2&pageSize=20. HttpUrl.parse returns null for an
        // address it cannot read, so a bad endpoint fails here.
        HttpUrl.Builder url = HttpUrl.parse(endpoint).newBuilder()
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("pageSize", String.valueOf(pageSize));
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // These are appended after page and pageSize, so a key named page is sent twice
                // rather than replacing it.
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        HTTPRequestData data = new HTTPRequestData();
        data.method = HTTPEngine.RequestMethod.GET;
        data.url = url.build().toString();
        // A GET sends no body, hence null.
        return HTTPEngine.getInstance().execute(data, null);
    }

    /**
     * POSTs the body as Gson JSON.
     */
    public Response postData(String endpoint, Object body) throws IOException {
        HTTPRequestData data = new HTTPRequestData();
        data.method = HTTPEngine.RequestMethod.POST;
        data.url = endpoint;
        // Gson turns a null body into the JSON text null.
        return HTTPEngine.getInstance().execute(data, gson.toJson(body));
    }
}
