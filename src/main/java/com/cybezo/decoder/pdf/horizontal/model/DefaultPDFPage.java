package com.cybezo.decoder.pdf.horizontal.model;

/**
 * A page drawn in full, with no bounds of its own beyond those of the base class.
 */
public class DefaultPDFPage extends AbsPDFPage {
    //full page draw
}
