package net.garsatix.days.auth;

/**
 * The outcome of checking that the chosen account may reach Drive.
 */
public interface AuthCallback {
    void onSuccess(String accountName);

    void onFailure();

    /** progress is the Play services status code when they are unavailable. */
    void onProgress(int progress);
}
