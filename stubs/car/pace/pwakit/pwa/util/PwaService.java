/*
 * Stand-in for PACE's PWA kit (not served): where the kit's manager gets its web apps.
 */
package car.pace.pwakit.pwa.util;

import car.pace.pwakit.pwa.PwaRepository;

public final class PwaService {
    private final PwaRepository repository;

    public PwaService(PwaRepository repository) {
        this.repository = repository;
    }

    public PwaRepository getRepository() { return repository; }
}
