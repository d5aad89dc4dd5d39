/*
 * Base class for page bean builders that gives each builder a logger named after its concrete
 * class.
 */
package com.telriren.framework.strutsbase.pagebeans.builders;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BasePageBeanBuilder
    implements PageBeanBuilder {
    protected final Log _log = LogFactory.getLog(getClass());
}
