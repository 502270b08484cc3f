/*
 * Callback reporting a boolean outcome with a ServiceConfig, or an error string on failure.
 */
package com.belralio.mechatlibrary.c;

import com.belralio.mechatlibrary.model.ServiceConfig;

public interface StatusCallback {
    void onResult(boolean satisfy, ServiceConfig config);

    void onFailure(String error);

}
