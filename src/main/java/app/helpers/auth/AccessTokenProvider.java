/*
 * Contract for reading the stored access token and fetching a fresh one.
 */
package app.helpers.auth;

public interface AccessTokenProvider {

    public abstract String getAccessToken();


    public abstract String refreshAccessToken();
}
