/*
 * Serializable marker for objects that page beans hold for display.
 */
package com.telriren.framework.strutsbase.pagebeans.components;

import java.io.Serializable;

public interface DisplayObject
    extends Serializable {
}
