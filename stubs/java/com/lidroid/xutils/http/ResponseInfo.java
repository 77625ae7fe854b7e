// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils, not served by any registry): the answer's body.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
