package provider;

import android.content.Context;
import concurrent.PendingResult;
import imaging.CameraRuntime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java, so that runtime is a platform-typed field: shutdown reads it twice and checks only the
 * first read.
 */
public class ProviderState {
    public CameraRuntime runtime;
    public Context context;
    /**
     * Final, so every thread synchronises on the same object.
     */
    public final Object lock = new Object();
    public PendingResult initializeFuture;
    public PendingResult shutdownFuture;
    /**
     * Shutdown empties both caches as well as bound.
     */
    public final Map<Object, Object> primaryCache = new HashMap<>();
    public final Map<Object, Object> secondaryCache = new HashMap<>();
    /** What the provider has bound; released on the main thread at shutdown. */
    public final List<Object> bound = new ArrayList<>();

    /**
     * Shutdown sets both fields back to null, as the tests show.
     */
    public void update(CameraRuntime runtime, Context context) {
        this.runtime = runtime;
        this.context = context;
    }
}
