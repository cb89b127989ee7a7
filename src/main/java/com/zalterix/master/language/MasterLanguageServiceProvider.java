/*
 * Hands LanguageService to the autostart service mechanism. create builds it from the given
 * context. The start, resume, pause, stop and destroy callbacks are empty, so the service does
 * nothing on lifecycle changes and keeps its preferences and listeners across them.
 */
package com.zalterix.master.language;

import com.zalterix.app.NVContext;
import com.zalterix.services.AutostartServiceProvider;

public class MasterLanguageServiceProvider implements AutostartServiceProvider<LanguageService> {

    @Override
    public LanguageService create(NVContext sh) {
        return new LanguageService(sh);
    }

    @Override
    public void start(NVContext sh, LanguageService service) {
    }

    @Override
    public void resume(NVContext sh, LanguageService service) {
    }

    @Override
    public void pause(NVContext sh, LanguageService service) {
    }

    @Override
    public void stop(NVContext sh, LanguageService service) {
    }

    @Override
    public void destroy(NVContext sh, LanguageService service) {
    }
}
