/*
 * Pairs a fetch status with a string resource id for a user-facing message. The two factories fix
 * the status to a retry or no-retry error, and the text is resolved later through a Context.
 */
package weather.forecast;

import android.content.Context;

public final class LoadResult {
    public final FetchResult.FetchStatus result;
    private final int messageRes;

    private LoadResult(FetchResult.FetchStatus result, int messageRes) {
        this.result = result;
        this.messageRes = messageRes;
    }

    public static LoadResult noRetryError(int messageRes) {
        return new LoadResult(FetchResult.FetchStatus.ErrorNoRetry, messageRes);
    }

    public static LoadResult retryError(int messageRes) {
        return new LoadResult(FetchResult.FetchStatus.ErrorRetry, messageRes);
    }

    public final String getMessage(Context context) {
        // A resource id of 0 means there is no message, so an empty string is returned without
        // touching resources.
        return this.messageRes != 0 ? context.getResources().getString(this.messageRes) : "";
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof LoadResult) {
            LoadResult that = (LoadResult) object;
            return this.result == that.result && this.messageRes == that.messageRes;
        } else {
            // For anything that is not a LoadResult, including null, this is Object identity
            // equality, so the result is false.
            return super.equals(object);
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same two values that equals compares.
        return 31 * this.result.hashCode() + this.messageRes;
    }
}
