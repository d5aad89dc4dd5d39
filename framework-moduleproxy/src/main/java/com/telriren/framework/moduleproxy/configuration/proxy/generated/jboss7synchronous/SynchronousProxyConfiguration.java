package com.telriren.framework.moduleproxy.configuration.proxy.generated.jboss7synchronous;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *        Remote host of the EJB bean.
 *        Remote application name.
 *        Remote module name.
 *        Remote distinct name for a deployment unit.
 *        Remote name of the EJB name of a bean.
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
 *         &lt;element name="host" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="appName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="moduleName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="distinctName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="beanName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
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
    "host",
    "appName",
    "moduleName",
    "distinctName",
    "beanName",
    "allowDeferredRemoteEjbConnect"
})
@XmlRootElement(name = "SynchronousProxyConfiguration")
public class SynchronousProxyConfiguration {

    // The five string elements are all required by the schema, but this class does not enforce it.
    // A bean built in code can hold nulls that surface only under validation or when the values
    // are used.
    @XmlElement(required = true)
    protected String host;
    @XmlElement(required = true)
    protected String appName;
    @XmlElement(required = true)
    protected String moduleName;
    // An empty element satisfies the schema and unmarshals to an empty string, not null.
    @XmlElement(required = true)
    protected String distinctName;
    @XmlElement(required = true)
    protected String beanName;
    // Optional and boxed: an absent element leaves it null, which is not the same as false.
    // Callers must decide what null means before unboxing.
    protected Boolean allowDeferredRemoteEjbConnect;

    /**
     * Gets the value of the host property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHost(String value) {
        this.host = value;
    }

    /**
     * Gets the value of the appName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the value of the appName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAppName(String value) {
        this.appName = value;
    }

    /**
     * Gets the value of the moduleName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Sets the value of the moduleName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModuleName(String value) {
        this.moduleName = value;
    }

    /**
     * Gets the value of the distinctName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDistinctName() {
        return distinctName;
    }

    /**
     * Sets the value of the distinctName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDistinctName(String value) {
        this.distinctName = value;
    }

    /**
     * Gets the value of the beanName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBeanName() {
        return beanName;
    }

    /**
     * Sets the value of the beanName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBeanName(String value) {
        this.beanName = value;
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
        // java.beans.Introspector accepts an is-prefixed getter only for primitive boolean.
        // Introspection therefore sees this property as write-only.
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
