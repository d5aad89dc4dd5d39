package com.telriren.framework.util.net;

import java.net.IDN;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributeIdentifierException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lookup and return DNS records for a give domain name
 * 
 * DNS Record Types
 * ----------------
 * NS    - an authoritative name server
 * MD    - a mail destination (Obsolete - use MX)
 * MF    - a mail forwarder (Obsolete - use MX)
 * CNAME - the canonical name for an alias
 * SOA   - marks the start of a zone of authority
 * MB    - a mailbox domain name (EXPERIMENTAL)
 * MG    - a mail group member (EXPERIMENTAL)
 * MR    - a mail rename domain name (EXPERIMENTAL)
 * NULL  - a null RR (EXPERIMENTAL)
 * WKS   - a well known service description
 * PTR   - a domain name pointer
 * HINFO - host information
 * MINFO - mailbox or mail list information
 * MX    - mail exchange
 * TXT   - text strings
 *  
 */
public class DnsUtil {
 
    private static Log _log = LogFactory.getLog(DnsUtil.class);

    /**
     * Just client responsibility to clean up when querying multiple dns servers
     */
    static protected DirContext getDirContext() throws NamingException {
        // The "dns:" URL names no server, so the JDK DNS provider chooses which servers to ask.
        Hashtable<String, String> environment = new Hashtable<String, String>(2);

        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        environment.put(Context.PROVIDER_URL, "dns:");
        return new InitialDirContext(environment);
    }

    /**
     * Query DNS server for the domain/record-type attributes
     *
     * @param domainName
     * @param dnsRecordTypes Text strings like A, NS, MX (use 'dig'). Is null then query all records
     * @return NULL if domain name is null or empty.
     */
    static public Attributes getDnsRecordAttributes(String domainName,
                                                    List<String> dnsRecordTypes) throws NamingException {
        Attributes attributes = null;
        String[] attributeIds = null;
        
        // Null or empty names return null without any lookup, so callers must handle null as well
        // as exceptions.
        if (domainName == null || domainName.isEmpty())
            return null;
        
        // An empty list is treated like null: null attribute ids ask for every record type.
        if (dnsRecordTypes != null && !dnsRecordTypes.isEmpty())
            attributeIds = dnsRecordTypes.toArray(new String[dnsRecordTypes.size()]);
        
        //If unicode convert to ascii
        if (IDN.toUnicode(domainName).equals(domainName))
            domainName = IDN.toASCII(domainName);
        
        DirContext context = null;
        try {
            // Each call opens a new context and closes it when done.
            context = getDirContext();
            attributes = context.getAttributes(domainName, attributeIds);

            // The message is built only when debug is on, to avoid string work on every lookup.
            if (_log.isDebugEnabled()) {
    
                StringBuilder sb = new StringBuilder("DNS record attributes:");
                sb.append(" domainName=").append(domainName);
                // The requested types are printed only when a list was given; otherwise "All" is
                // shown.
                sb.append(" dnsRecordTypes=").
                    append(attributeIds != null ? dnsRecordTypes.toString() : "\"All\"");
                sb.append(" attributes=").
                    append(attributes != null ? attributes : "No attributes");
                _log.debug(sb.toString());
            }
            
        } catch (NameNotFoundException ex) {
            
            // Each failure is logged at warn with the domain and types, then rethrown unchanged.
            StringBuilder sb = new StringBuilder("Invalid or non-existent domain name:");
            sb.append(" domainName=").append(domainName);
            sb.append(" dnsRecordTypes=").
                append(attributeIds != null ? dnsRecordTypes.toString() : "\"All\"");
            sb.append(" cause=").append(ex.getMessage());
            _log.warn(sb.toString());
            throw ex;
        } catch (InvalidAttributeIdentifierException ex) {
            
            StringBuilder sb = new StringBuilder("Invalid DNS record type:");
            sb.append(" domainName=").append(domainName);
            sb.append(" dnsRecordTypes=").
                append(attributeIds != null ? dnsRecordTypes.toString() : "\"All\"");
            sb.append(" cause=").append(ex.getMessage());
            _log.warn(sb.toString());
            throw ex;
        } catch (NamingException ex) {
            
            // The subclass catches above must stay before this one: Java rejects a subclass catch
            // placed after its superclass.
            StringBuilder sb = new StringBuilder("Failed to lookup DNS record type attributes:");
            sb.append(" domainName=").append(domainName);
            sb.append(" dnsRecordTypes=").
                append(attributeIds != null ? dnsRecordTypes.toString() : "\"All\"");
            sb.append(" cause=").append(ex.getMessage());
            _log.warn(sb.toString());
            throw ex;
        } finally {
            if (context != null)
                context.close();
        }
        
        return attributes;
    }
    
    /**
     * True only when the lookup returns at least one value of that type. A null or empty type or
     * domain, or any lookup failure, gives false.
     */
    static public boolean hasDnsRecord(String domainName, String dnsRecordType) {
        boolean hasDnsRecordAttribute = false;
        
        if (dnsRecordType == null || dnsRecordType.isEmpty())
            return false;
        
        try {
            
            Attributes attributes = getDnsRecordAttributes(domainName, Arrays.asList(dnsRecordType));
            
            if (attributes != null) {
                
                Attribute attribute = attributes.get(dnsRecordType);
    
                if (attribute != null)
                    hasDnsRecordAttribute = attribute.size() > 0;
            }            
        } catch (NamingException ex) { //Log is already handled in getDnsRecordAttributes()
        }
        
        return hasDnsRecordAttribute;
    }

    /**
     * Protected so the class is used through its static methods while still allowing subclasses.
     */
    protected DnsUtil() {
    
    }

    /**
     * Manual check that needs network access: prints all records, then the listed types, then one
     * existence check per type.
     */
    static public void main(String args[]) {
        
        try {
            List<String> recordTypes = new ArrayList<String>(Arrays.asList("A","MX","SRV","PTR","NS"));
            String domainName = "yahoo.com";
            Attributes attributes = null;
            
            attributes = getDnsRecordAttributes(domainName, null);
            System.out.println("All attributes: " + attributes);
            
            attributes = getDnsRecordAttributes(domainName, recordTypes);
            System.out.println(recordTypes.toString() + " attributes: "+  attributes);
            
            for (String recordType : recordTypes) {
                boolean hasDnsRecord = hasDnsRecord(domainName, recordType);
                System.out.println(domainName + " : " + recordType + " : hasDnsRecord=" + hasDnsRecord);
            }
            

        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }
}
