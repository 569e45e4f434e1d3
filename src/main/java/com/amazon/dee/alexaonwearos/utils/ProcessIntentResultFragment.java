/*
 * Lets a fragment open a URL on the connected phone and fall back to an error screen when that
 * fails. startRemoteIntent puts the URL into the intent and asks RemoteActivityHelper to start it
 * remotely. Either a failure reported through the returned future or an ActivityNotFoundException
 * thrown while starting leads to showErrorScreen. Subclasses supply the container view id, which
 * the error fragment replaces, and the name of the fragment to return to, which also tags the
 * logs.
 */
package com.amazon.dee.alexaonwearos.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.amazon.dee.alexaonwearos.error.ErrorFragment;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Executors;

/**
 * Abstract fragment that starts a remote activity on the connected phone
 * and shows an error screen when that fails.
 */
public abstract class ProcessIntentResultFragment extends Fragment {
    /**
     * The container the error fragment is placed in; it is also passed in the error bundle.
     */
    protected abstract int getParentViewId();

    protected abstract String getPrevFragmentName();

    public void startRemoteIntent(final Intent targetIntent, final String url) {
        RemoteActivityHelper remoteActivityHelper =
                new RemoteActivityHelper(requireContext(), Executors.newSingleThreadExecutor());
        try {
            // The helper reports a phone it can't reach through its future, not by throwing.
            Futures.addCallback(remoteActivityHelper.startRemoteActivity(targetIntent.setData(Uri.parse(url)), null),
                    new FutureCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.error(getPrevFragmentName(), "Remote intent failed " + t.getMessage());
                            // The callback runs later on the main thread, and by then the fragment
                            // may be detached, in which case getParentFragmentManager would throw.
                            if (isAdded()) {
                                showErrorScreen();
                            }
                        }
                    }, ContextCompat.getMainExecutor(requireContext()));
        } catch (final ActivityNotFoundException e) {
            Log.error(getPrevFragmentName(), "Exception occurred while starting remote intent " + e.getMessage());
            showErrorScreen();
        }
    }

    public void showErrorScreen() {
        // bundle with Bluetooth data.
        final Bundle bundle = ErrorBundle.createErrorBundle("Bluetooth", getParentViewId(), getPrevFragmentName());
        navigateToErrorFragment(bundle);
    }

    /**
     * @param bundle bundle to pass data to errorFragment.
     */
    private void navigateToErrorFragment(final Bundle bundle) {
        // commitAllowingStateLoss lets the error screen appear even after the host has saved its
        // state.
        getParentFragmentManager().beginTransaction()
                .replace(getParentViewId(), ErrorFragment.class, bundle)
                .setReorderingAllowed(true)
                .commitAllowingStateLoss();
    }
}
