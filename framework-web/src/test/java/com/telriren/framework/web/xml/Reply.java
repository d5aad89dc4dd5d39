package com.telriren.framework.web.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** The response message of the greeting service. */
@XmlRootElement(name = "reply")
@XmlAccessorType(XmlAccessType.FIELD)
public class Reply {
	public String text;
}
