/*
 * Checks that the service built by RetrofitProvider.createConsentService sends each ApiInterface
 * call to the address held in the stickermaker.api.url system property. The property points at a
 * LocalServer that answers every request with status 200 and an empty JSON object. Each call's
 * parsed body is checked for its model type, then the server's recorded request lines are compared
 * in the order the calls were made.
 */
package com.lorronia.stickermaker.datalayers.retrofit;

import com.lorronia.stickermaker.LocalServer;
import com.lorronia.stickermaker.datalayers.model.AdDataResponse;
import com.lorronia.stickermaker.datalayers.model.Consent;
import com.lorronia.stickermaker.datalayers.model.ConsentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetrofitProviderTest {

    @Test
    public void consentServiceSendsEachCallToTheApi() throws Exception {
        try (LocalServer server = new LocalServer(200, "{}")) {
            // The property is set before the service is built and cleared in the finally block, so
            // later tests never inherit this server's address.
            System.setProperty("stickermaker.api.url", server.url("/"));
            ApiInterface api = RetrofitProvider.createConsentService(ApiInterface.class);
            HashMap<String, Object> param = new HashMap<>();
            param.put("country", "DE");

            assertTrue(api.getConsent(param).execute().body() instanceof Consent);
            assertTrue(api.postSelection(param).execute().body() instanceof ConsentResponse);
            assertTrue(api.getServerAdsUsingAppKey("key-1").execute().body() instanceof AdDataResponse);

            // Each recorded request is the method, the path with its query, a space, then the
            // body. GET calls have no body, so those lines end in the space. The POST sends the
            // parameter map as a JSON object.
            assertEquals("GET /consent/privacy-policy?country=DE ", server.requests.get(0));
            assertEquals("POST /consent/policy-button {\"country\":\"DE\"}", server.requests.get(1));
            assertEquals("GET /app/getAds?appKey=key-1 ", server.requests.get(2));
        } finally {
            System.clearProperty("stickermaker.api.url");
        }
    }
}
