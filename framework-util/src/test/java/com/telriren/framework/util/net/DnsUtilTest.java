package com.telriren.framework.util.net;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.ServiceLoader;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telriren.framework.stubs.dns.DnsServerStub;

/** DnsUtil asks the DNS server stand-in on 127.0.0.1 instead of the machine's resolver. */
public class DnsUtilTest {

    /**
     * Read by the factory builder lambda on every context creation to get the stub's port.
     */
    private static DnsServerStub _dns;

    @BeforeClass
    public static void startDns() throws Exception {
        _dns = new DnsServerStub("shop.test. A 127.0.0.5\n"
                + "shop.test. MX 10 mx1.shop.test.\n"
                + "shop.test. TXT v=spf1 -all\n"
                + "www.shop.test. CNAME shop.test.\n");
        // The factory DnsUtil names is used as it is, but pointed at the stand-in's port.
        NamingManager.setInitialContextFactoryBuilder(env -> e -> {
            // The environment is copied so the PROVIDER_URL override does not change the caller's
            // table.
            Hashtable<Object, Object> copy = new Hashtable<Object, Object>(e);
            copy.put(Context.PROVIDER_URL, "dns://127.0.0.1:" + _dns.getPort());
            // The provider whose class name equals INITIAL_CONTEXT_FACTORY is chosen; if none
            // matches, a NamingException names the missing factory.
            for (InitialContextFactory factory : ServiceLoader.load(InitialContextFactory.class)) {
                if (factory.getClass().getName().equals(e.get(Context.INITIAL_CONTEXT_FACTORY)))
                    return factory.getInitialContext(copy);
            }
            throw new NamingException("No factory " + e.get(Context.INITIAL_CONTEXT_FACTORY));
        });
    }

    @AfterClass
    public static void stopDns() {
        _dns.close();
    }

    @Test
    public void readsRecordsOfTheAskedTypes() throws Exception {
        Attributes attributes = DnsUtil.getDnsRecordAttributes("shop.test", Arrays.asList("A", "MX"));
        assertEquals("127.0.0.5", attributes.get("A").get());
        assertEquals("10 mx1.shop.test.", attributes.get("MX").get());
        // Only the asked types come back, so the TXT record at the same name is absent.
        assertNull(attributes.get("TXT"));
        // No list asks for every record type.
        Attributes all = DnsUtil.getDnsRecordAttributes("shop.test", null);
        assertEquals("\"v=spf1 -all\"", all.get("TXT").get()); // the JDK quotes text with spaces
        assertEquals(3, all.size());
        assertEquals("shop.test.", DnsUtil.getDnsRecordAttributes("www.shop.test", Arrays.asList("CNAME")).get("CNAME").get());
    }

    @Test
    public void hasDnsRecordOnlyForPresentTypes() {
        assertTrue(DnsUtil.hasDnsRecord("shop.test", "MX"));
        // hasDnsRecord answers false rather than throwing for an absent type, an unknown domain or
        // an empty type.
        assertFalse(DnsUtil.hasDnsRecord("shop.test", "NS"));
        assertFalse(DnsUtil.hasDnsRecord("nowhere.test", "A"));
        assertFalse(DnsUtil.hasDnsRecord("shop.test", ""));
    }

    @Test
    public void unknownDomainThrowsAndEmptyDomainGivesNull() throws Exception {
        try {
            DnsUtil.getDnsRecordAttributes("nowhere.test", Arrays.asList("A"));
            fail();
        } catch (NameNotFoundException expected) {
        }
        // A null or empty domain yields null, whereas an unknown domain throws
        // NameNotFoundException.
        assertNull(DnsUtil.getDnsRecordAttributes(null, null));
        assertNull(DnsUtil.getDnsRecordAttributes("", Arrays.asList("A")));
    }
}
