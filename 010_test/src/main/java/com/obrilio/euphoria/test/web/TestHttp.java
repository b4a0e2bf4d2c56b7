/*
 * Builds HTTP requests for tests by resolving relative paths against the base URL from
 * SpringContext, then handing each HTTP verb to the matching HTTP factory method.
 */
package com.obrilio.euphoria.test.web;

import com.obrilio.euphoria.core.SpringContext;
import com.obrilio.euphoria.utils.HTTP;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link HTTP} 的封装 (自动基于 {@link SpringContext#baseUrl()})
 */
public class TestHttp {

    /**
     * A null or blank url yields the base URL unchanged; a url starting with "http:" or "https:"
     * bypasses the base entirely.
     */
    public static String ensureUrl(final CharSequence url) {
        String validUrl = SpringContext.baseUrl();
        if (StringUtils.isNotBlank(url)) {
            if (StringUtils.startsWithAny(url, "http:", "https:")) {
                // absolute URLs are used as given
                validUrl = url.toString();
            } else {
                validUrl += url;
            }
        }
        return validUrl;
    }

    /**
     * Each verb method below resolves its url through ensureUrl first.
     */
    public static HTTP.HttpRequest get(final CharSequence url) {
        return HTTP.get(ensureUrl(url));
    }

    public static HTTP.HttpRequest post(final CharSequence url) {
        return HTTP.post(ensureUrl(url));
    }

    public static HTTP.HttpRequest put(final CharSequence url) {
        return HTTP.put(ensureUrl(url));
    }

    public static HTTP.HttpRequest delete(final CharSequence url) {
        return HTTP.delete(ensureUrl(url));
    }

    public static HTTP.HttpRequest options(final CharSequence url) {
        return HTTP.options(ensureUrl(url));
    }

    public static HTTP.HttpRequest trace(final CharSequence url) {
        return HTTP.trace(ensureUrl(url));
    }

    public static HTTP.HttpRequest head(final CharSequence url) {
        return HTTP.head(ensureUrl(url));
    }
}
