package com.zallalio.servicejdc.app.network;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.w3c.dom.Document;

/**
 * This class is the Http Process - support for the HTTPS communication
 */

public class HttpsURLConnectionProcess {

	// ==============================================================================
	// Gets/Sets Section
	/**
	 * getter of data result
	 * 
	 * @return Document data result
	 */
	public Document getDocument() {
		return document;
	}

	// ==============================================================================
	// Attributes

	private Document document = null;

	/*
	 * ================================
	 */
	/**
	 * Creates an HTTPS POST connection to the specified url using the EasySSL
	 * socket factory. Sets up a 10s connection timeout and a read timeout
	 * of 60s
	 * 
	 * @param con
	 *            The context used to load the certificates.
	 * @param url
	 *            The URL to connect to.
	 * @return a prepared javax.net.ssl.HttpsURLConnection
	 * @throws IOException
	 *             if the URL is invalid or the connection can not be made.
	 */
	public static HttpsURLConnection createHttpsURLConnection(Context con,
			String url) throws IOException {
		// Opening the connection does not contact the server; the socket factory and timeouts
		// below must be set before connect or first I/O.
		URL u = new URL(url);
		HttpsURLConnection connection = (HttpsURLConnection) u
				.openConnection();
		EasySSLSocketFactory easySSLsocketFactory = new EasySSLSocketFactory(
				con);
		// A new factory, and so a freshly parsed SSL context, is built on every call, trusting
		// only the bundled roots. Hostname verification is left unchanged.
		connection.setSSLSocketFactory(easySSLsocketFactory.getSSLContext()
				.getSocketFactory());

		// Set timeout
		connection.setConnectTimeout(10000);
		// Timeouts are in milliseconds: 10000 = 10 s to connect, 60000 = 60 s of read inactivity.
		connection.setReadTimeout(60000);
		connection.setDoInput(true);
		// Output is enabled so callers can write the POST body before reading the response.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");

		return connection;
	}
}
