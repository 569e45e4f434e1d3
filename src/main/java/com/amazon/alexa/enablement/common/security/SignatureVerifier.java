package com.amazon.alexa.enablement.common.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.application.IVerifiableApplication;
import com.amazon.alexa.enablement.common.util.PackageUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SignatureVerifier {
  public static final String TAG = SignatureVerifier.class.getSimpleName();

  public final PackageManager packageManager;
  public final Logger logger;

  /**
   * @param context      The context that will be used to obtain the {@link PackageManager}
   * @param logger The logger provider to use
   */
  public SignatureVerifier(Context context, Logger logger) {
    this.packageManager = context.getPackageManager();
    this.logger = logger;
  }

  /**
   * Returns false instead of throwing when the package is missing, has more than one signer or
   * more than one certificate in its history, or cannot be hashed.
   */
  private boolean verifyPackage(String targetPackage, String expectedFingerprint) {
    logger.d(TAG, "Verifying signature of package: " + targetPackage);
    try {
      // GET_SIGNING_CERTIFICATES and signingInfo need API level 28 or higher.
      PackageInfo info = packageManager.getPackageInfo(targetPackage, PackageManager.GET_SIGNING_CERTIFICATES);
      Signature[] signingCertificateHistory = info.signingInfo.getSigningCertificateHistory();
      // Exactly one certificate is accepted, so a package whose signing key has been rotated never
      // matches. A package with several signers has no history (null).
      if (signingCertificateHistory == null || signingCertificateHistory.length != 1) {
        logger.d(TAG, "Security count failure. Number of signatures is not 1");
        return false;
      }
      String fp = PackageUtil.getSignatureFingerprint(signingCertificateHistory[0]);
      logger.d(TAG, String.format("Comparing signature %s against %s", fp, expectedFingerprint));
      // The comparison ignores case, so the expected fingerprint may use upper or lower case hex.
      // It must have no separators, because toHexString adds none.
      return expectedFingerprint.equalsIgnoreCase(PackageUtil.getSignatureFingerprint(signingCertificateHistory[0]));
    } catch (PackageManager.NameNotFoundException e) {
      logger.e(TAG, "Failed to find package info to verify signatures: " + e.getMessage());
    } catch (CertificateException | NoSuchAlgorithmException | IOException e) {
      logger.e(TAG, "Couldn't verify signature " + e.getMessage());
    }
    // Reached only when one of the catch blocks has run.
    return false;
  }

  /**
   * @param verifiableApplication The application, used to identify the expected signature to use for validation
   * @return true if the signature of the package is consistent with the signature supplied, false otherwise
   */
  public boolean verify(IVerifiableApplication verifiableApplication) {
    return verifyPackage(verifiableApplication.getPackageName(), verifiableApplication.getFingerprint());
  }
}
