/*
 * Builds the Retrofit instance for all server calls and declares the endpoints in
 * ServiceInterface. getService pairs a Gson converter with the OkHttp client from getOkHttpClient.
 * That client adds an Accept header, basic logging, and a network interceptor that rewrites
 * Cache-Control depending on connectivity. Callers create a ServiceInterface from the returned
 * Retrofit and pass the Authorization value with each call. Nearly every endpoint returns a raw
 * ResponseBody, so callers parse the JSON themselves.
 */
package com.valmetec.tukiparent.common.Network.Rest;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.services.models.AddLeaveModel;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class RestClient {


    /**
     * Registered as a network interceptor, so it rewrites the Cache-Control header on responses as
     * they come back from the server.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @NonNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            // When NetworkConnectivity reports a connection, the response is marked reusable for
            // 60 seconds.
            if (NetworkConnectivity.isConnected()) {
                int cacheTime = 60;
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + cacheTime)
                        .build();
            } else {
                // 4 * 7 * 24 * 60 * 60 = 2,419,200 seconds, or four weeks. Offline, responses are
                // marked only-if-cached with that max-stale.
                int cacheTime = 4 * 7 * 24 * 60 * 60;
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + cacheTime)
                        .build();
            }
        }
    };

    /**
     * Builds a new Retrofit and OkHttp client on every call. Relative paths in ServiceInterface
     * resolve against the base URL set here: the system property school.server.url, else the
     * school's server.
     */
    public static Retrofit getService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        HttpHeaderInterceptor headerInterceptor = new HttpHeaderInterceptor();
        headerInterceptor.addHeader("Accept", "application/json; charset=utf-8");

        // Retrofit requires the base URL to end in '/', so a value set through school.server.url
        // without a trailing slash makes build throw IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("school.server.url", "https://api.school-portal.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpClient())
                .build();
    }

    private static OkHttpClient getOkHttpClient() {
        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            HttpHeaderInterceptor headerInterceptor = new HttpHeaderInterceptor();
            headerInterceptor.addHeader("Accept", "application/json; charset=utf-8");
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connect timeout is 7000 seconds, just under two hours; the read timeout is 600
            // seconds, ten minutes.
            builder.connectTimeout(7000, TimeUnit.SECONDS);
            builder.readTimeout(600, TimeUnit.SECONDS);
            // Application interceptors run in the order added, so the Accept header is set before
            // the logging interceptor prints the request; the network interceptor runs after both.
            builder.addInterceptor(headerInterceptor);
            builder.addInterceptor(interceptor);
            builder.addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR);
            return builder.build();
        } catch (Exception e) {
            // Any failure while building is rethrown unchecked, so getService needs no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    public interface ServiceInterface {

        @POST("index.php?r=mobile/student/login")
        @Headers({"accept: application/json", "Content-Type: application/json-patch+json"})
        Call<ResponseBody> Login(@Body JsonObject post);

        /**
         * sendFeedback and sendMessage post to the same route, so only the JSON body tells them
         * apart.
         */
        @POST("index.php?r=mobile/student/parent-app")
        Call<ResponseBody> sendFeedback(@Header("Authorization") String authorization, @Body JsonObject feedback);

        @POST("index.php?r=mobile/student/parent-app")
        Call<ResponseBody> sendMessage(@Header("Authorization") String authorization, @Body JsonObject message);

        @POST("index.php?r=mobile/student/login")
        Call<ResponseBody> qrCodeLogin(@Body JsonObject qrLogin);

        @POST("index.php?r=mobile/student/login")
        Call<ResponseBody> addAccount(@Body JsonObject credentials);

        /**
         * The Gson converter turns AddLeaveModel into the JSON request body.
         */
        @POST("index.php?r=mobile/student/parent-app")
        Call<ResponseBody> addLeave(@Header("Authorization") String authorization, @Body AddLeaveModel addLeaveModel);

        @GET("index.php?r=mobile/student/info")
        Call<ResponseBody> getStudentInfo(@Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/notice")
        Call<ResponseBody> getNotifications(@Header("Authorization") String authorization);

        @GET
        Call<ResponseBody> getNotificationsMore(@Url String url, @Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/class")
        Call<ResponseBody> getClasses(@Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/comments")
        Call<ResponseBody> messageInfo(@Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/logout")
        Call<ResponseBody> logout(@Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/homework")
        Call<ResponseBody> getHomework(@Header("Authorization") String authorization);

        @GET
        Call<ResponseBody> getHomeworkLoadMore(@Url String url, @Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/homework")
        Call<ResponseBody> getFilteredHomework(@Header("Authorization") String authorization, @Query("q") String q);

        /**
         * The route is written with %2F, the encoded form of '/', unlike most routes here.
         */
        @GET("index.php?r=mobile%2Fstudent%2Fleave-application")
        Call<ResponseBody> getLeave(@Header("Authorization") String authorization);

        /**
         * Argument order is Authorization first, then URL, the reverse of getNotificationsMore;
         * swapping them sends the token as the URL.
         */
        @GET
        Call<ResponseBody> getLoadMoreLeave(@Header("Authorization") String authorization, @Url String url);

        @GET("index.php?r=mobile/student/fee")
        Call<ResponseBody> getFeeInfo(@Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/bills")
        Call<ResponseBody> getBills(@Header("Authorization") String authorization);

        /**
         * Same route as getFeeInfo, narrowed by the type query value.
         */
        @GET("index.php?r=mobile/student/fee")
        Call<ResponseBody> getLedgerFee(@Header("Authorization") String authorization, @Query("type") String type);

        @GET
        Call<ResponseBody> getBillsWithUrl(@Header("Authorization") String authorization, @Url String url);

        @GET
        Call<ResponseBody> getBillDetails(@Url String url, @Header("Authorization") String authorization);

        /**
         * start is appended as a query value after the encoded route.
         */
        @GET("index.php?r=mobile%2Fstudent%2Fevents")
        Call<ResponseBody> getHolidayEvent(@Header("Authorization") String authorization, @Query("start") String start);

        @GET("index.php?r=mobile/student/attendance")
        Call<ResponseBody> getAttendanceInfo(@Header("Authorization") String authorization, @Query("start") String start);

        @GET("index.php?r=mobile/student/exam")
        Call<ResponseBody> getExam(@Header("Authorization") String authorization);

        @GET
        Call<ResponseBody> getResult(@Url String url, @Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/routine")
        Call<ResponseBody> getRoutineInfo(@Header("Authorization") String authorization);

        @GET("index.php?r=mobile/student/bus")
        Call<ResponseBody> getTransportation(@Header("Authorization") String authorization);

        @GET
        Call<ResponseBody> getBusLocation(@Url String url, @Header("Authorization") String authorization);

        /**
         * The r value begins with '/', unlike the routes above. It sits inside the query string,
         * so the path still resolves relative to the base URL.
         */
        @GET("index.php?r=/mobile/student/educational")
        Call<ResponseBody> getEducationContent(@Header("Authorization") String authorization);

        @GET()
        Call<ResponseBody> getEducationContentWithUrl(@Header("Authorization") String authorization, @Url String url);

        @GET("index.php?r=/mobile/student/educational")
        Call<ResponseBody> getEducationContentWithType(@Header("Authorization") String authorization, @Query("type") String type);

        @GET()
        Call<ResponseBody> getEducationContentWithTypeURL(@Header("Authorization") String authorization, @Url String url);

        @GET("index.php?r=/mobile/student/educational")
        Call<ResponseBody> getSortingEducationContent(@Header("Authorization") String authorization, @Query("q") String q);

        @GET("index.php?r=/mobile/student/gallery")
        Call<ResponseBody> getGallery(@Header("Authorization") String authorization);

        @GET("index.php?r=/mobile/student/about")
        Call<ResponseBody> getAboutUs(@Header("Authorization") String authorization);

        @GET
        @Streaming
        Call<ResponseBody> downloadFileByUrl(@Header("Authorization") String authorization, @Url String url);

        @GET()
        Call<ResponseBody> getGalleryDetails(@Url String url, @Header("Authorization") String authorization);

        @GET()
        Call<ResponseBody> getGalleryMore(@Url String url, @Header("Authorization") String authorization);

        @GET("index.php?r=/mobile/student/gallery")
        Call<ResponseBody> getSortingGallery(@Header("Authorization") String authorization, @Query("q") String q);


    }
}
