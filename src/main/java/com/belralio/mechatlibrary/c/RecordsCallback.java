/*
 * Callback delivering a loaded ServiceRequest list, or an error message instead.
 */
package com.belralio.mechatlibrary.c;

import com.belralio.mechatlibrary.model.ServiceRequest;

import java.util.List;

public interface RecordsCallback {

    void onError(String message);

    void onListLoaded(List<ServiceRequest> list);

}
