/*
 * Receives an HTTP request's outcome: the response body as text, or the exception that ended it.
 */
package com.rd.kailong;

public interface HttpCallbackListener {

    void onFinish(String response);

    void onError(Exception e);
}
