/*
 * Base for the app's Retrofit spice requests that memoizes a cache key. getCacheKey calls the
 * subclass's createCacheKey once, stores the result and maps null to an empty string.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class BaseRequest<T, R> extends RetrofitSpiceRequest<T, R> {
    private String mCacheKey;

    public BaseRequest(Class<T> tClass, Class<R> serviceClass) {
        super(tClass, serviceClass);
    }


    protected abstract String createCacheKey();

    public String getCacheKey() {
        if (mCacheKey == null)
            mCacheKey = createCacheKey();

        if (mCacheKey == null)
            mCacheKey = "";

        return mCacheKey;
    }

    /**
     * Overrides the computed key. Setting null makes the next getCacheKey call rebuild it.
     */
    public void setCacheKey(String mCacheKey) {
        this.mCacheKey = mCacheKey;
    }

}
