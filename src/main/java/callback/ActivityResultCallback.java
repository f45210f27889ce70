/*
 * Receives the outcome of an activity started for a result: success with its data, or failure.
 */
package callback;

import android.content.Intent;

/**
 * Result of an activity started through ProxyActivityResultFragment: RESULT_OK goes to onSuccess
 * with the result data, every other result code to onFailure.
 */
public interface ActivityResultCallback {
    void onSuccess(Intent data);

    void onFailure();
}
