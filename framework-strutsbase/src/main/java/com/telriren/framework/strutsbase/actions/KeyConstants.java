package com.telriren.framework.strutsbase.actions;

/**
 * Constants interface for referencing struts session objects both on page and in session scope.
 */
public interface KeyConstants {

    /**
     * Attribute names shared across request and session scope by FrameworkAction.
     */
    String PAGE_BEAN = "pagebean";
    String PREVIOUS_PAGE_BEAN = "previouspagebean";
    String XXI_SESSION = "xxisession";
}
