/*
 * Keeps one BookSite per JVM using system-property state. start does nothing while the flag is
 * set. stop removes the server and the flag, so the next start builds a new server.
 */
package ru.calvinix.app;

import java.nio.file.Paths;

import site.BookSite;

/**
 * Starts the book site stand-in (stubs/site) once per test JVM, on 127.0.0.1:443 (needs root);
 * a shutdown hook stops it. Robolectric loads this class once per sandbox, so "started" and the
 * server are kept in the system properties, which the whole JVM shares.
 */
public final class TestSite {

    private TestSite() {}

    public static synchronized void start() throws Exception {
        if (System.getProperty("testsite.started") != null) return;
        BookSite site = BookSite.start(Paths.get("stubs/site/books.txt"), Paths.get("target/site/server.p12"), "changeit".toCharArray());
        Runtime.getRuntime().addShutdownHook(new Thread(site::stop));
        System.getProperties().put("testsite.site", site);
        System.setProperty("testsite.started", "true");
    }

    /** Takes the site down, as when the phone is offline, until the next start(). */
    public static synchronized void stop() throws Exception {
        Object site = System.getProperties().remove("testsite.site");
        // The call goes through reflection because the stored server may come from another
        // sandbox's class loader, where a cast to BookSite would fail.
        site.getClass().getMethod("stop").invoke(site);
        System.clearProperty("testsite.started");
    }
}
