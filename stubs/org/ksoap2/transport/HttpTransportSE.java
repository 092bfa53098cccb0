// Stand-in for the org.ksoap2 library (not served by any registry): a small working replacement with only the members this project calls.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a SOAP envelope by HTTP POST (HttpURLConnection) and reads the response into it.
 */
public class HttpTransportSE {
    private static final int TIMEOUT = 20000;

    /** When true, errors about unreadable responses include the response text. */
    public boolean debug;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Posts the envelope with the given SOAP action and parses the response into it
     * (envelope.bodyIn is a SoapFault when the service answers with a Fault).
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(buffer, "UTF-8");
        envelope.write(xw);
        xw.flush();
        byte[] request = buffer.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            if (envelope.getVersion() == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8"
                        + (soapAction != null ? ";action=\"" + soapAction + "\"" : ""));
            } else {
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                String action = soapAction != null ? soapAction : "";
                connection.setRequestProperty("SOAPAction", action.startsWith("\"") ? action : "\"" + action + "\"");
            }
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] response = in != null ? readAll(in) : new byte[0];
            try {
                KXmlParser parser = new KXmlParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(new ByteArrayInputStream(response), null);
                envelope.parse(parser);
            } catch (Exception e) {
                // not a SOAP envelope: report the HTTP status (and the text when debugging)
                String message = "HTTP " + status + " " + connection.getResponseMessage()
                        + " from " + url + ": invalid SOAP response (" + e.getMessage() + ")";
                if (debug)
                    message += "\n" + new String(response, "UTF-8");
                IOException error = new IOException(message);
                error.initCause(e);
                throw error;
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1)
                out.write(chunk, 0, count);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
