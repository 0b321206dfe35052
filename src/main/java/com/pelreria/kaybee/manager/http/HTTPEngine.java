package com.pelreria.kaybee.manager.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Runs one HTTPRequestData on a shared OkHttp client, on the calling thread.
 */
public class HTTPEngine {

    public enum RequestMethod {
        GET, POST
    }

    /**
     * Content-Type for every POST body. The body text is sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HTTPEngine instance;

    /**
     * Lazily created on first use. Every caller shares one client, so they share its connection
     * pool.
     */
    public static HTTPEngine getInstance() {
        if (instance == null)
            instance = new HTTPEngine();
        return instance;
    }

    private OkHttpClient client;

    private HTTPEngine() {
        client = new OkHttpClient();
    }

    /**
     * Builds the request from the data's method and url, with jsonBody as a POST body, keeps the
     * client, request and call in the data, and waits for the response.
     */
    public Response execute(HTTPRequestData data, String jsonBody) throws IOException {
        Request.Builder builder = new Request.Builder().url(data.url);
        // A GET carries no body, so jsonBody is read only for POST.
        if (data.method == RequestMethod.POST) {
            builder.post(RequestBody.create(JSON, jsonBody));
        }
        // These are stored on data so the request and the live call can still be reached after
        // this method returns.
        data.client = client;
        data.request = builder.build();
        data.call = client.newCall(data.request);
        // Blocks the calling thread until the response arrives. Android refuses network work on
        // the main thread, so call this from a worker.
        return data.call.execute();
    }
}
