/*
 * Sends a GET or a POST with optional headers through a new DefaultHttpClient for each call. It
 * wraps the outcome in a Response instead of throwing, so callers check hasError rather than catch
 * exceptions.
 */
package ru.welrozo.rkexpeditor;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import ru.welrozo.rkexpeditor.models.Response;

/**
 * Calls the delivery server. The Response holds the body on HTTP 200, EXP-006 with the reason
 * phrase on any other status and EXP-007 when the server can't be reached.
 */
public class RkHttpClient {

    public Response get(String url, Map<String, String> headers) {
        return execute(new HttpGet(url), headers);
    }

    public Response post(String url, Map<String, String> headers) {
        return execute(new HttpPost(url), headers);
    }

    private Response execute(HttpRequestBase request, Map<String, String> headers) {
        Response result = new Response();
        // Null headers are allowed, and then no extra headers are sent.
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                request.addHeader(header.getKey(), header.getValue());

        try {
            HttpResponse response = new DefaultHttpClient().execute(request);
            StatusLine statusLine = response.getStatusLine();
            // The body is read before the status check, so the entity is consumed on every path. A
            // response with no entity counts as an empty body.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (statusLine.getStatusCode() == HttpStatus.SC_OK)
                result.setResponse(body);
            else
                result.setError("EXP-006", statusLine.getReasonPhrase());
        } catch (IOException e) {
            // Any IOException ends up as EXP-007, including one raised while the body is being
            // read, never EXP-006.
            result.setError("EXP-007", "Error connection to server");
        }
        return result;
    }
}
