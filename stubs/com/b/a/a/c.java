/*
 * Stand-in for the callback of an unknown HTTP downloader that the app uses under shrunk names
 * (com.b.a.a). a(byte[]) gets a successful body, a() any failure; both arrive on the main thread.
 */
package com.b.a.a;

public interface c {
    void a();

    void a(byte[] bytes);
}
