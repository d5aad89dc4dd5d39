/*
 * Checks InputStreamLocator's two lookup orders against the test classpath and an HttpServer on
 * 127.0.0.1. inputAsResourceOrURL prefers the classpath resource, and inputAsURLOrResource prefers
 * the configuration URL. A host argument, or a stored host override, is sent as a host query
 * parameter. The server echoes the request URI, so each result shows which source served it and
 * what was asked for.
 */
package com.telriren.framework.util.streams;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Streams from the classpath and from a configuration URL served on 127.0.0.1. */
public class InputStreamLocatorTest {

    private static HttpServer _http;
    private static String _url;

    @BeforeClass
    public static void startHttp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build _url.
        _http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with the request URI; files named missing* are not found.
        _http.createContext("/cfg", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = ("served " + exchange.getRequestURI()).getBytes("UTF-8");
                boolean found = !exchange.getRequestURI().getPath().contains("missing");
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(found ? body : new byte[0]);
                out.close();
            }
        });
        _http.start();
        _url = "http://127.0.0.1:" + _http.getAddress().getPort() + "/cfg";
    }

    @AfterClass
    public static void stopHttp() {
        _http.stop(0);
    }

    private static String read(InputStream in) throws Exception {
        assertNotNull(in);
        // The \\A delimiter makes next() return the whole stream as one token.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.next();
        scanner.close();
        return text;
    }

    @Test
    public void findsClasspathFirstOrUrlFirst() throws Exception {
        assertTrue(read(InputStreamLocator.inputAsResourceOrURL(_url, "log4j.xml")).startsWith("<?xml"));
        // log4j.xml exists both on the classpath and at the URL, so these two calls show each
        // method's preferred source.
        assertEquals("served /cfg/log4j.xml", read(InputStreamLocator.inputAsURLOrResource(_url, "log4j.xml")));
        // app.xml is served from the URL here, with the host argument carried as a query
        // parameter.
        assertEquals("served /cfg/app.xml?host=web2", read(InputStreamLocator.inputAsResourceOrURL(_url, "app.xml", "web2")));
        // A 404 from the URL falls back to the classpath copy.
        assertTrue(read(InputStreamLocator.inputAsURLOrResource(_url + "/missing", "log4j.xml")).startsWith("<?xml"));
        assertNull(InputStreamLocator.inputAsResourceOrURL(_url, "missing.xml"));
        // Null comes back when the URL answers 404 and there is no classpath copy, and also when
        // there is no URL at all.
        assertNull(InputStreamLocator.inputAsResourceOrURL(null, "app.xml"));
    }

    @Test
    public void usesStoredUrlAndHostOverride() throws Exception {
        InputStreamLocator.setConfigurationURL(_url);
        InputStreamLocator.setHostOverride("web3");
        try {
            assertEquals("served /cfg/app.xml?host=web3", read(InputStreamLocator.inputAsResourceOrURL("app.xml")));
            assertEquals("served /cfg/log4j.xml?host=web3", read(InputStreamLocator.inputAsURLOrResource("log4j.xml")));
        } finally {
            // Both statics are cleared so that later tests see no stored URL or host override.
            InputStreamLocator.setConfigurationURL(null);
            InputStreamLocator.setHostOverride(null);
        }
    }
}
