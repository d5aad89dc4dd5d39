package com.example.greeting;

/**
 * What the module shows over JMX; the module service registers each module as an MBean.
 */
public interface GreetingModuleMBean {
    String getSalutation();
}
