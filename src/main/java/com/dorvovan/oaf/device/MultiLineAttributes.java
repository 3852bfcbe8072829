/*
 * Bundles a display timeout in seconds with an array of lines, each placing its text at a line and
 * column in a font size. Every value is final and fixed at construction.
 */
package com.dorvovan.oaf.device;

/**
 * Lines to show on the reader's screen for timeout seconds.
 */
public class MultiLineAttributes {
    private final int timeout;
    private final MultiLineAttribute[] attributes;

    public MultiLineAttributes(int timeout, MultiLineAttribute[] attributes) {
        this.timeout = timeout;
        // The array is kept as passed, not copied, so later changes the caller makes to its
        // elements show through getAttributes.
        this.attributes = attributes;
    }

    public int getTimeout() {
        return timeout;
    }

    public MultiLineAttribute[] getAttributes() {
        return attributes;
    }

    /**
     * One line of text at line/column in a font size.
     */
    public static class MultiLineAttribute {
        /**
         * Line and column give the text's position on the reader's screen; font selects its size.
         */
        private final int line;
        private final int column;
        private final int font;
        private final String text;

        public MultiLineAttribute(int line, int column, int font, String text) {
            this.line = line;
            this.column = column;
            this.font = font;
            this.text = text;
        }

        public int getLine() {
            return line;
        }

        public int getColumn() {
            return column;
        }

        public int getFont() {
            return font;
        }

        public String getText() {
            return text;
        }
    }
}
