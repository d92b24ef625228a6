/*
 * Parses JSON with a mapper set up like ClientRequest's, then checks the behaviour built into the
 * models. It checks how configuration flags read after ConfigurationManager stores and restores
 * them, and what Parcel round trips keep. It also covers how the date fields parse, which class
 * BaseCategoryResult picks for a resource, and what a modules configuration grants or strips per
 * listing level. The tests share only the mapper and MODULES_CONF, and each one parses its own
 * input.
 */
package com.garbetra.lib.api.client;

import android.os.Parcel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.constant.SocialSetting;
import com.garbetra.lib.api.client.model.Archive;
import com.garbetra.lib.api.client.model.BaseCategoryResult;
import com.garbetra.lib.api.client.model.BlogComment;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.util.ConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the API models rest on: JSON forms, the modules configuration, category results and
 * the Parcel layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiModelTest {

    /** Configured as ClientRequest configures its converter's mapper. */
    private final ObjectMapper mapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Configures only listing levels 10 and 30. Level 10 allows reviews but no deal, one image and
     * email and url. Level 30 is the reverse, with no images and no general fields. Level 70 and
     * every other resource are left out on purpose.
     */
    private static final String MODULES_CONF = "{\"success\":true,\"results\":[{\"listing\":{"
            + "\"10\":{\"review\":\"y\",\"deal\":\"n\",\"images\":1,\"general\":[\"email\",\"url\"]},"
            + "\"30\":{\"review\":\"n\",\"deal\":\"y\",\"images\":0,\"general\":[]}}}]}";

    @Test
    public void flagsInEveryServerFormSurviveStoreAndRestore() throws Exception {
        // The same kind of flag arrives in many forms: "y", "0", " Yes " with spaces, true, 1,
        // null, and "on" or "n" for the social settings. The asserts below fix which of these read
        // as enabled.
        Configuration conf = mapper.readValue("{\"tabbar\":[{\"link\":\"listings\",\"label\":\"Listings\"}],"
                + "\"about\":{\"text\":\"Hi\"},\"colors\":[\"112233\",\"445566\"],"
                + "\"edir_reviews\":\"y\",\"review_approve\":\"0\",\"review_article_enabled\":\" Yes \","
                + "\"review_listing_enabled\":true,\"review_promotion_enabled\":1,\"review_blog_enabled\":null,"
                + "\"social_network_settings\":{\"listing_rate\":{\"value\":\"on\"},\"article_rate\":{\"value\":\"n\"}}}",
                Configuration.class);

        ConfigurationManager manager = ConfigurationManager.from(RuntimeEnvironment.getApplication());
        // Asserts run on the restored copy, so they check what survives storage and not just the
        // freshly parsed object.
        manager.store(conf);
        Configuration restored = manager.restore();

        assertTrue(restored.isReviewEnabled());
        assertFalse(restored.isReviewApprove());
        assertTrue(restored.isReviewArticleEnabled());
        assertTrue(restored.isReviewListingEnabled());
        assertTrue(restored.isReviewPromotionEnabled());
        // A flag sent as null reads as disabled after restore.
        assertFalse(restored.isReviewBlogEnabled());
        assertTrue(restored.getPermission(SocialSetting.listing_rate));
        assertFalse(restored.getPermission(SocialSetting.article_rate));
        assertEquals("Listings", restored.getTabs().get(0).getLabel());
        assertEquals("Hi", restored.getAbout().getText());
    }

    @Test
    public void configurationWithoutSocialSettingsGrantsNoPermission() throws Exception {
        // With no social_network_settings in the JSON, getPermission answers false for a setting
        // rather than failing.
        Configuration conf = mapper.readValue("{\"edir_reviews\":\"y\"}", Configuration.class);

        assertFalse(conf.getPermission(SocialSetting.listing_rate));
    }

    @Test
    public void archiveKeepsItsYearsAndMonthsThroughParcel() throws Exception {
        Archive archive = mapper.readValue("{\"years\":[2026,2025],\"months\":{\"2026\":{\"11\":2,\"10\":2,\"8\":1},"
                + "\"2025\":{\"12\":1}}}", Archive.class);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(archive, 0);
        // The parcel must be rewound to zero after writing, or the read would start past the data
        // just written.
        parcel.setDataPosition(0);
        Archive copy = parcel.readParcelable(Archive.class.getClassLoader());
        parcel.recycle();

        // The month keys arrive as JSON strings but come back as Integers, in the descending order
        // they had in the JSON: 2026 before 2025, then 11, 10, 8.
        assertEquals(Arrays.asList(2026, 2025), new ArrayList<Integer>(copy.getMonths().keySet()));
        assertEquals(Arrays.asList(11, 10, 8), new ArrayList<Integer>(copy.getMonths().get(2026).keySet()));
    }

    @Test
    public void datesParseFromTheirFormatsAndEmptyIsNull() throws Exception {
        // start_date uses the date-only form, and an empty string gives a null date instead of a
        // parse error.
        EventResult events = mapper.readValue("{\"results\":[{\"id\":1,\"start_date\":\"2014-03-21\"},"
                + "{\"id\":2,\"start_date\":\"\"}]}", EventResult.class);
        Calendar day = Calendar.getInstance();
        day.setTime(events.getResults().get(0).getStartDate());
        assertEquals(2014, day.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        assertEquals(21, day.get(Calendar.DAY_OF_MONTH));
        assertNull(events.getResults().get(1).getStartDate());

        // added uses the date-and-time form, so the hour 18 and minute 30 must survive the parse.
        BlogComment comment = mapper.readValue("{\"added\":\"2014-03-21 18:30:05\"}", BlogComment.class);
        Calendar time = Calendar.getInstance();
        time.setTime(comment.getAdded());
        assertEquals(18, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
    }

    @Test
    public void categoryResultsMatchTheirResource() {
        for (Resource r : new Resource[]{Resource.LISTING_CATEGORY, Resource.EVENT_CATEGORY,
                Resource.DEAL_CATEGORY, Resource.CLASSIFIED_CATEGORY, Resource.ARTICLE_CATEGORY}) {
            // Each of the five category resources maps to a result class whose ApiResource
            // annotation names that same resource. BLOG_CATEGORY has no such class, so the lookup
            // must throw IllegalArgumentException, and fail() catches the case where it does not.
            Class<?> c = BaseCategoryResult.findByResource(r);
            assertEquals(r, c.getAnnotation(ApiResource.class).value());
        }
        try {
            BaseCategoryResult.findByResource(Resource.BLOG_CATEGORY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void moduleConfDecidesByResourceAndLevel() throws Exception {
        ModuleConfResult conf = mapper.readValue(MODULES_CONF, ModuleConfResult.class);
        ListingResult listings = mapper.readValue("{\"results\":[{\"level\":10},{\"level\":30},{\"level\":70}]}",
                ListingResult.class);
        Listing l10 = listings.getResults().get(0);
        Listing l30 = listings.getResults().get(1);
        Listing l70 = listings.getResults().get(2);

        // Level 10 takes review "y" and deal "n" from the configuration, and level 30 the reverse.
        assertTrue(conf.hasReview(l10, Resource.LISTING));
        assertFalse(conf.hasDeal(l10, Resource.LISTING));
        assertFalse(conf.hasReview(l30, Resource.LISTING));
        assertTrue(conf.hasDeal(l30, Resource.LISTING));
        // a level or resource the configuration leaves out keeps the feature on
        assertTrue(conf.hasReview(l70, Resource.LISTING));
        // Level 70 is absent for listings, and ARTICLE is absent as a resource, so both answer
        // true.
        assertTrue(conf.hasDeal(l10, Resource.ARTICLE));
    }

    @Test
    public void applyModuleConfKeepsWhatTheLevelShows() throws Exception {
        ModuleConfResult conf = mapper.readValue(MODULES_CONF, ModuleConfResult.class);
        // The item JSON is left unclosed so each listing can append its own level, giving two
        // listings that differ only in level, 10 and 70.
        String item = "{\"email\":\"a@b.example\",\"url\":\"http://b.example\",\"phone\":\"123\","
                + "\"description\":\"text\",\"gallery\":[{\"caption\":\"1\"},{\"caption\":\"2\"}]";
        ListingResult listings = mapper.readValue("{\"results\":[" + item + ",\"level\":10}," + item
                + ",\"level\":70}]}", ListingResult.class);
        ApiResource res = ListingResult.class.getAnnotation(ApiResource.class);

        Listing shown = listings.getResults().get(0);
        // Level 10 allows one image, so the gallery drops from two entries to one. Its general
        // list keeps email and url, while phone and description are set to null.
        shown.applyModuleConf(conf, res);
        assertEquals(1, shown.getGallery().size());
        assertEquals("a@b.example", shown.getEmail());
        assertEquals("http://b.example", shown.getUrl());
        assertNull(shown.getPhoneNumber());
        assertNull(shown.getDescription());

        Listing unconfigured = listings.getResults().get(1);
        unconfigured.applyModuleConf(conf, res);
        // Neither a level the configuration leaves out nor a null configuration strips anything,
        // so both gallery images and the phone stay.
        unconfigured.applyModuleConf(null, res);
        assertEquals(2, unconfigured.getGallery().size());
        assertEquals("123", unconfigured.getPhoneNumber());
    }

    @Test
    public void listingWithItsDealRoundTripsThroughParcel() throws Exception {
        Listing listing = mapper.readValue("{\"id\":7,\"title\":\"Fish Co\",\"level\":10,\"latitude\":-42.88,"
                + "\"longitude\":147.33,\"rating\":4,\"total_reviews\":3,\"deal_id\":201,"
                + "\"gallery\":[{\"imageurl\":\"http://i.example/1.png\",\"caption\":\"c\"}],"
                + "\"categories\":[{\"id\":11,\"name\":\"Seafood\",\"total_subs\":0}],"
                + "\"deal\":{\"id\":201,\"title\":\"Two for one\",\"deal_value\":18.5,\"discount\":\"50%\","
                + "\"remaining\":40,\"end_date\":\"2027-03-15\",\"redeem_code\":\"\"}}", Listing.class);
        // The deal JSON carries no owning listing, so one is set by hand to check that the deal's
        // back-reference crosses the Parcel too.
        Listing owner = new Listing();
        owner.setId(7);
        owner.setTitle("Fish Co");
        listing.getDeal().setListing(owner);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(listing, 0);
        parcel.setDataPosition(0);
        Listing copy = parcel.readParcelable(Listing.class.getClassLoader());
        parcel.recycle();

        // Beyond Listing's own equals, the nested category name, the deal's remaining count and
        // the deal's listing title are checked on the copy.
        assertEquals(listing, copy);
        assertEquals("Seafood", copy.getCategories().get(0).getName());
        Deal deal = copy.getDeal();
        assertEquals(40, deal.getRemaining());
        assertEquals("Fish Co", deal.getListing().getTitle());
    }
}
