/*
 * Installs packages into Robolectric's package manager with chosen signing certificates, then asks
 * SignatureVerifier whether each one matches an application record carrying PROVIDER's
 * fingerprint. install models one current signer with an optional rotation history, and the
 * cosigned case is built by hand because it has two current signers. Only the package whose sole
 * certificate is PROVIDER passes.
 */
package com.amazon.alexa.enablement.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.RuntimeEnvironment;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.VerifiableApplication;
import com.amazon.alexa.enablement.common.security.SignatureVerifier;
import com.amazon.alexa.enablement.common.util.PackageUtil;

import java.lang.reflect.Proxy;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** Provider apps are trusted only when signed with the one certificate that is expected of them. */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    /**
     * Two fixed certificates, read from Base64 when the class loads; for the test it matters only
     * that they differ.
     */
    private static final Signature PROVIDER = new Signature(Base64.getDecoder().decode(
            "MIIBPDCB5KADAgECAgkAinNKzMizI/UwCgYIKoZIzj0EAwIwEzERMA8GA1UEAxMIcHJvdmlkZXIwHhcNMjYxMjE1MjAzODQ1WhcNMzYxMjEyMjAzODQ1WjATMREwDwYDVQQDEwhwcm92aWRlcjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABE1Fjs16UDaj2hkl8gXKu7incQHvNJvvaWBIUspXWW7Ia0FmNkqhavg8FgrNQgL4l/af6ogoSK9bOFMeqM4/4fSjITAfMB0GA1UdDgQWBBTNQm0QRGpvm5n33WT/x6d+7LK0jjAKBggqhkjOPQQDAgNHADBEAiAfyS6ymELcUt6mdG3IDqBN8EDHCp9Le1+9tn0u+lIz4gIgY8iQg7BfqE1kacgMSb7PPyZOgaSh3EpanhqSltog9r8="));
    private static final Signature OTHER = new Signature(Base64.getDecoder().decode(
            "MIIBNjCB3aADAgECAggNq4PIo8fNpjAKBggqhkjOPQQDAjAQMQ4wDAYDVQQDEwVvdGhlcjAeFw0yNjEyMTUyMDM4NDdaFw0zNjEyMTIyMDM4NDdaMBAxDjAMBgNVBAMTBW90aGVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEH+XugbO8Yob9nVXmyNGwPLqYadyUmHTGwjrD6WNvyoCEEtq7YhIOz99xrum/b810Fd2DqxhnLGY6bvAgO2eDBKMhMB8wHQYDVR0OBBYEFFznvqdopP9MM0Bj7F636n8FBWNuMAoGCCqGSM49BAMCA0gAMEUCIFFTN4SUnu1XUSZwQ5H3Kh4c6tPvVeqJY0Opv7OplVdhAiEA3IlDRUNvUw7zlzBaI/qi+WXnXgXVfE3H7TFyjtpT37M="));

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A Logger proxy that answers null to every call, so the verifier's logging is discarded; a
     * Logger method returning a primitive would throw when unboxing that null.
     */
    private final SignatureVerifier verifier = new SignatureVerifier(context, (Logger) Proxy.newProxyInstance(
            Logger.class.getClassLoader(), new Class<?>[] {Logger.class}, (proxy, method, args) -> null));

    @Test
    public void acceptsOnlyTheExpectedSingleCertificate() throws Exception {
        // Fingerprint of PROVIDER's own bytes as uppercase hex, the form the application record is
        // given, so it matches that certificate and no other.
        String fingerprint = PackageUtil.toHexString(PackageUtil.getFingerprint(PROVIDER.toByteArray())).toUpperCase();
        install("com.example.provider", PROVIDER);
        install("com.example.forged", OTHER);
        install("com.example.rotated", PROVIDER, OTHER);

        assertTrue(verifier.verify(app("com.example.provider", fingerprint)));
        // Same fingerprint, but this package is signed with OTHER.
        assertFalse(verifier.verify(app("com.example.forged", fingerprint)));
        // The current signer is OTHER and PROVIDER is only in the past history; a past certificate
        // is not accepted.
        assertFalse(verifier.verify(app("com.example.rotated", fingerprint)));
        // Never installed: verify returns false.
        assertFalse(verifier.verify(app("com.example.missing", fingerprint)));

        // signed by two signers at once: the platform gives no certificate history
        PackageInfo cosigned = new PackageInfo();
        cosigned.packageName = "com.example.cosigned";
        cosigned.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(cosigned.signingInfo).setSignatures(new Signature[] {PROVIDER, OTHER});
        shadowOf(context.getPackageManager()).installPackage(cosigned);
        // PROVIDER is one of two signers, and verify still refuses.
        assertFalse(verifier.verify(app("com.example.cosigned", fingerprint)));
    }

    private void install(String packageName, Signature... certificates) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // one signer, the last certificate of its signing history
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        // The last certificate is the current one; given PROVIDER, OTHER the package is now signed
        // by OTHER.
        shadowOf(info.signingInfo).setSignatures(new Signature[] {certificates[certificates.length - 1]});
        if (certificates.length > 1) {
            // A history is set only for rotations, so a package with a single certificate has no
            // past list.
            shadowOf(info.signingInfo).setPastSigningCertificates(certificates);
        }
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Record the verifier checks; name and version are fixed, and only the package and the
     * fingerprint vary.
     */
    private static VerifiableApplication app(String packageName, String fingerprint) {
        return VerifiableApplication.builder().withName("Provider").withPackageName(packageName)
                .withVersion(new Version(1, 0, 0)).withFingerprint(fingerprint).build();
    }
}
