/*
 * Contract for building the PageBean that a page displays from a StrutsSession. Failures are
 * reported as SystemError or SystemException.
 */
package com.telriren.framework.strutsbase.pagebeans.builders;

import com.telriren.framework.strutsbase.pagebeans.PageBean;
import com.telriren.framework.strutsbase.sessions.StrutsSession;
import com.telriren.framework.strutsresources.exceptions.SystemError;
import com.telriren.framework.strutsresources.exceptions.SystemException;

public interface PageBeanBuilder {
    public PageBean buildPageBean(StrutsSession session) throws SystemError, SystemException;
}
