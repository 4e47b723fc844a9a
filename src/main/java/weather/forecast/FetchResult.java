/*
 * Immutable outcome of one fetch step: a status separating success from retryable and
 * non-retryable errors, a phase saying whether more is coming, and an optional error LoadResult.
 */
package weather.forecast;

public final class FetchResult {
    
    public static enum FetchStatus {
        OK,
        ErrorRetry,
        ErrorNoRetry
    }
    
    public static enum FetchPhase {
        InProgress,
        Finished
    }
    
    /**
     * The default is a successful, still-in-progress result with no error.
     */
    public FetchResult() {
        this(FetchStatus.OK, FetchPhase.InProgress, null);
    }
    
    FetchResult(FetchStatus newStatus, FetchPhase newPhase, LoadResult error) {
        this.status = newStatus;
        this.phase = newPhase;
        this.error = error;
    }
    
    public final boolean isError() {
        return this.status != FetchStatus.OK;
    }
    
    public final FetchStatus status;
    public final FetchPhase phase;
    public final LoadResult error;
    
}
