/*
 * Declares the Retrofit endpoints the app calls, grouped under the section markers. Retrofit turns
 * each method into an HTTP request whose path is joined to the base URL of the Retrofit instance
 * that creates it. @Query values go in the URL, @Field values go form-encoded in the body, and
 * @Header("Cookie") carries the login token. Each returned Call runs only once, through execute or
 * enqueue, and a retry needs clone. Methods taking @HeaderMap need a non-null map with non-null
 * values. Retrofit rejects a null map or a null value with IllegalArgumentException, while an
 * empty map adds nothing.
 */
package com.welvetro.access.network;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Server calls. Every answer is the raw body (Scalars converter); callers parse it. The token is
 * passed as stored ("auth=<token>") and sent as the Cookie header; a null value (not logged in)
 * leaves the header out, as it does for any null query or form value. Paths are relative so that
 * a base URL with a path keeps it.
 */
public interface APIInterface {

    // ---- API_SUPPORT_DOMAIN ----

    @GET("provisioning/zip")
    Call<String> getProvisionWithZip(@Query("device_id") String deviceId,
                                     @Query("serial") String serial,
                                     @Query("p1") String p1,
                                     @Query("p2") String p2,
                                     @Query("app_version") String appVersion,
                                     @Query("device_name") String deviceName,
                                     @Query("screen") String screen,
                                     @Query("firmware") String firmware,
                                     @Query("mac") String mac,
                                     @Query("locale") String locale,
                                     @Query("os") String os,
                                     @Query("device_type") String deviceType,
                                     @Query("version_code") String versionCode,
                                     @Query("init_zip") String initZip,
                                     @Query("package") String packageName);

    /**
     * Unlike the zip variant, this sends no serial, device_type or version_code, and it can carry
     * extra headers through the map.
     */
    @GET("provisioning/id")
    Call<String> getProvisionWithId(@Query("device_id") String deviceId,
                                    @Query("p1") String p1,
                                    @Query("p2") String p2,
                                    @Query("app_version") String appVersion,
                                    @Query("device_name") String deviceName,
                                    @Query("screen") String screen,
                                    @Query("firmware") String firmware,
                                    @Query("mac") String mac,
                                    @Query("locale") String locale,
                                    @Query("os") String os,
                                    @Query("init_id") String initId,
                                    @Query("package") String packageName,
                                    @HeaderMap Map<String, String> extra);

    /**
     * Sends the same device description as the zip provisioning call, with init_id in place of
     * init_zip and without package.
     */
    @GET("franchises")
    Call<String> getFranchiseList(@Query("device_id") String deviceId,
                                  @Query("serial") String serial,
                                  @Query("p1") String p1,
                                  @Query("p2") String p2,
                                  @Query("app_version") String appVersion,
                                  @Query("device_name") String deviceName,
                                  @Query("screen") String screen,
                                  @Query("firmware") String firmware,
                                  @Query("mac") String mac,
                                  @Query("locale") String locale,
                                  @Query("os") String os,
                                  @Query("device_type") String deviceType,
                                  @Query("version_code") String versionCode,
                                  @Query("init_id") String initId);

    @FormUrlEncoded
    @POST("shortcode/code")
    Call<String> getShortCodeAuth(@Field("action") String action,
                                  @Field("device_id") String deviceId,
                                  @Field("region_id") String regionId,
                                  @Field("init_id") String initId);

    /**
     * Posts the short code and nonce taken from the getShortCodeAuth reply, together with the
     * device, region and init values. Each poll attempt needs a new Call or a clone, since a Call
     * runs only once.
     */
    @FormUrlEncoded
    @POST("shortcode/poll")
    Call<String> pullShortCodeAuth(@Field("action") String action,
                                   @Field("code") String shortCode,
                                   @Field("nonce") String nonce,
                                   @Field("device_id") String deviceId,
                                   @Field("region_id") String regionId,
                                   @Field("init_id") String initId);

    /**
     * Retrofit URL-encodes the query value, so spaces and symbols in the search text need no
     * escaping by the caller.
     */
    @GET("search")
    Call<String> getSearch(@Header("Cookie") String token,
                           @Query("q") String query,
                           @HeaderMap Map<String, String> extra);

    /**
     * Same as getSearch plus an exact query value. Passing null for exact drops it, and then the
     * request differs from getSearch only in its path.
     */
    @GET("search/exact")
    Call<String> getSearchExact(@Header("Cookie") String token,
                                @Query("q") String query,
                                @Query("exact") String exact,
                                @HeaderMap Map<String, String> extra);

    @GET("userguide")
    Call<String> getUserGuide(@Header("Cookie") String token,
                              @HeaderMap Map<String, String> extra);

    /**
     * Takes only the token and extra headers. The reply comes back as raw text for the caller to
     * parse.
     */
    @GET("appdeploy")
    Call<String> appDeployment(@Header("Cookie") String token,
                               @HeaderMap Map<String, String> extra);

    // ---- control ----

    @GET("style")
    Call<String> getStyle(@Header("Cookie") String token,
                          @Query("region_id") String regionId,
                          @Query("init_id") String initId,
                          @HeaderMap Map<String, String> headers);

    @GET("yondoo")
    Call<String> getYondoo(@Header("Cookie") String token,
                           @HeaderMap Map<String, String> extra);

    /**
     * movie_id and provider both go in the query. A null provider is left out, and the request
     * then names only the movie.
     */
    @GET("movie")
    Call<String> getMovieDetail(@Header("Cookie") String token,
                                @Query("movie_id") String movieId,
                                @Query("provider") String provider,
                                @HeaderMap Map<String, String> extra);

    @GET("cast")
    Call<String> getCastDetail(@Header("Cookie") String token,
                               @Query("cast_id") String castId,
                               @HeaderMap Map<String, String> extra);

    @GET("livetv")
    Call<String> getLiveTV(@Header("Cookie") String token,
                           @HeaderMap Map<String, String> extra);

    @GET("podcast")
    Call<String> getPodcast(@Header("Cookie") String token,
                            @HeaderMap Map<String, String> extra);

    /**
     * Unlike most token calls here, it takes no header map. It identifies the user, device, region
     * and device type in the query instead.
     */
    @GET("apps/favorites")
    Call<String> fetchFavoriteApps(@Header("Cookie") String token,
                                   @Query("user_id") String userId,
                                   @Query("device_id") String deviceId,
                                   @Query("region_id") String regionId,
                                   @Query("device_type") String deviceType);

    // APIClient.callAPI ignores a 404 from this URL.
    @FormUrlEncoded
    @POST("json/apps_landing.json?action=app_open")
    Call<String> postApp(@Header("Cookie") String token,
                         @Field("user_id") String userId,
                         @Field("device_id") String deviceId,
                         @Field("region_id") String regionId,
                         @Field("device_type") String deviceType);

    /**
     * app_id and action are sent as given in the form body. A null in either one leaves that field
     * out rather than sending an empty value.
     */
    @FormUrlEncoded
    @POST("apps/favorite")
    Call<String> postAppFavorite(@Header("Cookie") String token,
                                 @Field("user_id") String userId,
                                 @Field("device_id") String deviceId,
                                 @Field("app_id") String appId,
                                 @Field("action") String action,
                                 @Field("region_id") String regionId,
                                 @Field("device_type") String deviceType);

    /**
     * app_ids is one string, so the caller joins the ids into a single value. Form encoding then
     * escapes separators, so "12,7" goes out as app_ids=12%2C7.
     */
    @FormUrlEncoded
    @POST("apps/reorder")
    Call<String> postFavoriteReorder(@Header("Cookie") String token,
                                     @Field("user_id") String userId,
                                     @Field("device_id") String deviceId,
                                     @Field("app_ids") String appIds,
                                     @Field("action") String action,
                                     @Field("region_id") String regionId,
                                     @Field("device_type") String deviceType);

    @FormUrlEncoded
    @POST("marketplace")
    Call<String> postMarketPlace(@Header("Cookie") String token,
                                 @Field("user_id") String userId,
                                 @Field("device_id") String deviceId,
                                 @Field("region_id") String regionId,
                                 @Field("device_type") String deviceType);

    /**
     * Every value is a String form field, so numbers such as the channel number must be converted
     * by the caller; for example, 5 is sent as "5".
     */
    @FormUrlEncoded
    @POST("subscription/channel")
    Call<String> postSubscriptionChannel(@Header("Cookie") String token,
                                         @Field("channel_id") String channelId,
                                         @Field("playback_url") String playbackUrl,
                                         @Field("player_id") String playerId,
                                         @Field("channel_name") String channelName,
                                         @Field("channel_number") String channelNumber,
                                         @HeaderMap Map<String, String> extra);

    /**
     * The entries of its reply's response_object are the packages that CheckSubscriptionDataModel
     * represents.
     */
    @GET("subscription/check")
    Call<String> checkSubscription(@Header("Cookie") String token,
                                   @HeaderMap Map<String, String> extra);

    @GET("subscription/tvlanding")
    Call<String> getSubscriptionTvLanding(@Header("Cookie") String token,
                                          @HeaderMap Map<String, String> extra);

    /**
     * ids is one form value, so the caller must join several ids into a single string before the
     * call.
     */
    @FormUrlEncoded
    @POST("favorites")
    Call<String> postFavorite(@Header("Cookie") String token,
                              @Field("action") String action,
                              @Field("ids") String ids,
                              @Field("provider") String provider,
                              @HeaderMap Map<String, String> extra);

    // ---- middleware ----

    @FormUrlEncoded
    @POST("auth")
    Call<String> postAuthRequest(@Field("username") String username,
                                 @Field("password") String password,
                                 @Field("device_id") String deviceId,
                                 @Field("p1") String p1);

    /**
     * The login form carries the device description and push registration next to the credentials.
     * The token header is optional, and a null token is left out like any null field.
     */
    @FormUrlEncoded
    @POST("login")
    Call<String> postLoginRequest(@Header("Cookie") String token,
                                  @Field("username") String username,
                                  @Field("password") String password,
                                  @Field("device_id") String deviceId,
                                  @Field("p1") String p1,
                                  @Field("p2") String p2,
                                  @Field("app_version") String appVersion,
                                  @Field("device_name") String deviceName,
                                  @Field("screen") String screen,
                                  @Field("firmware") String firmware,
                                  @Field("mac") String mac,
                                  @Field("locale") String locale,
                                  @Field("os") String os,
                                  @Field("push_platform") String pushPlatform,
                                  @Field("push_token") String pushToken);

    /**
     * Unlike postLogoutAllRequest, this sends a form body, which holds only device_id.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<String> postLogoutRequest(@Header("Cookie") String token,
                                   @Field("device_id") String deviceId);

    /**
     * Not form-encoded and has no body parameter, so Retrofit sends the POST with an empty body.
     * Only the Cookie header identifies the session.
     */
    @POST("logout/all")
    Call<String> postLogoutAllRequest(@Header("Cookie") String token);

    /**
     * username goes in the query. A null username is dropped, leaving the token alone to identify
     * the user.
     */
    @GET("profile")
    Call<String> getProfile(@Header("Cookie") String token,
                            @Query("username") String username);

    @GET("version")
    Call<String> version_data(@Header("Cookie") String token);

    @GET("apiv2/channels/list")
    Call<String> getChannelList(@Header("Cookie") String token);

    @POST("apiv2/channels/epg_list_by_channels")
    Call<String> getEPG(@Header("Cookie") String token,
                        @Body RequestBody body);

    @GET("apiv2/channels/info")
    Call<String> fetchUpdatedChannelInfo(@Header("Cookie") String token,
                                         @Query("channel_id") String channelId);

    /**
     * The timezone offset is text prepared by the caller; Retrofit does no date or time
     * conversion.
     */
    @FormUrlEncoded
    @POST("epg/selected")
    Call<String> postEPGSelected(@Header("Cookie") String token,
                                 @Field("timezone") String timezoneOffset,
                                 @Field("channel_number") String channelNumber,
                                 @Field("p1") String p1);

    /**
     * seconds is passed as text, so the caller converts the number; for example, 3600 is sent as
     * "3600".
     */
    @FormUrlEncoded
    @POST("catchup/stream")
    Call<String> postCatchUpStream(@Header("Cookie") String token,
                                   @Field("channel_number") String channelNumber,
                                   @Field("seconds") String seconds);

    /**
     * All three values go in the query as strings, with time holding a millisecond count converted
     * to text by the caller. The reply is the one CatchUpDataPojo parses.
     */
    @GET("catchup/events")
    Call<String> catchup_events_data(@Header("Cookie") String token,
                                     @Query("channel_number") String channelNumber,
                                     @Query("timezone") String timezoneOffset,
                                     @Query("time") String timeInMillis);
}
