/*
 * Builds and reads URL strings. A classpath: prefix names a resource found through the thread's
 * context class loader, and any other string goes to java.net.URL. It also recognizes jar URLs and
 * finds the jar file behind them.
 */
package com.obrilio.euphoria.utils;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class URLUtils {

    private static final String CLASSPATH_PREFIX = "classpath:";
    private static final String JAR_URL_SEPARATOR = "!/";

    private URLUtils() {
    }

    public static String getFileURL(String path) {
        return new File(path).toURI().toString();
    }

    /**
     * The URL of the file {@code name} in {@code dir}, empty when there is no such file.
     */
    public static String getURL(File dir, String name) {
        File file = new File(dir, name);
        // Directories and missing files both give the empty string.
        return file.isFile() ? file.toURI().toString() : "";
    }

    public static String getClasspathURL(String name) {
        return CLASSPATH_PREFIX + name;
    }

    public static String getString(String url) throws IOException {
        InputStream stream;
        if (url.startsWith(CLASSPATH_PREFIX)) {
            String name = url.substring(CLASSPATH_PREFIX.length());
            stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            // A missing resource gives FileNotFoundException carrying the full url, as a missing
            // file would.
            if (stream == null) {
                throw new FileNotFoundException(url);
            }
        } else {
            stream = new URL(url).openStream();
        }
        // The stream is closed however reading ends; the whole content is decoded as UTF-8.
        try (InputStream in = stream) {
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        }
    }

    public static boolean isJarURL(URL url) {
        String protocol = url.getProtocol();
        return "jar".equals(protocol) || "zip".equals(protocol) || "wsjar".equals(protocol);
    }

    /**
     * The URL of the jar file itself from a URL to an entry in it.
     */
    public static URL extractJarFileURL(URL jarUrl) throws MalformedURLException {
        String file = jarUrl.getFile();
        // For jar:file:/lib/a.jar!/x/Y.class, getFile gives file:/lib/a.jar!/x/Y.class, cut here
        // to file:/lib/a.jar.
        int separator = file.indexOf(JAR_URL_SEPARATOR);
        String jarFile = separator != -1 ? file.substring(0, separator) : file;
        try {
            return new URL(jarFile);
        } catch (MalformedURLException e) {
            // A remainder with no protocol, e.g. /lib/a.jar, is taken as a local file path.
            return new File(jarFile).toURI().toURL();
        }
    }
}
