/*
 * Declares an empty final class with no fields or methods.
 */
package com.welvetro.access.model.epg;

public final class ChannelEvent$$ExternalSyntheticBackport0 {
}
