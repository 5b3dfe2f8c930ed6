/*
 * Wraps the platform's default X509 trust manager and passes every client and server certificate
 * check to it. The constructor asks a TrustManagerFactory for the default algorithm, initialized
 * with a null KeyStore so the system's trusted certificates are used. It keeps the first
 * X509TrustManager the factory returns. If none is found or setup throws, both checks fail with a
 * CertificateException and no accepted issuers are reported.
 */
package com.lanvezo.app.util;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	// Platform default trust manager that performs the actual certificate checks
	private final X509TrustManager delegate;

	TrustAllManager() {
		X509TrustManager found = null;
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		delegate = found;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (delegate == null) {
			throw new CertificateException("No default trust manager available");
		}
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (delegate == null) {
			throw new CertificateException("No default trust manager available");
		}
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		if (delegate == null) {
			// An empty array rather than null keeps callers that loop over the issuers from
			// failing.
			return new X509Certificate[0];
		}
		return delegate.getAcceptedIssuers();
	}
}
