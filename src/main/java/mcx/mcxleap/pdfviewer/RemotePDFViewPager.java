package mcx.mcxleap.pdfviewer;

/**
 * Field type only: WebViewActivity declares a field of this type and never uses it.
 */
public class RemotePDFViewPager {
}
