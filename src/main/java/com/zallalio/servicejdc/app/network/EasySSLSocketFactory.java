/*
 * Supplies TLS sockets to the Apache HTTP client, and an SSLContext for other connections, that
 * trust only the CA certificates in four bundled raw resources. getSSLContext builds the context
 * on first use through createEasySSLContext, which loads the certificates into an in-memory key
 * store and wraps that store in EasyX509TrustManager. Every socket method then draws its sockets
 * from that one context. The Context passed to the constructor is kept in a static field shared by
 * all instances. It must be set before the first context is built, because both the resources and
 * the failure message are read through it.
 */
package com.zallalio.servicejdc.app.network;

import android.content.Context;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EasySSLSocketFactory implements LayeredSocketFactory {

	// Attributes
	private static String TAG = EasySSLSocketFactory.class.getSimpleName();
	/**
	 * Built on the first call to getSSLContext and reused for every later socket from this
	 * instance; it stays null until then.
	 */
	private SSLContext sslcontext = null;
	/**
	 * Because this field is static, a new instance replaces the context seen by every instance and
	 * by the static createEasySSLContext.
	 */
	private static Context mContext = null;
	// ==============================================================================

	/**
	 * Initialize the application context.
	 * 
	 * @param cont
	 *            the application context
	 */
	public EasySSLSocketFactory(Context cont) {
		super();
		this.mContext = cont;
	}

	/*
	 * @see
	 * org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net
	 * .Socket, java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Layers TLS over a socket that is already connected; autoClose decides whether closing
		// the TLS socket also closes the underlying one.
		SSLSocket sslSocket = (SSLSocket) getSSLContext().getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		// Throws an SSLException if the peer certificate does not match host, so a mismatched
		// socket is never returned; fetching the session here starts the handshake if it has not
		// yet run.
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}

	/*
	 * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket
	 * , java.lang.String, int, java.net.InetAddress, int,
	 * org.apache.http.params.HttpParams)
	 */
	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
					throws IOException {
		// Both values are in milliseconds, taken from the client params; 0 means wait without
		// limit.
		int connectionTimeout = HttpConnectionParams
				.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in by the caller must already be an SSLSocket, or the cast throws
		// ClassCastException; otherwise createSocket() supplies a fresh unconnected one.
		SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket
				: createSocket());
		// Binds only when a local address or a positive port is requested; for example, a null
		// address with port 0 skips the bind and lets the system choose both.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"
			// A null localAddress gives the wildcard address, so a caller that sets only a port,
			// say 8443, binds that port on every interface.
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslSocket.bind(isa);
		}
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ssl.remoteAddress="
				+ remoteAddress);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ssl.localAddress="
				+ localAddress);
		// Must follow bind, because binding an already connected socket fails.
		sslSocket.connect(remoteAddress, connectionTimeout);
		// Applies to the handshake and later reads, not to the connect, which uses
		// connectionTimeout.
		sslSocket.setSoTimeout(soTimeout);
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}

	/*
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		// Returned unconnected and without a host check, because the host is not known yet;
		// connectSocket checks it after connecting.
		return getSSLContext().getSocketFactory().createSocket();
	}

	/*
	 * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
	 */
	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		// Reports every socket as secure without inspecting the argument.
		return true;
	}

	/**
	 * create SSL Context
	 * 
	 * @return this context
	 * @throws IOException
	 */
	public SSLContext getSSLContext() throws IOException {
		// The certificates are read once per instance, on the first call.
		if (this.sslcontext == null) // Create the context once
			this.sslcontext = createEasySSLContext();
		return this.sslcontext;
	}

	/**
	 * Generate SSLContext trusting the bundled CA root certificates
	 * 
	 * @return SSLContext for the configured environment
	 * @throws IOException
	 */
	private static SSLContext createEasySSLContext() throws IOException {
		InputStream inputStream_OldCARoot = null;
		InputStream inputStream_NewCARoot = null;
		InputStream inputStream_CN_OldCARoot = null;
		InputStream inputStream_CN_NewCARoot = null;
		try {
			// The X.509 factory parses each bundled certificate from its raw stream.
			CertificateFactory caFact = CertificateFactory.getInstance("X.509");
			// Each of the four listed environments opens the same four resources.
			switch (AppConfig.APP_Environment) {
			case Production:
				inputStream_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2025));
				inputStream_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2026));
				inputStream_CN_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2025));
				inputStream_CN_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2026));
				break;
			case Enterprise:
				inputStream_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2025));
				inputStream_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2026));
				inputStream_CN_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2025));
				inputStream_CN_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2026));
				break;
			case Demo:
				inputStream_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2025));
				inputStream_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2026));
				inputStream_CN_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2025));
				inputStream_CN_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2026));
				break;

			case Development:
				inputStream_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2025));
				inputStream_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_2026));
				inputStream_CN_OldCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2025));
				inputStream_CN_NewCARoot = new BufferedInputStream(mContext
						.getResources().openRawResource(R.raw.jdc_cn_2026));
				break;
			}

			try {
				// Reads one certificate from the start of each stream, so each resource must hold
				// a single certificate.
				Certificate caRootOld = caFact
						.generateCertificate(inputStream_OldCARoot);
				Certificate caRootNew = caFact
						.generateCertificate(inputStream_NewCARoot);
				Certificate caRootCnOld = caFact
						.generateCertificate(inputStream_CN_OldCARoot);
				Certificate caRootCnNew = caFact
						.generateCertificate(inputStream_CN_NewCARoot);
				KeyStore keyStore = KeyStore
						.getInstance(KeyStore.getDefaultType());
				// Loading from a null stream creates an empty store instead of reading one.
				keyStore.load(null, null);
				// Setting an alias that already exists replaces its entry, so the four distinct
				// aliases are needed to keep all four roots.
				keyStore.setCertificateEntry("ca_old", caRootOld);
				keyStore.setCertificateEntry("ca_new", caRootNew);
				keyStore.setCertificateEntry("ca_cn_old", caRootCnOld);
				keyStore.setCertificateEntry("ca_cn_new", caRootCnNew);

				SSLContext context = SSLContext.getInstance("TLS");

				TrustManager[] tmf = new TrustManager[1];
				TrustManager tm = new EasyX509TrustManager(mContext, keyStore);
				tmf[0] = tm;
				// Null key managers mean no client certificate is offered; a null SecureRandom
				// lets the provider use its default.
				context.init(null, tmf, null);
				return context;

			} catch (Exception ex) {
				throw ex;
			} finally {
				// Closing in finally runs whether parsing succeeded or failed.
				inputStream_OldCARoot.close();
				inputStream_NewCARoot.close();
				inputStream_CN_OldCARoot.close();
				inputStream_CN_NewCARoot.close();
			}
		} catch (Exception ex) {
			// Any failure, from a missing resource to an unparsable certificate, becomes one
			// IOException with the localized message, and the original cause is dropped.
			throw new IOException(mContext.getResources().getString(
					R.string.version_ssl_fail));
		}
	}

	@Override
	public boolean equals(Object paramObject) {
		// Any two instances of exactly this class are equal, whatever their contexts; a subclass
		// instance is never equal.
		return ((paramObject != null) && (paramObject.getClass().equals(EasySSLSocketFactory.class)));
	}

	@Override
	public int hashCode() {
		// Consistent with equals: every instance returns the same hash.
		return EasySSLSocketFactory.class.hashCode();
	}

}
