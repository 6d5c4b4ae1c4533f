// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// Where a PersistentCookieJar keeps its cookies between runs.
package com.okhttplib.cookie.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    /** Stores the cookies, replacing stored ones with the same name, domain and path. */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);
}
