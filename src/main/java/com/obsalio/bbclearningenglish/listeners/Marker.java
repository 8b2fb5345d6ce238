package com.obsalio.bbclearningenglish.listeners;

/**
 * Marker interface with no methods.
 */
public interface Marker {
}
