/*
 * Supplies an identifier and a search term, both as plain strings.
 */
package com.velviren.app.ui.common;

public interface Searchable {
    String getSearchId();

    String getSearchTerm();
}
