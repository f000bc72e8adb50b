/*
 * Shows a PDF whose URL comes in the fragment arguments. On creation it checks the storage write
 * permission and asks for it if missing. Once the permission is granted and the network is
 * connected, it downloads the file over HTTPS into a MyTemp folder on external storage, named by
 * URLUtil.guessFileName, and then loads it into the PDFView. A file already saved under that name
 * is not downloaded again. On resume the fragment registers with MyApplication as the connectivity
 * listener, so a change to connected runs the same download path.
 */
package mcx.mcxleap.commoditiesoverview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import mcx.mcxleap.Connection;
import mcx.mcxleap.CustomToast;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.help.HelpAdapter;

public class PDFViewerFragment extends Fragment implements Connection.ConnectionReceverListener{

    /**
     * Assigned in onCreateView; onPostExecute loads the saved file into it.
     */
    PDFView pdfView;
    HelpAdapter adapter;

    ExpandableListView helpList;

    String pdfUrl;

    /**
     * Root view, also used as the anchor for the offline toast.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pdfviewer, container, false);
        // Callers must set arguments with a "url" entry. Without arguments, getArguments returns
        // null and this line throws.
        pdfUrl=getArguments().getString("url");

        // This can start the download before pdfView is assigned below. That is fine because
        // onPostExecute, the only user of pdfView, runs on the main thread after onCreateView has
        // returned.
        checkRunTimePermission();

        Log.d("pdf viewer", "onCreateView: "+ getArguments().getString("url"));
        pdfView = (PDFView) view.findViewById(R.id.pdfView);

        return view;
    }

    private void checkConnection() {

        boolean isConnected = Connection.isConnected();

        validateConnection(isConnected);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume makes this fragment the receiver of network changes, which
        // then reach validateConnection.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void validateConnection(boolean isConnected) {
        if (isConnected) {

            downloadPdf(pdfUrl);

        } else {
            new CustomToast().showToast(getActivity(),view,"Check your internet connection !!");


        }
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {

        // A change to connected starts a new download task. If the file is already saved, that
        // task finds it and only reloads the view.
        validateConnection(isConnected);
    }

    void checkRunTimePermission()
    {
        boolean hasWriteToStoragePermission = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;

        if (!hasWriteToStoragePermission) {
            // Request code 1 must match the check in onRequestPermissionsResult.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            checkConnection();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request made in checkRunTimePermission. An empty grantResults, as when the
        // request is interrupted, counts as a refusal.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkConnection();
            } else {
                Toast.makeText(getActivity(),
                        "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the body of an HTTPS URL into outputFile in 1 MB chunks. The cast requires an https
     * URL.
     */
    private void downloadFile(String url, File outputFile) throws IOException {
        URL u = new URL(url);

        HttpsURLConnection c=(HttpsURLConnection)u.openConnection();
        c.connect();

        InputStream is = c.getInputStream();

        FileOutputStream fos = new FileOutputStream(outputFile);

        int total_size = c.getContentLength();

        byte[] buffer =new byte[1024*1024];// 1Mb buffer
        int len1 = 0;
        while ((len1 = is.read(buffer)) > 0) {//stop at end of stream
            fos.write(buffer,0, len1);

        }
        fos.close();


    }


    /**
     * guessFileName derives the saved name from the URL, so a URL whose path ends in spec.pdf is
     * saved as spec.pdf. The same URL therefore always maps to the same cached file.
     */
    private void downloadPdf(String path) {

        Log.d("filenames", "downloadPdf: " + URLUtil.guessFileName(path,null,null));


        DownloadFile downloadFile_ = new DownloadFile();
        downloadFile_.execute(path, URLUtil.guessFileName(path,null,null));

    }
            /**
             * doInBackground takes the URL and the file name, and saves the file off the main
             * thread. onPostExecute then loads the file into pdfView on the main thread.
             */
            private class DownloadFile extends AsyncTask<String, Integer, Boolean> {

                File filePath;
                /**
                 * success records whether MyTemp exists or was created. fileExists becomes true
                 * whenever the folder is available, whether the file was cached or freshly
                 * downloaded, and is only logged.
                 */
                boolean success = true, fileExists = false;
               String leaflet, brouture,fileName;
                int userId;

                public DownloadFile() {
                }

                public DownloadFile(String leaflet, String brouture, int userId) {

                    this.leaflet = leaflet;
                    this.brouture = brouture;
                    this.userId = userId;
                }

                public DownloadFile(String leaflet, String brouture, int userId, String fileName) {

                    this.leaflet = leaflet;
                    this.brouture = brouture;
                    this.userId = userId;
                    this.fileName = fileName;
                }

                @Override
                protected void onPreExecute() {

                    super.onPreExecute();
                }


                @Override
                protected void onProgressUpdate(Integer... progress) {
                    super.onProgressUpdate(progress);

                }

                public void useDefaultTrustManagers() throws NoSuchAlgorithmException, KeyManagementException {

                    // Install an SSL socket factory backed by the platform's default trust managers
                    SSLContext sc;

                    sc = SSLContext.getInstance("SSL");

                    // Null key and trust managers make init use the platform defaults. The factory
                    // is set process-wide, so it applies to every later HttpsURLConnection in the
                    // app.
                    sc.init(null, null, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());


                }



                @Override
                protected Boolean doInBackground(String... arg) {
                    fileExists = false;

                    try {
                        // A failure to build the SSL context is only logged, and the download goes
                        // ahead with whatever default factory is already set.
                        useDefaultTrustManagers();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    }

                    String path = arg[0];
                    // arg[0] is the URL and arg[1] the file name, as passed by downloadPdf.
                    fileName = arg[1];
                    Log.d("path and filename", "doInBackground: " + path + " " + fileName);
                    String extStorage = Environment.getExternalStorageDirectory().toString();
                    Log.d("Storage Path", "doInBackground: " + extStorage);
                    File folder;


                    folder = new File(extStorage, "MyTemp");
                    if (!folder.exists()) {
                        // mkdir creates only the last folder level. If it fails, nothing is
                        // downloaded and the task returns false.
                        success = folder.mkdir();

                    } else {
                        success = true;

                    }
                    boolean exists;
                    if (success) {
                        Log.d("folder exists", "doInBackground: ");

                        File file = new File(folder, fileName); //Creation of File

                        // An existing file under this name is treated as already downloaded and
                        // reused as is.
                        exists = file.exists();

                        Log.d("file exists", "doInBackground: " + exists);

                        // The file is created empty before the download starts. If the download
                        // then fails, it is deleted, so the next visit downloads it again.
                        if (!exists) {
                            fileExists = true;

                         File  pdfFile  = new File(folder, fileName); //Creation of File
                            try {
                                pdfFile.createNewFile();
                                System.out.println("File Created" + pdfFile.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            //Download the file here
                            try {
                                URL u = new URL(path);
                                // The cast requires an https URL; a different scheme throws
                                // ClassCastException here.
                                HttpsURLConnection c = (HttpsURLConnection) u.openConnection();
                                c.connect();

                                InputStream is = c.getInputStream();
                                FileOutputStream fos = new FileOutputStream(pdfFile);
                                int total_size = c.getContentLength();
                                byte buffer[] = new byte[1024 * 1024];// 1Mb buffer
                                int len = 0;
                                long total = 0;

                                while ((len = is.read(buffer)) > 0) {//stop at end of stream
                                    total += len;
                                    // Percent done, for example 512 KB of a 2 MB file gives 25.
                                    // When the server sends no length, getContentLength is -1 and
                                    // 0 is reported.
                                    publishProgress(total_size > 0 ? (int) (total * 100 / total_size) : 0);
                                    fos.write(buffer, 0, len);

                                }
                                fos.close();

                                c.disconnect();
                            } catch (IOException io) {
                                io.printStackTrace();
                                pdfFile.delete();
                            }

                        } else {
                            fileExists = true;
                        }

                    } else {
                        exists = false;
                    }

                    // True only when the file was already cached. It is false after a fresh
                    // download or when the folder could not be made.
                    return  exists;
                }


                @Override
                protected void onPostExecute(Boolean result) {

                    super.onPostExecute(result);
                    // the user left the screen while the file came in: nothing to show it in
                    if (getActivity() == null) return;
                    Log.d("file exists", "onPostExecute: " + fileExists);
                    System.out.println("Getting file name or not --- " + fileName + "Exists," + fileExists + "," + result);
                    String extStorage = Environment.getExternalStorageDirectory().toString();
                    Log.d("Storage Path", "doInBackground: " + extStorage);
                    File folder = new File(extStorage, "MyTemp");
                    // The path is rebuilt from the same folder and fileName as in doInBackground,
                    // and the file is loaded whatever result says.
                    File pdfFile = new File(folder, fileName); //Creation of File
                    System.out.println("Getting file or not ---" +pdfFile.getAbsolutePath());
                    Uri filePath1 = Uri.fromFile(pdfFile);
                    System.out.println("Getting path --- " + filePath1);
                    // Renders annotations, adds a draggable scroll handle and puts 10 units of
                    // spacing between pages.
                    pdfView.fromUri(Uri.parse("file://" + pdfFile.getAbsolutePath())).enableAnnotationRendering(true)
                            .scrollHandle(new DefaultScrollHandle(getActivity()))
                            .spacing(10)
                            .load();

                }
            }
        }
