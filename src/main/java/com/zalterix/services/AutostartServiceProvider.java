/*
 * Creates a service of type T for an NVContext and is handed that service at each later lifecycle
 * step.
 */
package com.zalterix.services;

import com.zalterix.app.NVContext;

public interface AutostartServiceProvider<T> {
    T create(NVContext sh);

    void start(NVContext sh, T service);

    void resume(NVContext sh, T service);

    void pause(NVContext sh, T service);

    void stop(NVContext sh, T service);

    void destroy(NVContext sh, T service);
}
