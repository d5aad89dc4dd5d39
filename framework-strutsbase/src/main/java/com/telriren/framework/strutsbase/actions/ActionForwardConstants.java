package com.telriren.framework.strutsbase.actions;

/**
 * Defines constants for action forwards that map into the struts config.
 * Intended to help eliminate hard code literals.
 * 
 */
public interface ActionForwardConstants {

  // Standard action forwards
  public static final String SUCCESS = "success";
  /**
   * ROLLBACK and RESTART are what the BaseAction error handlers forward to. ROLLBACK also restores
   * the previous page bean.
   */
  public static final String ROLLBACK = "rollback";
  public static final String RESTART = "restart";
  public static final String AUTHENTICATE = "authenticate";
}
