/*
 * Paging styles that PagingInfo derives: none, row offset, page number and next-page token.
 */
package dratalix.phoenix6_00_1096.api.core;

public enum PagingMode {
    NONE,
    OFFSET,
    PAGE,
    TOKEN,
}
