// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// In-memory cookie set in which a cookie replaces the one with the same name, domain and path.
package com.okhttplib.cookie.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SetCookieCache() {
    }

    private static String keyOf(Cookie cookie) {
        return (cookie.hostOnly() ? "" : ".") + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(keyOf(cookie), cookie);
        }
    }

    /** Iterates over the held cookies; remove() drops one. */
    @Override
    public synchronized Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
