/*
 * The kinds of content that ContentItem reads from content_type.
 */
package com.cymevia.general.enums;

public enum ContentType {
    PROMOTED_PLAY_APPLICATION,
    HTML,
    ROVIO_ITEM
}
