/*
 * Posts a chat message to Slack's chat.postMessage web API without blocking the caller. sendTo
 * hands the HTTP work to the shared RpcWorkerPool and returns a future at once. The worker builds
 * a form-encoded POST, and only the HTTP status decides the outcome: true for 200, false for any
 * other status or any exception. The token comes from a JVM system property.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

public class SlackSender {

    /**
     * Read once when the class loads, so setting the property later has no effect.
     */
    public final static String TOKEN = System.getProperty("codetogether.slack.token", null);

    public static CompletableFuture<Boolean> sendTo(String channel, String text, String username, String icon_emoji,
            JsonArray blocks) {
        // Completed on the worker thread, always with a value and never exceptionally, so callers
        // can join without handling failures.
        CompletableFuture<Boolean> result = new CompletableFuture<>();

        RpcWorkerPool.getInstance().add(() -> {

            // A fresh client is made for each message, and both it and the connection are released
            // in the finally block whatever the outcome.
            HttpPost postMethod = new HttpPost("https://slack.com/api/chat.postMessage");
            CloseableHttpClient client = HttpClientBuilder.create().build();
            HttpResponse response = null;
            try {
                List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                urlParameters.add(new BasicNameValuePair("token", TOKEN));

                urlParameters.add(new BasicNameValuePair("channel", channel));
                urlParameters.add(new BasicNameValuePair("text", text));
                urlParameters.add(new BasicNameValuePair("as_user", "false"));
                urlParameters.add(new BasicNameValuePair("username", username));
                urlParameters.add(new BasicNameValuePair("parse", "full"));
                
                // Optional fields are left out entirely when null rather than sent empty.
                if (icon_emoji != null) {
                    urlParameters.add(new BasicNameValuePair("icon_emoji", icon_emoji));
                }
                if (blocks != null) {
                    urlParameters.add(new BasicNameValuePair("blocks", blocks.toString()));
                }

                urlParameters.add(new BasicNameValuePair("link_names", "1"));

                postMethod.setEntity(new UrlEncodedFormEntity(urlParameters));
                int statusCode = 0;

                response = client.execute(postMethod);
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != 200) {
                    // The reply body is read only here, to add detail to the debug log of a
                    // non-200 status.
                    String body = "";
                    if (response.getEntity() != null) {
                        InputStream in = response.getEntity().getContent();
                        try {
                            body = ": " + IOUtils.toString(in, "UTF-8");
                        } finally {
                            in.close();
                        }
                    }
                    result.complete(false);
                    CodeTogetherCore.debug("[SlackSender.sendTo()] Received unexpected status code ["
                            + response.getStatusLine() + "]: " + body);
                } else {
                    result.complete(true);
                }
            } catch (Exception e) {
                // Any failure, including network errors, is logged and reported as false.
                CodeTogetherCore.log(e);
                result.complete(false);
            } finally {
                postMethod.releaseConnection();
                IOUtils.closeQuietly(client);
            }
        });

        return result;
    }
}
