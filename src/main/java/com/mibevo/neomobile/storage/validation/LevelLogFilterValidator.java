/*
 * Checks a filter entry by entry against one pattern and rejects it at the first entry that
 * doesn't match.
 */
package com.mibevo.neomobile.storage.validation;

import java.util.regex.Pattern;

/**
 * Accepts a filter of one or more entries separated by spaces, each a log level alone or a level
 * for one category ("level@category"), such as "warning debug@Portal".
 */
public class LevelLogFilterValidator implements LogFilterValidator {

    /**
     * matches() needs the whole entry to fit, so "debug@" and "warn" both fail; a category may
     * hold letters, digits, underscores and dots.
     */
    private static final Pattern ENTRY = Pattern.compile("(fatal|error|warning|info|debug|trace|all)(@[\\w.]+)?");

    @Override
    public boolean isValid(String filter) {
        String trimmed = filter.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        for (String entry : trimmed.split("\\s+")) {
            if (!ENTRY.matcher(entry).matches()) {
                return false;
            }
        }
        return true;
    }
}
