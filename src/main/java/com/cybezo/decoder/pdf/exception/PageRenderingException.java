/*
 * Wraps a page's open or render failure, naming the page and keeping the cause.
 */
package com.cybezo.decoder.pdf.exception;

/**
 * A page could not be opened or rendered.
 */
public class PageRenderingException extends Exception {
    public PageRenderingException(int page, Throwable cause) {
        super("page " + page + " can not be rendered", cause);
    }
}
