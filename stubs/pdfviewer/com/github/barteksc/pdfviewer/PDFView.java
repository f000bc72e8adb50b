/*
 * Stand-in for the PDF renderer library's PDFView (the real one is a native renderer that cannot
 * run here). It renders no pages: load() reads the file at the URI and shows only its file name
 * and size in bytes, or an error text when the file is missing or empty.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public class Configurator {

        private final Uri uri;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            File file = new File(uri.getPath());
            long size = 0;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    size += len;
                }
            } catch (IOException e) {
                size = 0;
            }
            if (size > 0) {
                setText(file.getName() + " \u2014 " + size + " bytes");
            } else {
                setText("Cannot open " + file.getName() + ": the file is missing or empty");
            }
        }
    }
}
