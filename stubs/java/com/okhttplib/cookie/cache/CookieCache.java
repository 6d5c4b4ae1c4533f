// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// The cookies a PersistentCookieJar holds in memory.
package com.okhttplib.cookie.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /** Adds the cookies, replacing any held cookie with the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);
}
