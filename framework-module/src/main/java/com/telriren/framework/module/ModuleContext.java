package com.telriren.framework.module;

/**
 * Marker interface that acts as a container for handles to various things that
 * a module could need.
 * 
 */
public interface ModuleContext {
}
