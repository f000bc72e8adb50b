/*
 * Shows a PDF stored on the device. The launching intent supplies the file path, the display name
 * and an optional notification id. The activity dismisses that notification and shows the name in
 * the toolbar. It then loads the file into a PDFView with annotation rendering, a draggable scroll
 * handle and spacing of 10 between pages.
 */
package mcx.mcxleap.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import mcx.mcxleap.R;

public class PdfViewActivity extends AppCompatActivity{
    String path;
    String fileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if(intent!=null){
            path=intent.getStringExtra("path");
            fileName=intent.getStringExtra("fileName");
            Log.d("pdf view activity", "onCreate: "+fileName);
            // getIntExtra returns the default 0 when the extra is absent, so 0 is read as "no
            // notification to dismiss".
            int notificationId = intent.getIntExtra("notificationId",0);
            if(notificationId!=0){
                NotificationManagerCompat.from(this).cancel(notificationId);
            }

        }
        setContentView(R.layout.activity_pdf_view);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(fileName);
        setSupportActionBar(toolbar);
        PDFView pdfView = (PDFView) findViewById(R.id.help_pdfView);
        pdfView.fromUri(Uri.parse("file://"+path)).enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10).load();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
