/*
 * Stand-in for the PDF renderer library's scroll handle: the PDFView stand-in takes it and does
 * nothing with it.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
