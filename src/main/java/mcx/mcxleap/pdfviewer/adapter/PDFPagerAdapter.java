package mcx.mcxleap.pdfviewer.adapter;

/**
 * Field type only: WebViewActivity declares a field of this type and never uses it.
 */
public class PDFPagerAdapter {
}
