package com.telriren.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Posts a text message to a URL and returns the body of the reply. With cookies in use, the
 * cookies the server sets are kept and sent back with every later message (for example a
 * session cookie).
 */
public class HTTPCommunicator {

    private static final Log _log = LogFactory.getLog(HTTPCommunicator.class);

    private String _contentType;
    private URL _url;
    private boolean _useCookie;
    /**
     * Cookie name to "name=value", in the order the server first set them.
     */
    private final Map<String, String> _cookies = new LinkedHashMap<String, String>();

    public void setContentType(String contentType) {
        _contentType = contentType;
    }

    public void setUrl(URL url) {
        _url = url;
    }

    public void setUseCookie(boolean useCookie) {
        _useCookie = useCookie;
    }

    /**
     * Throws IOException when the connection fails or the reply status is not 2xx.
     */
    public String sendMessage(String message) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (_contentType != null) {
                connection.setRequestProperty("Content-Type", _contentType + "; charset=UTF-8");
            }
            if (_useCookie) {
                String cookieHeader = getCookieHeader();
                if (cookieHeader != null) {
                    connection.setRequestProperty("Cookie", cookieHeader);
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(message.getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + _url);
            }
            if (_useCookie) {
                keepCookies(connection.getHeaderFields().get("Set-Cookie"));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int nbytes;
            while ((nbytes = in.read(buffer)) > 0) {
                reply.write(buffer, 0, nbytes);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private synchronized String getCookieHeader() {
        if (_cookies.isEmpty()) {
            return null;
        }
        StringBuilder header = new StringBuilder();
        for (String cookie : _cookies.values()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie);
        }
        return header.toString();
    }

    private synchronized void keepCookies(List<String> setCookies) {
        if (setCookies == null) {
            return;
        }
        for (String setCookie : setCookies) {
            // "JSESSIONID=abc; Path=/" keeps "JSESSIONID=abc"; the attributes are not sent back.
            String cookie = setCookie.split(";", 2)[0].trim();
            int equals = cookie.indexOf('=');
            if (equals > 0) {
                _cookies.put(cookie.substring(0, equals), cookie);
                if (_log.isDebugEnabled()) {
                    _log.debug("Keeping cookie " + cookie + " from " + _url);
                }
            }
        }
    }
}
