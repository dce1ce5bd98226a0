package ru.calvinix.app;

import java.nio.file.Paths;

import site.BookSite;

/**
 * Starts the book site stand-in (stubs/site) once per test JVM, on 127.0.0.1:443 (needs root);
 * a shutdown hook stops it. Robolectric loads this class once per sandbox, so "started" is kept
 * in a system property, which the whole JVM shares.
 */
public final class TestSite {

    private TestSite() {}

    public static synchronized void start() throws Exception {
        if (System.getProperty("testsite.started") != null) return;
        BookSite site = BookSite.start(Paths.get("stubs/site/books.txt"), Paths.get("target/site/server.p12"), "changeit".toCharArray());
        Runtime.getRuntime().addShutdownHook(new Thread(site::stop));
        System.setProperty("testsite.started", "true");
    }
}
