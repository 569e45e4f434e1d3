package com.amazon.alexa.enablement.common.util;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public final class PackageUtil {
  public static final String TAG = PackageUtil.class.getSimpleName();
  public static final String CERTIFICATE_TYPE = "X.509";
  public static final String HASH_ALGORITHM = "SHA-256";

  /**
   * Flags 0 fetch no extra data; the call only checks that the package exists.
   */
  public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
    try {
      packageManager.getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * @param signature to obtain the fingerprint.
   * @return SHA-256 base-16 encoded string of the signature's certificate.
   * @throws IOException              if an error occurs while getting the certificate from the signature.
   * @throws CertificateException     if an error occurs while getting the certificate from the signature.
   * @throws NoSuchAlgorithmException if the hashing algorithm isn't available.
   */
  public static String getSignatureFingerprint(Signature signature)
          throws IOException, CertificateException, NoSuchAlgorithmException {
    // Parses the signature bytes as an X.509 certificate and hashes its encoding. A SHA-256 digest
    // of 32 bytes becomes 64 lowercase hex characters.
    return toHexString(getFingerprint(getCertificateFromByteArray(signature.toByteArray()).getEncoded()));
  }

  public static Certificate getCertificateFromByteArray(byte[] derEncodedCertificate)
          throws CertificateException, IOException {
    // try-with-resources closes the stream even if parsing throws.
    try (InputStream is = new ByteArrayInputStream(derEncodedCertificate)) {
      return CertificateFactory.getInstance(CERTIFICATE_TYPE).generateCertificate(is);
    }
  }

  public static byte[] getFingerprint(byte[] data) throws NoSuchAlgorithmException {
    // A new MessageDigest on each call, because instances are not thread-safe.
    return MessageDigest.getInstance(HASH_ALGORITHM).digest(data);
  }

  public static String toHexString(byte[] bytes) {
    StringBuffer hexString = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xff stops sign extension, so byte -1 becomes "ff", not "ffffffff".
      String hex = Integer.toHexString(0xff & bytes[i]);
      // Pads single digits, so 0x0a becomes "0a" and every byte yields exactly two characters.
      if (hex.length() == 1) {
        hexString.append('0');
      }
      hexString.append(hex);
    }
    return hexString.toString();
  }
}
