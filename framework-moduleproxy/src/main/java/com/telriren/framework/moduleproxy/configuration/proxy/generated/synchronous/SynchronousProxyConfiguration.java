package com.telriren.framework.moduleproxy.configuration.proxy.generated.synchronous;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p class="MsoNormal">Java class for anonymous complex type.</p>
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="initialContextFactory" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="providerUrl" type="{http://www.w3.org/2001/XMLSchema}string" default=""/&gt;
 *         &lt;element name="urlPackagePrefixes" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="jndiName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="ejbHomeInterface" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="partitionName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="discoveryGroup" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="discoveryPort" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="allowDeferredRemoteEjbConnect" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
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
    "initialContextFactory",
    "providerUrl",
    "urlPackagePrefixes",
    "jndiName",
    "ejbHomeInterface",
    "partitionName",
    "discoveryGroup",
    "discoveryPort",
    "allowDeferredRemoteEjbConnect"
})
@XmlRootElement(name = "SynchronousProxyConfiguration")
public class SynchronousProxyConfiguration {

    // Every field must appear in propOrder. Adding a field here without listing it there makes
    // JAXB reject the class when the context is built.
    @XmlElement(required = true)
    protected String initialContextFactory;
    // The default applies only when unmarshalling an element that is present but empty; it then
    // reads as an empty string. When the element is missing, or the object is built in code, the
    // field stays null.
    @XmlElement(required = true, defaultValue = "")
    protected String providerUrl;
    @XmlElement(required = true)
    protected String urlPackagePrefixes;
    // jndiName and ejbHomeInterface are plain strings. Nothing here checks that they name
    // something that can be looked up or loaded.
    @XmlElement(required = true)
    protected String jndiName;
    @XmlElement(required = true)
    protected String ejbHomeInterface;
    // partitionName, discoveryGroup and discoveryPort are optional and stay null when absent.
    // discoveryPort is held as text, so it is not checked as a number here.
    protected String partitionName;
    protected String discoveryGroup;
    protected String discoveryPort;
    // Boxed: an absent element reads back as null, not false.
    protected Boolean allowDeferredRemoteEjbConnect;

    /**
     * Gets the value of the initialContextFactory property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    /**
     * Sets the value of the initialContextFactory property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInitialContextFactory(String value) {
        this.initialContextFactory = value;
    }

    /**
     * Gets the value of the providerUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProviderUrl() {
        // May return null despite the empty-string default, either when the element is absent or
        // when the object was built in code.
        return providerUrl;
    }

    /**
     * Sets the value of the providerUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProviderUrl(String value) {
        this.providerUrl = value;
    }

    /**
     * Gets the value of the urlPackagePrefixes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrlPackagePrefixes() {
        return urlPackagePrefixes;
    }

    /**
     * Sets the value of the urlPackagePrefixes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrlPackagePrefixes(String value) {
        this.urlPackagePrefixes = value;
    }

    /**
     * Gets the value of the jndiName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJndiName() {
        return jndiName;
    }

    /**
     * Sets the value of the jndiName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJndiName(String value) {
        this.jndiName = value;
    }

    /**
     * Gets the value of the ejbHomeInterface property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEjbHomeInterface() {
        return ejbHomeInterface;
    }

    /**
     * Sets the value of the ejbHomeInterface property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEjbHomeInterface(String value) {
        this.ejbHomeInterface = value;
    }

    /**
     * Gets the value of the partitionName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPartitionName() {
        return partitionName;
    }

    /**
     * Sets the value of the partitionName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPartitionName(String value) {
        this.partitionName = value;
    }

    /**
     * Gets the value of the discoveryGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDiscoveryGroup() {
        return discoveryGroup;
    }

    /**
     * Sets the value of the discoveryGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDiscoveryGroup(String value) {
        this.discoveryGroup = value;
    }

    /**
     * Gets the value of the discoveryPort property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDiscoveryPort() {
        return discoveryPort;
    }

    /**
     * Sets the value of the discoveryPort property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDiscoveryPort(String value) {
        this.discoveryPort = value;
    }

    /**
     * Gets the value of the allowDeferredRemoteEjbConnect property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllowDeferredRemoteEjbConnect() {
        // Introspector sees an is-prefixed getter only for primitive boolean, so this property
        // shows as write-only to bean introspection.
        return allowDeferredRemoteEjbConnect;
    }

    /**
     * Sets the value of the allowDeferredRemoteEjbConnect property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllowDeferredRemoteEjbConnect(Boolean value) {
        this.allowDeferredRemoteEjbConnect = value;
    }

}
