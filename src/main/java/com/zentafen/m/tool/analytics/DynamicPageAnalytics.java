/*
 * Lets an annotated page supply its analytics id and name at runtime instead of fixing them in the
 * annotation.
 */
package com.zentafen.m.tool.analytics;

public interface DynamicPageAnalytics {
    String getPageId();
    String getPageName();
}
