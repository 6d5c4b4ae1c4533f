// Stand-in for the okhttplib library (com.okhttplib), which no registry serves; not the real one.
// Supertype of the request callbacks.
package com.okhttplib.callback;

public interface BaseCallback {
}
