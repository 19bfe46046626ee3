/*
 * Immutable request that bundles a list of optional module APIs with an optional result listener
 * and an executor. The constructor requires a non-null, non-empty API list, and a listener
 * whenever an executor is given. Builder collects APIs through addApi and hands its list, listener
 * and executor to that constructor.
 */
package app.wallet.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.internal.Preconditions;

public final class ServiceRequest {
    public final List apis;
    public final ResultListener listener;
    public final Executor executor;

    /**
     * Examples: an empty list throws IllegalArgumentException, and a null listener with a non-null
     * executor throws NullPointerException. Both null is allowed.
     */
    public ServiceRequest(List apis, ResultListener listener, Executor executor, boolean flag, byte[] data) {
        Preconditions.checkNotNull(apis, "APIs must not be null.");
        Preconditions.checkArgument(!apis.isEmpty(), "APIs must not be empty.");
        if (executor != null) {
            Preconditions.checkNotNull(listener, "Listener must not be null when listener executor is set.");
        }

        // Stores the list itself: a Builder's list is shared with each request it builds, so
        // addApi after build also changes that request's apis.
        this.apis = apis;
        this.listener = listener;
        this.executor = executor;
    }

    public static class Builder {
        public final List apis;
        /**
         * Both optional; build fails if executor is set while listener is null.
         */
        public ResultListener listener;
        public Executor executor;

        public Builder() {
            this.apis = new ArrayList();
        }

        public ServiceRequest.Builder addApi(OptionalModuleApi api) {
            this.apis.add(api);
            return this;
        }

        public ServiceRequest build() {
            return new ServiceRequest(this.apis, this.listener, this.executor, true, null);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<OptionalModuleApi> getApis() {
        return this.apis;
    }

    public ResultListener getListener() {
        return this.listener;
    }

    public Executor getExecutor() {
        return this.executor;
    }
}
