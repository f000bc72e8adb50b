/*
 * Checks a server's certificate chain by first testing the leaf certificate's validity dates, then
 * the platform's default trust store, and only when that rejects the chain, a key store holding
 * the one certificate read from the app's raw resource. trustManagerFor turns any key store into
 * an X509TrustManager, where null selects the default store, and bundledKeyStore builds the
 * one-entry store for the fallback. Each check builds its trust managers again and re-reads the
 * resource, so calls share no state. allowMySSL works on its own: it makes the bundled certificate
 * the only trust source for HttpsURLConnection's default socket factory.
 */
package mcx.mcxleap.sslcertification;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;

/**
 * Custom Trust Manager for https Client
 */
public class HttpsTrustManager implements X509TrustManager {

    private static TrustManager[] trustManagers;
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(
            final X509Certificate[] chain,
            final String authType) throws CertificateException {
        // A null or empty chain is refused before any trust manager is built, since chain[0] below
        // would otherwise throw.
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
        try {
            // Only the leaf's validity window is tested here; an expired or not-yet-valid
            // certificate is rethrown as the same generic message, without the cause.
            chain[0].checkValidity();
        } catch (final Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
        try {
            // Passing null makes the factory use the platform's default trust store, so publicly
            // issued chains pass without the bundled certificate.
            trustManagerFor(null).checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Only a CertificateException from the default check reaches this retry; if the
            // bundled store also rejects the chain, its exception leaves the method.
            trustManagerFor(bundledKeyStore()).checkServerTrusted(chain, authType);
        }
    }

    /**
     * Failures of getInstance or init are wrapped so callers see only CertificateException, the
     * one checked exception checkServerTrusted may throw.
     */
    private static X509TrustManager trustManagerFor(KeyStore keyStore) throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory yields no X509TrustManager at all.
        throw new CertificateException("No X509TrustManager available.");
    }

    /**
     * Returns a fresh key store of the default type holding the parsed certificate under alias
     * "ca"; it is rebuilt on every fallback check.
     */
    private static KeyStore bundledKeyStore() throws CertificateException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(MyApplication.getInstance().getResources().openRawResource(R.raw.server));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closing in finally releases the resource stream even when parsing throws.
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before entries can be set; null stream and password give
            // an empty store.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        } catch (IOException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The shared static empty array means no issuers are advertised.
        return _AcceptedIssuers;
    }

    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }

    /**
     * Trusts the bundled server certificate for all HttpsURLConnections.
     **/
    public static void allowMySSL() {

        try {
            // Same loading steps as bundledKeyStore, but failures are printed instead of thrown.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(MyApplication.getInstance().getResources().openRawResource(R.raw.server));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            // Affects HttpsURLConnections created after this call, and trusts only the bundled
            // certificate, with no fallback to the default store.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            // Every failure is only printed, so the previous default socket factory stays in
            // place.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

}
