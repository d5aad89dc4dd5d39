package com.telriren.framework.moduleproxy.configuration.proxy.generated.http;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The HttpServlet proxy configuration file.
 *        Remote fully qualified JNDI name of the EJB bean.
 *       	URL of the EJB's readObject servlet.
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
 *         &lt;element name="remoteJNDIName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="url" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="debug" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="retryDelay" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="retryCount" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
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
    "remoteJNDIName",
    "url",
    "debug",
    "retryDelay",
    "retryCount"
})
@XmlRootElement(name = "HttpProxyConfiguration")
public class HttpProxyConfiguration {

    // propOrder, not field order, fixes the marshalled element order: remoteJNDIName, url, debug,
    // retryDelay, retryCount. Renaming a field means editing propOrder too.
    @XmlElement(required = true)
    protected String remoteJNDIName;
    // Required like remoteJNDIName, yet nothing in this class checks that it is set or that it is
    // a well-formed URL.
    @XmlElement(required = true)
    protected String url;
    // Optional and held as a plain string rather than a boolean, so the element's text is kept as
    // written.
    protected String debug;
    // Boxed types keep an absent element distinct from zero. A missing retryDelay or retryCount
    // reads back as null, not 0.
    protected Integer retryDelay;
    protected Integer retryCount;

    /**
     * Gets the value of the remoteJNDIName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRemoteJNDIName() {
        return remoteJNDIName;
    }

    /**
     * Sets the value of the remoteJNDIName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRemoteJNDIName(String value) {
        this.remoteJNDIName = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the debug property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDebug() {
        return debug;
    }

    /**
     * Sets the value of the debug property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDebug(String value) {
        this.debug = value;
    }

    /**
     * Gets the value of the retryDelay property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRetryDelay() {
        // Returns null when the element was absent, and unboxing that into an int throws
        // NullPointerException.
        return retryDelay;
    }

    /**
     * Sets the value of the retryDelay property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRetryDelay(Integer value) {
        this.retryDelay = value;
    }

    /**
     * Gets the value of the retryCount property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRetryCount() {
        return retryCount;
    }

    /**
     * Sets the value of the retryCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRetryCount(Integer value) {
        this.retryCount = value;
    }

}
