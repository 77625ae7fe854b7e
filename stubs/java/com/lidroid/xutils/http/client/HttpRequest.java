// Stand-in for xUtils' HttpRequest (com.lidroid.xutils, not served by any registry): the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
