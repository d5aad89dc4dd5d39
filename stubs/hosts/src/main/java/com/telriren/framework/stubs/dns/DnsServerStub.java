/*
 * Stand-in for a DNS server, on a port of its own on 127.0.0.1; the JDK DNS provider asks it when
 * given the provider URL dns://127.0.0.1:port. It answers UDP queries from the zone it is given,
 * one record a line: "name TYPE data", e.g.
 * "mail.test. MX 10 mx.mail.test.". Types: A, AAAA, NS, CNAME, PTR, MX, TXT, SRV; ANY asks all.
 */
package com.telriren.framework.stubs.dns;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DnsServerStub implements Runnable {

    private static final Log _log = LogFactory.getLog(DnsServerStub.class);

    private static final int ANY = 255;

    /** Type name to {code, rdata layout}: a address, n name, s 16-bit number, t text. */
    private static final Map<String, Object[]> TYPES = new HashMap<String, Object[]>();

    static {
        TYPES.put("A", new Object[] { 1, "a" });
        TYPES.put("NS", new Object[] { 2, "n" });
        TYPES.put("CNAME", new Object[] { 5, "n" });
        TYPES.put("PTR", new Object[] { 12, "n" });
        TYPES.put("MX", new Object[] { 15, "sn" });
        TYPES.put("TXT", new Object[] { 16, "t" });
        TYPES.put("AAAA", new Object[] { 28, "a" });
        TYPES.put("SRV", new Object[] { 33, "sssn" });
    }

    /** Lower-case name without the final dot to its records: {type code, rdata}. */
    private final Map<String, List<Object[]>> _zone = new HashMap<String, List<Object[]>>();
    private final DatagramSocket _socket;

    public DnsServerStub(String zone) throws IOException {
        for (String line : zone.split("\n")) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 3) {
                continue;
            }
            Object[] type = TYPES.get(parts[1].toUpperCase());
            if (type == null) {
                throw new IllegalArgumentException("Unsupported record type: " + line);
            }
            List<Object[]> records = _zone.get(key(parts[0]));
            if (records == null) {
                records = new ArrayList<Object[]>();
                _zone.put(key(parts[0]), records);
            }
            records.add(new Object[] { type[0], rdata((String) type[1], parts[2]) });
        }
        _socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this, "DNS server stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return _socket.getLocalPort();
    }

    public void close() {
        _socket.close();
    }

    public void run() {
        byte[] buffer = new byte[512];
        while (!_socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                _socket.receive(packet);
                byte[] reply = answer(buffer, packet.getLength());
                _socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!_socket.isClosed()) {
                    _log.warn("DNS query failed: " + e.getMessage(), e);
                }
            }
        }
    }

    /** Builds the reply: header, the question as asked, then the matching records. */
    byte[] answer(byte[] query, int length) throws IOException {
        StringBuilder name = new StringBuilder();
        int pos = 12;
        while (query[pos] != 0) {
            int label = query[pos] & 0xff;
            name.append(name.length() > 0 ? "." : "").append(new String(query, pos + 1, label, "US-ASCII"));
            pos += label + 1;
        }
        int qtype = ((query[pos + 1] & 0xff) << 8) | (query[pos + 2] & 0xff);
        int questionEnd = pos + 5;
        List<Object[]> records = _zone.get(key(name.toString()));
        List<Object[]> answers = new ArrayList<Object[]>();
        if (records != null) {
            for (Object[] record : records) {
                if (qtype == ANY || qtype == (Integer) record[0]) {
                    answers.add(record);
                }
            }
        }
        _log.debug("DNS query " + name + " type " + qtype + ": " + answers.size() + " answers");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(query, 0, 2);
        // Response, authoritative, recursion desired copied from the query; NXDOMAIN for an unknown name.
        out.writeShort(0x8400 | (query[2] & 0x01) << 8 | (records == null ? 3 : 0));
        out.writeShort(1);
        out.writeShort(answers.size());
        out.writeInt(0);
        out.write(query, 12, questionEnd - 12);
        for (Object[] record : answers) {
            out.writeShort(0xc00c); // pointer to the name in the question
            out.writeShort((Integer) record[0]);
            out.writeShort(1); // class IN
            out.writeInt(300);
            byte[] data = (byte[]) record[1];
            out.writeShort(data.length);
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] rdata(String layout, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] fields = layout.equals("t") ? new String[] { text } : text.trim().split("\\s+");
        for (int i = 0; i < layout.length(); i++) {
            switch (layout.charAt(i)) {
            case 'a':
                out.write(InetAddress.getByName(fields[i]).getAddress()); // literal only, no lookup
                break;
            case 's':
                out.writeShort(Integer.parseInt(fields[i]));
                break;
            case 't':
                byte[] chars = fields[i].getBytes("UTF-8");
                out.writeByte(chars.length);
                out.write(chars);
                break;
            default:
                for (String label : key(fields[i]).split("\\.")) {
                    out.writeByte(label.length());
                    out.writeBytes(label);
                }
                out.writeByte(0);
            }
        }
        return bytes.toByteArray();
    }

    private static String key(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".") ? lower.substring(0, lower.length() - 1) : lower;
    }
}
