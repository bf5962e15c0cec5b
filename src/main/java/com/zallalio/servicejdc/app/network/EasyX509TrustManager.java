/*
 * Checks certificate chains against a caller-supplied key store by delegating to the platform's
 * default trust manager built from that store. Every failure is turned into a CertificateException
 * carrying the localized message read through the held Context. The constructor sets both the
 * delegate and that Context, so it must finish before any check runs. Each catch adds a different
 * suffix to the message, which tells the method and the kind of failure apart.
 */
package com.zallalio.servicejdc.app.network;

import android.content.Context;

import com.zallalio.servicejdc.app.R;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that trusts the certificates of the given key store and
 * reports failures with a localized message.
 */
public class EasyX509TrustManager implements X509TrustManager {
	
	/**
	 * The default X509TrustManager built from the given key store. All checks
	 * are delegated to it.
	 */
	private X509TrustManager standardTrustManager = null;
	
	private boolean acceptSSL = false;

	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[],String authType)
	 *
	 */
	public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		// The suffix marks the cause: none for a bad argument such as an empty chain, a space for
		// a rejected chain, "!" for anything else; the original exception is not chained.
		try {
			standardTrustManager.checkClientTrusted(certificates, authType);
		} catch (IllegalArgumentException e) {
    		throw new CertificateException(""+mContext.getResources().getString(R.string.version_ssl_fail));
		} catch (CertificateException e) {
			throw new CertificateException(mContext.getResources().getString(R.string.version_ssl_fail)+" ");
        } catch (Exception e) {
        	throw new CertificateException(mContext.getResources().getString(R.string.version_ssl_fail)+"!");
        }
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[],
	 *      String authType)
	 */
	public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		try {
			// Server-side suffixes are "! " for a bad argument, "!!" for a rejected chain and " !"
			// for anything else, so they never collide with the client-side ones.
			standardTrustManager.checkServerTrusted(certificates, authType);
			} catch (IllegalArgumentException e) {
        		throw new CertificateException(mContext.getResources().getString(R.string.version_ssl_fail)+"! ");
		} catch (CertificateException e) {
        	throw new CertificateException(mContext.getResources().getString(R.string.version_ssl_fail)+"!!");
        } catch (Exception e) {
        	throw new CertificateException(mContext.getResources().getString(R.string.version_ssl_fail)+" !");
        }
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		// Returns the trusted roots of the given key store, for example the four entries loaded by
		// EasySSLSocketFactory.
		return this.standardTrustManager.getAcceptedIssuers();
	}

	// Attribute
	private static String TAG 									= EasyX509TrustManager.class.getSimpleName();
	private Context mContext 									= null;
	//---------------------------------------------------------------------------------------
	
	public EasyX509TrustManager(Context context, KeyStore keystore) throws KeyStoreException, NoSuchAlgorithmException 	{
		mContext = context;
		// Once initialised with the key store, the factory trusts only that store's entries, not
		// the system CA set.
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		TrustManager[] trustmanagers = factory.getTrustManagers();
		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		// The first manager returned is taken as the X509 delegate.
		this.standardTrustManager = (X509TrustManager)trustmanagers[0]; 
	}


	
}
