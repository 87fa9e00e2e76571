/*
 * Stand-in for PACE's PWA kit (not served): the outcome of loading a web app: Success with the app,
 * or Failure with the reason.
 */
package app.resources.result;

import car.pace.pwakit.pwa.App;

public abstract class PwaResult {

    public static final class Success extends PwaResult {
        private final App app;

        public Success(App app) {
            this.app = app;
        }

        public App getApp() { return app; }
    }

    public static final class Failure extends PwaResult {
        private final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }

        public Throwable getError() { return error; }
    }
}
