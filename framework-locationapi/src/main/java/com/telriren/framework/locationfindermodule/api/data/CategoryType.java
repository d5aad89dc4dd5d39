/*
 * The three category kinds: domestic, international, or mixed.
 */
package com.telriren.framework.locationfindermodule.api.data;

public enum CategoryType {
    domestic, international, mixed
}
