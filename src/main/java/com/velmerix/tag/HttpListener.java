package com.velmerix.tag;

/**
 * Receives what an HttpTask got back from the server.
 */
public interface HttpListener {
    void successHttp(JsonMap response);

    void errorHttp(JsonMap error);
}
