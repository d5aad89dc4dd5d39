/*
 * Marker type for page data beans, which must be Serializable.
 */
package com.telriren.framework.strutsbase.pagebeans;

import java.io.Serializable;

public interface PageBean
    extends Serializable {
}
