/*
 * Base class for form validators that gives each validator a logger named after its concrete
 * class.
 */
package com.telriren.framework.strutsbase.validators;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseFormValidator
    implements FormValidator {
    protected final Log _log = LogFactory.getLog(getClass());
}
