/*
 * Stand-in for PACE's PWA kit (not served): the client of PACE's cloud API. The app only hands it to
 * PwaRepositoryImpl, which finds apps by their address and never asks the cloud, so it has no members.
 */
package car.pace.pwakit.network;

public final class PWACloudApi {
}
