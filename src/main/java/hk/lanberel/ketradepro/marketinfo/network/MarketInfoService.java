/*
 * Configures the RoboSpice Retrofit service that runs the market-info requests. Responses are
 * parsed by Jackson with BaseResponse's shared mapper, up to three requests run at once, and the
 * default base URL is the quote-meter URL. A request interceptor lets each call replace that base
 * URL through a specialServer header, which it reads and rewrites by reflection on Retrofit's
 * request object.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.retrofit.RetrofitJackson2SpiceService;

import hk.lanberel.ketradepro.AppServiceWrapper;
import hk.lanberel.ketradepro.util.ReflectUtils;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseResponse;

import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.converter.Converter;
import retrofit.converter.JacksonConverter;

public class MarketInfoService extends RetrofitJackson2SpiceService {

    private RequestInterceptor requestInterceptor;

    @Override
    protected Converter createConverter() {
        return new JacksonConverter(BaseResponse.getGlobalMapper());
    }

    @Override
    public int getThreadCount() {
        // RoboSpice's worker thread count, so at most three requests load in parallel.
        return 3;
    }

    @Override
    public int getThreadPriority() {
        return super.getThreadPriority();
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {

        // Built once and kept in the field, so later builder calls reuse the same interceptor.
        if(requestInterceptor == null) {
            requestInterceptor = new RequestInterceptor() {
                // Redirects the request to the URL given in the "specialServer" header and drops that header
                @SuppressWarnings("unchecked")
                @Override
                public void intercept(RequestFacade request) {
                    try {
                        // The private headers and apiUrl fields are reached reflectively. Any
                        // failure in these calls is caught below, leaving the request with its
                        // original base URL and headers.
                        List<Header> headers = (List<Header>) ReflectUtils.getField(request, "headers");
                        if (headers != null) {
                            for (Header header : headers) {
                                if (header.getName().equals("specialServer")) {
                                    // An empty value keeps the default base URL, but the header is
                                    // still removed.
                                    if(header.getValue().length() > 0) {
                                        ReflectUtils.setField(request, "apiUrl", header.getValue());
                                    }
                                    headers.remove(header);
                                    // Stopping right after remove is required, because continuing
                                    // a for-each over a list just modified throws
                                    // ConcurrentModificationException.
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        // HTTP logging is turned off for every call.
        RestAdapter.LogLevel level = RestAdapter.LogLevel.NONE;
        return super.createRestAdapterBuilder().
                setRequestInterceptor(requestInterceptor).setLogLevel(level);
    }

    @Override
    protected String getServerUrl() {
        return AppServiceWrapper.getWrapperInstance().getQuoteMeterBaseUrl();
    }
}
