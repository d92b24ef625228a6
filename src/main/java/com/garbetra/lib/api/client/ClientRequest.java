/*
 * Builds requests to one HTTP API whose URL, key, credentials and location come from static
 * fields, sends them off the main thread and reports the parsed result to a listener. A Builder
 * checks that the result class carries an ApiResource annotation, fills a parameter map with
 * common and per-call values, and create() copies that map into a ClientRequest. asyncGet encodes
 * the parameters into a query string and asyncPost sends them as a form body; both start a
 * RequestTask, which calls RestTemplate, lets handleResult apply module configuration to the
 * returned items, and reports success, failure or cancellation. The mRunning and mPaused flags tie
 * the task's lifecycle to pause() and resume().
 */
package com.garbetra.lib.api.client;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.CheckInModule;
import com.garbetra.lib.api.client.constant.ContactMailModule;
import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.AddBlogCommentResult;
import com.garbetra.lib.api.client.model.AddCheckInResult;
import com.garbetra.lib.api.client.model.AddReviewResult;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.CheckInResult;
import com.garbetra.lib.api.client.model.ContactMailResult;
import com.garbetra.lib.api.client.model.DealRedeemResult;
import com.garbetra.lib.api.client.model.LoginResult;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.lib.api.client.model.RecoverPasswordResult;
import com.garbetra.lib.api.client.model.SignUpResult;
import com.garbetra.util.Logger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.UnknownServiceException;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Base client request 
 */
public class ClientRequest {

	/**
	 * Builder's constructor copies API_KEY, ACCOUNT_ID and EDIR_LANG when it runs, so later
	 * changes miss builders already made; API_URL, the credentials and MY_LOCATION are read only
	 * when a request is built or sent.
	 */
	public static String API_URL = null;
	public static String API_KEY;
	public static String API_USERNAME = null;
	public static String API_PASSWORD = null;
	public static long ACCOUNT_ID = 0;
	public static String EDIR_LANG = "";
	/**
	 * When not null, every GET URL built afterwards gets myLat and myLong with nine decimals.
	 */
	public static Location MY_LOCATION;
	
	/**
	 * GET sends only the first value of each key, while POST sends the whole map as the form body;
	 * the methods that change a key remove it before adding, so it keeps a single value.
	 */
	private final MultiValueMap<String, Object> mParameters;

	/**
	 * The JSON response is read into this class.
	 */
	private final Class<? extends BaseResult> mCls;
	private final RestTemplate mRestTemplate;
	/**
	 * Read when a task is created, so a listener set after asyncGet() does not reach the task
	 * already started.
	 */
	private RequestListener mListener;
	/**
	 * Holds only the latest task; cancel() acts on it, and onCancelled compares against it.
	 */
	private RequestTask mTask;
	/**
	 * True from onPreExecute until onPostExecute or onCancelled of the current task clears it.
	 */
	private boolean mRunning;

	// Set when pause() cancels a running request, until resume() sends it again.
	private boolean mPaused;
	
	/**
	 * Collects values in a plain map by name; each specialised constructor runs the base one first
	 * and then adds or overwrites keys.
	 */
	public static class Builder {
		
		private Class<? extends BaseResult> mCls;
		private Map<String, Object> mParameters;
		
		/**
		 * Rejects a null class, a class with no ApiResource among its own declared annotations,
		 * and a null annotation value. A class whose resource is Resource.AD also gets qtd=100.
		 */
		public Builder(Class<? extends BaseResult> cls) {
			
			if (cls == null) {
				throw new IllegalArgumentException("cls can not be null.");
			}
			
			this.mCls = cls;
			
			ApiResource apiResource = getApiResource(mCls);
			if (apiResource == null) {
				throw new IllegalArgumentException(
					"cls isn't annotated with " + ApiResource.class.getName()
				);
			}
			
			Resource resource = apiResource.value();
			
			if (resource == null) {
				throw new IllegalArgumentException(
					"ApiResource annotation value in " + mCls.getName() + 
					" can not be null"
				);
			}
			
			// Values stay Objects until buildGetUrl turns each into a string with String.valueOf,
			// so id(5) ends up as "id=5" and a null API_KEY as "key=null".
			mParameters = Maps.newHashMap();
			mParameters.put("resource", resource.toString());
			mParameters.put("key", API_KEY);
			mParameters.put("account_id", ""+ACCOUNT_ID);
			mParameters.put("edir_lang", EDIR_LANG);
			mParameters.put("app_api_version", Api.VERSIONS.VERSION_1_1.label());
			mParameters.put("device", "android");
			
			if (Resource.AD.equals(resource)) {
				mParameters.put("qtd", "100");
			}
		}
		
		/**
		 * AD Sign up builder
		 * 
		 * @param cls
		 * @param email
		 * @param password
		 * @param retypePassword
		 * @param firstName
		 * @param lastName
		 */
		public Builder(Class<SignUpResult> cls, 
				String email, String password, String retypePassword,
				String firstName, String lastName) {
			this(cls);
			 
			mParameters.put("username", email);
			mParameters.put("password", password);
			mParameters.put("retype_password", retypePassword);
			mParameters.put("first_name", firstName);
			mParameters.put("last_name", lastName);
		}
		
		/**
		 * AD deal redeem builder
		 * 
		 * @param cls
		 * @param account
		 * @param promotionId
		 */
		public Builder(Class<DealRedeemResult> cls, Account account, long promotionId) {
			this(cls);
			
			// Replaces the account_id that the base constructor took from ACCOUNT_ID with this
			// account's id.
			mParameters.put("account_id", ""+account.getId());
			mParameters.put("promotion_id", ""+promotionId);
		}
		
		/**
		 * AD add review builder
		 * 
		 * @param cls
		 * @param module
		 * @param itemId
		 * @param reviewerAccountId
		 * @param reviewTitle
		 * @param reviewComment
		 * @param reviewerAuthor
		 * @param reviewerEmail
		 * @param reviewerLocation
		 * @param rating
		 */
		public Builder(Class<AddReviewResult> cls, ReviewModule module, long itemId,
				long reviewerAccountId, String reviewTitle, String reviewComment, 
				String reviewerAuthor, String reviewerEmail, String reviewerLocation, float rating) {
			this(cls);
			
			mParameters.put("item_type", module.toString());
			mParameters.put("item_id", ""+itemId);
			mParameters.put("account_id", ""+reviewerAccountId);
			mParameters.put("review_title", reviewTitle);
			mParameters.put("review", reviewComment);
			mParameters.put("reviewer_name", reviewerAuthor);
			mParameters.put("reviewer_email", reviewerEmail);
			mParameters.put("location", reviewerLocation);
			// The cast drops the fraction, so a rating of 4.7 is sent as "4".
			mParameters.put("rating", Integer.toString((int) rating));
			
		}
		
		/**
		 * AD add blog comment builder
		 * 
		 * @param cls
		 * @param account
		 * @param blogPost
		 * @param blogCommentId
		 * @param blogComment your comment
		 */
		public Builder(Class<AddBlogCommentResult> cls, Account account, 
				BlogPost blogPost,	long blogCommentId, String blogComment) {
			this(cls);
					
			// A null blogPost or account throws NullPointerException here, before any request
			// exists.
			mParameters.put("post_id", Long.toString(blogPost.getId()));
			mParameters.put("reply_id", Long.toString(blogCommentId));
			mParameters.put("member_id", Long.toString(account.getId()));
			mParameters.put("comment", blogComment);
		}
		
		
		/**
		 * AD Recover password
		 * 
		 * @param cls
		 * @param username
		 */
		public Builder(Class<RecoverPasswordResult> cls, String username) {
			this(cls);
			
			mParameters.put("username", username);
		}
		
		/**
		 * 
		 * @param cls
		 * @param providerId
		 * @param firstName
		 * @param lastName
		 * @param email
		 */
		public Builder(Class<LoginResult> cls, String providerId,
				String firstName, String lastName, String email) {
			
			this(cls);
			
			// The external provider's user id is sent as "uid".
			mParameters.put("uid", providerId);
			mParameters.put("first_name", firstName);
			mParameters.put("last_name", lastName);
			mParameters.put("email", email);
		}
		
		/**
		 * AD login 
		 * 
		 * @param cls
		 * @param username
		 * @param password
		 */
		public Builder(Class<LoginResult> cls, String username, String password) {
			this(cls);
			
			mParameters.put("username", username);
			mParameters.put("password", password);
		}
		
		/**
		 * AD check-in details
		 * 
		 * @param cls
		 * @param module
		 * @param itemId
		 */
		public Builder(Class<CheckInResult> cls, CheckInModule module, long itemId) {
			this(cls);
			mParameters.put("module", module.toString());
			mParameters.put("id", ""+itemId);
		}
		
		/**
		 * AD Add check-in for user
		 *
		 * @param cls
		 * @param module
		 * @param itemId
		 * @param account
		 * @param quickTip
		 */
		public Builder(Class<AddCheckInResult> cls, CheckInModule module, long itemId, 
				Account account, String quickTip) {
			this(cls);
			mParameters.put("item_type", module.toString());
			mParameters.put("item_id", ""+itemId);
			// Like the deal-redeem constructor, this overwrites the global account_id with the
			// given account's.
			mParameters.put("account_id", ""+account.getId());
			mParameters.put("quick_tip", quickTip);
			mParameters.put("checkin_name", account.getName());
		}
		
		/**
		 * AD Contact e-mail
		 *  
		 * @param module
		 * @param itemId
		 * @param contactName
		 * @param contactEmail
		 * @param message
		 */
		public Builder(ContactMailModule module, long itemId, String contactName, 
				String contactEmail, String message) {
			// The result class is fixed to ContactMailResult, so callers pass no class.
			this(ContactMailResult.class);
			
			mParameters.put("module", module.toString());
			mParameters.put("id", ""+itemId);
			mParameters.put("name", contactName);
			mParameters.put("from", contactEmail);
			mParameters.put("body", message);
			
			/**
			POST values: 
				module = module of the item
				id = Item ID to send information about
				name = Name of the person sending email
				from = Email of the person sending email
				body = Email body with message
			*/
		}
		
		/**
		 * Module id
		 * 
		 * @param id
		 * @return
		 */
		public Builder id(long id) {
			// Stored as a Long, this overwrites any "id" already set, such as the one the check-in
			// or contact-mail constructor puts in.
			mParameters.put("id", id);
			return this;
		}
		
		/**
		 * AD Review module type represent the API
		 * 
		 * @param module 
		 * @return
		 */
		public Builder module(ReviewModule module) {
			// Writes the key "type", which differs from the "item_type" key the add-review
			// constructor uses.
			mParameters.put("type", module.toString());
			return this;
		}

		/**
		 * Writes the key "orderBy" with the raw name, while the OrderBy overload writes "orderby";
		 * a map can hold both.
		 */
		public Builder orderBy(String name) {
			mParameters.put("orderBy", name);
			return this;
		}

		public Builder orderBy(OrderBy orderBy) {
			// A null OrderBy leaves the map as it was.
			if (orderBy != null) {
				mParameters.put("orderby", orderBy.getValueName());
			}
			return this;
		}
		
		public Builder orderSequence(String sequence) {
			mParameters.put("orderSequence", sequence);
			return this;
		}
		
		public Builder featured(boolean featured) {
			// Sent as 1 for true and 0 for false.
			mParameters.put("featured", featured ? 1 : 0);
			return this;
		}
		
		public Builder limit(int max) {
			mParameters.put("limit", max);
			return this;
		}
		
		public Builder fatherId(long fatherId) {
			mParameters.put("father_id", fatherId);
			return this;
		}
		
		public Builder searchBy(SearchBy searchBy) {
			if (searchBy != null) {
				mParameters.put("searchBy", searchBy.toString());
			}
			return this;
		}
		
		/**
		 * boundaries coordinates
		 * 
		 * @param swLat
		 * @param swLon
		 * @param neLat
		 * @param neLon
		 * @return
		 */
		public Builder bounds(double swLat, double swLon, double neLat, double neLon) {
			// Locale.US keeps a period as decimal separator on every device, and nine decimals
			// turn 1.5 into "1.500000000"; the south-west corner goes to the 0 keys, the
			// north-east corner to the 1 keys.
			mParameters.put("drawLat0", String.format(Locale.US, "%.9f", swLat));
			mParameters.put("drawLong0", String.format(Locale.US, "%.9f", swLon));
			mParameters.put("drawLat1", String.format(Locale.US, "%.9f", neLat));
			mParameters.put("drawLong1", String.format(Locale.US, "%.9f", neLon));
			return this;
		}
		
		/**
		 * Category Id
		 * 
		 * @param categoryId
		 * @return
		 */
		public Builder categoryId(long categoryId) {
			mParameters.put("category_id", categoryId);
			return this;
		}
		
		/**
		 * Keyword
		 * 
		 * @param keyword
		 * @return
		 */
		public Builder keyword(String keyword) {
			mParameters.put("keyword", keyword);
			return this;
		}
		
		/**
		 * Location to search in
		 * 
		 * @param where
		 * @return
		 */
		public Builder where(String where) {
			mParameters.put("where", where);
			return this;
		}
		
		/**
		 * Day of the month
		 * 
		 * @param day
		 * @return
		 */
		public Builder day(int day) {
			// %02d pads to at least two digits, so 7 becomes "07"; longer numbers are left
			// unchanged.
			mParameters.put("day", String.format("%02d", day));
			return this;
		}
		
		/**
		 * Month of the year
		 * 
		 * @param month
		 * @return
		 */
		
		public Builder month(int month) {
			mParameters.put("month", String.format("%02d", month));
			return this;
		}
		
		/**
		 * Year
		 * 
		 * @param year
		 * @return
		 */
		public Builder year(int year) {
			// %02d only sets a minimum width, so a four-digit year is sent as is.
			mParameters.put("year", String.format("%02d", year));
			return this;
		}
		
	
		/**
		 * Throws if API_URL is null or empty. setAll gives each key a single value in a
		 * LinkedMultiValueMap, so builder calls made after create() do not alter the request, and
		 * keys keep insertion order.
		 */
		public ClientRequest create() {
			
			if (TextUtils.isEmpty(API_URL)) {
				throw new IllegalArgumentException(
					"There is no API_URL set, please set it, eg.: " + 
					ClientRequest.class.getName() + ".API_URL = \"http://www.sample.example/API/api3.php\";"
				);
			}
			
			MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
			parameters.setAll(mParameters);
			
			return new ClientRequest(mCls, parameters);
		}

		/**
		 * getDeclaredAnnotations leaves out annotations inherited from a superclass; returns the
		 * first ApiResource found, or null.
		 */
		private ApiResource getApiResource(Class<?> cls) {
			
			ApiResource apiResource = null;
			Annotation[] annotations = cls.getDeclaredAnnotations();
			
			if (annotations != null) {
			
				for (Annotation a : annotations) {
					if (a instanceof ApiResource) {
						apiResource = (ApiResource) a;
						break;
					}
				}
			
			}
			
			return apiResource;
		}
	}
	
	/**
	 * Each request owns its own RestTemplate; the Jackson converter ignores JSON properties that
	 * the result class lacks instead of failing, and both converters are added after
	 * RestTemplate's defaults.
	 */
	private ClientRequest(Class<? extends BaseResult> cls, MultiValueMap<String, Object> parameters) {
		this.mCls = cls;
		this.mParameters = parameters;
		
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
		jsonConverter.setObjectMapper(objectMapper);

		mRestTemplate = new RestTemplate();
		mRestTemplate.getMessageConverters().add(jsonConverter);
		mRestTemplate.getMessageConverters().add(new FormHttpMessageConverter());
	}
	
	/**
	 * Runs a separate GET for ModuleConfResult on the calling thread, the task's background thread
	 * when handleResult calls it; any exception is printed and null is returned.
	 */
	private ModuleConfResult getModuleConfResult() {

		String getUrl = new Builder(ModuleConfResult.class).create().buildGetUrl();
		ModuleConfResult result;
		
		try {
			result = getBaseRequest(
				getUrl, HttpMethod.GET, new HttpEntity<>(null, getHttpHeaders()), 
				ModuleConfResult.class, mParameters
			);
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Each call starts a new task and replaces mTask without cancelling the previous one, whose
	 * callbacks still reach its listener. The GET carries headers but no body.
	 */
	public void asyncGet() {
		String getUrl = buildGetUrl();
		Logger.i(getUrl);
		mTask = new RequestTask(getUrl, HttpMethod.GET, new HttpEntity<Object>(null, getHttpHeaders()), mListener);
		mTask.execute(mParameters);
	}

	/**
	 * The location keys are removed before adding because add appends and getFirst would otherwise
	 * keep the old coordinates. Keys follow insertion order, e.g. resource=x then key=a b gives
	 * API_URL?resource=x&key=a%20b.
	 */
	private String buildGetUrl() {
		if (MY_LOCATION != null) {
			mParameters.remove("myLat");
			mParameters.add("myLat", String.format(Locale.US, "%.9f", MY_LOCATION.getLatitude()));
			mParameters.remove("myLong");
			mParameters.add("myLong", String.format(Locale.US, "%.9f", MY_LOCATION.getLongitude()));
		}
		// Only the first value of each key is used; each value is URL-encoded once here.
		String[] query = new String[mParameters.size()];
		int i = 0;
		for (String key : mParameters.keySet()) {
			query[i++] = key + "=" + Uri.encode(String.valueOf(mParameters.getFirst(key)));
		}
		// Query values are already encoded, which is why getBaseRequest passes a URI rather than a
		// string.
		return API_URL + "?" + TextUtils.join("&", query);
	}

	/**
	 * Replaces any earlier "orderby" value; null is ignored.
	 */
	public void setOrderBy(OrderBy order) {
		if (order != null) {
			mParameters.remove("orderby");
			mParameters.add("orderby", order.getValueName());
		}
	}

	public void asyncGet(int page) {
		// The page stays in the map, so later asyncGet() and resume() calls reuse it.
		mParameters.remove("page");
		mParameters.add("page", page);
		asyncGet();
	}

	public void asyncOrder(OrderBy order) {
		setOrderBy(order);
		asyncGet();
	}
	
	/**
	 * The whole map goes out as a form-encoded body to API_URL itself; MY_LOCATION is not added to
	 * a POST.
	 */
	public void asyncPost() {
		HttpHeaders headers = getHttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		
		HttpEntity<?> requestEntity = new HttpEntity<Object>(mParameters, headers);
		
		mTask = new RequestTask(API_URL, HttpMethod.POST, requestEntity, mListener);
		mTask.execute(mParameters);
	}

	private HttpHeaders getHttpHeaders() {
		// Connection: Close stops the HTTP connection from being kept open between requests.
		HttpHeaders headers = new HttpHeaders();
		headers.set("Connection", "Close");
		// Basic authentication is added only when both the username and the password are
		// non-empty.
		if (!(TextUtils.isEmpty(API_USERNAME) || TextUtils.isEmpty(API_PASSWORD))) {
			headers.setAuthorization(new HttpBasicAuthentication(API_USERNAME, API_PASSWORD));
		}
		return headers;
	}

	/**
	 * Blocks until the response arrives, so it runs from the task's background thread.
	 * RestTemplate's default error handler throws on 4xx and 5xx replies, and a response without a
	 * body yields null.
	 */
	public <T extends BaseResult> T getBaseRequest(String url, HttpMethod method, HttpEntity<?> requestEntity, 
			Class<T> cls, MultiValueMap args) throws Exception {
		// An already-built URI, so RestTemplate does not encode the query a second time.
		ResponseEntity<T> responseEntity = mRestTemplate.exchange(URI.create(url), method, requestEntity, cls);
		return responseEntity.getBody();
	}

	public void setRequestListener(RequestListener listener) {
		this.mListener = listener;
	}

	/**
	 * mayInterruptIfRunning is true, so a blocked network call can be interrupted; AsyncTask then
	 * calls onCancelled instead of onPostExecute. Does nothing before the first send.
	 */
	public void cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * Cancels the request; one that was still running is sent again by resume().
	 */
	public void pause() {
		// Once set, mPaused stays true until resume(); pausing an idle request leaves it false, so
		// resume() will not send.
		mPaused = mPaused || mRunning;
		cancel();
	}

	/**
	 * Sends again, as a GET with the same parameters, a request that pause() cancelled before its
	 * result arrived; returns whether it did.
	 */
	public boolean resume() {
		// With nothing paused it sends nothing, so each pause of a running request leads to one
		// send at most.
		if (!mPaused) {
			return false;
		}
		mPaused = false;
		asyncGet();
		return true;
	}

	/**
	 * Runs on the background thread. The module configuration is fetched once while the shared
	 * instance is null, then applied to leading Module items; the loop stops at the first other
	 * item, so a list that starts with a non-Module item is left unchanged.
	 */
	private void handleResult(BaseResult result) {
		if (ModuleConfResult.getInstance() == null) {
			ModuleConfResult.setInstance(getModuleConfResult());
		}
		ModuleConfResult modulesResult = ModuleConfResult.getInstance();
		if (result != null) {
			if (result.getResults() != null && !result.getResults().isEmpty()) {
				for (Object item : result.getResults()) {
					if (item instanceof Module) {
						Module module = (Module) item;
						ApiResource annotation = result.getClass().getAnnotation(ApiResource.class);
						module.applyModuleConf(modulesResult, annotation);
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * Captures URL, method, entity and listener when created, and returns either the parsed result
	 * or the caught exception as one Object that onPostExecute tells apart.
	 */
	private class RequestTask extends AsyncTask<MultiValueMap, Void, Object> {

		private final String mUrl;

		private final HttpMethod mMethod;

		private final HttpEntity<?> mRequestEntity;

		private final RequestListener mListener;

		RequestTask(String url, HttpMethod method, HttpEntity<?> requestEntity, RequestListener listener) {
			this.mUrl = url;
			this.mMethod = method;
			this.mRequestEntity = requestEntity;
			this.mListener = listener;
		}

		@Override	
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts.
			mRunning = true;
		}

		@Override
		protected Object doInBackground(MultiValueMap... map) {
			
			Object result;
			
			try {
				// map[0] is the parameter map passed to execute().
				result = getBaseRequest(mUrl, mMethod, mRequestEntity, ClientRequest.this.mCls, map[0]);
				handleResult((BaseResult) result);
			} catch (Exception ex) {
				// Catching here routes failures, including a failed cast or an error inside
				// handleResult, to onFail on the main thread; a result already parsed is then
				// dropped.
				result = ex;
			}

			return result;
		}
		
		@Override
		protected void onCancelled(Object result) {
			// A task cancelled and already replaced by a new one leaves the new one's flag alone.
			if (mTask == this) {
				mRunning = false;
			}
			if (mListener != null) {
				mListener.onCancel();
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Cleared before the listener runs, so a callback that starts a new request sees it as
			// not running.
			mRunning = false;
			
			if (mListener != null) {
				// A null body becomes an UnknownServiceException; a result of another type reaches
				// no callback.
				if (result == null) {
					mListener.onFail(new UnknownServiceException("The API result is null"));
				}
				else if (result instanceof Throwable) {
					Throwable ex = (Throwable) result;
					Logger.e(ex.getMessage(), ex);
					mListener.onFail(ex);
				}
				else if (result instanceof BaseResult) {
					BaseResult baseResult = (BaseResult) result;
					mListener.onSuccess(baseResult);
				}
			}
		}

		/**
		 * Reports cancellation to the listener the same way the one-argument variant does.
		 */
		@Override
		protected void onCancelled() {
			if (mListener != null) {
				mListener.onCancel();
			}
		}
	}
}
