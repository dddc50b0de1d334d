/*
 * Wraps a certificate; toString gives the subject's distinguished name in RFC 2253 form, as
 * X500Principal.getName() returns it.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

/* The details reported for a debug signing certificate */
class CertificateInfo {
    final X509Certificate certificate;

    CertificateInfo(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
