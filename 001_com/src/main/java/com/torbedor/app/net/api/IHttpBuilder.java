package com.torbedor.app.net.api;

import java.util.Map;

/**
 * What a request is made of. Builders set it through the property form ({@code http.url = …}) or the
 * setters ({@code setParams(map)}), so it is a Java interface with plain getters and setters.
 */
public interface IHttpBuilder {

    String getUrl();

    void setUrl(String url);

    Method getMethod();

    void setMethod(Method method);

    /** GET: the query string; POST: the form body. Null values are left out. */
    Map<String, ?> getParams();

    void setParams(Map<String, ?> params);
}
