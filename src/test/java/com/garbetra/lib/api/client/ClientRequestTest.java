// The app's ClientRequest against the stand-in for the directory site's API server.
package com.garbetra.lib.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.lib.api.client.model.LoginResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts the local API server through the rule, builds a ClientRequest and sends it with
 * ApiServerRule.send. The second argument is true for the login requests and false for the
 * searches.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void keywordSearchReturnsTheMatchingListing() {
        ClientRequest request = new ClientRequest.Builder(ListingResult.class)
                .searchBy(SearchBy.KEYWORD).keyword("fish co").create();

        // The lowercase keyword finds the title-cased listing, and its category, rating and deal
        // all arrive nested in the same response.
        ListingResult result = ApiServerRule.send(request, false);

        assertEquals(1, result.getTotalResults());
        Listing listing = result.getResults().get(0);
        assertEquals("Salamanca Fish Co", listing.getTitle());
        assertEquals("Seafood", listing.getCategories().get(0).getName());
        assertEquals(4f, listing.getRating(), 0f);
        assertEquals("Two-for-one fish and chips", listing.getDeal().getTitle());
    }

    @Test
    public void aKeywordReachesTheServerWhole() {
        // "&" and "%" are sent encoded: the keyword is not cut at "&" to "whisky "
        ListingResult result = ApiServerRule.send(new ClientRequest.Builder(ListingResult.class)
                .searchBy(SearchBy.KEYWORD).keyword("whisky & gin 42%").create(), false);

        // Exactly one hit, the distillery, shows the server got the whole keyword, including the
        // part after "&".
        assertEquals(1, result.getTotalResults());
        assertEquals("Old Wharf Distillery", result.getResults().get(0).getTitle());
    }

    @Test
    public void loginChecksThePassword() {
        // The two-string Builder builds a login; the same address with a wrong password must fail
        // and carry the server's message.
        LoginResult ok = ApiServerRule.send(new ClientRequest.Builder(LoginResult.class,
                "demo@example.com", "demo1234").create(), true);
        LoginResult wrong = ApiServerRule.send(new ClientRequest.Builder(LoginResult.class,
                "demo@example.com", "demo4321").create(), true);

        assertTrue(ok.isSuccess());
        assertEquals("Alex Morgan", ok.getResults().get(0).getName());
        assertFalse(wrong.isSuccess());
        assertEquals("Invalid e-mail or password.", wrong.getMessage());
    }
}
