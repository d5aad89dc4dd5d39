package com.telriren.framework.moduleproxy.configuration.proxy.generated.caching;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The caching proxy configuration file.
 *          Contains list of remote configuration files.
 * 
 * <p class="MsoNormal">Java class for anonymous complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="cacheConfiguration" type="{}CacheConfigurationFile" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cacheConfiguration"
})
@XmlRootElement(name = "CachingProxyConfiguration")
public class CachingProxyConfiguration {

    // The schema asks for at least one cacheConfiguration element. The field still stays null
    // until the getter is called or a document containing the element is unmarshalled.
    @XmlElement(required = true)
    protected List<CacheConfigurationFile> cacheConfiguration;

    /**
     * Gets the value of the cacheConfiguration property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cacheConfiguration property.</p>
     * 
     * <p>
     * For example, to add a new item, do as follows:</p>
     * <pre>
     *    getCacheConfiguration().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CacheConfigurationFile }
     * 
     * 
     */
    public List<CacheConfigurationFile> getCacheConfiguration() {
        // Callers never get null. With no entries they get an empty mutable list, which is kept in
        // the field, so anything added to it later is part of this object.
        if (cacheConfiguration == null) {
            cacheConfiguration = new ArrayList<CacheConfigurationFile>();
        }
        return this.cacheConfiguration;
    }

}
